/*
 * Checks ClickUtils' two-second fast-click window.
 */
package com.ralsazo.cbyshare.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ClickUtilsTest {

    @Test
    public void aSecondClickWithinTwoSecondsIsFast() throws Exception {
        // The last click time survives between calls, so waiting 2.1 seconds first puts any
        // earlier click outside the window.
        Thread.sleep(2100);
        assertFalse(ClickUtils.isFastClick());
        assertTrue(ClickUtils.isFastClick());
    }
}
