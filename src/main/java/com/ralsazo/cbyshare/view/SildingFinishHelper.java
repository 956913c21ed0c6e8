package com.ralsazo.cbyshare.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Swipe-right-to-close gesture shared by {@link SildingFinishLinearLayout} and
 * {@link SildingFinishRelativeLayout}: the layout's content follows the finger to the right and,
 * once dragged past a third of the width (or flung right), slides out and the finish callback runs.
 */
class SildingFinishHelper {

	interface Callback {
		void onSildingFinish();
	}

	private final ViewGroup layout;
	private final int touchSlop;
	private final int minFling;
	private Callback callback;
	private VelocityTracker velocityTracker;
	private float downX;
	private float downY;
	private boolean dragging;
	private boolean finished;

	SildingFinishHelper(ViewGroup layout) {
		this.layout = layout;
		ViewConfiguration vc = ViewConfiguration.get(layout.getContext());
		touchSlop = vc.getScaledTouchSlop();
		minFling = vc.getScaledMinimumFlingVelocity() * 8;
	}

	void setCallback(Callback callback) {
		this.callback = callback;
	}

	boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - downX;
			float dy = Math.abs(ev.getY() - downY);
			// A child that can scroll left itself (a pager, a horizontal list) keeps the gesture.
			if (dx > touchSlop && dy < dx / 2 && !canChildScrollLeft(layout, (int) downX, (int) downY)) {
				dragging = true;
			}
			break;
		default:
			break;
		}
		return dragging;
	}

	boolean onTouchEvent(MotionEvent ev) {
		if (finished) {
			return true;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - downX;
			if (!dragging && dx > touchSlop && Math.abs(ev.getY() - downY) < dx / 2) {
				dragging = true;
			}
			if (dragging) {
				layout.scrollTo(-(int) Math.max(0, dx), 0);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocityTracker.computeCurrentVelocity(1000);
			float vx = velocityTracker.getXVelocity();
			velocityTracker.recycle();
			velocityTracker = null;
			if (dragging) {
				dragging = false;
				boolean close = -layout.getScrollX() > layout.getWidth() / 3 || vx > minFling;
				slideTo(close ? -layout.getWidth() : 0, close);
			}
			return true;
		default:
			return true;
		}
	}

	private void slideTo(int targetScrollX, final boolean close) {
		ValueAnimator animator = ValueAnimator.ofInt(layout.getScrollX(), targetScrollX);
		animator.setDuration(250);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				layout.scrollTo((Integer) animation.getAnimatedValue(), 0);
			}
		});
		if (close) {
			finished = true;
			animator.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					if (callback != null) {
						callback.onSildingFinish();
					}
				}
			});
		}
		animator.start();
	}

	private static boolean canChildScrollLeft(View view, int x, int y) {
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = group.getChildCount() - 1; i >= 0; i--) {
				View child = group.getChildAt(i);
				int cx = x + group.getScrollX() - child.getLeft();
				int cy = y + group.getScrollY() - child.getTop();
				if (child.getVisibility() == View.VISIBLE && cx >= 0 && cy >= 0 && cx < child.getWidth()
						&& cy < child.getHeight() && (child.canScrollHorizontally(-1) || canChildScrollLeft(child, cx, cy))) {
					return true;
				}
			}
		}
		return false;
	}
}
