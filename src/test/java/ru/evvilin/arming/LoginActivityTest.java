/*
 * Tests LoginActivity's password login under Robolectric against the WithServer test server. It
 * covers the version and developer lines, a good login that starts MainActivity and saves the
 * profile, a refused login, a remembered password, and a device with no network. typeAndLogin
 * fills in the form and clicks login. The tests then wait for the activity to finish or for a
 * snackbar, since the answer comes back later.
 */
package ru.evvilin.arming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.evvilin.arming.tools.mPreferences;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends WithServer {

    private LoginActivity typeAndLogin(String login, String password, boolean remember) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.Text_Login)).setText(login);
        ((EditText) activity.findViewById(R.id.Text_Password)).setText(password);
        // The checkbox is clicked rather than set, so it goes through the view's click handling as
        // a user's tap would.
        if (remember) {
            activity.findViewById(R.id.checkPassw).performClick();
        }
        activity.findViewById(R.id.bt_login).performClick();
        return activity;
    }

    @Test
    public void showsVersionAndDeveloperYear() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();

        assertEquals("Текущяя версия: 1.0", text(activity, R.id.VersionAPP));
        // The year comes from the device clock when the test runs.
        assertEquals("Разработчик: Evvilin " + Calendar.getInstance().get(Calendar.YEAR) + " г.", text(activity, R.id.Developer));
    }

    @Test
    public void goodLoginOpensMainAndKeepsTheProfile() {
        LoginActivity activity = typeAndLogin("ivanov", "qwerty", false);
        await(activity::isFinishing);

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // Only non-empty is checked for sid, since the server makes it up. The other fields must
        // match the test server's profile exactly.
        assertFalse(mPreferences.loadString(activity, "sid").isEmpty());
        assertEquals("Иванов Иван", mPreferences.loadString(activity, "name"));
        assertEquals("Охрана-Сервис", mPreferences.loadString(activity, "company_name"));
        assertEquals("55.751244", mPreferences.loadString(activity, "company_lat"));
        assertEquals("37.618423", mPreferences.loadString(activity, "company_lon"));
        // The expected value is the text stored when no FCM id was received.
        assertEquals("ID FCM не получен", mPreferences.loadString(activity, "id_fcm"));
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndEnablesTheForm() {
        LoginActivity activity = typeAndLogin("ivanov", "wrong", false);
        await(() -> snackbar(activity) != null);

        assertEquals("Неверный логин или пароль", snackbar(activity));
        assertTrue(activity.findViewById(R.id.bt_login).isEnabled());
        assertTrue(activity.findViewById(R.id.Text_Password).isEnabled());
        assertFalse(activity.isFinishing());
        // A refused login re-enables the form, does not finish, and stores no sid.
        assertEquals("", mPreferences.loadString(activity, "sid"));
    }

    @Test
    public void rememberedPasswordLogsInByItselfOnTheNextStart() {
        LoginActivity first = typeAndLogin("ivanov", "qwerty", true);
        await(first::isFinishing);
        // The remember flag is stored as the string "true".
        assertEquals("true", mPreferences.loadString(first, "checkpass"));

        LoginActivity next = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The next start fills in the password by itself before any click and then logs in.
        assertEquals("qwerty", text(next, R.id.Text_Password));
        await(next::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(next).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutNetworkNoRequestIsSent() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device report no connection. The request count of zero
        // shows that this check comes before anything is sent, and no activity is started.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        LoginActivity activity = typeAndLogin("ivanov", "qwerty", false);
        await(() -> snackbar(activity) != null);

        assertEquals("Нет соединения с интернетом!", snackbar(activity));
        assertEquals(0, SERVER.getRequestCount());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
