/*
 * Decides whether fingerprint login can be offered by putting the device into one of four states,
 * which callers test against. The checks run in a fixed order (hardware, secure lock screen,
 * enrolled fingers), so the first condition that is missing decides the state.
 */
package ru.evvilin.arming.tools;

import android.app.KeyguardManager;
import android.content.Context;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;

public class FingerprintUtils {

    /**
     * Each value other than READY names the first check that failed.
     */
    public enum mSensorState {
        NOT_SUPPORTED,
        NOT_BLOCKED,
        NO_FINGERPRINTS,
        READY
    }

    // Ready: the device has the sensor, a secure lock screen and at least one enrolled finger
    private static mSensorState checkSensorState(Context context) {
        FingerprintManagerCompat fingerprintManager = FingerprintManagerCompat.from(context);
        if (!fingerprintManager.isHardwareDetected()) {
            return mSensorState.NOT_SUPPORTED;
        }

        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        if (!keyguardManager.isKeyguardSecure()) {
            return mSensorState.NOT_BLOCKED;
        }

        if (!fingerprintManager.hasEnrolledFingerprints()) {
            return mSensorState.NO_FINGERPRINTS;
        }

        return mSensorState.READY;
    }

    /**
     * Reads the device again on every call, so a finger enrolled or removed in the meantime
     * changes the answer.
     */
    public static boolean isSensorStateAt(mSensorState state, Context context) {
        return checkSensorState(context) == state;
    }
}
