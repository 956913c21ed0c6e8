package com.tencent.mm.sdk.modelbase;

/** Plain stand-in for the old WeChat SDK (sign-in, share and pay service, not rebuilt): a request. */
public abstract class BaseReq {
    public String transaction;
}
