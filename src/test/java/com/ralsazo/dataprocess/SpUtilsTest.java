/*
 * Checks SpUtils.put and get against the app's default SharedPreferences. Values come back with
 * the type of the default passed in, and keys never written return that default. Data written
 * through SpUtils and data written directly through PreferenceManager are each visible to the
 * other.
 */
package com.ralsazo.dataprocess;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SpUtilsTest {

    @Test
    public void valuesKeepTheirTypeAndDefaultsFollowTheDefaultsClass() {
        Application app = RuntimeEnvironment.getApplication();
        SpUtils.put(app, "status", 3);
        SpUtils.put(app, "isLogin", true);
        SpUtils.put(app, "user_name", "13800000000");
        // The Integer default makes get return an Integer, which is cast to read the value.
        assertEquals(3, ((Integer) SpUtils.get(app, "status", -1)).intValue());
        assertEquals(Boolean.TRUE, SpUtils.get(app, "isLogin", false));
        assertEquals("13800000000", SpUtils.get(app, "user_name", ""));
        // focuse_id was never written, so the default -1 is returned.
        assertEquals(-1, ((Integer) SpUtils.get(app, "focuse_id", -1)).intValue());
        assertEquals("我的爱车", SpUtils.get(app, "default_car_nickname", "我的爱车"));
    }

    @Test
    public void writesGoToTheDefaultPreferencesThatOtherReadersUse() {
        Application app = RuntimeEnvironment.getApplication();
        SpUtils.put(app, "password", "abc");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        assertEquals("abc", prefs.getString("password", null));
        // commit writes synchronously, so SpUtils can read the value at once.
        prefs.edit().putString("login_type", "qq").commit();
        assertEquals("qq", SpUtils.get(app, "login_type", ""));
    }
}
