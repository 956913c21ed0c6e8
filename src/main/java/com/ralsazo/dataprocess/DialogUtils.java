/*
 * Shows a light-themed alert with the given title and message and a single 确定 button, whose null
 * listener simply dismisses the dialog when tapped.
 */
package com.ralsazo.dataprocess;

import android.app.AlertDialog;
import android.content.Context;

public class DialogUtils {
    public static void ErrorRemindDialogShow(Context context, String title, String content) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setTitle(title);
        builder.setMessage(content);
        builder.setPositiveButton("确定", null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
