/*
 * Checks fingerprint login on a Robolectric device that has the sensor and a secure lock screen,
 * with enrolled fingers set in each test. A password login runs first. The test then reads what
 * was kept under "password_encode" and starts a fresh LoginActivity. It checks whether the finger
 * icon is offered and, after a faked sensor result, whether the password is filled in and
 * MainActivity is started.
 */
package ru.evvilin.arming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.view.View;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

import ru.evvilin.arming.stubs.AndroidKeyStoreStub;
import ru.evvilin.arming.tools.mPreferences;

@RunWith(RobolectricTestRunner.class)
public class FingerprintLoginTest extends WithServer {
    /**
     * Shadow of the FingerprintManager service, used to set enrolled fingers and to fire
     * authentication results.
     */
    private ShadowFingerprintManager sensor;

    /** A device with the sensor and a secure lock screen. */
    @Before
    public void device() {
        AndroidKeyStoreStub.install();
        Application app = RuntimeEnvironment.getApplication();
        // The feature flag, the secure keyguard and isHardwareDetected together pass the hardware
        // and lock-screen checks; enrolled fingers are left to each test.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setIsKeyguardSecure(true);
        sensor = Shadow.extract(app.getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
    }

    /**
     * Waits until the activity is finishing, which here marks a successful password login.
     */
    private static LoginActivity passwordLogin() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.Text_Login)).setText("ivanov");
        ((EditText) activity.findViewById(R.id.Text_Password)).setText("qwerty");
        activity.findViewById(R.id.bt_login).performClick();
        await(activity::isFinishing);
        return activity;
    }

    @Test
    public void aReadySensorKeepsThePasswordAndTheNextStartLogsInByFinger() {
        sensor.setDefaultFingerprints(1);
        LoginActivity first = passwordLogin();
        String kept = mPreferences.loadString(first, "password_encode");
        // Non-empty and without the plain password, so the password is kept only in transformed
        // form.
        assertFalse(kept.isEmpty());
        assertFalse(kept.contains("qwerty"));

        LoginActivity next = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("Доступен вход по отпечатку пальца", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, next.findViewById(R.id.iv_fingerprint).getVisibility());
        // The password field stays empty until a finger is accepted.
        assertEquals("", text(next, R.id.Text_Password));

        // Success makes the activity fill in the decrypted password and then go on to log in as
        // after typing.
        sensor.authenticationSucceeds();
        assertEquals("qwerty", text(next, R.id.Text_Password));
        await(next::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(next).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutAnEnrolledFingerNothingIsKeptNorOffered() {
        sensor.setDefaultFingerprints(0);
        LoginActivity first = passwordLogin();
        // With zero fingers the sensor is not READY, so nothing is kept and the key reads back as
        // an empty string.
        assertEquals("", mPreferences.loadString(first, "password_encode"));

        LoginActivity next = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(View.GONE, next.findViewById(R.id.iv_fingerprint).getVisibility());
        // Null means neither start showed any toast, so the offer toast is absent too.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anUnrecognisedFingerAsksAgainAndStays() {
        sensor.setDefaultFingerprints(1);
        passwordLogin();
        LoginActivity next = Robolectric.buildActivity(LoginActivity.class).setup().get();

        // A failed read must leave the activity open and the password field empty.
        sensor.authenticationFails();

        assertEquals("Ошибка, попробуйте ещё раз", ShadowToast.getTextOfLatestToast());
        assertFalse(next.isFinishing());
        assertEquals("", text(next, R.id.Text_Password));
    }
}
