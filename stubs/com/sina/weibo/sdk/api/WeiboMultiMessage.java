package com.sina.weibo.sdk.api;

/** Plain stand-in for the Weibo SDK (share service, not rebuilt): a shared message. */
public class WeiboMultiMessage {
    public TextObject textObject;
    public WebpageObject mediaObject;
}
