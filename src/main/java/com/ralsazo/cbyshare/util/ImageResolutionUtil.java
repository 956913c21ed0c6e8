/*
 * Gives screen sizes in pixels: the width comes from the forum's Tools helper and the height from
 * the default display's metrics.
 */
package com.ralsazo.cbyshare.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

import com.ralsazo.cbyshare.forum.controller.Tools;

/**
 * Screen size and dp conversion, all in pixels.
 */
public class ImageResolutionUtil {

    public static int getWindowWidth(Activity activity) {
        return Tools.getScreenWidth(activity);
    }

    public static int getWindowHeight(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel; for example, density 2.75
        // turns 10dp into 27.5 + 0.5 = 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
