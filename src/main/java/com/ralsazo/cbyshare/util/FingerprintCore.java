/*
 * Wraps the platform FingerprintManager, which the constructor fetches only on API 23+, so on
 * older devices every check returns false. setFingerprintManager stores the listener and, when
 * startAuth was given, starts one authentication. Its callback forwards each result to the
 * listener. cancellationSignal is non-null only while that authentication may still be running;
 * success, error and cancelAuthenticate clear it. onDestroy cancels and drops the listener, so
 * later callbacks reach nobody.
 */
package com.ralsazo.cbyshare.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;

/**
 * Fingerprint checks and authentication on the platform FingerprintManager (API 23+). Built with
 * startAuth true, it starts authenticating as soon as the listener is set; where the device has
 * no usable fingerprint, the listener gets onAuthenticateError(FINGERPRINT_ERROR_HW_UNAVAILABLE).
 */
@TargetApi(Build.VERSION_CODES.M)
public class FingerprintCore {

    public interface IFingerprintResultListener {
        void onAuthenticateSuccess();

        void onAuthenticateFailed(int helpId);

        void onAuthenticateError(int errMsgId, CharSequence errString);

        void onAuthenticateHelp(int helpMsgId);
    }

    private FingerprintManager manager;
    private final boolean startAuth;
    private IFingerprintResultListener listener;
    private CancellationSignal cancellationSignal;

    public FingerprintCore(Context context) {
        this(context, false);
    }

    public FingerprintCore(Context context, boolean startAuth) {
        this.startAuth = startAuth;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            manager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
        }
    }

    /** True when the device has fingerprint hardware (and API 23+). */
    public boolean isSupport() {
        try {
            // A SecurityException from the manager yields false instead of propagating.
            return manager != null && manager.isHardwareDetected();
        } catch (SecurityException e) {
            return false;
        }
    }

    public boolean isHasEnrolledFingerprints() {
        try {
            return isSupport() && manager.hasEnrolledFingerprints();
        } catch (SecurityException e) {
            return false;
        }
    }

    /**
     * The only place that calls startAuthenticate, so with startAuth false this class never begins
     * authenticating.
     */
    public void setFingerprintManager(IFingerprintResultListener listener) {
        this.listener = listener;
        if (startAuth) {
            startAuthenticate();
        }
    }

    private void startAuthenticate() {
        // Any missing hardware, enrolment or permission is reported through the same
        // hardware-unavailable error, and no session starts.
        if (!isHasEnrolledFingerprints()) {
            if (listener != null) {
                listener.onAuthenticateError(FingerprintManager.FINGERPRINT_ERROR_HW_UNAVAILABLE, "设备不支持指纹识别");
            }
            return;
        }
        cancellationSignal = new CancellationSignal();
        // No crypto object, flags 0 and a null handler, so results arrive on the main thread's
        // looper.
        manager.authenticate(null, cancellationSignal, 0, new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                cancellationSignal = null;
                if (listener != null) {
                    listener.onAuthenticateSuccess();
                }
            }

            @Override
            public void onAuthenticationFailed() {
                if (listener != null) {
                    listener.onAuthenticateFailed(0);
                }
            }

            @Override
            public void onAuthenticationError(int errMsgId, CharSequence errString) {
                // An error ends the session, including after a cancel, so the signal is dropped
                // here too.
                cancellationSignal = null;
                if (listener != null) {
                    listener.onAuthenticateError(errMsgId, errString);
                }
            }

            @Override
            public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
                if (listener != null) {
                    listener.onAuthenticateHelp(helpMsgId);
                }
            }
        }, null);
    }

    public boolean isAuthenticating() {
        return cancellationSignal != null && !cancellationSignal.isCanceled();
    }

    public void cancelAuthenticate() {
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            // Cleared at once so isAuthenticating turns false before the error callback for the
            // cancel arrives.
            cancellationSignal = null;
        }
    }

    public void onDestroy() {
        cancelAuthenticate();
        listener = null;
    }
}
