package com.ralsazo.cbyshare.activity;

import static com.ralsazo.cbyshare.AppRun.find;
import static com.ralsazo.cbyshare.AppRun.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;

import com.ralsazo.cbyshare.AppAplication;
import com.ralsazo.cbyshare.AppRun;
import com.ralsazo.cbyshare.R;
import com.ralsazo.cbyshare.util.GestureSPUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import stubserver.StubServer;

/** Account jobs: register (agreement, SMS code, referral code), log in, wrong passwords, reset by SMS, third-party sign-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    @Test
    public void registerWithAgreementSmsCodeAndReferralCode() throws Exception {
        MainActivity main = AppRun.launch();
        LoginActivity login = loginScreen(main);
        hidden(login, R.id.password);
        click(login, "注册");
        final RegisterActivity reg = AppRun.next(login);
        assertTrue(login.isFinishing());
        hidden(reg, R.id.reg_password, R.id.reg_password2);
        click(reg, "用户协议");
        ChebyRoleActivity role = AppRun.next(reg);
        assertEquals(role.getString(R.string.cheby_role), ((android.webkit.WebView) role.findViewById(R.id.cheby_role)).getUrl());
        // the SMS code needs the picture code first
        AppRun.type(reg, R.id.reg_phone, "13950000001");
        click(reg, "获取验证码");
        assertEquals("请先输入图形验证码", toast());
        fill(reg, "13950000001", "ZZZZZZ");
        AppRun.type(reg, R.id.reg_password2, "abc124");
        click(reg, "提交");
        assertEquals("请保证两次输入的密码相同", toast());
        AppRun.type(reg, R.id.reg_password2, "abc123");
        click(reg, "提交");
        AppRun.settle(1500);
        assertEquals("无效的推荐码", toast());
        assertFalse(reg.isFinishing());
        AppRun.type(reg, R.id.reg_tui, "WANG01");   // the seeded user's code
        click(reg, "提交");
        AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return reg.isFinishing();
            }
        }, 10000);
        assertTrue(AppAplication.getInstance().isLogin());
        assertEquals("用户0001", AppAplication.getInstance().getUserName());
        assertEquals("WANG01", AppAplication.getInstance().getOtherRecommenCode());
    }

    @Test
    public void thirdPartySignInsFailWrongPasswordsAreCountedAndResetBySmsLetsTheUserIn() throws Exception {
        MainActivity main = AppRun.launch();
        register(loginScreen(main), "13950000002");
        main.findViewById(R.id.center_set).performClick();
        AppSetActivity set = AppRun.next(main);
        set.findViewById(R.id.clear_login).performClick();
        press("确认");
        assertEquals("", AppAplication.getInstance().getUserId_2());
        final LoginActivity login = loginScreen(main);
        // QQ ends in an error and WeChat is not installed: the user stays on the login screen, logged out
        click(login, "QQ登录");
        AppRun.settle(500);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        click(login, "微信登录");
        assertEquals("您还未安装微信客户端", toast());
        assertFalse(login.isFinishing());
        assertEquals("", AppAplication.getInstance().getUserId_2());
        // two wrong passwords are refused, the third offers the password reset
        AppRun.type(login, R.id.phone_num, "13950000002");
        for (int i = 0; i < 3; i++) {
            logIn(login, "wrong99");
            assertFalse(login.isFinishing());
        }
        assertEquals("账户或密码不正确", toast());
        press("找回密码");
        ForgetPwdActivity forget = AppRun.next(login);
        hidden(forget, R.id.edt_password, R.id.edt_confirmPwd);
        AppRun.type(forget, R.id.edt_phonenumber, "13950000002");
        forget.findViewById(R.id.get_code).performClick();
        AppRun.settle(1500);
        AppRun.type(forget, R.id.edt_authCode, "000000");
        AppRun.type(forget, R.id.edt_password, "xyz789");
        AppRun.type(forget, R.id.edt_confirmPwd, "xyz789");
        forget.findViewById(R.id.sure).performClick();
        AppRun.settle(1500);
        assertEquals("验证码错误", toast());
        AppRun.type(forget, R.id.edt_authCode, StubServer.smsCode("13950000002", "1"));
        String sent = AppRun.tapLogged(forget.findViewById(R.id.sure), 1500);
        assertTrue(sent, sent.contains("POST api.service.example:8443/user-updatePasswordssl"));   // the password goes in the body, not the address
        assertTrue(forget.isFinishing());
        logIn(login, "xyz789");
        assertTrue(login.isFinishing());
        assertEquals("用户0002", AppAplication.getInstance().getUserName());
    }

    @Test
    public void aFingerprintLockThatReadsNoFingerLogsOffInsteadOfOpeningTheApp() throws Exception {
        MainActivity main = AppRun.launch();
        AppRun.login(main, WalletJobsTest.register("13950000008"), "abc123");
        GestureSPUtil.saveFingerStatus(main, true);   // locked by fingerprint, last unlocked six days ago
        main.getSharedPreferences("Gesture", Context.MODE_PRIVATE).edit()
                .putString("lock_pwd_time", String.valueOf(System.currentTimeMillis() - 6L * 24 * 3600 * 1000)).commit();
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();   // the app opened again
        FingerPrintActivity lock = AppRun.next(again);   // this device has no fingerprint to read
        assertTrue(lock.isFinishing());
        assertEquals("", AppAplication.getInstance().getUserId_2());
    }

    /** Registers the phone from the login screen (the user is logged in afterwards). */
    static void register(LoginActivity login, String phone) throws Exception {
        click(login, "注册");
        final RegisterActivity reg = AppRun.next(login);
        fill(reg, phone, "");
        click(reg, "提交");
        AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return reg.isFinishing();
            }
        }, 10000);
    }

    /** Types the password and taps log in (two seconds after the last tap, as the app wants). */
    static void logIn(LoginActivity login, String password) throws Exception {
        AppRun.type(login, R.id.password, password);
        Thread.sleep(2000);
        login.findViewById(R.id.login_in).performClick();
        AppRun.settle(1500);
    }

    /** Picture code, phone, the SMS code the server sent, password twice and the referral code. */
    static void fill(RegisterActivity reg, String phone, String referral) throws Exception {
        AppRun.type(reg, R.id.pattern_code_et, StubServer.captchaCode());
        AppRun.type(reg, R.id.reg_phone, phone);
        click(reg, "获取验证码");
        AppRun.settle(1500);
        AppRun.type(reg, R.id.reg_code, StubServer.smsCode(phone, "0"));
        AppRun.type(reg, R.id.reg_password, "abc123");
        AppRun.type(reg, R.id.reg_password2, "abc123");
        AppRun.type(reg, R.id.reg_tui, referral);
    }

    /** The password fields show dots, not what is typed. */
    static void hidden(Activity screen, int... fields) {
        for (int field : fields) {
            assertTrue(((EditText) screen.findViewById(field)).getTransformationMethod() instanceof PasswordTransformationMethod);
        }
    }

    /** Presses the confirm button of the dialog shown last, checking its text. */
    static void press(String text) throws Exception {
        android.widget.Button ok = ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals(text, ok.getText().toString());
        ok.performClick();
        AppRun.settle(300);
    }

    /** Taps the view that shows the text. */
    static void click(Activity screen, String text) {
        find(screen.getWindow().getDecorView(), text).performClick();
    }

    /** The me tab's profile entry opens the login screen for a visitor. */
    static LoginActivity loginScreen(MainActivity main) throws Exception {
        main.findViewById(R.id.mine).performClick();
        AppRun.settle(500);
        main.findViewById(R.id.center_info).performClick();
        LoginActivity login = AppRun.next(main);
        shadowOf(login).setCurrentFocus(login.findViewById(R.id.phone_num));   // it asks the focus for this field
        return login;
    }
}
