package com.sina.weibo.sdk.api;

/** Plain stand-in for the Weibo SDK (share service, not rebuilt): shared text. */
public class TextObject {
    public String text;
}
