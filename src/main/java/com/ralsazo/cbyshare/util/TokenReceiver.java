/*
 * On receiving its broadcast, logs the user out locally: it clears the customer_info,
 * localCartData and customerVisitHistory preference files and the application's preferences,
 * deletes logintype_cache from the external cache directory, then opens LoginActivity. The user-id
 * check runs before any clearing, and login opens only when that id was non-empty.
 */
package com.ralsazo.cbyshare.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ralsazo.cbyshare.AppAplication;
import com.ralsazo.cbyshare.activity.LoginActivity;

import java.io.File;

public class TokenReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {
        final boolean wasLoggedIn = !TextUtils.isEmpty(AppAplication.getInstance().getUserId_2());
        /** 清除用户信息缓存 */
        context.getSharedPreferences("customer_info",context.MODE_PRIVATE).edit().clear().commit();
        context.getSharedPreferences("localCartData",context.MODE_PRIVATE).edit().clear().commit();
        context.getSharedPreferences("customerVisitHistory",context.MODE_PRIVATE).edit().clear().commit();
        AppAplication.preferences.edit().clear().commit();
        /** 清除logintype_cache */
        File file = context.getExternalCacheDir();
        // getExternalCacheDir returns null when external storage is unavailable, and the file step
        // is skipped then.
        if (file != null) {
            File cacheFile = new File(file.getAbsolutePath(),"logintype_cache");
            if (cacheFile.exists()){
                cacheFile.delete();
            }
        }
        /** 去登录 */
        if (wasLoggedIn){
            try {
                Intent intentLogin = new Intent(context, LoginActivity.class);
                // A receiver's context is not an Activity, so FLAG_ACTIVITY_NEW_TASK is required;
                // without it startActivity throws, and the catch would just print it.
                intentLogin.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intentLogin);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
