package com.tencent.mm.sdk.modelbase;

/** Plain stand-in for the old WeChat SDK (sign-in, share and pay service, not rebuilt): a response. The stand-in never makes one. */
public abstract class BaseResp {
    public int errCode;
    public String openId;

    public abstract int getType();

    /** Result codes, compile-time constants as the app switches on them. */
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
        int ERR_AUTH_DENIED = -4;
    }
}
