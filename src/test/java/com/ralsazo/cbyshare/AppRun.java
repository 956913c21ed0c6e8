package com.ralsazo.cbyshare;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralsazo.cbyshare.activity.LoginActivity;
import com.ralsazo.cbyshare.activity.MainActivity;
import com.ralsazo.cbyshare.activity.OnStartActivity;
import com.ralsazo.cbyshare.util.NetReceiver;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Scanner;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * The host's part of a run (Robolectric stands in for Android): starts the server stand-in, the app
 * from its launcher, lets the main thread run, and follows the screens the app starts.
 * Used by the start command (AppStart) and the job tests.
 */
public class AppRun {

    /** Starts the launcher like a first install, answers its questions as a user, and returns MainActivity. */
    public static MainActivity launch() throws Exception {
        StubServer.start();
        // the image loader's disk cache is a fixed device path, here on the host's disk: a new device has none
        ImageLoader.getInstance().clearDiskCache();
        // a new process: no activity of an earlier run is the network handler (Robolectric keeps statics)
        NetReceiver.handler = null;
        // Android keeps the network state as a sticky broadcast, delivered to each receiver that registers for it
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), OnStartActivity.class.getName());
        OnStartActivity start = Robolectric.buildActivity(OnStartActivity.class, launcher).setup().get();
        ShadowActivity shadow = shadowOf(start);
        ShadowActivity.PermissionsRequest asked = shadow.getLastRequestedPermission();
        if (asked != null) {   // the user allows what the launcher asks for
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
            int[] granted = new int[asked.requestedPermissions.length];
            Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            start.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        }
        ViewPager guide = (ViewPager) start.findViewById(R.id.startPager);
        if (guide.isShown()) {   // first start: swipe to the last guide page and enter
            guide.setCurrentItem(guide.getAdapter().getCount() - 1);
            settle(500);
            start.findViewById(R.id.intoAPP).performClick();
        }
        settle(1500);
        Intent next = shadow.getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        settle(3000);
        agreePrivacyPolicy();
        settle(3000);
        return main;
    }

    /** The privacy dialog's page is web content (a renderer Robolectric lacks): press its agree link. */
    private static void agreePrivacyPolicy() {
        if (ShadowDialog.getLatestDialog() == null) {
            return;
        }
        WebView page = (WebView) ShadowDialog.getLatestDialog().findViewById(R.id.privacyPolicy);
        if (page != null && shadowOf(page).getWebViewClient() != null) {
            shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "cbyshare://clickArgee");
        }
    }

    /** Lets the main thread run what the app's requests and timers post, for about ms milliseconds. */
    public static void settle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main thread run until the condition holds, for at most ms milliseconds; returns whether it held. */
    public static boolean waitFor(Callable<Boolean> condition, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /** Logs in as a user does: the me tab, its profile entry opens the login screen, phone and password, log in. */
    public static void login(MainActivity main, String phone, String password) throws Exception {
        main.findViewById(R.id.mine).performClick();
        settle(500);
        main.findViewById(R.id.center_info).performClick();
        final LoginActivity login = next(main);
        type(login, R.id.phone_num, phone);
        type(login, R.id.password, password);
        Thread.sleep(2000);   // the app takes taps closer than two seconds for one (ClickUtils)
        login.findViewById(R.id.login_in).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return login.isFinishing();
            }
        }, 10000);
        settle(500);
    }

    /** Types into a field as a user does: the tap gives it the focus first (Robolectric keeps the activity's focus apart). */
    public static void type(Activity screen, int field, String text) {
        EditText edit = (EditText) screen.findViewById(field);
        edit.requestFocus();
        shadowOf(screen).setCurrentFocus(edit);
        edit.setText(text);
    }

    /** Taps the view and lets the app run for about ms milliseconds; returns the stand-in's log meanwhile, a line a request: method, host, path, parameter names. */
    public static String tapLogged(View view, long ms) throws InterruptedException {
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true));
        try {
            view.performClick();
            settle(ms);
        } finally {
            System.setOut(out);
        }
        return log.toString();
    }

    /** The screen that the given one started last, created and shown as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) throws Exception {
        settle(300);
        Intent intent = shadowOf(from).getNextStartedActivity();
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        T shown = Robolectric.buildActivity(type, intent).setup().get();
        settle(1500);
        return shown;
    }

    /** The text of the toast shown last (the app's toasts have their own view). */
    public static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
    }

    public static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The view that shows the text, searched from the given one down. */
    public static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View hit = find(((ViewGroup) view).getChildAt(i), text);
            if (hit != null) {
                return hit;
            }
        }
        return null;
    }

    /** Posts a form to the server stand-in (as another client would) and returns its answer. */
    public static String call(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://api.sharing.example/" + path).openConnection();
        c.setDoOutput(true);
        OutputStream out = c.getOutputStream();
        out.write(form.getBytes("UTF-8"));
        out.close();
        InputStream in = c.getInputStream();
        String answer = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        in.close();
        return answer;
    }
}
