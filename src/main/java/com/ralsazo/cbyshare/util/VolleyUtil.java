package com.ralsazo.cbyshare.util;

import android.graphics.Bitmap;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RetryPolicy;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.ralsazo.cbyshare.R;
import com.ralsazo.net.Constant;

/**
 * Shared Universal-Image-Loader display options and the Volley retry policy.
 */
public class VolleyUtil {

    /** Product images: the default picture while loading, when empty and on failure. */
    public static DisplayImageOptions options = base()
            .showImageOnLoading(R.drawable.defaultimg)
            .showImageForEmptyUri(R.drawable.defaultimg)
            .showImageOnFail(R.drawable.defaultimg)
            .build();

    /** Avatars and banners: cached, with no placeholder over what the view shows. */
    public static DisplayImageOptions iconOptions = base().build();

    /** A round user photo, the default avatar until it loads. */
    public static DisplayImageOptions circleOptions = base()
            .showImageOnLoading(R.mipmap.morentouxiang)
            .showImageForEmptyUri(R.mipmap.morentouxiang)
            .showImageOnFail(R.mipmap.morentouxiang)
            .displayer(new CircleBitmapDisplayer())
            .build();

    /** A small round image with no placeholder. */
    public static DisplayImageOptions littleCircleOptions = base()
            .displayer(new CircleBitmapDisplayer())
            .build();

    /**
     * Constant.TIME_OUT per attempt and 0 retries: each request is sent once, and the backoff
     * multiplier has no effect.
     */
    public static RetryPolicy retryPolicy = new DefaultRetryPolicy(Constant.TIME_OUT, 0,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

    /**
     * Each call returns a new builder, so the shared options stay independent. RGB_565 halves the
     * memory of ARGB_8888 but has no alpha, so transparent image areas are not kept.
     */
    private static DisplayImageOptions.Builder base() {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565);
    }
}
