package com.ralsazo.cbyshare.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.provider.Settings;

/**
 * Opens the system screen where fingerprints are added.
 */
public class FingerprintUtil {

    /** The security settings (where fingerprints are enrolled), else the main settings. */
    public static void openFingerPrintSettingPage(Activity activity) {
        // Not every device has the security screen. An ActivityNotFoundException from the fallback
        // is not caught.
        try {
            activity.startActivity(new Intent(Settings.ACTION_SECURITY_SETTINGS));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Settings.ACTION_SETTINGS));
        }
    }
}
