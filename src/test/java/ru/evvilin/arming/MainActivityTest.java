/*
 * Robolectric tests drive MainActivity after logging in through WithServer against the local
 * server, which is reloaded with the sample data before each test. They check the jobs-in-work
 * list and its menu badge, opening a job and a completed job, how back behaves with the drawer
 * open, and the snackbar messages shown when the server refuses the credentials or can't be
 * reached. Server answers arrive off the main thread, so each test waits with await, which idles
 * the main looper until a condition holds.
 */
package ru.evvilin.arming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import ru.evvilin.arming.fragments.InfoAppJobTabActivity;
import ru.evvilin.arming.tools.mPreferences;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends WithServer {

    /**
     * Fires the menu item as a tap would, then idles the main looper so the work the tap posts has
     * run before the caller checks anything.
     */
    private static void choose(MainActivity activity, int item) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the drawer's slide to its end: Robolectric draws no frames, which would step it. */
    private static void settle(DrawerLayout drawer) {
        // Moves the clock a second on so the drawer's pending animation callbacks fall due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Steps the drawer's scroller to its end, because no drawn frame will call this under
        // Robolectric.
        drawer.computeScroll();
        // Runs whatever that last step posted, so the drawer's open state is final.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void jobsInWorkShowUnreadRedWithStatusAndBadge() {
        MainActivity activity = login("ivanov", "qwerty");
        // awaitCards returns only once the list has an adapter, so the cards are the server's
        // answer.
        List<View> cards = awaitCards(activity, R.id.Applications_Jobs_List);

        assertEquals("Заявки в работе", activity.getSupportActionBar().getSubtitle());
        assertEquals(3, cards.size());
        View first = cards.get(0);
        assertEquals("Заявка № 101 от 2026-12-14 10:15", cardText(first, R.id.IDAppDateTime));
        assertEquals("Объект № 1001", cardText(first, R.id.ObjectApp));
        assertEquals("Магазин «Продукты»", cardText(first, R.id.NameApp));
        assertEquals("Не в работе", cardText(first, R.id.StatusApp));
        // The first job is unread, so its card is red; the second, already read, stays white.
        assertEquals(Color.RED, ((CardView) first).getCardBackgroundColor().getDefaultColor());
        assertEquals("В работе", cardText(cards.get(1), R.id.StatusApp));
        assertEquals(Color.WHITE, ((CardView) cards.get(1)).getCardBackgroundColor().getDefaultColor());

        TextView badge = (TextView) ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu()
                .findItem(R.id.nav_app_in_jobs).getActionView();
        // Compared exactly, including the trailing space after the second number.
        assertEquals("1 / 2 ", badge.getText().toString());
    }

    @Test
    public void tappingAJobOpensItsFourTabsAndMarksItRead() {
        MainActivity activity = login("ivanov", "qwerty");
        List<View> cards = awaitCards(activity, R.id.Applications_Jobs_List);

        cards.get(0).performClick();
        ImageView loading = activity.findViewById(R.id.image_loading);
        // The loading image appears at once on the tap, before any answer.
        assertEquals(View.VISIBLE, loading.getVisibility());
        await(() -> loading.getDrawable() != null);
        assertEquals(View.GONE, activity.findViewById(R.id.swipe_container).getVisibility());
        // The job screen starts only after the server answers, so the test waits for it.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);

        // Unlike peek, this takes the intent off the queue.
        Intent job = shadowOf(activity).getNextStartedActivity();
        assertEquals(InfoAppJobTabActivity.class.getName(), job.getComponent().getClassName());
        assertEquals("101", job.getStringExtra("id_app"));
        assertEquals("1001", job.getStringExtra("object"));
        // The default of -1 tells a missing extra apart from status 0.
        assertEquals(0, job.getIntExtra("status_app", -1));
        assertEquals("0000-00-00 00:00", job.getStringExtra("datetime_start_run"));

        // Builds the tab screen from the same intent, so the checks below cover how it reads those
        // extras.
        InfoAppJobTabActivity tabs = Robolectric.buildActivity(InfoAppJobTabActivity.class, job).setup().get();
        assertEquals(4, ((TabLayout) tabs.findViewById(R.id.tabs)).getTabCount());
        assertEquals("Заявка № 101", tabs.getSupportActionBar().getTitle());

        // Shows the list again, hidden since the tap, before the refresh.
        activity.findViewById(R.id.swipe_container).setVisibility(View.VISIBLE);
        ((SwipeRefreshLayout.OnRefreshListener) activity.getSupportFragmentManager().findFragmentById(R.id.container)).onRefresh();
        RecyclerView list = activity.findViewById(R.id.Applications_Jobs_List);
        // Keeps the current adapter so the wait below ends only when the refresh installs a new
        // one.
        RecyclerView.Adapter<?> before = list.getAdapter();
        await(() -> list.getAdapter() != before);
        // After the refresh the first job comes back white, as the tap marked it read.
        assertEquals(Color.WHITE, ((CardView) cards(list).get(0)).getCardBackgroundColor().getDefaultColor());
    }

    @Test
    public void completedJobsOpenTheirDetailsAndLongPressShowsTheAddress() {
        MainActivity activity = login("ivanov", "qwerty");
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Opens without animation so the drawer is open at once.
        drawer.openDrawer(GravityCompat.START, false);
        choose(activity, R.id.nav_app_runs);
        // Choosing an item closes the drawer with an animation, which settle runs to its end.
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        List<View> cards = awaitCards(activity, R.id.Applications_Runs_List);
        assertEquals("Выполненные заявки", activity.getSupportActionBar().getSubtitle());
        assertEquals(2, cards.size());
        assertEquals("Заявка № 91 от 2026-11-20 13:00", cardText(cards.get(1), R.id.IDAppDateTime));

        // A long press shows the object's address as a toast instead of opening the job.
        cards.get(1).performLongClick();
        assertEquals("пр. Победы, 12", ShadowToast.getTextOfLatestToast());

        cards.get(0).performClick();
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent details = shadowOf(activity).getNextStartedActivity();
        // The details screen is built from the intent the tap on job 90 started.
        ApplicationInfoRunsActivity info = Robolectric.buildActivity(ApplicationInfoRunsActivity.class, details).setup().get();
        assertEquals("Подробнее о заявке", info.getSupportActionBar().getTitle());
        assertEquals("Заявка № 90", info.getSupportActionBar().getSubtitle());
        assertEquals("Адрес объекта: ул. Мира, 5", text(info, R.id.textView4));
        assertEquals("Дата окончания работ: 2026-12-02 15:45", text(info, R.id.textView10));

        info.onBackPressed();
        assertTrue(info.isFinishing());
    }

    @Test
    public void backClosesAnOpenDrawerFirst() {
        MainActivity activity = login("ivanov", "qwerty");
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Opened without animation, so the back press below is the only thing that closes it.
        drawer.openDrawer(GravityCompat.START, false);

        activity.onBackPressed();
        settle(drawer);

        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // The back press only closes the drawer and leaves the activity running.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aRefusedListShowsTheServersMessage() {
        MainActivity activity = login("ivanov", "qwerty");
        awaitCards(activity, R.id.Applications_Jobs_List);
        // Replaces the stored password, so the refresh below sends credentials the server refuses.
        mPreferences.saveString(activity, "password", "changed");

        ((SwipeRefreshLayout.OnRefreshListener) activity.getSupportFragmentManager().findFragmentById(R.id.container)).onRefresh();
        await(() -> snackbar(activity) != null);

        assertEquals("Неверный логин или пароль", snackbar(activity));
    }

    @Test
    public void anUnreachableServerShowsADataError() throws Exception {
        MainActivity activity = login("ivanov", "qwerty");
        awaitCards(activity, R.id.Applications_Jobs_List);
        // The server is stopped only for these steps; withServerDown restarts it on the same port
        // in its finally block, even when an assertion inside fails.
        withServerDown(() -> {
            // Switching to completed jobs sends a request that fails to connect.
            choose(activity, R.id.nav_app_runs);
            await(() -> snackbar(activity) != null);
            assertEquals("Произошла ошибка обработки данных.", snackbar(activity));
        });
    }
}
