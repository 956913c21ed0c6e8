package com.ralsazo.cbyshare.util;

import com.ralsazo.dataprocess.Utils;

/**
 * The SHA-1 that login passwords are sent and stored as; one implementation, Utils.SHA1.
 */
public class SHA1 {

    public static String SHA1(String text) {
        return Utils.SHA1(text);
    }
}
