package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Working replacement for xUtils 2's HttpUtils, download only: fetches a URL into a file on a
 * background thread and reports the outcome to the callback on the main thread.
 */
public class HttpUtils {
    private static final int TIMEOUT_MS = 15000;
    private final Handler main = new Handler(Looper.getMainLooper());

    /**
     * Downloads url into target. With autoResume a partly written target is continued with a
     * Range request when the server allows it. The file keeps the target name the caller chose
     * (autoRename is accepted for the callers' signature only).
     */
    public void download(final String url, final String target, final boolean autoResume,
            boolean autoRename, final RequestCallBack<File> callBack) {
        // xUtils returns an HttpHandler for cancelling the download; this returns nothing, so a
        // started download cannot be stopped.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final File file = fetch(url, new File(target), autoResume);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(new ResponseInfo<File>(file));
                        }
                    });
                } catch (final HttpException e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onFailure(e, e.getMessage());
                        }
                    });
                }
            }
        }, "HttpUtils-download").start();
    }

    private static File fetch(String url, File file, boolean autoResume) throws HttpException {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            long have = autoResume && file.exists() ? file.length() : 0;
            if (have > 0) {
                connection.setRequestProperty("Range", "bytes=" + have + "-");
            }
            int status = connection.getResponseCode();
            if (status == 416 && have > 0) {
                return file; // the server has nothing past what is already saved
            }
            if (status < 200 || status >= 300) {
                throw new HttpException("HTTP " + status + " " + connection.getResponseMessage(), null);
            }
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file, status == 206);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
            return file;
        } catch (IOException e) {
            throw new HttpException(e.toString(), e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
