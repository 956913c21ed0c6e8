/*
 * Drives a SlideDetailsLayout holding two full-size children, a front page with a details page
 * below it, through vertical drags and a direct animatorSwitch call. Each check reads the mStatus
 * field, where the children sit after settling, and the what codes posted to the handler given by
 * setHandler: 1 when the details open and 0 when they close. Because the layout moves its children
 * while animating, every check first idles the looper and lays the view out again.
 */
package com.ralsazo.cbyshare.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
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
public class SlideDetailsLayoutTest {

    /**
     * Collects msg.what values in arrival order during one test.
     */
    private final List<Integer> messages = new ArrayList<Integer>();
    private SlideDetailsLayout sdl;

    private void setUpLayout() {
        Application app = RuntimeEnvironment.getApplication();
        sdl = new SlideDetailsLayout(app);
        sdl.addView(new View(app));
        sdl.addView(new View(app));
        // A main-looper handler, so its messages are delivered only when the test idles the
        // looper.
        sdl.setHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                messages.add(msg.what);
            }
        });
        layout();
    }

    private void layout() {
        sdl.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        sdl.layout(0, 0, 400, 800);
    }

    @Test
    public void draggingUpOpensTheDetailsAndDownClosesThem() {
        setUpLayout();
        // A short drag springs back and reports nothing.
        drag(700, 650);
        // A 50 px upward drag near the bottom stays closed and posts nothing.
        assertEquals(SlideDetailsLayout.Status.CLOSE, sdl.mStatus);
        assertEquals(0, sdl.getChildAt(0).getTop());

        // A 400 px upward drag, half of the 800 px height, opens the details and posts 1.
        drag(700, 300);
        assertEquals(SlideDetailsLayout.Status.OPEN, sdl.mStatus);
        // When open, the second child is at the top and the first sits above it at -800.
        assertEquals(0, sdl.getChildAt(1).getTop());

        // A 400 px downward drag closes the details again and posts 0.
        drag(100, 500);
        assertEquals(SlideDetailsLayout.Status.CLOSE, sdl.mStatus);
        assertEquals(0, sdl.getChildAt(0).getTop());
        assertEquals("[1, 0]", messages.toString());
    }

    @Test
    public void theDetailsTabOpensTheWholePageWhateverOffsetItPasses() {
        setUpLayout();
        sdl.mStatus = SlideDetailsLayout.Status.OPEN;
        // The offsets -500 and -1440 do not match the 800 px page, yet with mStatus already OPEN
        // the switch still ends with the details fully in view and posts 1.
        sdl.animatorSwitch(-500, -1440, true, 300);
        settle();
        assertEquals(0, sdl.getChildAt(1).getTop());
        assertEquals(-800, sdl.getChildAt(0).getTop());
        assertEquals("[1]", messages.toString());
    }

    private void drag(float fromY, float toY) {
        long t = 0;
        send(t, MotionEvent.ACTION_DOWN, fromY);
        for (int i = 1; i <= 5; i++) {
            send(t += 20, MotionEvent.ACTION_MOVE, fromY + (toY - fromY) * i / 5);
        }
        send(t + 20, MotionEvent.ACTION_UP, toY);
        // Each drag waits for the settle animation and the relayout before the checks run.
        settle();
    }

    private void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Measuring and laying out again after idling places the children where the settled state
        // puts them.
        layout();
    }

    private void send(long time, int action, float y) {
        MotionEvent event = MotionEvent.obtain(0, time, action, 200, y, 0);
        sdl.dispatchTouchEvent(event);
        event.recycle();
    }
}
