/*
 * Closes an I/O object of one of five kinds and logs any IOException instead of letting it escape.
 * It picks the first matching type among Reader, Writer, RandomAccessFile, InputStream and
 * OutputStream and calls that type's close. Any other object, including null, fails every
 * instanceof test and is left untouched.
 */
package com.ralsazo.dataprocess;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.io.Writer;

public class CloseUtils {
    private static final String TAG = "CloseUtils";

    /**
     * Takes Object rather than Closeable, so callers may pass any value, but only the five listed
     * types are acted on.
     */
    public static void close(Object obj) {

        if (obj instanceof Reader) {
            if (obj != null) {
                try {
                    ((Reader) obj).close();
                } catch (IOException e) {
                    // A close failure is only logged at info level, so callers cannot tell whether
                    // the close succeeded.
                    LogUtils.i(TAG, "close exception: " + e.toString());
                }
            }
        } else if (obj instanceof Writer) {
            if (obj != null) {
                try {
                    ((Writer) obj).close();
                } catch (IOException e) {
                    LogUtils.i(TAG, "close exception: " + e.toString());
                }
            }
        } else if (obj instanceof RandomAccessFile) {
            if (obj != null) {
                try {
                    ((RandomAccessFile) obj).close();
                } catch (IOException e) {
                    LogUtils.i(TAG, "close exception: " + e.toString());
                }
            }
        } else if (obj instanceof InputStream) {
            if (obj != null) {
                try {
                    ((InputStream) obj).close();
                } catch (IOException e) {
                    LogUtils.i(TAG, "close exception: " + e.toString());
                }
            }
        } else if (obj instanceof OutputStream) {
            if (obj != null) {
                try {
                    ((OutputStream) obj).close();
                } catch (IOException e) {
                    LogUtils.i(TAG, "close exception: " + e.toString());
                }
            }
        }
    }
}
