package com.tencent.tauth;

/** Plain stand-in for the QQ open SDK's error value (sign-in and share service, not rebuilt). */
public class UiError {
    /**
     * The SDK's UiError also carries errorMessage and errorDetail; this one holds only a code.
     */
    public int errorCode;

    public UiError(int errorCode) {
        this.errorCode = errorCode;
    }
}
