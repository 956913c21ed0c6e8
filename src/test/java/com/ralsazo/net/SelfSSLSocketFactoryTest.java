/*
 * Opens the mall and the forum certificate stores through SelfSSLSocketFactory with the passwords
 * handed in, checking that each right password gives a socket factory and a wrong one gives null.
 */
package com.ralsazo.net;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.ralsazo.dataprocess.fether.DataProcessApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SelfSSLSocketFactoryTest {

    @Test
    public void theBundledStoresOpenWithThePasswordsTheAppPasses() {
        Application app = RuntimeEnvironment.getApplication();
        // The third argument to config is the password the two stores named by DataProcessApi are
        // opened with.
        assertNotNull(SelfSSLSocketFactory.getSSLSocketFactory(app, new CertificateConfig.Builder()
                .config(DataProcessApi.TC_CLIENT_Mall, DataProcessApi.KC_CLIENT_Mall, "MALL_CERT_PASSWORD").build()));
        assertNotNull(SelfSSLSocketFactory.getSSLSocketFactory(app, new CertificateConfig.Builder()
                .config(DataProcessApi.TC_CLIENT_FORUM, DataProcessApi.KC_CLIENT_FORUM, "FORUM_CERT_PASSWORD").build()));
        // A wrong password leaves the queue on the platform's defaults.
        assertNull(SelfSSLSocketFactory.getSSLSocketFactory(app, new CertificateConfig.Builder()
                .config(DataProcessApi.TC_CLIENT_Mall, DataProcessApi.KC_CLIENT_Mall, "wrong").build()));
    }
}
