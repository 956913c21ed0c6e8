/*
 * Checks that Utils.checkEmail accepts a dotted mail address and rejects a bare number, an address
 * whose host has no dot, and null.
 */
package com.ralsazo.dataprocess;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class UtilsTest {

    @Test
    public void checkEmailTellsMailAccountsFromPhoneNumbers() {
        assertTrue(Utils.checkEmail("user.name@mail.example.com"));
        assertFalse(Utils.checkEmail("13800000000"));
        assertFalse(Utils.checkEmail("user@host"));
        assertFalse(Utils.checkEmail(null));
    }
}
