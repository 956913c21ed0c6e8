package com.sina.weibo.sdk.utils;

import java.util.UUID;

/** Plain stand-in for the Weibo SDK (share service, not rebuilt): id helper. */
public final class Utility {
    private Utility() {
    }

    public static String generateGUID() {
        return UUID.randomUUID().toString();
    }
}
