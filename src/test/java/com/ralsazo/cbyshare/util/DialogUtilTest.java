/*
 * Checks the buttons and the closing behaviour of the dialogs that DialogUtil builds. Each
 * listener appends its name to one shared buffer, so a single string shows which buttons fired and
 * in what order. The looper is idled after each click so the dismissal is done before isShowing is
 * read.
 */
package com.ralsazo.cbyshare.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DialogUtilTest {

    private final StringBuilder pressed = new StringBuilder();

    /**
     * Returns a listener that adds its name to pressed, so clicks from two dialogs can be told
     * apart.
     */
    private DialogListener record(final String name) {
        return new DialogListener() {
            @Override
            public void onClick() {
                pressed.append(name);
            }
        };
    }

    @Test
    public void firstTextIsConfirmAndSecondIsCancelAndEachClosesTheDialog() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The first text goes on the positive button and the second on the negative one; the
        // message comes third, then the positive and negative listeners.
        AlertDialog dialog = DialogUtil.showCustomMsgDialog(activity, "确认", "取消", "确认清除缓存？",
                record("ok"), record("no"));
        assertEquals("确认", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("ok", pressed.toString());
        // Clicking a button also closes the dialog.
        assertFalse(dialog.isShowing());

        dialog = DialogUtil.showCustomMsgDialog(activity, "手势解锁", "指纹解锁", "请选择解锁方式", record("ok"), record("no"));
        // The negative button runs the second listener, which adds no after the earlier ok.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("okno", pressed.toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aNoticeHasOnlyAConfirmButtonAndItsTipCanBeHidden() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // showMsgDialog takes a single button text, the message and one listener.
        AlertDialog dialog = DialogUtil.showMsgDialog(activity, "去支付", "您有未支付月租账单", record("pay"));
        assertTrue(dialog.isShowing());
        // The negative button exists but is hidden with GONE.
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        // The tip is found by its "tip" tag in the dialog's window.
        View tip = dialog.getWindow().getDecorView().findViewWithTag("tip");
        assertEquals(View.VISIBLE, tip.getVisibility());
        // setTipVisible is an instance method, so a fresh DialogUtil is made to call it; passing
        // false hides the tip with GONE.
        new DialogUtil().setTipVisible(dialog, false);
        assertEquals(View.GONE, tip.getVisibility());
    }
}
