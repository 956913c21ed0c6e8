/*
 * Drives a Mui_PhotoView under Robolectric with hand-made touch events and reads its image matrix
 * to test double-tap zoom and single-tap clicks. The view is laid out at 200 x 200 with a 100 x 50
 * bitmap, and shown maps the bitmap's bounds through the current matrix, so each check compares
 * where the picture lands on screen. After taps the main looper is idled so posted gesture
 * callbacks run before anything is asserted.
 */
package com.ralsazo.muiselimg.model;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class Mui_PhotoViewTest {

    @Test
    public void doubleTapZoomsInAndBackWhileASingleTapClicks() {
        Mui_PhotoView view = new Mui_PhotoView(RuntimeEnvironment.getApplication());
        view.enable();
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        view.setImageBitmap(Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888));
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 200, 200);
        final int[] clicks = {0};
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicks[0]++;
            }
        });
        // Fitted: 200 x 100, centred.
        assertEquals(new RectF(0, 50, 200, 150), shown(view));

        doubleTap(view, 100, 100);
        // Zooming 2x about the tap point (100, 100) turns 200 x 100 into 400 x 200: left is 100 -
        // 200 = -100 and top is 100 - 100 = 0.
        assertEquals(new RectF(-100, 0, 300, 200), shown(view));
        doubleTap(view, 100, 100);
        assertEquals(new RectF(0, 50, 200, 150), shown(view));
        // The taps that make up each double tap must not reach the click listener.
        assertEquals(0, clicks[0]);

        tap(view, 0, 100, 100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, clicks[0]);
    }

    private static RectF shown(ImageView view) {
        // The bitmap's own bounds; mapping them through a copy leaves the view's matrix as it was.
        RectF rect = new RectF(0, 0, 100, 50);
        new Matrix(view.getImageMatrix()).mapRect(rect);
        return rect;
    }

    private static void doubleTap(View view, float x, float y) {
        tap(view, 0, x, y);
        // Starts 100 ms after the first tap, so its DOWN comes 80 ms after the first UP.
        tap(view, 100, x, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void tap(View view, long t, float x, float y) {
        // Both events of a tap share this down time, and the UP follows 20 ms later.
        long now = android.os.SystemClock.uptimeMillis() + t;
        send(view, now, now, MotionEvent.ACTION_DOWN, x, y);
        send(view, now, now + 20, MotionEvent.ACTION_UP, x, y);
    }

    private static void send(View view, long down, long time, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(down, time, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
