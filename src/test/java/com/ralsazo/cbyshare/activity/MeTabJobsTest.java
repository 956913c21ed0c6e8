/*
 * Drives the app's me tab end to end under Robolectric, with StubServer supplying the picture and
 * SMS codes. Each test launches MainActivity through AppRun.launch and clicks real views. It
 * follows each newly started screen with AppRun.next and waits for background work with
 * AppRun.settle or AppRun.waitFor. The state the tests share with the app is the application
 * singleton's user id and, for offline data, FileService's folders on disk. register, resume,
 * texts and button are package-visible helpers, so other tests in this package can reuse them.
 */
package com.ralsazo.cbyshare.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.ralsazo.cbyshare.AppAplication;
import com.ralsazo.cbyshare.AppRun;
import com.ralsazo.cbyshare.R;
import com.ralsazo.cbyshare.offline.FileService;
import com.ralsazo.cbyshare.offline.OfflineService;
import com.ralsazo.cbyshare.util.StringUtil;
import com.ralsazo.cbyshare.util.SystemUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/** The me tab: entries for a visitor and a user, the coupon pop-up after registering, order count, cards, points, settings, offline data. */
@RunWith(RobolectricTestRunner.class)
public class MeTabJobsTest {

    @Test
    public void aVisitorIsSentToLoginAndANewUserSeesTheCouponTip() throws Exception {
        MainActivity main = AppRun.launch();
        main.findViewById(R.id.mine).performClick();
        AppRun.settle(500);
        assertEquals(View.VISIBLE, main.findViewById(R.id.center_login).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.center_name).getVisibility());
        // settings opens for a visitor; the coupon entry asks for a login first
        main.findViewById(R.id.center_set).performClick();
        assertTrue(AppRun.next(main) instanceof AppSetActivity);
        main.findViewById(R.id.center_youhui).performClick();
        LoginActivity login = AppRun.next(main);
        // register leaves main paused under the login and register screens, so resume replays
        // pause and resume before the latest dialog is expected to be the coupon tip.
        register(login, "13960000001");
        resume(main);
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip.isShowing());
        assertEquals("用户0001", ((TextView) main.findViewById(R.id.center_name)).getText().toString());
        // The masked phone keeps the first three and last four digits, so 13960000001 is expected
        // as 139****0001.
        assertEquals("139****0001", ((TextView) main.findViewById(R.id.center_phone)).getText().toString());
        // button matches the dialog's text view by its exact text; one click must both open the
        // coupon list and dismiss the tip.
        button(tip.getWindow().getDecorView(), "查看礼券").performClick();
        MyCouponActivity coupons = AppRun.next(main);
        assertFalse(tip.isShowing());
        assertEquals(1, ((android.widget.ListView) coupons.findViewById(R.id.lvCoupon)).getAdapter().getCount());
        // an order left unpaid (bought out at a store) shows as a count on the unpaid entry
        new java.net.URL("http://app.rental.example/AppNewDetail!confirmOneLeaseOrderV2?pid=2001&amount=1&type=buyout"
                + "&installstoreid=S1&timestr=2026-12-20&custid=" + AppAplication.getInstance().getUserId_2()).openStream().close();
        // The order is placed by a plain HTTP request carrying the logged-in user's id, outside
        // the UI, so the tab only shows the new unpaid count after another resume.
        resume(main);
        assertEquals("1", ((TextView) main.findViewById(R.id.center_num_daifukuan)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.center_num_daifukuan).getVisibility());
        main.findViewById(R.id.center_daifukuan).performClick();
        // getNextStartedActivity removes the intent from the queue, so the next click's intent is
        // the one read on the following line.
        assertEquals("nopaid", shadowOf(main).getNextStartedActivity().getStringExtra("orderStatus"));
        main.findViewById(R.id.center_tomonthaccount).performClick();
        assertEquals(Bills4MonthRentActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.center_card).performClick();   // no paid rental yet: no card
        assertEquals(View.VISIBLE, AppRun.next(main).findViewById(R.id.llNoData).getVisibility());
        // points: no entry of the app starts the screen; an app link (banner, notice) does
        StringUtil.skipPage(main, "cbyshare://CustomerIntegralActivity");
        CustomerIntegralActivity points = AppRun.next(main);
        assertEquals("100", ((TextView) points.findViewById(R.id.integral)).getText().toString());
        assertTrue(texts(points.findViewById(R.id.integral_list)).contains("注册奖励"));
        // Click handlers are called directly with a null view; they must not use their argument.
        points.gotoIntegralRole(null);
        assertTrue(AppRun.next(points) instanceof IntegralRoleActivity);
    }

    @Test
    public void settingsSwitchTheSoundShowTheVersionAndLogOut() throws Exception {
        MainActivity main = AppRun.launch();
        AppRun.login(main, "13800000000", "abc123");
        main.findViewById(R.id.center_set).performClick();
        AppSetActivity set = AppRun.next(main);
        assertEquals("账户  13800000000", ((TextView) set.findViewById(R.id.set_user)).getText().toString());
        CompoundButton sound = (CompoundButton) set.findViewById(R.id.infotip_switch);
        // The current sound setting is read first, so the assertions hold whichever value it
        // starts with.
        boolean was = SystemUtil.getMsgSound(set);
        sound.performClick();
        assertEquals(!was, SystemUtil.getMsgSound(set));
        assertEquals(!was, sound.isChecked());
        set.gotoInfo(null);
        APPInfoActivity about = AppRun.next(set);
        assertEquals("已是最新版本 V" + SystemUtil.getVersion(about), ((TextView) about.findViewById(R.id.info_versionnum)).getText().toString());
        set.exitLogin(null);
        // Logging out needs the confirm dialog's positive button; the settings screen should
        // finish once it runs.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.settle(500);
        assertTrue(set.isFinishing());
        resume(main);
        // After logout the stored user id is the empty string, and the me tab shows its login
        // entry again.
        assertEquals("", AppAplication.getInstance().getUserId_2());
        assertEquals(View.VISIBLE, main.findViewById(R.id.center_login).getVisibility());
    }

    @Test
    public void offlineDataDownloadsOnWifiOnly() throws Exception {
        MainActivity main = AppRun.launch();
        main.findViewById(R.id.mine).performClick();
        main.findViewById(R.id.center_set).performClick();
        AppSetActivity set = AppRun.next(main);
        set.gotodownload(null);
        final OfflineLoadActivity offline = AppRun.next(set);
        // External storage is marked mounted so that only the network type differs between the two
        // download clicks.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ConnectivityManager net = (ConnectivityManager) offline.getSystemService(Context.CONNECTIVITY_SERVICE);
        // On a mobile network the click must not start a download: the button keeps its start
        // label and a toast mentions WIFI.
        shadowOf(net).setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE, "MOBILE"));
        offline.findViewById(R.id.download).performClick();
        assertEquals("开始下载", ((TextView) offline.findViewById(R.id.download)).getText().toString());
        assertTrue(toast().contains("WIFI"));
        shadowOf(net).setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI, "WIFI"));
        offline.findViewById(R.id.download).performClick();
        // Robolectric only records a started service, so the test takes that intent and runs
        // OfflineService itself with create and startCommand (flags 0, start id 1).
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(OfflineService.class, start).create().startCommand(0, 1);
        // A file named placeholder under the unzip path is taken as the sign that download and
        // unzip finished; the wait gives up after 15 seconds.
        final File unzipped = new File(FileService.OpenZipPath, "placeholder");
        try {
            assertTrue(AppRun.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return unzipped.exists();
                }
            }, 15000));
            AppRun.settle(1000);
            assertEquals("下载完成", ((TextView) offline.findViewById(R.id.download)).getText().toString());
        } finally {
            delete(FileService.zipDir);   // the app's fixed folder on this machine
        }
    }

    /** The phone's network, as Android names its type. */
    private static NetworkInfo network(int type, String name) {
        // newInstance has no parameter for the type name, so the private mTypeName field is
        // written through reflection after building a connected, available network of the given
        // type.
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(info, "mTypeName", name);
        return info;
    }

    /** The texts of the last toast shown. */
    static String toast() {
        return texts(ShadowToast.getLatestToast().getView());
    }

    /**
     * Collects, depth first and including hidden views, each TextView's text followed by a
     * newline. For example, a layout holding text views "A" and "B" gives "A\nB\n". Buttons count
     * too, since they are TextViews.
     */
    static String texts(View view) {
        String all = view instanceof TextView ? ((TextView) view).getText() + "\n" : "";
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all += texts(((ViewGroup) view).getChildAt(i));
        }
        return all;
    }

    /**
     * Children are deleted before their folder because File.delete does not remove a non-empty
     * directory. listFiles returns null for a plain file or a missing path, so the loop is skipped
     * there.
     */
    private static void delete(File file) {
        File[] inside = file.listFiles();
        for (int i = 0; inside != null && i < inside.length; i++) {
            delete(inside[i]);
        }
        file.delete();
    }

    /** Registers the phone from the login screen as a user does: picture code, SMS code, password twice. */
    static void register(LoginActivity login, String phone) throws Exception {
        AppRun.type(login, R.id.phone_num, phone);
        login.register(null);
        final RegisterActivity reg = AppRun.next(login);
        // The picture code is read from StubServer, so the typed code always matches what the stub
        // expects.
        AppRun.type(reg, R.id.pattern_code_et, StubServer.captchaCode());
        AppRun.type(reg, R.id.reg_phone, phone);
        reg.getRegCode(null);
        // The pause gives the SMS request time to reach the stub before smsCode reads the code it
        // holds for this phone and type "0".
        AppRun.settle(1500);
        AppRun.type(reg, R.id.reg_code, StubServer.smsCode(phone, "0"));
        AppRun.type(reg, R.id.reg_password, "abc123");
        AppRun.type(reg, R.id.reg_password2, "abc123");
        reg.regNewCustomer(null);
        // The result of the wait is ignored; a registration that never finishes shows up in the
        // caller's later assertions.
        AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return reg.isFinishing();
            }
        }, 10000);
        AppRun.settle(500);
    }

    /** Back on the screen: Android pauses and resumes it (its fragments reload). */
    static void resume(Activity screen) throws Exception {
        // Pause comes before resume so the screen goes through the same callbacks as when the user
        // returns to it; the two-second settle lets its fragments reload.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(screen);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(screen);
        AppRun.settle(2000);
    }

    /**
     * Returns the first TextView, in depth-first order, whose whole text equals the given text, or
     * null if there is none. The match is the text view itself, not a clickable parent.
     */
    static View button(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = button(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
