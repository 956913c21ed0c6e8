package com.ralsazo.cbyshare.util;

import com.ralsazo.cbyshare.forum.controller.Tools;

/**
 * The SHA-1 that login passwords are sent and stored as; one implementation, the forum's Tools.SHA1.
 */
public class SHA1 {

    /**
     * Delegates, so this and Tools.SHA1 always give the same digest.
     */
    public static String SHA1(String text) {
        return Tools.SHA1(text);
    }
}
