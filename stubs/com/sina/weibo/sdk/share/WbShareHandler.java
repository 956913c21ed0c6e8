package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

/**
 * Plain stand-in for the Weibo SDK (share service, not rebuilt). No Weibo client is reachable, so shareMessage shares nothing and reports onWbShareFail, on
 * the main thread, to the activity when it is the share callback; it never reports success.
 */
public class WbShareHandler {
    private final Activity activity;

    public WbShareHandler(Activity activity) {
        this.activity = activity;
    }

    public boolean registerApp() {
        return false;
    }

    public void setProgressColor(int color) {
    }

    /**
     * The SDK answers through doResultIntent; here the failure goes straight to the activity.
     */
    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
        if (activity instanceof WbShareCallback) {
            final WbShareCallback callback = (WbShareCallback) activity;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onWbShareFail();
                }
            });
        }
    }

    /** No Weibo client ever answers, so there is no result in the intent to hand on. */
    public void doResultIntent(Intent intent, WbShareCallback callback) {
    }
}
