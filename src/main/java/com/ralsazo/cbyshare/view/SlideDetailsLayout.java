package com.ralsazo.cbyshare.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Two full-size pages stacked vertically: the product page and, below it, the details page.
 * Dragging up past the end of the first page pulls the second one in; dragging down at the top of
 * the second page goes back. After each switch the handler gets what=1 (details open) or what=0
 * (closed).
 */
public class SlideDetailsLayout extends ViewGroup {

	public enum Status {
		OPEN, CLOSE
	}

	public Status mStatus = Status.CLOSE;
	private Handler handler;
	/** Vertical offset of both pages: 0 shows the first page, -height the second. */
	private float offset;
	private float downY;
	private float lastY;
	private boolean dragging;
	private ValueAnimator animator;
	private final int touchSlop;

	public SlideDetailsLayout(Context context) {
		this(context, null);
	}

	public SlideDetailsLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public void smoothOpen(boolean smooth) {
		mStatus = Status.OPEN;
		animatorSwitch(offset, -getHeight(), true, smooth ? 300 : 0);
	}

	public void smoothClose(boolean smooth) {
		mStatus = Status.CLOSE;
		animatorSwitch(offset, 0, true, smooth ? 300 : 0);
	}

	/**
	 * Animates the pages from offset start to offset end (both kept within 0..-height). With
	 * changeStatus, an opening switch ends with the details page filling the view whatever end is
	 * given, and the handler is told the resulting status.
	 */
	public void animatorSwitch(float start, float end, final boolean changeStatus, long duration) {
		if (animator != null) {
			animator.cancel();
		}
		if (changeStatus && mStatus == Status.OPEN) {
			end = -getHeight();
		}
		animator = ValueAnimator.ofFloat(clamp(start), clamp(end));
		animator.setDuration(duration);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setOffset((Float) animation.getAnimatedValue());
			}
		});
		if (changeStatus && handler != null) {
			final int what = mStatus == Status.OPEN ? 1 : 0;
			animator.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					handler.sendEmptyMessage(what);
				}
			});
		}
		animator.start();
	}

	private float clamp(float value) {
		return Math.max(-getHeight(), Math.min(0, value));
	}

	private void setOffset(float value) {
		offset = value;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int height = b - t;
		if (mStatus == Status.OPEN && (animator == null || !animator.isRunning()) && !dragging) {
			// The open page stays open when the size changes.
			offset = -height;
		}
		for (int i = 0; i < getChildCount(); i++) {
			int top = (int) offset + i * height;
			getChildAt(i).layout(0, top, r - l, top + height);
		}
	}

	private View currentPage() {
		return getChildAt(mStatus == Status.OPEN ? 1 : 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (getChildCount() < 2 || (animator != null && animator.isRunning())) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = lastY = ev.getY();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - downY;
			View page = currentPage();
			if (mStatus == Status.CLOSE && dy < -touchSlop && !canScroll(page, 1)) {
				dragging = true;
			} else if (mStatus == Status.OPEN && dy > touchSlop && !canScroll(page, -1)) {
				dragging = true;
			}
			lastY = ev.getY();
			break;
		default:
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = lastY = ev.getY();
			return getChildCount() >= 2;
		case MotionEvent.ACTION_MOVE:
			dragging = true;
			setOffset(clamp(offset + ev.getY() - lastY));
			lastY = ev.getY();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				dragging = false;
				float moved = mStatus == Status.CLOSE ? -offset : getHeight() + offset;
				// A drag of a fifth of the height switches the page; a shorter one springs back.
				boolean toggle = moved > getHeight() / 5f;
				Status target = (mStatus == Status.OPEN) == toggle ? Status.CLOSE : Status.OPEN;
				mStatus = target;
				animatorSwitch(offset, target == Status.OPEN ? -getHeight() : 0, toggle, 250);
			}
			return true;
		default:
			return true;
		}
	}

	/** Whether the page, or a view inside it, can still scroll in that direction. */
	private static boolean canScroll(View view, int direction) {
		if (view.canScrollVertically(direction)) {
			return true;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View child = group.getChildAt(i);
				if (child.getVisibility() == View.VISIBLE && canScroll(child, direction)) {
					return true;
				}
			}
		}
		return false;
	}
}
