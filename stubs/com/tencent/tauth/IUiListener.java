package com.tencent.tauth;

/** Plain stand-in for the QQ open SDK's result listener (sign-in and share service, not rebuilt). */
public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
