/*
 * Checks that a NetReceiver registered for NET_CHANGE_ACTION forwards a broadcast of that action
 * to whatever handler sits in the static NetReceiver.handler field when the broadcast is
 * delivered.
 */
package com.ralsazo.cbyshare.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetReceiverTest {

    @Test
    public void aConnectivityChangeReachesTheCurrentHandler() {
        // A one-element array lets the anonymous handler count calls, since captured locals must
        // be effectively final.
        final int[] calls = {0};
        Application app = RuntimeEnvironment.getApplication();
        app.registerReceiver(new NetReceiver(), new IntentFilter(NetReceiver.NET_CHANGE_ACTION));
        // The handler is set after registering but before sending, so the field's value at
        // delivery is what counts.
        NetReceiver.handler = new NetReceiver.netEventHandler() {
            @Override
            public void onNetChange() {
                calls[0]++;
            }
        };
        app.sendBroadcast(new Intent(NetReceiver.NET_CHANGE_ACTION));
        // Broadcasts reach receivers through the main looper, so it must be idled before counting.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, calls[0]);
        // Resetting the static field keeps this handler from receiving broadcasts in later tests.
        NetReceiver.handler = null;
    }
}
