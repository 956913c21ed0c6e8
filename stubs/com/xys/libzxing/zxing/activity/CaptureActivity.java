package com.xys.libzxing.zxing.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * Plain stand-in for the libzxing module's camera scanner (a camera device, not rebuilt). There is
 * no camera to scan with, so it closes at once with RESULT_CANCELED and scans nothing.
 */
public class CaptureActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
