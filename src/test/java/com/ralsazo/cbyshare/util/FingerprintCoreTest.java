/*
 * Checks FingerprintCore against Robolectric's fingerprint manager, first with no hardware and
 * then with one enrolled finger. The listener turns each callback into a short token in events, so
 * the kind and order of the results show in one string.
 */
package com.ralsazo.cbyshare.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.hardware.fingerprint.Fingerprint;
import android.hardware.fingerprint.FingerprintManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FingerprintCoreTest {

    private final StringBuilder events = new StringBuilder();

    /**
     * Error and help tokens carry their id, so the expected error code can be matched.
     */
    private final FingerprintCore.IFingerprintResultListener listener = new FingerprintCore.IFingerprintResultListener() {
        public void onAuthenticateSuccess() { events.append("success;"); }
        public void onAuthenticateFailed(int helpId) { events.append("failed;"); }
        public void onAuthenticateError(int errMsgId, CharSequence errString) { events.append("error" + errMsgId + ";"); }
        public void onAuthenticateHelp(int helpMsgId) { events.append("help" + helpMsgId + ";"); }
    };

    @Test
    public void withoutHardwareItSaysSoAndReportsAnError() {
        // By default the shadow manager reports no hardware and no enrolled fingers.
        FingerprintCore core = new FingerprintCore(RuntimeEnvironment.getApplication(), true);
        assertFalse(core.isSupport());
        assertFalse(core.isHasEnrolledFingerprints());
        // Without hardware, this call reports the hardware-unavailable error to the listener and
        // leaves authentication stopped.
        core.setFingerprintManager(listener);
        assertEquals("error" + FingerprintManager.FINGERPRINT_ERROR_HW_UNAVAILABLE + ";", events.toString());
        assertFalse(core.isAuthenticating());
    }

    @Test
    public void withAnEnrolledFingerAuthenticationStartsAndReportsTheResult() {
        Application app = RuntimeEnvironment.getApplication();
        FingerprintManager manager = (FingerprintManager) app.getSystemService(Context.FINGERPRINT_SERVICE);
        ShadowFingerprintManager shadow = Shadow.extract(manager);
        // Hardware and one default fingerprint are set up on the shadow before the core is
        // created.
        shadow.setIsHardwareDetected(true);
        shadow.setDefaultFingerprints(1);
        FingerprintCore core = new FingerprintCore(app, true);
        core.setFingerprintManager(listener);
        // Authentication is running once setFingerprintManager returns.
        assertTrue(core.isAuthenticating());
        // A failed attempt reaches the listener, and the success that follows is still delivered;
        // after the success the core is no longer authenticating.
        shadow.authenticationFails();
        shadow.authenticationSucceeds();
        assertEquals("failed;success;", events.toString());
        assertFalse(core.isAuthenticating());
    }
}
