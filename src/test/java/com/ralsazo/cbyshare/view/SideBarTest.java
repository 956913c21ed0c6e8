/*
 * Slides a finger down a 30x270 SideBar and records the letters its listener receives. With 27
 * entries of 10 px each, the entry under the finger is y / 10. A repeat of the same entry during
 * one touch is not reported, and a position below the bar reports nothing.
 */
package com.ralsazo.cbyshare.view;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SideBarTest {

    @Test
    public void reportsTheLetterUnderTheFingerOncePerLetter() {
        SideBar bar = new SideBar(RuntimeEnvironment.getApplication());
        bar.measure(View.MeasureSpec.makeMeasureSpec(30, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(270, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 30, 270);
        final List<String> letters = new ArrayList<String>();
        bar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String letter) {
                letters.add(letter);
            }
        });
        // 27 entries of 10 px each: A at 0..9, C at 20..29, "#" at the bottom.
        touch(bar, MotionEvent.ACTION_DOWN, 25);
        // 28 is still in C's band, 20 to 29, so no second C is reported.
        touch(bar, MotionEvent.ACTION_MOVE, 28);
        touch(bar, MotionEvent.ACTION_MOVE, 265);
        // y = 400 would be entry 40, past the 27th, so nothing is reported.
        touch(bar, MotionEvent.ACTION_MOVE, 400);
        touch(bar, MotionEvent.ACTION_UP, 400);
        // A new touch reports "#" again even though it was the last letter sent.
        touch(bar, MotionEvent.ACTION_DOWN, 265);
        assertEquals("[C, #, #]", letters.toString());
    }

    private static void touch(View view, int action, float y) {
        // x stays at 15, the middle of the 30 px bar.
        MotionEvent event = MotionEvent.obtain(0, 0, action, 15, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
