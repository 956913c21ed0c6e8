/*
 * Drives the app under Robolectric from launch, through the forum and me tabs, to a login. Each
 * tab is checked by reading all text visible in the window through texts.
 */
package com.ralsazo.cbyshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.ralsazo.cbyshare.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start job: from the launcher to MainActivity, whose three tabs show the server's data. */
@RunWith(RobolectricTestRunner.class)
public class StartJobTest {

    @Test
    public void theThreeTabsComeUpWithTheServersData() throws Exception {
        MainActivity main = AppRun.launch();
        // home: the news ticker from the stand-in's data file
        assertTrue(texts(main.getWindow().getDecorView()).contains("晒出你的爱车，赢取金币"));
        main.findViewById(R.id.forum).performClick();
        // The forum content arrives after the tab is tapped, so this three-second wait lets it
        // load before the window's text is read.
        AppRun.settle(3000);
        String forum = texts(main.getWindow().getDecorView());
        assertTrue(forum, forum.contains("改装"));
        main.findViewById(R.id.mine).performClick();
        AppRun.settle(1000);
        assertEquals(View.VISIBLE, main.findViewById(R.id.center_info).getVisibility());
        AppRun.login(main, "13800000000", "abc123");
        assertEquals("车友小王", AppAplication.getInstance().getUserName());
    }

    /**
     * Walks the view tree depth-first and joins each visible TextView's text, one per line. A view
     * that is not VISIBLE returns an empty string before its children are visited, so text under a
     * hidden parent never matches.
     */
    static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof TextView) {
            all.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((android.view.ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }
}
