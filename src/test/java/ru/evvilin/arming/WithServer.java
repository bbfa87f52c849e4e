package ru.evvilin.arming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.robolectric.Robolectric;

import ru.evvilin.arming.stubs.MonitoringServer;

/** Starts the monitoring server stand-in once, points the app at it, and reloads its sample data before each test. */
public abstract class WithServer {
    static final String DATA = "stubs/monitoring-data.json";
    static MonitoringServer SERVER = start();

    private static MonitoringServer start() {
        try {
            MonitoringServer server = new MonitoringServer(DATA);
            System.setProperty("arming.server.app", "http://127.0.0.1");
            System.setProperty("arming.server.port", String.valueOf(server.getPort()));
            return server;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Before
    public void reloadData() throws Exception {
        SERVER.load(DATA);
    }

    /** Runs the steps with the server stopped, then starts it again on the same port. */
    static void withServerDown(Runnable steps) throws Exception {
        int port = SERVER.getPort();
        SERVER.stop();
        try {
            steps.run();
        } finally {
            SERVER = new MonitoringServer(DATA, port);
        }
    }

    /** Runs the main looper until the condition holds (the app's answers arrive on other threads). */
    static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Logs in through LoginActivity and opens the MainActivity that it starts. */
    static MainActivity login(String login, String password) {
        LoginActivity loginActivity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) loginActivity.findViewById(R.id.Text_Login)).setText(login);
        ((TextView) loginActivity.findViewById(R.id.Text_Password)).setText(password);
        loginActivity.findViewById(R.id.bt_login).performClick();
        await(loginActivity::isFinishing);
        Intent started = shadowOf(loginActivity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, started).setup().get();
    }

    /** Lays the list out and returns its cards. */
    static List<View> cards(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        List<View> cards = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            cards.add(list.getChildAt(i));
        }
        return cards;
    }

    static String cardText(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    static List<View> awaitCards(Activity activity, int listId) {
        RecyclerView list = activity.findViewById(listId);
        await(() -> list.getAdapter() != null);
        return cards(list);
    }

    /** Logs in, taps the job's card in the jobs in work and returns the intent that opens the job. */
    static Intent openJob(String idApp) {
        MainActivity main = login("ivanov", "qwerty");
        for (View card : awaitCards(main, R.id.Applications_Jobs_List)) {
            if (cardText(card, R.id.IDAppDateTime).startsWith("Заявка № " + idApp + " ")) {
                card.performClick();
            }
        }
        await(() -> shadowOf(main).peekNextStartedActivity() != null);
        return shadowOf(main).getNextStartedActivity();
    }

    static String snackbar(Activity activity) {
        View text = activity.findViewById(android.support.design.R.id.snackbar_text);
        return text == null ? null : ((TextView) text).getText().toString();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
