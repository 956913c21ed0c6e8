package com.ralsazo.muiselimg.model;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;
import android.widget.ImageView;

import com.ralsazo.muiselimg.utils.OnRotateListener;

/**
 * Zoomable photo page. After {@link #enable()} it takes pinch to zoom, double tap to zoom in or
 * back, drag to pan a zoomed image and two-finger rotate (settling on a quarter turn); a single
 * tap and a long press still reach the click and long-click listeners. The scale type given by
 * the caller is the starting fit.
 */
public class Mui_PhotoView extends ImageView implements OnRotateListener {

	private static final float MIN_SCALE = 1f;
	private static final float MAX_SCALE = 3f;
	private static final float DOUBLE_TAP_SCALE = 2f;

	private boolean zoomEnabled;
	private ScaleType fitType = ScaleType.FIT_CENTER;
	/**
	 * baseMatrix is the fit from fitType, suppMatrix the user's zoom, pan and rotation, and
	 * drawMatrix is base followed by supp.
	 */
	private final Matrix baseMatrix = new Matrix();
	private final Matrix suppMatrix = new Matrix();
	private final Matrix drawMatrix = new Matrix();
	private final RectF rect = new RectF();
	/**
	 * suppMatrix entries as of the last getScale or applyMatrix. onScroll compares MTRANS_X across
	 * a drag step.
	 */
	private final float[] values = new float[9];
	/**
	 * NaN means no earlier two-finger angle to measure a turn from.
	 */
	private float lastAngle = Float.NaN;
	/**
	 * Total degrees turned, read by settle to snap to a quarter turn.
	 */
	private float rotation;
	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;

	public Mui_PhotoView(Context context) {
		this(context, null);
	}

	public Mui_PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// While the fingers are down, a pinch may shrink to 0.75; settle brings it back to
				// 1 on release.
				float target = Math.max(MIN_SCALE * 0.75f, Math.min(MAX_SCALE, getScale() * detector.getScaleFactor()));
				// The factor is relative to the current zoom. Going from 2 to 3 gives 1.5.
				float factor = target / getScale();
				suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				applyMatrix();
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				return performClick();
			}

			@Override
			public void onLongPress(MotionEvent e) {
				performLongClick();
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// Below 2 zooms in to 2, otherwise back to 1. The 0.01 margin absorbs float error,
				// so 1.995 still counts as zoomed.
				float target = getScale() < DOUBLE_TAP_SCALE - 0.01f ? DOUBLE_TAP_SCALE : MIN_SCALE;
				float factor = target / getScale();
				suppMatrix.postScale(factor, factor, e.getX(), e.getY());
				applyMatrix();
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				// No panning while a pinch is in progress.
				if (scaleDetector.isInProgress()) {
					return false;
				}
				float before = values[Matrix.MTRANS_X];
				suppMatrix.postTranslate(-dx, -dy);
				applyMatrix();
				// At the image's side edge the drag goes back to the pager.
				ViewParent parent = getParent();
				// If clamping left MTRANS_X within 0.5 px, the image edge is reached, so a
				// one-finger drag is handed back to the parent.
				if (parent != null && Math.abs(before - values[Matrix.MTRANS_X]) < 0.5f && e2.getPointerCount() == 1) {
					parent.requestDisallowInterceptTouchEvent(false);
				}
				return true;
			}
		});
	}

	/** Turns the zoom, pan and rotate gestures on. */
	public void enable() {
		zoomEnabled = true;
		// MATRIX from the layout gives no fit, so FIT_CENTER is used. A second call sees MATRIX
		// and falls back to FIT_CENTER too.
		fitType = super.getScaleType() == ScaleType.MATRIX ? ScaleType.FIT_CENTER : super.getScaleType();
		super.setScaleType(ScaleType.MATRIX);
		resetMatrix();
	}

	@Override
	public void setScaleType(ScaleType scaleType) {
		// Once enabled, the view itself stays on MATRIX; the given type only changes the fit.
		if (zoomEnabled) {
			fitType = scaleType;
			resetMatrix();
		} else {
			super.setScaleType(scaleType);
		}
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// A new image always starts unzoomed.
		resetMatrix();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		resetMatrix();
	}

	@Override
	protected boolean setFrame(int l, int t, int r, int b) {
		boolean changed = super.setFrame(l, t, r, b);
		// Only a real size change refits and drops the zoom.
		if (changed) {
			resetMatrix();
		}
		return changed;
	}

	/** Fits the drawable as the scale type says and drops any zoom, pan or rotation. */
	private void resetMatrix() {
		// ImageView's constructor calls the setters above before this class's fields exist.
		if (suppMatrix == null || !zoomEnabled) {
			return;
		}
		baseMatrix.reset();
		suppMatrix.reset();
		rotation = 0;
		Drawable d = getDrawable();
		float vw = getWidth() - getPaddingLeft() - getPaddingRight();
		float vh = getHeight() - getPaddingTop() - getPaddingBottom();
		// With no drawable, an empty view or a drawable reporting no intrinsic size, baseMatrix
		// stays identity.
		if (d != null && vw > 0 && vh > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
			float dw = d.getIntrinsicWidth();
			float dh = d.getIntrinsicHeight();
			float sx = vw / dw;
			float sy = vh / dh;
			float s;
			if (fitType == ScaleType.CENTER_CROP) {
				s = Math.max(sx, sy);
			} else if (fitType == ScaleType.CENTER) {
				s = 1;
			} else if (fitType == ScaleType.CENTER_INSIDE) {
				// Never enlarges past the natural size.
				s = Math.min(1, Math.min(sx, sy));
			} else {
				// FIT_CENTER and every other type fit the whole image, centred. A 2000 x 2000
				// image in a 1000 x 500 view scales to 0.25, giving 500 x 500 moved right by 250.
				s = Math.min(sx, sy);
			}
			baseMatrix.postScale(s, s);
			// Positions are in the padded content area; ImageView adds the padding when it draws.
			baseMatrix.postTranslate((vw - dw * s) / 2, (vh - dh * s) / 2);
		}
		applyMatrix();
	}

	/** Current zoom relative to the starting fit. */
	private float getScale() {
		suppMatrix.getValues(values);
		// Stays correct under rotation: at 2x turned 90 degrees, MSCALE_X is 0 and MSKEW_Y is 2,
		// giving 2.
		return (float) Math.hypot(values[Matrix.MSCALE_X], values[Matrix.MSKEW_Y]);
	}

	/** Keeps the image centred when smaller than the view and its edges outside the view when larger. */
	private void applyMatrix() {
		Drawable d = getDrawable();
		if (d != null) {
			drawMatrix.set(baseMatrix);
			drawMatrix.postConcat(suppMatrix);
			rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			drawMatrix.mapRect(rect);
			float vw = getWidth() - getPaddingLeft() - getPaddingRight();
			float vh = getHeight() - getPaddingTop() - getPaddingBottom();
			// The correction goes into suppMatrix so it persists into the next gesture.
			suppMatrix.postTranslate(fix(rect.left, rect.right, vw), fix(rect.top, rect.bottom, vh));
		}
		drawMatrix.set(baseMatrix);
		drawMatrix.postConcat(suppMatrix);
		suppMatrix.getValues(values);
		setImageMatrix(drawMatrix);
	}

	/**
	 * A span that fits is centred. For size 1000, 100..700 shifts by 100 to 200..800. A larger
	 * span is pulled so that no gap shows: 100..1600 shifts by -100.
	 */
	private static float fix(float start, float end, float size) {
		if (end - start <= size) {
			return (size - (end - start)) / 2 - start;
		}
		if (start > 0) {
			return -start;
		}
		if (end < size) {
			return size - end;
		}
		return 0;
	}

	@Override
	public void onRotate(float angle, float pivotX, float pivotY) {
		suppMatrix.postRotate(angle, pivotX, pivotY);
		rotation += angle;
		applyMatrix();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Before enable() or without an image, this behaves as a plain ImageView.
		if (!zoomEnabled || getDrawable() == null) {
			return super.onTouchEvent(ev);
		}
		ViewParent parent = getParent();
		int action = ev.getActionMasked();
		// Decided only when a finger goes down, not on every move.
		if (parent != null && (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN)) {
			// A zoomed image or a two-finger gesture keeps the touch from the pager.
			parent.requestDisallowInterceptTouchEvent(getScale() > MIN_SCALE + 0.01f || ev.getPointerCount() > 1);
		}
		scaleDetector.onTouchEvent(ev);
		gestureDetector.onTouchEvent(ev);
		if (ev.getPointerCount() == 2 && (action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_POINTER_DOWN)) {
			// Angle of the line from finger 0 to finger 1, between -180 and 180 degrees.
			float angle = (float) Math.toDegrees(Math.atan2(ev.getY(1) - ev.getY(0), ev.getX(1) - ev.getX(0)));
			// The first two-finger event only records the angle, so the turn starts from there.
			if (!Float.isNaN(lastAngle) && action == MotionEvent.ACTION_MOVE) {
				float delta = angle - lastAngle;
				// Takes the short way round. Going from 170 to -170 gives -340, which becomes +20.
				delta = delta > 180 ? delta - 360 : delta < -180 ? delta + 360 : delta;
				onRotate(delta, (ev.getX(0) + ev.getX(1)) / 2, (ev.getY(0) + ev.getY(1)) / 2);
			}
			lastAngle = angle;
		} else if (action == MotionEvent.ACTION_POINTER_UP || action == MotionEvent.ACTION_UP
				|| action == MotionEvent.ACTION_CANCEL) {
			// Cleared so the next two-finger gesture does not jump.
			lastAngle = Float.NaN;
		}
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			settle();
		}
		// Taking every event keeps the rest of the gesture coming here.
		return true;
	}

	/** After a gesture: back to at least the starting size, and to the nearest quarter turn. */
	private void settle() {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// A rotation of 50 snaps to 90 and one of 130 also to 90, turned about the view centre.
		float snapped = Math.round(rotation / 90f) * 90f;
		if (snapped != rotation) {
			onRotate(snapped - rotation, cx, cy);
		}
		// Undoes a pinch below 1, such as 0.75, back to the starting size.
		if (getScale() < MIN_SCALE) {
			float factor = MIN_SCALE / getScale();
			suppMatrix.postScale(factor, factor, cx, cy);
			applyMatrix();
		}
	}
}
