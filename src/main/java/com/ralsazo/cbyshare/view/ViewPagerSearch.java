/*
 * Lets swipes toward either side be blocked separately, and when both directions are allowed,
 * touches pass straight to ViewPager.
 */
package com.ralsazo.cbyshare.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ViewPagerSearch extends ViewPager {

	private float beforeX;
	private boolean isLeftCanScroll = true;
	private boolean isRightCanScroll = true;

	public ViewPagerSearch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ViewPagerSearch(Context context) {
		super(context);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean isScrollAble = true;

		if (isLeftCanScroll && isRightCanScroll) {
			isScrollAble = super.dispatchTouchEvent(ev);// 默认可滚动
		} else {
			// beforeX holds the last accepted x, updated on DOWN and on each allowed MOVE.
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				beforeX = ev.getX();
				break;
			case MotionEvent.ACTION_MOVE:

				float motionValue = ev.getX() - beforeX;

				// A negative delta means the finger moved left, and a blocked move is consumed by
				// returning true without reaching ViewPager.
				if ((!isLeftCanScroll && motionValue < 0)
						|| (!isRightCanScroll && motionValue > 0)) {
					return isScrollAble;// 拉到最左或最右边时
				} else {
					beforeX = ev.getX();
				}
				break;
			default:
				break;
			}

			isScrollAble = super.dispatchTouchEvent(ev);
		}

		return isScrollAble;
	}

	public void setLeftScrollble(boolean isLeftCanScroll) {
		this.isLeftCanScroll = isLeftCanScroll;
	}

	public void setRightScrollble(boolean isRightCanScroll) {
		this.isRightCanScroll = isRightCanScroll;
	}
}
