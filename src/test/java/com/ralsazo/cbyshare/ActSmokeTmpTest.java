package com.ralsazo.cbyshare;

import android.app.Activity;
import android.app.Application;
import java.io.*;
import java.util.*;
import java.util.regex.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ActSmokeTmpTest {
    @Test
    public void startAll() throws Exception {
        String man = new String(java.nio.file.Files.readAllBytes(new File("/work/main/src/main/AndroidManifest.xml").toPath()), "UTF-8");
        Matcher m = Pattern.compile("activity android:name=\"([\\w.]+)\"").matcher(man);
        PrintWriter out = new PrintWriter(new FileWriter("/tmp/resgen/smoke.txt"));
        int ok = 0;
        while (m.find()) {
            String n = m.group(1);
            if (n.startsWith(".")) n = "com.ralsazo.cbyshare" + n;
            try {
                Class<? extends Activity> c = Class.forName(n).asSubclass(Activity.class);
                Robolectric.buildActivity(c).setup();
                ok++;
            } catch (Throwable t) {
                StringWriter sw = new StringWriter();
                t.printStackTrace(new PrintWriter(sw));
                String[] lines = sw.toString().split("\n");
                StringBuilder b = new StringBuilder();
                for (int i = 0; i < lines.length && i < 400; i++) {
                    if (i < 2 || lines[i].contains("Caused by") || lines[i].contains("com.ralsazo")) b.append(lines[i]).append("\n");
                }
                out.println("### " + n + "\n" + b);
            }
        }
        out.println("OK " + ok);
        out.close();
    }
}
