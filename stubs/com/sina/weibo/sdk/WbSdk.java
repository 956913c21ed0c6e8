package com.sina.weibo.sdk;

import android.content.Context;

import com.sina.weibo.sdk.auth.AuthInfo;

/** Plain stand-in for the Weibo SDK (share service, not rebuilt): SDK set-up, which has nothing to set up here. */
public final class WbSdk {
    private WbSdk() {
    }

    public static void install(Context context, AuthInfo authInfo) {
    }
}
