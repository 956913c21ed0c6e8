/*
 * Pins down CheckUtil's phone and password rules with boundary examples; both checks reject null.
 */
package com.ralsazo.cbyshare.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CheckUtilTest {

    @Test
    public void phoneMustBeAnElevenDigitMobileNumber() {
        // Eleven digits starting with 13 or 19 pass; ten digits, a leading 2, the prefix 12 or a
        // letter all fail.
        assertTrue(CheckUtil.isPhone("13812345678"));
        assertTrue(CheckUtil.isPhone("19912345678"));
        assertFalse(CheckUtil.isPhone("1381234567"));
        assertFalse(CheckUtil.isPhone("23812345678"));
        assertFalse(CheckUtil.isPhone("12812345678"));
        assertFalse(CheckUtil.isPhone("1381234567a"));
        assertFalse(CheckUtil.isPhone(null));
    }

    @Test
    public void passwordNeedsSixToSixteenCharsOfTwoKinds() {
        // Six to sixteen characters that mix at least two of letters, digits and symbols pass;
        // letters only, digits only, 4 or 17 characters, or a space all fail.
        assertTrue(CheckUtil.checkPassword("abc123"));
        assertTrue(CheckUtil.checkPassword("123456!"));
        assertTrue(CheckUtil.checkPassword("abcdef.."));
        assertFalse(CheckUtil.checkPassword("abcdefgh"));
        assertFalse(CheckUtil.checkPassword("12345678"));
        assertFalse(CheckUtil.checkPassword("ab12"));
        assertFalse(CheckUtil.checkPassword("abc123abc123abc12"));
        assertFalse(CheckUtil.checkPassword("abc 123"));
        assertFalse(CheckUtil.checkPassword(null));
    }
}
