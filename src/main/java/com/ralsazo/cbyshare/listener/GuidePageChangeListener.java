/*
 * Keeps a row of indicator dots in step with a ViewPager by turning the previously selected dot
 * gray and the newly selected dot red. The dot container is supplied separately through
 * setLinearLayout, and only page selection is handled.
 */
package com.ralsazo.cbyshare.listener;

import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralsazo.cbyshare.R;

public class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
    private LinearLayout linearLayout;

    /**
     * Starts at 0, which assumes the first page is shown first and its dot is red at the start.
     */
    private int prePosition = 0;
    public void setLinearLayout(LinearLayout linearLayout) {
        this.linearLayout = linearLayout;
    }
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int currentPosition) {
        // Each page index is used directly as a child index, so the container needs one ImageView
        // child per page.
        if(linearLayout != null){
            //将前一位置的点设置为灰色
            ImageView previousPoint = (ImageView) linearLayout.getChildAt(prePosition);
            previousPoint.setImageResource(R.drawable.graypoint);
            //将当前位置的点设置为红色
            ImageView currentPoint = (ImageView) linearLayout.getChildAt(currentPosition);
            currentPoint.setImageResource(R.drawable.redpoint);
        }
        // Updated even when no container is set, so a container attached later still knows which
        // dot to clear; for example, moving from page 0 to page 2 grays child 0, reds child 2 and
        // stores 2.
        prePosition = currentPosition;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
