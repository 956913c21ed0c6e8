package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * Plain stand-in for the QQ open SDK (sign-in and share service, not rebuilt). No QQ client is
 * reachable here, so login and both shares end, on the main thread, in onError; none ever
 * completes.
 */
public class Tencent {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private Tencent() {
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        fail(listener);
        return 0;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        fail(listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        fail(listener);
    }

    /** No QQ activity is ever started, so no result belongs to it. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data,
            IUiListener listener) {
        return false;
    }

    private static void fail(final IUiListener listener) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                // The code is always -1 here, whatever the call was.
                listener.onError(new UiError(-1));
            }
        });
    }
}
