package com.tencent.mm.sdk.modelmsg;

/** Plain stand-in for the old WeChat SDK (sign-in, share and pay service, not rebuilt): a shared message. */
public class WXMediaMessage {
    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    /** The content of a shared message. */
    public interface IMediaObject {
    }
}
