package com.ralsazo.cbyshare.util;

import android.content.Context;
import android.util.Log;

import com.ralsazo.dataprocess.LogUtils;

/**
 * Logs any uncaught exception of the app, then hands it on to the handler that was installed
 * before (the platform's, which ends the process).
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final CrashHandler INSTANCE = new CrashHandler();
    private Thread.UncaughtExceptionHandler previous;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Guards against a second init storing this handler as previous, which would make
        // uncaughtException call itself without end.
        if (current != this) {
            previous = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Logged first, because the handler called next may end the process.
        LogUtils.e("CrashHandler", "crash in " + thread.getName() + ": " + Log.getStackTraceString(ex));
        if (previous != null) {
            previous.uncaughtException(thread, ex);
        } else {
            // With no earlier handler, the process is ended here so the app does not run on after
            // a crash.
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        }
    }
}
