package com.ralsazo.cbyshare.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the connectivity-change broadcast that BaseActivity registers it for, and passes it
 * to the current handler (the newest activity).
 */
public class NetReceiver extends BroadcastReceiver {

    public static final String NET_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";

    public interface netEventHandler {
        void onNetChange();
    }

    /**
     * One handler at a time: setting it replaces the previous one, and it keeps that activity
     * referenced until replaced.
     */
    public static netEventHandler handler;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (NET_CHANGE_ACTION.equals(intent.getAction()) && handler != null) {
            handler.onNetChange();
        }
    }
}
