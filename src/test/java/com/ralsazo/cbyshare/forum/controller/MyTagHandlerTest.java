/*
 * Checks that images in HTML parsed with MyTagHandler become clickable, and that tapping one
 * starts ViewPagerActivity with every image URL of the text plus the tapped image's index.
 * Robolectric supplies a created Activity, and its shadow gives back the intents that were
 * started.
 */
package com.ralsazo.cbyshare.forum.controller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;

import com.ralsazo.cbyshare.activity.ViewPagerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MyTagHandlerTest {

    @Test
    public void tappingAnImageOpensAllImagesOfTheTextAtThatOne() {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        Spanned text = Html.fromHtml("<p>a<img src=\"http://i/1.png\"/></p>b<img src=\"http://i/2.png\"/>",
                new Html.ImageGetter() {
                    @Override
                    public Drawable getDrawable(String source) {
                        // Fixed 10 by 10 bounds give every image span a definite size, since the
                        // colour drawable has none of its own.
                        Drawable drawable = new ColorDrawable();
                        drawable.setBounds(0, 0, 10, 10);
                        return drawable;
                    }
                }, new MyTagHandler(activity));
        // There is one clickable span per img tag, including the one inside the paragraph, so two
        // in all.
        assertEquals(2, text.getSpans(0, text.length(), ClickableSpan.class).length);

        // The last character of the text is the second image's placeholder, so the span found
        // there belongs to that image; any View will do as the click target.
        text.getSpans(text.length() - 1, text.length(), ClickableSpan.class)[0].onClick(new View(activity));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewPagerActivity.class.getName(), intent.getComponent().getClassName());
        // The URLs come in document order, and position 1 is the second image's index in that
        // list.
        assertArrayEquals(new String[]{"http://i/1.png", "http://i/2.png"}, intent.getStringArrayExtra("urls"));
        assertEquals(1, intent.getIntExtra("position", -1));
    }
}
