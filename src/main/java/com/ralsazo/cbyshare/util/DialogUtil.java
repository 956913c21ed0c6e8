package com.ralsazo.cbyshare.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * Message dialogs with a "提示" tip title and a confirm ("ok") button, in some forms also a cancel
 * ("no") button. Each button dismisses the dialog and then calls its listener. The instance setters
 * restyle the buttons of the dialog shown last.
 */
public class DialogUtil {

    /**
     * Tag on the title view, so setTipVisible can find it in the dialog's view tree.
     */
    private static final String TIP = "tip";
    /**
     * Static: every instance's setters restyle this one dialog, the one shown most recently by any
     * caller.
     */
    private static AlertDialog lastDialog;

    /** A message with a single "确定" button. */
    public static AlertDialog showCustomMsgDialog(Context context, String msg) {
        return show(context, "确定", null, msg, true, null, null);
    }

    /** A confirmation: "确定" runs ok, "取消" just closes. */
    public static AlertDialog showCustomMsgDialog(Context context, String msg, DialogListener ok) {
        return show(context, "确定", "取消", msg, true, ok, null);
    }

    /** A confirmation with its own confirm text, and "取消". */
    public static AlertDialog showCustomMsgDialog(Context context, String okText, String msg, DialogListener ok) {
        return show(context, okText, "取消", msg, true, ok, null);
    }

    public static AlertDialog showCustomMsgDialog(Context context, String okText, String cancelText, String msg,
                                                  DialogListener ok, DialogListener cancel) {
        return show(context, okText, cancelText, msg, true, ok, cancel);
    }

    public static AlertDialog showCustomMsgDialog(Context context, String okText, String cancelText, String msg,
                                                  boolean cancelable, DialogListener ok, DialogListener cancel) {
        return show(context, okText, cancelText, msg, cancelable, ok, cancel);
    }

    /** A notice with a single "确定" button that runs ok. */
    public static AlertDialog showMsgDialog(Context context, String msg, DialogListener ok) {
        return show(context, "确定", null, msg, true, ok, null);
    }

    /** A notice with a single button of the given text that runs ok. */
    public static AlertDialog showMsgDialog(Context context, String okText, String msg, DialogListener ok) {
        return show(context, okText, null, msg, true, ok, null);
    }

    /**
     * The confirm button is always added. The cancel button is added only with cancelText, and a
     * null listener still closes the dialog.
     */
    private static AlertDialog show(Context context, String okText, String cancelText, String msg,
                                    boolean cancelable, final DialogListener ok, final DialogListener cancel) {
        TextView tip = new TextView(context);
        tip.setText("提示");
        tip.setTag(TIP);
        tip.setGravity(Gravity.CENTER);
        tip.setTextSize(18);
        tip.setPadding(0, 30, 0, 0);
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setCustomTitle(tip)
                .setMessage(msg)
                .setCancelable(cancelable)
                .setPositiveButton(okText, listener(ok));
        if (cancelText != null) {
            builder.setNegativeButton(cancelText, listener(cancel));
        }
        // Shown before returning, because getButton gives null until the dialog has been shown.
        lastDialog = builder.create();
        lastDialog.show();
        return lastDialog;
    }

    /**
     * Dismisses first, so the dialog is closed whatever the listener does, even if it throws.
     */
    private static DialogInterface.OnClickListener listener(final DialogListener l) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (l != null) {
                    l.onClick();
                }
            }
        };
    }

    /**
     * Null before any dialog was shown.
     */
    private static Button button(int which) {
        return lastDialog == null ? null : lastDialog.getButton(which);
    }

    /**
     * Acts on the last shown dialog, not on one passed in; call it right after a show.
     */
    public void setNoBackground(Drawable background) {
        Button no = button(DialogInterface.BUTTON_NEGATIVE);
        if (no != null) {
            no.setBackgroundDrawable(background);
        }
    }

    public void setNoTextColor(int color) {
        Button no = button(DialogInterface.BUTTON_NEGATIVE);
        if (no != null) {
            no.setTextColor(color);
        }
    }

    public void setOkBackground(Drawable background) {
        Button ok = button(DialogInterface.BUTTON_POSITIVE);
        if (ok != null) {
            ok.setBackgroundDrawable(background);
        }
    }

    public void setOkTextColor(int color) {
        Button ok = button(DialogInterface.BUTTON_POSITIVE);
        if (ok != null) {
            ok.setTextColor(color);
        }
    }

    /** Shows or hides the "提示" title of the given dialog. */
    public void setTipVisible(AlertDialog dialog, boolean visible) {
        // The dialog must be shown; before that its title view is not in the window and nothing
        // changes.
        View tip = dialog.getWindow().getDecorView().findViewWithTag(TIP);
        if (tip != null) {
            tip.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
