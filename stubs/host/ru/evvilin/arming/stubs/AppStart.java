/*
 * The start: plays the host's part for the app. It installs the AndroidKeyStore stand-in, starts
 * the monitoring server stand-in with the sample data (or the file named by -Darming.data),
 * points the app at it, launches the app's launcher activity under Robolectric and prints the
 * texts that its screen shows.
 * Run: mvn -B -q test -Dtest=AppStart [-Darming.data=my-data.json]
 */
package ru.evvilin.arming.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        AndroidKeyStoreStub.install();
        String dataFile = System.getProperty("arming.data", "stubs/monitoring-data.json");
        MonitoringServer server = new MonitoringServer(dataFile);
        System.setProperty("arming.server.app", "http://127.0.0.1");
        System.setProperty("arming.server.port", String.valueOf(server.getPort()));
        try {
            Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage("ru.evvilin.arming");
            Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();

            System.out.println("Monitoring server stand-in: http://127.0.0.1:" + server.getPort() + " (data: " + dataFile + ")");
            System.out.println("Screen " + launcher.getSimpleName() + ":");
            print(activity.getWindow().getDecorView());
        } finally {
            server.stop();
        }
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.getText().length() > 0) {
                System.out.println("  " + text.getText());
            } else if (view instanceof EditText && text.getHint() != null) {
                System.out.println("  [" + text.getHint() + "]");
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
