package com.amap.api.navi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** Plain stand-in for the AMap navigation SDK (a navigation engine, not rebuilt). Opens no route screen: it reports that navigation could not start. */
public class AmapNaviPage {
    private static final AmapNaviPage INSTANCE = new AmapNaviPage();

    public static AmapNaviPage getInstance() {
        return INSTANCE;
    }

    public void showRouteActivity(Context context, AmapNaviParams params,
            final INaviInfoCallback callback) {
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onInitNaviFailure();
                }
            });
        }
    }
}
