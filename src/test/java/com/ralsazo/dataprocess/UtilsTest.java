package com.ralsazo.dataprocess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class UtilsTest {

    @Test
    public void sha1IsLowerCaseHexWithLeadingZerosKept() {
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", Utils.SHA1("abc"));
        // this digest starts with a zero nibble, which must not be dropped
        assertEquals("0a4d55a8d778e5022fab701977c5d840bbc486d0", Utils.SHA1("Hello World"));
    }

    @Test
    public void checkEmailTellsMailAccountsFromPhoneNumbers() {
        assertTrue(Utils.checkEmail("user.name@mail.example.com"));
        assertFalse(Utils.checkEmail("13800000000"));
        assertFalse(Utils.checkEmail("user@host"));
        assertFalse(Utils.checkEmail(null));
    }
}
