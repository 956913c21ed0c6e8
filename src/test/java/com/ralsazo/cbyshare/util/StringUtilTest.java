/*
 * Covers three groups of StringUtil helpers. formateDouble renders its input as a two-decimal
 * string. isShow and isEmpty treat the literal text "null" like a missing value. skipPage routes a
 * link to the activity named by a custom-scheme URL, to a web view screen, or into an existing
 * WebView.
 */
package com.ralsazo.cbyshare.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StringUtilTest {

    @Test
    public void formateDoubleGivesTwoDecimalsAndZeroForNonNumbers() {
        assertEquals("12.00", StringUtil.formateDouble("12"));
        // 0.125 becomes 0.13, so the rounding is not half-even, which would give 0.12.
        assertEquals("0.13", StringUtil.formateDouble("0.125"));
        // Surrounding spaces do not stop the value from parsing.
        assertEquals("199.90", StringUtil.formateDouble(" 199.9 "));
        assertEquals("0.00", StringUtil.formateDouble(""));
        // Empty text, the word "null" and a null reference each fall back to 0.00.
        assertEquals("0.00", StringUtil.formateDouble("null"));
        assertEquals("0.00", StringUtil.formateDouble(null));
    }

    @Test
    public void theLiteralNullCountsAsEmpty() {
        // "0" counts as a value to show, while the three empty forms below do not.
        assertTrue(StringUtil.isShow("0"));
        assertFalse(StringUtil.isShow("null"));
        assertFalse(StringUtil.isShow(""));
        assertFalse(StringUtil.isShow(null));
        assertTrue(StringUtil.isEmpty("null"));
        assertFalse(StringUtil.isEmpty("C1001"));
    }

    @Test
    public void linksOpenTheNamedScreenOrTheWebPage() {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();

        // The host names a class in com.ralsazo.cbyshare.activity, and the childItemId query
        // parameter arrives as a string extra of the same name.
        StringUtil.skipPage(activity, "cbyshare://DetailPageActivity?childItemId=7");
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.ralsazo.cbyshare.activity.DetailPageActivity", detail.getComponent().getClassName());
        assertEquals("7", detail.getStringExtra("childItemId"));

        // An https link opens WebviewShowActivity and carries the full URL in the ShowLink extra.
        StringUtil.skipPage(activity, "https://shop.example/act/1.html");
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.ralsazo.cbyshare.forum.view.activity.WebviewShowActivity", web.getComponent().getClassName());
        assertEquals("https://shop.example/act/1.html", web.getStringExtra("ShowLink"));

        // An unknown screen name starts no activity and throws nothing.
        StringUtil.skipPage(activity, "cbyshare://NoSuchScreen");
        assertNull(shadowOf(activity).getNextStartedActivity());

        WebView webView = new WebView(activity);
        // When a WebView is passed, a web link loads inside it and no activity is started.
        StringUtil.skipPage(activity, webView, "http://shop.example/next.html");
        assertEquals("http://shop.example/next.html", shadowOf(webView).getLastLoadedUrl());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
