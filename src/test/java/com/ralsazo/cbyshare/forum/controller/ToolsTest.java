package com.ralsazo.cbyshare.forum.controller;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ToolsTest {

    @Test
    public void sha1IsLowerCaseHexWithLeadingZerosKept() {
        // Known SHA-1 of "abc", written as 40 lowercase hex digits.
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", Tools.SHA1("abc"));
        // this digest starts with a zero nibble, which must not be dropped
        assertEquals("0a4d55a8d778e5022fab701977c5d840bbc486d0", Tools.SHA1("Hello World"));
    }
}
