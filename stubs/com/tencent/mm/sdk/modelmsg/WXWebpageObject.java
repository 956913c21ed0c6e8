package com.tencent.mm.sdk.modelmsg;

/** Plain stand-in for the old WeChat SDK (sign-in, share and pay service, not rebuilt): a shared web page. */
public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;
}
