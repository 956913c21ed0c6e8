package com.ralsazo.dataprocess;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Typed get/put over the default SharedPreferences, the file that RefleshTokenImp, SharePreUtils,
 * Tools and AppAplication.preferences also read. The value's class (String, Integer or Boolean)
 * picks the stored type; on reading, the default value's class picks it.
 */
public class SpUtils {

    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // Only Integer and Boolean keep their type. Anything else, such as a Long, is stored as
        // its toString().
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            // A null string removes the key.
            editor.putString(key, value == null ? null : value.toString());
        }
        // commit writes synchronously and blocks the calling thread until done.
        editor.commit();
    }

    public static Object get(Context context, String key, Object defaultValue) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Reading a key with a default of another type than the stored one throws
        // ClassCastException.
        if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        }
        // Any other default type reads back as a String. A default of 5L returns "5".
        return sp.getString(key, defaultValue == null ? null : defaultValue.toString());
    }
}
