/*
 * Drags a WheelView of six items, starting on item 1, and checks where it settles. Distances are
 * scaled by itemHeightOuter, the height of one item. After a slow drag the wheel snaps to a
 * whole-item offset held in totalScrollY and reports the matching position and item. A large
 * downward drag stops at the first item instead of going past it.
 */
package com.ralsazo.cbyshare.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WheelViewTest {

    @Test
    public void aDragSettlesOnTheNearestItemAndStopsAtTheEnds() {
        WheelView wheel = new WheelView(RuntimeEnvironment.getApplication());
        List<String> items = new ArrayList<String>();
        for (int i = 0; i < 6; i++) {
            items.add("item" + i);
        }
        // Item 1 is selected at the start, so a totalScrollY of 0 matches position 1.
        wheel.setItems(items, 1);
        wheel.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        wheel.layout(0, 0, 200, 200);
        // Read after layout so that drag distances can be expressed in whole items.
        float item = wheel.itemHeightOuter;
        assertEquals("item1", wheel.getSelectedItem());

        // Up by 2.4 items: the wheel moves on two items and snaps there.
        drag(wheel, 150, 150 - 2.4f * item);
        // 2.4 items snaps to 2, so from position 1 the wheel lands on 3 with totalScrollY at
        // exactly two item heights.
        assertEquals(3, wheel.getSelectedPosition());
        assertEquals(2 * item, wheel.totalScrollY, 0.01f);

        // Far down: it stops at the first item.
        drag(wheel, 10, 10 + 20 * item);
        // Twenty items down from position 3 would pass the start, so the wheel stops at item0.
        assertEquals("item0", wheel.getSelectedItem());
    }

    /** A slow drag: the finger rests before lifting, so it is no fling. */
    private static void drag(View view, float fromY, float toY) {
        // Every event shares a down time of 1000; only the event time advances.
        long t = 1000;
        send(view, t, t, MotionEvent.ACTION_DOWN, fromY);
        for (int i = 1; i <= 10; i++) {
            send(view, 1000, t += 50, MotionEvent.ACTION_MOVE, fromY + (toY - fromY) * i / 10);
        }
        // A final 500 ms rest at the end point brings the finger's speed to about zero before it
        // lifts.
        send(view, 1000, t += 500, MotionEvent.ACTION_MOVE, toY);
        send(view, 1000, t + 500, MotionEvent.ACTION_UP, toY);
        // Two seconds of looper time let the snap animation finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static void send(View view, long down, long time, int action, float y) {
        MotionEvent event = MotionEvent.obtain(down, time, action, 100, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
