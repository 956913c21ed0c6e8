/*
 * Swipes right across a SildingFinishLinearLayout that is filled by a 600x800 button and checks
 * when the layout closes. A 150 px swipe, a quarter of the width, springs back to scroll 0 without
 * calling the listener. A 300 px swipe, half the width, scrolls the layout fully out to -600 and
 * calls onSildingFinish once.
 */
package com.ralsazo.cbyshare.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SildingFinishLayoutTest {

    @Test
    public void aLongSwipeRightClosesAndAShortOneSpringsBack() {
        Application app = RuntimeEnvironment.getApplication();
        SildingFinishLinearLayout layout = new SildingFinishLinearLayout(app);
        // The swipe starts on a button, which the layout takes over once the finger moves right.
        layout.addView(new Button(app), 600, 800);
        layout.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 600, 800);
        final int[] finished = {0};
        layout.setOnSildingFinishListener(new SildingFinishLinearLayout.OnSildingFinishListener() {
            @Override
            public void onSildingFinish() {
                finished[0]++;
            }
        });

        // A 150 px swipe is too short, so the layout scrolls back to 0.
        swipe(layout, 100, 250);
        assertEquals(0, finished[0]);
        assertEquals(0, layout.getScrollX());

        swipe(layout, 100, 400);
        assertEquals(1, finished[0]);
        // A negative scrollX shows the content moved right; -600 is the whole width, with the page
        // fully off screen.
        assertEquals(-600, layout.getScrollX());
    }

    /**
     * Ten moves 100 ms apart keep the swipe slow, and the looper is idled for a second so the
     * scroll animation can end.
     */
    private static void swipe(View view, float fromX, float toX) {
        long t = 0;
        send(view, 0, MotionEvent.ACTION_DOWN, fromX);
        for (int i = 1; i <= 10; i++) {
            send(view, t += 100, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 10);
        }
        send(view, t + 100, MotionEvent.ACTION_UP, toX);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void send(View view, long time, int action, float x) {
        // y is fixed at 400, so the swipe is purely horizontal.
        MotionEvent event = MotionEvent.obtain(0, time, action, x, 400, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
