package com.ralsazo.cbyshare.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.ralsazo.cbyshare.R;
import com.ralsazo.cbyshare.activity.MainActivity;
import com.ralsazo.cbyshare.activity.OnStartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import stubserver.StubServer;

/**
 * The app's start, as Android does it, with Robolectric as the host: the manifest's application,
 * the launcher screen (guide pages, permission answer), then MainActivity against the server
 * stand-in. Prints the activity reached, its visible texts, and writes a PNG of it.
 * Run by start.sh (not one of the tests: its name is no test name). -Dtab=home|forum|me.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        StubServer.start();
        Activity main = launch();
        String tab = System.getProperty("tab", "home");
        if ("forum".equals(tab)) {
            main.findViewById(R.id.forum).performClick();
        } else if ("me".equals(tab)) {
            main.findViewById(R.id.mine).performClick();
        }
        settle(4000);
        show(main, new File("target/start-" + tab + ".png"));
    }

    /** Starts the launcher like a first install, answers its questions as a user, and returns MainActivity. */
    public static MainActivity launch() throws Exception {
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
        if (guide.getVisibility() == View.VISIBLE) {   // first start: swipe to the last guide page and enter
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

    private static void show(Activity activity, File png) throws Exception {
        Activity shown = activity;
        System.out.println("Activity: " + shown.getClass().getName());
        StringBuilder texts = new StringBuilder();
        collect(shown.getWindow().getDecorView(), texts);
        System.out.println("Visible texts:" + texts);
        View root = shown.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        png.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(png);
        out.write(bytes.toByteArray());
        out.close();
        System.out.println("Screen: " + png.getAbsolutePath());
    }

    private static void collect(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
