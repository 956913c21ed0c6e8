/*
 * Checks that DelayTask waits the given number of milliseconds and then runs its callback on the
 * main thread.
 */
package com.ralsazo.cbyshare.util;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DelayTaskTest {

    @Test
    public void theCallbackRunsOnTheUiThreadAfterTheDelay() throws Exception {
        // A one-element array lets the anonymous callback store the thread it ran on.
        final Thread[] ranOn = {null};
        long start = System.currentTimeMillis();
        new DelayTask(300, new DelayTask.ICallBack() {
            @Override
            public void deal() {
                ranOn[0] = Thread.currentThread();
            }
        }).execute();
        // Up to 200 rounds of 10 ms, about two seconds in all, give the delay time to pass. Each
        // round idles the main looper, because Robolectric runs posted work there only when told
        // to.
        for (int i = 0; i < 200 && ranOn[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertSame(Looper.getMainLooper().getThread(), ranOn[0]);
        assertTrue(System.currentTimeMillis() - start >= 300);
    }
}
