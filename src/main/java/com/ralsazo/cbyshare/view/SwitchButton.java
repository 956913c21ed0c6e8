/*
 * Draws a checkable switch from one value, progress, which runs from 0 (off) to 1 (on). onDraw
 * uses progress to blend the track colour and to place the thumb. setChecked moves progress,
 * either animated over 200 ms or set at once when the view has no window. A copy of the listener
 * is kept so that setCheckedNoEvent can detach it around setChecked and then put it back.
 */
package com.ralsazo.cbyshare.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * On/off switch drawn as a rounded track with a sliding white thumb; a tap toggles it.
 * {@link #setCheckedNoEvent(boolean)} changes the state without calling the listener.
 */
public class SwitchButton extends CompoundButton {

	private static final int COLOR_ON = Color.parseColor("#4CD964");
	private static final int COLOR_OFF = Color.parseColor("#DDDDDD");

	/**
	 * Reused on every draw so that onDraw allocates nothing.
	 */
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Also serves as the sign in setChecked that this class's field initialisers have run.
	 */
	private final RectF rect = new RectF();
	/**
	 * Kept here as well as in CompoundButton so that setCheckedNoEvent can restore it after
	 * clearing it.
	 */
	private OnCheckedChangeListener listener;
	/**
	 * Kept so that a new state change can cancel the running animation before starting its own.
	 */
	private ValueAnimator animator;
	/** Thumb position, 0 = off (left) to 1 = on (right). */
	private float progress;

	public SwitchButton(Context context) {
		this(context, null);
	}

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Removes the default background so that only the track drawn in onDraw shows.
		setBackgroundDrawable(null);
		setClickable(true);
		// By now the super constructor may have applied a checked state from attrs, and setChecked
		// returned early then, so progress is synced here.
		progress = isChecked() ? 1 : 0;
	}

	@Override
	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		this.listener = listener;
		super.setOnCheckedChangeListener(listener);
	}

	/** Sets the state without calling the OnCheckedChangeListener. */
	public void setCheckedNoEvent(boolean checked) {
		// With no listener registered, CompoundButton has nothing to notify during the setChecked
		// below.
		super.setOnCheckedChangeListener(null);
		setChecked(checked);
		super.setOnCheckedChangeListener(listener);
	}

	@Override
	public void setChecked(boolean checked) {
		// Must be read before super.setChecked changes the state.
		boolean changed = checked != isChecked();
		super.setChecked(checked);
		// The constructor of CompoundButton calls this before the fields exist.
		if (rect == null || !changed) {
			return;
		}
		// Without this, two animators could both write progress.
		if (animator != null) {
			animator.cancel();
		}
		// No window token means the view is not attached, so the thumb jumps to its end without
		// animating.
		if (getWindowToken() == null) {
			progress = checked ? 1 : 0;
			invalidate();
			return;
		}
		// Starts from the current progress, so reversing mid-animation continues from where the
		// thumb is, e.g. from 0.4 back to 0.
		animator = ValueAnimator.ofFloat(progress, checked ? 1 : 0);
		animator.setDuration(200);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				progress = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		animator.start();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Asks for 50 by 30 dp, e.g. 100 by 60 px at density 2; resolveSize still obeys exact or
		// at-most specs.
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
				resolveSize((int) (30 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth() - getPaddingLeft() - getPaddingRight();
		float h = getHeight() - getPaddingTop() - getPaddingBottom();
		// Caps the track at 0.6 of its width to keep the pill shape; with w 100 and h 80 it is 60
		// tall, and top moves down by 10 to centre it.
		float height = Math.min(h, w * 0.6f);
		float left = getPaddingLeft();
		float top = getPaddingTop() + (h - height) / 2;
		rect.set(left, top, left + w, top + height);
		float r = height / 2;
		paint.setColor(blend(COLOR_OFF, COLOR_ON, progress));
		if (!isEnabled()) {
			// Halves only the track's opacity, because setColor(WHITE) below resets alpha to 255
			// for the thumb.
			paint.setAlpha(128);
		}
		canvas.drawRoundRect(rect, r, r, paint);
		paint.setColor(Color.WHITE);
		float border = height * 0.08f;
		// The thumb centre travels from left+r to left+w-r; with w 100 and r 30 it is at 30, 50
		// and 70 for progress 0, 0.5 and 1.
		float cx = left + r + (w - 2 * r) * progress;
		// The thumb is smaller than the track by 8% of the track height, leaving a coloured rim.
		canvas.drawCircle(cx, top + r, r - border, paint);
	}

	/**
	 * Interpolates each channel linearly, so f 0.5 gives the channel midpoints; Color.rgb makes
	 * the result opaque.
	 */
	private static int blend(int from, int to, float f) {
		return Color.rgb((int) (Color.red(from) + (Color.red(to) - Color.red(from)) * f),
				(int) (Color.green(from) + (Color.green(to) - Color.green(from)) * f),
				(int) (Color.blue(from) + (Color.blue(to) - Color.blue(from)) * f));
	}
}
