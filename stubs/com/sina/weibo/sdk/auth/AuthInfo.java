package com.sina.weibo.sdk.auth;

import android.content.Context;

/** Plain stand-in for the Weibo SDK (share service, not rebuilt): the app's Weibo key and scope. */
public class AuthInfo {
    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
    }
}
