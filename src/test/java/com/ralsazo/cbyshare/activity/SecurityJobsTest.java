/*
 * Drives the account-security screens end to end under Robolectric against the StubServer, one
 * fresh phone number per test. settings() registers that phone and opens the settings screen, and
 * security() goes on from there to the account security screen. Each step finds the screen just
 * started with AppRun.next and lets posted and network work finish with AppRun.settle before
 * asserting. resume() replays the pause and resume a screen gets when the user comes back to it,
 * so the screen re-reads saved state. draw() turns dot indices into one touch stroke on the
 * gesture pad, and the stored pattern lives in the app's preferences across the screens of a test.
 */
package com.ralsazo.cbyshare.activity;

import static com.ralsazo.cbyshare.AppRun.toast;
import static com.ralsazo.cbyshare.activity.AccountJobsTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.ralsazo.cbyshare.AppAplication;
import com.ralsazo.cbyshare.AppRun;
import com.ralsazo.cbyshare.R;
import com.ralsazo.cbyshare.util.GestureSPUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Security jobs from settings: change password by SMS, gesture lock, fingerprint (no hardware here), pay settings, bound and authenticated phone. */
@RunWith(RobolectricTestRunner.class)
public class SecurityJobsTest {

    @Test
    public void changePasswordAfterAnSmsCheckThenLogInWithIt() throws Exception {
        MainActivity main = AppRun.launch();
        // The phone number is used by no other test here, so its registration, SMS codes and
        // changed password affect only this test.
        AccountSecurityActivity security = security(settings(main, "13950000003"));
        click(security, "修改登录密码");
        SMSverification sms = AppRun.next(security);
        assertEquals("已验证手机号 13950000003", ((TextView) sms.findViewById(R.id.phone_verification)).getText().toString());
        // The code is requested first and the request given time to finish, so that StubServer has
        // issued a code for this phone before the right one is read below.
        sms.findViewById(R.id.get_coder).performClick();
        AppRun.settle(1500);
        // A code that was not issued is sent first: the server refuses it, a toast shows and the
        // SMS screen must stay open.
        AppRun.type(sms, R.id.modify_code, "000000");
        sms.findViewById(R.id.modifypwd_next).performClick();
        AppRun.settle(1500);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(sms.isFinishing());
        // StubServer.smsCode gives the code issued for this phone under type "5".
        AppRun.type(sms, R.id.modify_code, StubServer.smsCode("13950000003", "5"));
        sms.findViewById(R.id.modifypwd_next).performClick();
        ModifyPwdActivity modify = AppRun.next(sms);
        AccountJobsTest.hidden(modify, R.id.old_password, R.id.new_password, R.id.confirm_password);
        // The wrong old password goes through the whole request, so the refusal shown comes from
        // the server's answer.
        AppRun.type(modify, R.id.old_password, "abc999");
        AppRun.type(modify, R.id.new_password, "new456");
        AppRun.type(modify, R.id.confirm_password, "new456");
        String sent = AppRun.tapLogged(AppRun.find(modify.getWindow().getDecorView(), "确认修改"), 1500);
        // tapLogged returns the requests logged while it waits 1500 ms after the tap, so this
        // checks the address of the password change request.
        assertTrue(sent, sent.contains("POST mobile.shop.example:8443/user-updatePasswordssl"));   // the passwords go in the body, not the address
        assertEquals("旧密码不正确", toast());
        // Only the old password is retyped; the new and confirm fields keep new456.
        AppRun.type(modify, R.id.old_password, "abc123");
        click(modify, "确认修改");
        LoginActivity login = AppRun.next(modify);
        assertTrue(modify.isFinishing());
        assertTrue(security.isFinishing());   // the "close" broadcast ends the security screen
        AppRun.type(login, R.id.phone_num, "13950000003");
        // Logging in with new456 shows the server now holds the changed password.
        AccountJobsTest.logIn(login, "new456");
        assertTrue(login.isFinishing());
        assertEquals("用户0003", AppAplication.getInstance().getUserName());
    }

    @Test
    public void gestureLockIsSetCheckedAtAStartAndRemovedWithoutFingerprintHardware() throws Exception {
        MainActivity main = AppRun.launch();
        AccountSecurityActivity security = security(settings(main, "13950000004"));
        // no fingerprint hardware in the host: the fingerprint row is not offered
        assertEquals(View.GONE, security.findViewById(R.id.fingerprint).getVisibility());
        CompoundButton gesture = (CompoundButton) security.findViewById(R.id.gesture_switch);
        gesture.performClick();
        GestureActivity set = AppRun.next(security);
        TextView says = (TextView) set.findViewById(R.id.gesture_tv);
        // Three dots are under the four-dot minimum, so the pad refuses them and the first drawing
        // starts again.
        draw(set, 0, 1, 2);
        assertEquals("设置的密码至少包含4个点,请重新绘制", says.getText().toString());
        // 0,1,2,5 is the top row and then the right dot of the middle row; drawing it a second
        // time confirms it and closes the screen.
        draw(set, 0, 1, 2, 5);
        assertEquals("再次输入以确定", says.getText().toString());
        draw(set, 0, 1, 2, 5);
        assertTrue(set.isFinishing());
        // The security screen reads the switch state again only when it resumes.
        resume(security);
        assertTrue(gesture.isChecked());
        // six days later the app starts with the gesture check; a right pattern lets the user in
        AppAplication.getInstance().getSharedPreferences("Gesture", 0).edit()
                .putString("lock_pwd_time", String.valueOf(System.currentTimeMillis() - 6 * 86400000L)).commit();
        // A new MainActivity taken through create, start and resume acts as a cold start, which
        // finds the backdated time and opens the gesture check.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        GestureActivity check = AppRun.next(again);
        assertEquals("请验证手势密码", ((TextView) check.findViewById(R.id.gesture_tv)).getText().toString());
        // The left column and then the bottom middle dot is wrong: one try is used and 4 are left.
        draw(check, 0, 3, 6, 7);
        assertEquals("密码错误，还有4次机会", ((TextView) check.findViewById(R.id.gesture_tv)).getText().toString());
        draw(check, 0, 1, 2, 5);
        assertTrue(check.isFinishing());
        // The right pattern keeps the login, so the user id is still set.
        assertFalse(AppAplication.getInstance().getUserId_2().isEmpty());
        // turning it off asks for the pattern
        gesture.performClick();
        GestureActivity off = AppRun.next(security);
        draw(off, 0, 1, 2, 5);
        assertTrue(off.isFinishing());
        assertTrue(GestureSPUtil.patternisEmpty(off));
        // set again; a wrong pattern, back, and four more wrong ones (the count is kept) log the user off
        resume(security);
        gesture.performClick();
        set = AppRun.next(security);
        // A new pattern, 4,5,8,7, is drawn twice to confirm it, so the old pattern 0,1,2,5 is
        // wrong from here on.
        draw(set, 4, 5, 8, 7);
        draw(set, 4, 5, 8, 7);
        resume(security);
        gesture.performClick();
        off = AppRun.next(security);
        draw(off, 0, 1, 2, 5);
        assertEquals("密码错误，还有4次机会", ((TextView) off.findViewById(R.id.gesture_tv)).getText().toString());
        // Going back from the check screen leaves the pattern in place, so the switch is still
        // checked after the resume.
        off.findViewById(R.id.tv_reback).performClick();
        resume(security);
        assertTrue(gesture.isChecked());
        gesture.performClick();
        off = AppRun.next(security);
        // Four more wrong drawings on a newly opened screen: with the one before "back", that
        // makes five wrong tries in all, which ends the login.
        for (int i = 0; i < 4; i++) {
            draw(off, 0, 1, 2, 5);
        }
        // Running out of tries opens the login screen, clears the saved pattern and empties the
        // user id.
        assertTrue(AppRun.next(off) instanceof LoginActivity);
        assertTrue(GestureSPUtil.patternisEmpty(off));
        assertEquals("", AppAplication.getInstance().getUserId_2());
    }

    @Test
    public void boundAndAuthenticatedPhonesAreChangedBySmsAndPaySettingsOfferThePayPassword() throws Exception {
        MainActivity main = AppRun.launch();
        AppSetActivity set = settings(main, "13950000005");
        click(set, "支付设置");
        PaySetActivity pay = AppRun.next(set);
        assertEquals(View.GONE, pay.findViewById(R.id.fingerprint).getVisibility());   // no fingerprint hardware
        click(pay, "修改支付密码");
        // The pay password screen is opened with the intent extra "type" set to "other".
        assertEquals("other", AppRun.next(pay).getIntent().getStringExtra("type"));
        AccountSecurityActivity security = security(set);
        click(security, "绑定手机");
        BindPhoneActivity bind = AppRun.next(security);
        AppRun.type(bind, R.id.bind_phone, "13950000005");
        bind.findViewById(R.id.get_bind_code).performClick();
        assertEquals("不能与当前绑定手机号相同", toast());
        AppRun.type(bind, R.id.bind_phone, "13950000006");
        bind.findViewById(R.id.get_bind_code).performClick();
        AppRun.settle(1500);
        // The code for the new phone is issued under type "4".
        AppRun.type(bind, R.id.bind_code, StubServer.smsCode("13950000006", "4"));
        // The login password abc999 is wrong, so binding is refused while the code stays valid for
        // the next try.
        AppRun.type(bind, R.id.bind_pwd, "abc999");
        bind.findViewById(R.id.sure_bind).performClick();
        assertEquals("请输入正确密码", toast());
        AppRun.type(bind, R.id.bind_pwd, "abc123");
        bind.findViewById(R.id.sure_bind).performClick();
        AppRun.settle(1500);
        assertTrue(bind.isFinishing());
        resume(security);
        assertEquals("当前绑定:13950000006", ((TextView) security.findViewById(R.id.binded_phone)).getText().toString());
        click(security, "手机认证");
        PhoneAuthModifyActivity auth = AppRun.next(security);
        assertEquals("修改认证", ((TextView) auth.findViewById(R.id.title_muddle_text)).getText().toString());
        AppRun.type(auth, R.id.reg_phone, "13950000007");
        auth.findViewById(R.id.get_coder).performClick();
        AppRun.settle(1500);
        // The authentication code is issued under type "7".
        AppRun.type(auth, R.id.reg_code, StubServer.smsCode("13950000007", "7"));
        auth.findViewById(R.id.reg_button).performClick();
        AppRun.settle(1500);
        assertTrue(auth.isFinishing());
        resume(security);
        assertEquals("当前认证:13950000007", ((TextView) security.findViewById(R.id.auth_phone)).getText().toString());
        // resumed three times, it still hears a pay password set elsewhere once: one dialog
        int dialogs = ShadowDialog.getShownDialogs().size();
        security.sendBroadcast(new Intent("pwsuccess"));
        AppRun.settle(300);
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
    }

    /** Registers the phone, then opens settings. */
    static AppSetActivity settings(MainActivity main, String phone) throws Exception {
        // The phone is registered through the login screen reached from main, and the settings
        // entry then opens on the main screen.
        AccountJobsTest.register(AccountJobsTest.loginScreen(main), phone);
        main.findViewById(R.id.center_set).performClick();
        return AppRun.next(main);
    }

    /** Settings' account security entry. */
    static AccountSecurityActivity security(AppSetActivity set) throws Exception {
        // The entry is found by its text, "账户安全".
        click(set, "账户安全");
        return AppRun.next(set);
    }

    /** Back on the screen: Android pauses and resumes it. */
    static void resume(Activity screen) throws Exception {
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // Pause comes before resume, as in the real lifecycle; the 300 ms settle lets work posted
        // from onResume run before the caller checks the screen.
        instrumentation.callActivityOnPause(screen);
        instrumentation.callActivityOnResume(screen);
        AppRun.settle(300);
    }

    /** Draws the pattern through the dots (numbered 0-8 row by row) with one finger. */
    static void draw(GestureActivity screen, int... dots) throws Exception {
        View pad = screen.findViewById(R.id.shapelocker1);
        // The 3x3 grid is a square whose side is the pad's shorter side, centred in the pad: on a
        // 300x400 pad a cell is 100, the x offset 0 and the y offset 50, so dot 5 (column 2, row
        // 1) is touched at (250, 200).
        float cell = Math.min(pad.getWidth(), pad.getHeight()) / 3f;
        long t = SystemClock.uptimeMillis();
        // The loop runs dots.length + 1 times: the first step is the finger going down, the extra
        // last step repeats the last dot as the finger lifting, and the steps in between are
        // moves; dots must not be empty, or dots[-1] is read.
        for (int i = 0; i <= dots.length; i++) {
            int dot = dots[Math.min(i, dots.length - 1)];
            float x = (pad.getWidth() - cell * 3) / 2 + cell * (dot % 3 + 0.5f);
            float y = (pad.getHeight() - cell * 3) / 2 + cell * (dot / 3 + 0.5f);
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == dots.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Every event shares the down time t and is 20 ms after the one before, so the pad
            // sees one continuous stroke.
            MotionEvent e = MotionEvent.obtain(t, t + i * 20, action, x, y, 0);
            pad.dispatchTouchEvent(e);
            // Each event is recycled once dispatched, since obtain takes it from a shared pool.
            e.recycle();
        }
        // The 200 ms settle lets the pad's result show before the caller reads the prompt text.
        AppRun.settle(200);
    }
}
