package com.ralsazo.cbyshare;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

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
        Activity main = AppRun.launch();
        // "home" taps nothing and keeps the tab MainActivity opens with.
        String tab = System.getProperty("tab", "home");
        if ("forum".equals(tab)) {
            main.findViewById(R.id.forum).performClick();
        } else if ("me".equals(tab)) {
            main.findViewById(R.id.mine).performClick();
        }
        AppRun.settle(4000);
        show(main, new File("target/start-" + tab + ".png"));
    }

    private static void show(Activity activity, File png) throws Exception {
        System.out.println("Activity: " + activity.getClass().getName());
        StringBuilder texts = new StringBuilder();
        collect(activity.getWindow().getDecorView(), texts);
        System.out.println("Visible texts:" + texts);
        View root = activity.getWindow().getDecorView();
        // The host has no screen, so a fixed 480x800 is used. Measure and layout must come before
        // draw.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        // Real pixels come from the native graphics mode set on the class. ARGB_8888 keeps alpha.
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // PNG is lossless, and the quality argument is ignored for it.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        // target/ may not exist yet.
        png.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(png);
        out.write(bytes.toByteArray());
        out.close();
        System.out.println("Screen: " + png.getAbsolutePath());
    }

    private static void collect(View view, StringBuilder texts) {
        // A hidden or gone view is skipped together with all its children.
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
