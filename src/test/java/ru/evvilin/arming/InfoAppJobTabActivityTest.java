/*
 * Drives InfoAppJobTabActivity under Robolectric against the WithServer test server, opening it
 * with a job intent from openJob. It checks each tab: details and map, the equipment form, the
 * event list and the responsible persons. It also checks starting and finishing work through the
 * buttons and the options menu. Helpers find page fragments by the tag FragmentPagerAdapter gives
 * them and build the options menu by hand. They idle the main looper so that posted work, such as
 * map callbacks and page changes, completes before the asserts.
 */
package ru.evvilin.arming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import ru.evvilin.arming.fragments.InfoAppJobTabActivity;
import ru.evvilin.arming.tools.mPreferences;

@RunWith(RobolectricTestRunner.class)
public class InfoAppJobTabActivityTest extends WithServer {

    private static InfoAppJobTabActivity open(Intent job) {
        // setup() takes the activity through create, start and resume, so the first pages already
        // exist when it returns.
        return Robolectric.buildActivity(InfoAppJobTabActivity.class, job).setup().get();
    }

    private static Fragment tab(InfoAppJobTabActivity activity, int position) {
        // FragmentPagerAdapter tags each fragment it adds as "android:switcher:<pager
        // id>:<position>". The result is null for a page not yet created: with the pager's default
        // offscreen limit of 1, pages 0 and 1 exist at start, and pages 2 and 3 exist only after
        // showTab.
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + position);
    }

    private static GoogleMap map(InfoAppJobTabActivity activity) {
        // getMapAsync delivers the map through a callback posted to the main looper. Idling runs
        // that callback, and the one-element array lets the lambda hand the map out.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) tab(activity, 0).getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    /** The menu as the action bar builds it: the activity's, which asks its fragments. */
    private static Menu menu(InfoAppJobTabActivity activity) {
        // A fresh menu on each call means the visibility asserted reflects the job's status at
        // that moment; PopupMenu only supplies an empty Menu instance.
        Menu menu = new PopupMenu(activity, activity.findViewById(R.id.tabs)).getMenu();
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        return menu;
    }

    private static void showTab(InfoAppJobTabActivity activity, int position) {
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(position);
        // Idling lets the pager create and attach the page fragment before the test looks up that
        // page's views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void detailsShowTheJobAndTheMapHoldsTheObject() {
        InfoAppJobTabActivity activity = open(openJob("101"));

        assertEquals("ИД заявки: 101", text(activity, R.id.textView0));
        assertEquals("Адрес объекта: ул. Мира, 5", text(activity, R.id.textView4));
        assertEquals("Контактное лицо: Сидоров С. С., +7 900 111-22-33", text(activity, R.id.textView11));
        assertEquals("Комментарий: Не работает датчик двери", text(activity, R.id.textView6));
        // Job 101 has a comment but has not started, so the comment rows show, the start and
        // finish date rows stay hidden, and the finish button is disabled.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.textView6).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.textView7).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.textView8).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.textView9).getVisibility());
        assertFalse(activity.findViewById(R.id.set_status_app_false).isEnabled());

        GoogleMap map = map(activity);
        assertEquals(55.7601, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(37.6202, map.getCameraPosition().target.longitude, 1e-9);
        assertEquals(12f, map.getCameraPosition().zoom, 0f);
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());
        assertTrue(map.getUiSettings().isZoomControlsEnabled());
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // The expected style depends on the clock: at 8:00 or 20:00 a style must be set, and at
        // 12:00 none must be.
        assertEquals(hour < 9 || hour >= 16, map.getMapStyle() != null);
        MarkerOptions marker = map.getMarkers().get(0);
        // Title and snippet each join two lines with "\r\n".
        assertEquals("Магазин «Продукты»\r\nул. Мира, 5", marker.getTitle());
        assertEquals("Ремонт\r\nНе работает датчик двери", marker.getSnippet());
        assertEquals(R.mipmap.ic_location_on_blue_48dp, marker.getIcon().getResourceId());
    }

    @Test
    public void mapSettingsChooseTypeControlsAndDayStyle() {
        Intent job = openJob("101");
        Context context = RuntimeEnvironment.getApplication();
        // Per the asserts below, type_map "3" gives the terrain type. With night mode off no style
        // is set at any hour, and map_button false turns off both the zoom controls and rotate
        // gestures.
        mPreferences.saveString(context, "type_map", "3");
        // apply() updates the in-memory preferences at once, so the activity built next reads
        // them.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("map_night_mode", false).putBoolean("map_button", false).apply();

        GoogleMap map = map(open(job));
        assertEquals(GoogleMap.MAP_TYPE_TERRAIN, map.getMapType());
        assertNull(map.getMapStyle());
        assertFalse(map.getUiSettings().isZoomControlsEnabled());
        assertFalse(map.getUiSettings().isRotateGesturesEnabled());
    }

    @Test
    public void startAndFinishWorkShowTheDatesAndSwitchTheButtonsAndMenuItems() {
        InfoAppJobTabActivity activity = open(openJob("101"));
        assertFalse(menu(activity).findItem(R.id.item_stop).isVisible());
        // The saved location is what the start request sends; it is checked below in the server's
        // last form.
        mPreferences.saveString(activity, "lat", "55.7000");
        mPreferences.saveString(activity, "lon", "37.5000");

        activity.findViewById(R.id.set_status_app_true).performClick();
        await(() -> activity.findViewById(R.id.textView9).getVisibility() == View.VISIBLE);
        assertEquals("Работа на объекте начата", ShadowToast.getTextOfLatestToast());
        // Only the prefix is checked because the start date is the current time.
        assertTrue(text(activity, R.id.textView9).startsWith("Дата начала работ: 20"));
        assertFalse(menu(activity).findItem(R.id.item_start).isVisible());
        assertTrue(menu(activity).findItem(R.id.item_stop).isVisible());
        assertEquals("55.7000", SERVER.getLastForm().get("lat"));
        assertEquals("37.5000", SERVER.getLastForm().get("lon"));
        assertFalse(activity.findViewById(R.id.set_status_app_true).isEnabled());
        assertEquals("В работе", text(activity, R.id.set_status_app_true));
        assertTrue(activity.findViewById(R.id.set_status_app_false).isEnabled());

        // clickMenuItem goes through the activity's option handling, the same path as a tap on the
        // action bar item.
        shadowOf(activity).clickMenuItem(R.id.item_stop);
        await(() -> activity.findViewById(R.id.textView10).getVisibility() == View.VISIBLE);
        assertEquals("Работа на объекте завершена", ShadowToast.getTextOfLatestToast());
        Menu menu = menu(activity);
        assertFalse(menu.findItem(R.id.item_start).isVisible());
        assertFalse(menu.findItem(R.id.item_stop).isVisible());
        assertFalse(activity.findViewById(R.id.set_status_app_false).isEnabled());
        assertEquals("Завершена", text(activity, R.id.set_status_app_false));
    }

    @Test
    public void theMenuRefusesMovesOutOfOrderWithoutAsking() {
        // The menu checks the job's status locally. Stop on a job that has not started shows a
        // toast. Start on job 102, already in work, shows a toast and sends nothing.
        InfoAppJobTabActivity notStarted = open(openJob("101"));
        shadowOf(notStarted).clickMenuItem(R.id.item_stop);
        assertEquals("Необходимо начать работать на объекте", ShadowToast.getTextOfLatestToast());

        InfoAppJobTabActivity inWork = open(openJob("102"));
        int requests = SERVER.getRequestCount();
        shadowOf(inWork).clickMenuItem(R.id.item_start);
        assertEquals("Заявка уже \"В работе\"", ShadowToast.getTextOfLatestToast());
        // Idling runs any posted work first, so a request started by the click would already be
        // counted before the comparison.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(requests, SERVER.getRequestCount());
    }

    @Test
    public void aMoveTheServerRefusesShowsItsMessageAndKeepsTheStatus() {
        Intent job = openJob("101");
        // Both activities hold the same job. The first one starts work, so the server refuses the
        // second's start with its own message, and the second keeps its not-started rows and menu.
        InfoAppJobTabActivity first = open(job);
        InfoAppJobTabActivity second = open(job);
        first.findViewById(R.id.set_status_app_true).performClick();
        await(() -> first.findViewById(R.id.textView9).getVisibility() == View.VISIBLE);

        second.findViewById(R.id.set_status_app_true).performClick();
        await(() -> "Заявка уже в работе".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, second.findViewById(R.id.textView9).getVisibility());
        assertTrue(menu(second).findItem(R.id.item_start).isVisible());
        assertFalse(menu(second).findItem(R.id.item_stop).isVisible());
    }

    @Test
    public void equipmentIsSavedByButtonAndMenuAndShownWhenOpenedAgain() {
        // Job 102 arrives with saved equipment, shown on page 1, which exists from the start.
        InfoAppJobTabActivity activity = open(openJob("102"));
        EditText controlPanel = activity.findViewById(R.id.control_panel);
        assertEquals("Гранит-8", controlPanel.getText().toString());
        assertTrue(((CheckBox) activity.findViewById(R.id.radio)).isChecked());
        assertFalse(((CheckBox) activity.findViewById(R.id.gprs)).isChecked());
        assertEquals("Кабель проложен", text(activity, R.id.comment));

        controlPanel.setText("Гранит-16");
        ((CheckBox) activity.findViewById(R.id.sms)).setChecked(false);
        activity.findViewById(R.id.btn_save).performClick();
        await(() -> "Данные по заявке сохранены".equals(ShadowToast.getTextOfLatestToast()));

        // Clearing the toast stops the next await from passing on the first save's toast.
        ShadowToast.reset();
        showTab(activity, 1);
        ((EditText) activity.findViewById(R.id.comment)).setText("Установлен новый прибор");
        shadowOf(activity).clickMenuItem(R.id.item_save);
        await(() -> "Данные по заявке сохранены".equals(ShadowToast.getTextOfLatestToast()));

        // A new intent from openJob carries the job as it now stands, so its extras show both
        // saves: "0" for the cleared sms box and "1" for radio, still checked.
        Intent again = openJob("102");
        assertEquals("Гранит-16", again.getStringExtra("control_panel"));
        assertEquals("0", again.getStringExtra("c_sms"));
        assertEquals("1", again.getStringExtra("c_radio"));
        assertEquals("Установлен новый прибор", again.getStringExtra("engineer_comment"));
        assertEquals("Гранит-16", ((EditText) open(again).findViewById(R.id.control_panel)).getText().toString());
    }

    @Test
    public void savingWithTheServerDownSaysItFailed() throws Exception {
        InfoAppJobTabActivity activity = open(openJob("102"));
        // The button is clicked while the server is down, and the generic processing-error toast
        // is expected.
        withServerDown(() -> {
            activity.findViewById(R.id.btn_save).performClick();
            await(() -> "Произошла ошибка обработки данных.".equals(ShadowToast.getTextOfLatestToast()));
        });
    }

    @Test
    public void eventsAreNewestFirstWithOneDateHeaderADayAndColouredByClass() {
        InfoAppJobTabActivity activity = open(openJob("101"));
        // Page 2 does not exist at start; showTab creates it.
        showTab(activity, 2);
        List<View> cards = awaitCards(activity, R.id.Reptman_Sc_List);

        assertEquals(5, cards.size());
        assertEquals("Тревога", cardText(cards.get(0), R.id.EventClassName));
        assertTrue(cardText(cards.get(0), R.id.date_event).startsWith("15.12.2026"));
        // A date header shows on the first card of each day and hides on later events of the same
        // day. Cards 0 and 1 share a day, cards 2 and 3 each start a new day, and card 4 shares
        // card 3's day.
        int[] header = {View.VISIBLE, View.GONE, View.VISIBLE, View.VISIBLE, View.GONE};
        for (int i = 0; i < header.length; i++) {
            assertEquals("card " + i, header[i], cards.get(i).findViewById(R.id.cardView1).getVisibility());
        }
        // Alarm events are red, and "Постановка" events are blue with white description text.
        assertEquals(activity.getResources().getColor(R.color.red), background(cards.get(0)));
        assertEquals("Постановка", cardText(cards.get(2), R.id.EventClassName));
        assertEquals(activity.getResources().getColor(R.color.blue), background(cards.get(2)));
        assertEquals(activity.getResources().getColor(R.color.white),
                ((TextView) cards.get(2).findViewById(R.id.EventDesc)).getCurrentTextColor());
    }

    private static int background(View card) {
        // getCardBackgroundColor returns a ColorStateList, and its default colour is what the card
        // shows in its normal state.
        return ((CardView) card.findViewById(R.id.cardView2)).getCardBackgroundColor().getDefaultColor();
    }

    @Test
    public void responsiblePersonsHideTheirEmptyFields() {
        InfoAppJobTabActivity activity = open(openJob("101"));
        showTab(activity, 3);
        List<View> cards = awaitCards(activity, R.id.Reptman_Respons_List);

        // The second person has no title or address, so those views are hidden while the first
        // card keeps its second phone visible.
        assertEquals(2, cards.size());
        assertEquals("Директор", cardText(cards.get(0), R.id.ObjCustTitle));
        assertEquals(View.VISIBLE, cards.get(0).findViewById(R.id.ObjCustPhone2).getVisibility());
        assertEquals("Орлова Мария", cardText(cards.get(1), R.id.EventCode));
        assertEquals(View.GONE, cards.get(1).findViewById(R.id.ObjCustTitle).getVisibility());
        assertEquals(View.GONE, cards.get(1).findViewById(R.id.ObjCustAddress).getVisibility());
        assertNotNull(activity.findViewById(R.id.content_main));
    }
}
