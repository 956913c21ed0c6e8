/*
 * Checks that HtmlImageGetter, passed to Html.fromHtml for a TextView, sets that view's text again
 * after fetching the image from StubServer. The watcher is added after the first setText, so only
 * a later set is counted, and the test waits up to 10000 ms for it.
 */
package com.ralsazo.cbyshare.forum.controller;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.widget.TextView;

import com.ralsazo.cbyshare.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * The plain Application class keeps the app's own application class from starting for this test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HtmlImageGetterTest {

    @Test
    public void theTextIsSetAgainOnceItsImageHasCome() throws Exception {
        StubServer.start();
        TextView text = new TextView(RuntimeEnvironment.getApplication());
        text.setText(Html.fromHtml("<img src=\"http://img.shop.example/reply.png\"/>", new HtmlImageGetter(text, new ColorDrawable()), null));
        // A one-element array lets the anonymous watcher bump a counter that the local variable
        // rules would not let it reassign.
        final int[] sets = {0};
        text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                sets[0]++;
            }
        });
        // waitFor returns whether the count became positive before the 10000 ms ran out.
        assertTrue(AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return sets[0] > 0;
            }
        }, 10000));
    }
}
