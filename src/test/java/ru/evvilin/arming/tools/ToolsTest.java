/*
 * Robolectric tests for two Tools helpers: the text form of HashMD5's result, and SendEMail
 * starting a chooser around a mailto view intent.
 */
package ru.evvilin.arming.tools;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

    @Test
    public void hashMD5IsLowerCaseHexOf32CharactersKeepingLeadingZeros() {
        assertEquals("d8578edf8458ce06fbc5bb76a58c5ca4", Tools.HashMD5("qwerty"));
        // This digest starts with two zeros, so the test checks that leading zeros stay in the
        // text.
        assertEquals("0055469cab30606fa4b3d3ea76657de1", Tools.HashMD5("a269"));
    }

    @Test
    public void sendEMailStartsAChooserForTheMailtoAddress() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // The "&" in the subject checks that the subject is encoded and can't split the query.
        Tools.SendEMail(activity, "support@example.ru", "Тема & вопрос", "Текст письма");

        // The chooser is what gets started; the mail intent travels inside it as EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        // Address, subject and body come percent-encoded as UTF-8 in the mailto URI.
        assertEquals("mailto:support%40example.ru?subject=%D0%A2%D0%B5%D0%BC%D0%B0%20%26%20%D0%B2%D0%BE%D0%BF%D1%80%D0%BE%D1%81"
                + "&body=%D0%A2%D0%B5%D0%BA%D1%81%D1%82%20%D0%BF%D0%B8%D1%81%D1%8C%D0%BC%D0%B0", mail.getDataString());
    }
}
