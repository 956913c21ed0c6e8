package com.ralsazo.cbyshare.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Speech-bubble container: draws a rounded white bubble with a pointer ("leg") on one side and
 * lays its content inside it. Outside the bubble shape it stays transparent.
 */
public class BubbleLayout extends FrameLayout {

	/** The side of the bubble that carries the leg, i.e. the side facing the anchor. */
	public static enum BubbleLegOrientation {
		TOP, LEFT, RIGHT, BOTTOM
	}

	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path path = new Path();
	private final float legSize;
	private final float radius;
	private final int padding;
	private BubbleLegOrientation orientation = BubbleLegOrientation.LEFT;
	private float bubbleOffset;

	public BubbleLayout(Context context) {
		this(context, null);
	}

	/**
	 * All sizes are in dp: at density 2 the leg is 16 px, the corner radius 12 px, the padding 16
	 * px and the border 2 px.
	 */
	public BubbleLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		legSize = 8 * density;
		radius = 6 * density;
		padding = (int) (8 * density);
		fillPaint.setColor(Color.WHITE);
		fillPaint.setStyle(Paint.Style.FILL);
		borderPaint.setColor(Color.parseColor("#CCCCCC"));
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(density);
		// A FrameLayout skips onDraw by default; without this no bubble is drawn.
		setWillNotDraw(false);
		applyPadding();
	}

	/**
	 * @param orientation side that carries the leg
	 * @param bubbleOffset distance of the leg's tip along that side, kept clear of the corners
	 */
	public void setBubbleParams(BubbleLegOrientation orientation, float bubbleOffset) {
		this.orientation = orientation;
		this.bubbleOffset = bubbleOffset;
		applyPadding();
		invalidate();
	}

	/**
	 * Keeps content inside the body: the leg side gets padding plus leg, e.g. 32 px left and 16 px
	 * elsewhere at density 2 with LEFT.
	 */
	private void applyPadding() {
		int leg = (int) legSize;
		setPadding(padding + (orientation == BubbleLegOrientation.LEFT ? leg : 0),
				padding + (orientation == BubbleLegOrientation.TOP ? leg : 0),
				padding + (orientation == BubbleLegOrientation.RIGHT ? leg : 0),
				padding + (orientation == BubbleLegOrientation.BOTTOM ? leg : 0));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth();
		float h = getHeight();
		// Inset by half the stroke so the border is not clipped at the view's edges.
		float half = borderPaint.getStrokeWidth() / 2;
		RectF body = new RectF(half, half, w - half, h - half);
		switch (orientation) {
		case TOP:
			body.top += legSize;
			break;
		case BOTTOM:
			body.bottom -= legSize;
			break;
		case LEFT:
			body.left += legSize;
			break;
		default:
			body.right -= legSize;
			break;
		}
		// Fill before border so the border stays on top.
		canvas.drawRoundRect(body, radius, radius, fillPaint);
		canvas.drawRoundRect(body, radius, radius, borderPaint);
		boolean vertical = orientation == BubbleLegOrientation.TOP || orientation == BubbleLegOrientation.BOTTOM;
		float length = vertical ? body.width() : body.height();
		float start = vertical ? body.left : body.top;
		// The tip stays radius + leg away from both ends of the side: at density 2 on a 200 px
		// side, between 28 and 172. If the side is shorter than twice that, the lower bound wins.
		float tip = start + Math.max(radius + legSize, Math.min(bubbleOffset, length - radius - legSize));
		// The leg's base sits just inside the body so its fill hides the border there; its open
		// path strokes only the two slanted sides.
		Path leg = path;
		leg.reset();
		switch (orientation) {
		case TOP:
			leg.moveTo(tip - legSize, body.top + 2 * half);
			leg.lineTo(tip, half);
			leg.lineTo(tip + legSize, body.top + 2 * half);
			break;
		case BOTTOM:
			leg.moveTo(tip - legSize, body.bottom - 2 * half);
			leg.lineTo(tip, h - half);
			leg.lineTo(tip + legSize, body.bottom - 2 * half);
			break;
		case LEFT:
			leg.moveTo(body.left + 2 * half, tip - legSize);
			leg.lineTo(half, tip);
			leg.lineTo(body.left + 2 * half, tip + legSize);
			break;
		default:
			leg.moveTo(body.right - 2 * half, tip - legSize);
			leg.lineTo(w - half, tip);
			leg.lineTo(body.right - 2 * half, tip + legSize);
			break;
		}
		canvas.drawPath(leg, fillPaint);
		canvas.drawPath(leg, borderPaint);
		super.onDraw(canvas);
	}
}
