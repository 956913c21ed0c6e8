package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

/** Plain stand-in for the Weibo SDK (share service, not rebuilt): a shared web page. */
public class WebpageObject {
    public String identify;
    public String title;
    public String description;
    public String actionUrl;
    public Bitmap thumbImage;

    public void setThumbImage(Bitmap bitmap) {
        thumbImage = bitmap;
    }
}
