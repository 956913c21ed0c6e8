package com.ralsazo.cbyshare.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * Root LinearLayout of a screen that closes when swiped to the right (see {@link SildingFinishHelper}).
 */
public class SildingFinishLinearLayout extends LinearLayout {

	public interface OnSildingFinishListener {
		void onSildingFinish();
	}

	private final SildingFinishHelper helper = new SildingFinishHelper(this);

	public SildingFinishLinearLayout(Context context) {
		super(context);
	}

	public SildingFinishLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnSildingFinishListener(final OnSildingFinishListener listener) {
		helper.setCallback(new SildingFinishHelper.Callback() {
			@Override
			public void onSildingFinish() {
				listener.onSildingFinish();
			}
		});
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return helper.onInterceptTouchEvent(ev) || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return helper.onTouchEvent(event);
	}
}
