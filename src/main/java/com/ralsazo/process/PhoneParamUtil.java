package com.ralsazo.process;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * The device and app description sent as the userAgent request parameter.
 */
public class PhoneParamUtil {

	/** For example "Google Pixel;Android 14;1.0.0". */
	public static String toString(Context context) {
		// Stays "" if the lookup fails, which leaves a trailing ";".
		String version = "";
		try {
			version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// the app's own package is always installed
		}
		// Manufacturer and model are joined by a space, and the three fields by ";".
		return Build.MANUFACTURER + " " + Build.MODEL + ";Android " + Build.VERSION.RELEASE + ";" + version;
	}
}
