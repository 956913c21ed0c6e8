package com.ralsazo.cbyshare.util;

import android.os.AsyncTask;

/**
 * Waits the given time off the UI thread, then runs the callback on the UI thread.
 */
public class DelayTask extends AsyncTask<Void, Void, Void> {

    public interface ICallBack {
        void deal();
    }

    private final int delayMillis;
    private final ICallBack callBack;

    public DelayTask(int delayMillis, ICallBack callBack) {
        this.delayMillis = delayMillis;
        this.callBack = callBack;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            Thread.sleep(delayMillis);
        } catch (InterruptedException e) {
            // run the callback anyway
        }
        return null;
    }

    /**
     * AsyncTask calls this on the UI thread only when the task was not cancelled, so cancel()
     * drops the callback.
     */
    @Override
    protected void onPostExecute(Void result) {
        if (callBack != null) {
            callBack.deal();
        }
    }
}
