/*
 * Drags a PullScrollView holding 2000 px of text and checks its pull-to-refresh behaviour. A pull
 * shorter than the header springs back with no refresh. A longer pull calls the listener once and
 * holds the content down by the header height. completedRefresh animates the content back to the
 * top, and setRefreshing starts a refresh and shows the header with no touch at all. Animations
 * run on the main looper, so every step idles it.
 */
package com.ralsazo.cbyshare.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PullScrollViewTest {

    @Test
    public void pullingPastTheHeaderRefreshesUntilCompleted() {
        Application app = RuntimeEnvironment.getApplication();
        PullScrollView view = new PullScrollView(app);
        TextView content = new TextView(app);
        // Content taller than the 800 px view makes the view genuinely scrollable.
        content.setHeight(2000);
        view.addView(content);
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 800);
        final int[] refreshes = {0};
        view.setOnRefreshListener(new PullScrollView.onRefreshListener() {
            @Override
            public void refresh() {
                refreshes[0]++;
            }
        });

        // Header height is 60 px at this density; the content follows at half speed.
        pull(view, 100);
        // At half speed, a 100 px pull moves the content 50 px, which is short of the 60 px
        // header, so nothing refreshes and the content returns to 0.
        assertEquals(0, refreshes[0]);
        assertEquals(0f, content.getTranslationY(), 0.01f);

        // A 200 px pull moves the content 100 px, past 60, and it settles at exactly the header
        // height.
        pull(view, 200);
        assertEquals(1, refreshes[0]);
        assertEquals(60f, content.getTranslationY(), 0.01f);

        view.completedRefresh();
        idle();
        assertEquals(0f, content.getTranslationY(), 0.01f);

        // setRefreshing calls the listener itself, which makes the second refresh.
        view.setRefreshing();
        idle();
        assertEquals(2, refreshes[0]);
        assertEquals(60f, content.getTranslationY(), 0.01f);
    }

    /**
     * Sends a down, ten evenly spaced moves 30 ms apart and an up, then idles so the release
     * animation finishes.
     */
    private static void pull(View view, float distance) {
        send(view, 0, MotionEvent.ACTION_DOWN, 100);
        for (int i = 1; i <= 10; i++) {
            send(view, i * 30, MotionEvent.ACTION_MOVE, 100 + distance * i / 10);
        }
        send(view, 330, MotionEvent.ACTION_UP, 100 + distance);
        idle();
    }

    private static void idle() {
        // One second of simulated time covers the release and completion animations.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void send(View view, long time, int action, float y) {
        MotionEvent event = MotionEvent.obtain(0, time, action, 200, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
