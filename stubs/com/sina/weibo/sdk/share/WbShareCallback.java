package com.sina.weibo.sdk.share;

/** Plain stand-in for the Weibo SDK (share service, not rebuilt): share outcome receiver. */
public interface WbShareCallback {
    void onWbShareSuccess();

    void onWbShareCancel();

    void onWbShareFail();
}
