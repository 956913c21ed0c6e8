/*
 * Fades ViewPager pages linearly with their offset from the centre: alpha is 1 at position 0,
 * falls to mMinAlpha (0.5) at -1 or 1, and stays at 0.5 beyond that range.
 */
package com.ralsazo.cbyshare.util;

import android.support.v4.view.ViewPager;
import android.view.View;

public class AlphaPageTransformer implements ViewPager.PageTransformer {

    private static final float DEFAULT_MIN_ALPHA = 0.5f;

    private float mMinAlpha = DEFAULT_MIN_ALPHA;

    @Override
    public void transformPage(View page, float position) {
        page.setScaleX(0.999f);

        if (position < -1) {
            // Page is way off-screen to the left. 不可见
            page.setAlpha(mMinAlpha);
        } else if (position <= 1) {
            if (position < 0) {
                float factor = mMinAlpha + (1 - mMinAlpha) * (1 + position); // position为0时透明度为1，为-1时透明度为mMinAlpha
                page.setAlpha(factor);
            } else {
                // Mirror of the left-side formula: at 0.4, 0.5 + 0.5 × 0.6 gives 0.8.
                float factor = mMinAlpha + (1 - mMinAlpha) * (1 - position);
                page.setAlpha(factor);
            }
        } else {
            // Page is way off-screen to the right. 不可见
            page.setAlpha(mMinAlpha);
        }
    }


}
