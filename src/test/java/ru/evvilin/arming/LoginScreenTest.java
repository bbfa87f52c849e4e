package ru.evvilin.arming;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {

    @Test
    public void showsVersionAndDeveloperYear() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();

        assertEquals("Текущяя версия: 1.0", ((TextView) activity.findViewById(R.id.VersionAPP)).getText().toString());
        assertEquals("Разработчик: Evvilin " + Calendar.getInstance().get(Calendar.YEAR) + " г.",
                ((TextView) activity.findViewById(R.id.Developer)).getText().toString());
    }
}
