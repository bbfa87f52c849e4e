/*
 * Robolectric tests for the object report opened from the navigation menu: an object number is
 * typed, the show-events button sends the request, and tabs show zones, parts, responsible persons
 * and characteristics. The helpers drive pickers, tabs and the button, idling the main looper
 * after each step, and awaitNewCards waits until a list gets a different adapter, because each
 * answer installs a new one. Tests cover the period and filter controls, refusal of an empty or
 * zero number before any request, the server's not-found message, the other tabs loading the
 * object asked for last, and cards keeping no fields from an earlier binding.
 */
package ru.evvilin.arming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import ru.evvilin.arming.fragments.TabFragSCEvent;

@RunWith(RobolectricTestRunner.class)
public class ObjectReportTest extends WithServer {

    @Before
    public void noObjectAskedYet() {
        // string_no is static, so its value outlives each test; clearing it keeps a number asked
        // in one test out of the next.
        TabFragSCEvent.string_no = null;
    }

    private static MainActivity openReport() {
        MainActivity activity = login("ivanov", "qwerty");
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_sc, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Only sends the request; the caller waits for the answer itself.
     */
    private static void ask(MainActivity activity, String number) {
        ((EditText) activity.findViewById(R.id.number_object_sc)).setText(number);
        activity.findViewById(R.id.show_events).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * With before null, any adapter ends the wait, so a list that already holds one returns at
     * once.
     */
    private static List<View> awaitNewCards(MainActivity activity, int listId, RecyclerView.Adapter<?> before) {
        RecyclerView list = activity.findViewById(listId);
        await(() -> list.getAdapter() != null && list.getAdapter() != before);
        return cards(list);
    }

    private static void selectTab(MainActivity activity, int position) {
        TabLayout tabs = activity.findViewById(R.id.tabs_sc);
        tabs.getTabAt(position).select();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * DatePickerDialog counts months from zero, so month 11 shows as 12 on the button.
     */
    private static void pickDate(MainActivity activity, int button, int year, int month, int day) {
        activity.findViewById(button).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The date is set on the dialog and then confirmed with its positive button, as a user
        // would.
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pickTime(MainActivity activity, int button, int hour, int minute) {
        activity.findViewById(button).performClick();
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(hour, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void eventsOfAnObjectForAPeriodWithTheFilters() {
        MainActivity activity = openReport();
        pickDate(activity, R.id.dateButtonFrom_tab, 2026, 11, 14);
        pickDate(activity, R.id.dateButtonTo_tab, 2026, 11, 15);
        pickTime(activity, R.id.timeButtonTo_tab, 8, 30);
        assertEquals("14.12.2026", text(activity, R.id.dateButtonFrom_tab));
        // The From time is never picked, so it keeps 00:00.
        assertEquals("00:00", text(activity, R.id.timeButtonFrom_tab));
        assertEquals("08:30", text(activity, R.id.timeButtonTo_tab));
        // checkBoxTest_tab is toggled before the first request, so that request is sent with this
        // filter in its toggled state.
        activity.findViewById(R.id.checkBoxTest_tab).performClick();

        ask(activity, "1001");
        // Null is safe here, since the list has no adapter before the first answer.
        List<View> cards = awaitNewCards(activity, R.id.Reptman_Sc_List, null);
        assertEquals("События по объекту № 1001", activity.getSupportActionBar().getSubtitle());
        assertEquals("Магазин «Продукты»", text(activity, R.id.name_object_tab));
        assertEquals("ул. Мира, 5", text(activity, R.id.address_object_tab));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.address_object_tab).getVisibility());
        assertEquals(3, cards.size());
        assertEquals("Снятие", cardText(cards.get(0), R.id.EventClassName));
        assertEquals("Тест", cardText(cards.get(2), R.id.EventClassName));
        // Only the third card hides cardView1.
        assertEquals(View.GONE, cards.get(2).findViewById(R.id.cardView1).getVisibility());

        RecyclerView.Adapter<?> before = ((RecyclerView) activity.findViewById(R.id.Reptman_Sc_List)).getAdapter();
        // Toggles checkBoxPartNumber_tab and asks again for the same number, which brings the list
        // down from 3 cards to 2.
        activity.findViewById(R.id.checkBoxPartNumber_tab).performClick();
        activity.findViewById(R.id.show_events).performClick();
        cards = awaitNewCards(activity, R.id.Reptman_Sc_List, before);
        assertEquals(2, cards.size());
        assertEquals("Постановка", cardText(cards.get(1), R.id.EventClassName));
    }

    @Test
    public void anEmptyOrZeroNumberIsRefusedAndNothingIsSent() {
        MainActivity activity = openReport();
        // Any request sent by the two refused attempts would raise this count.
        int requests = SERVER.getRequestCount();

        ask(activity, "");
        assertEquals("Номер объекта не может быть пустым или 0", snackbar(activity));
        ask(activity, "0");

        assertEquals("Номер объекта не может быть пустым или 0", snackbar(activity));
        // A refused number leaves the button enabled for another try.
        assertTrue(activity.findViewById(R.id.show_events).isEnabled());
        assertEquals(requests, SERVER.getRequestCount());
    }

    @Test
    public void anUnknownObjectShowsTheServersMessageAndHidesNameAndAddress() {
        MainActivity activity = openReport();
        ask(activity, "1001");
        // A known object first, so that name and address are shown before the unknown one.
        awaitNewCards(activity, R.id.Reptman_Sc_List, null);

        ask(activity, "9999");
        // Waits for this exact text, since a snackbar from the first request may still be showing.
        await(() -> "Объект № 9999 не найден".equals(snackbar(activity)));
        assertEquals(View.GONE, activity.findViewById(R.id.name_object_tab).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.address_object_tab).getVisibility());
    }

    @Test
    public void otherTabsShowTheObjectLastAskedFor() {
        MainActivity activity = openReport();
        selectTab(activity, 1);
        // With no number asked yet, the zones tab loads nothing.
        assertNull(((RecyclerView) activity.findViewById(R.id.Reptman_Zone_List)).getAdapter());

        selectTab(activity, 0);
        // Two numbers in turn, so the tabs below must use 1001, the one asked last.
        ask(activity, "1002");
        awaitNewCards(activity, R.id.Reptman_Sc_List, null);
        ask(activity, "1001");
        awaitNewCards(activity, R.id.Reptman_Sc_List, null);

        selectTab(activity, 1);
        List<View> zones = awaitNewCards(activity, R.id.Reptman_Zone_List, null);
        assertEquals(2, zones.size());
        assertEquals("Входная дверь", cardText(zones.get(0), R.id.EventCode));
        // A zone without a description gets this placeholder.
        assertEquals("Нет описания зоны", cardText(zones.get(1), R.id.EventCode));

        selectTab(activity, 2);
        List<View> parts = awaitNewCards(activity, R.id.Reptman_Part_List, null);
        assertEquals("Описание: Торговый зал", cardText(parts.get(0), R.id.PartDesc));
        assertEquals(View.VISIBLE, parts.get(0).findViewById(R.id.PartEquip).getVisibility());
        assertEquals(View.GONE, parts.get(1).findViewById(R.id.PartEquip).getVisibility());

        // Tab 4 holds the characteristics; tab 3, the persons, is covered in the test below.
        selectTab(activity, 4);
        List<View> characteristics = awaitNewCards(activity, R.id.Reptman_Charact_List, null);
        assertEquals("Площадь", cardText(characteristics.get(0), R.id.ExtFieldName));
        assertEquals("120 м²", cardText(characteristics.get(0), R.id.ExtFieldValue));

        selectTab(activity, 0);
        // Back on the first tab, the number field still holds the last number.
        assertEquals("1001", text(activity, R.id.number_object_sc));
    }

    /** Binds one new card to the item at first, then to the item at then, as a scrolled list reuses its cards. */
    private static View reusedCard(MainActivity activity, int tab, int listId, int first, int then) {
        selectTab(activity, tab);
        RecyclerView list = activity.findViewById(listId);
        // Waits until the list has its adapter before reaching into it.
        awaitNewCards(activity, listId, null);
        @SuppressWarnings("unchecked")
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        // A holder made outside the list, so nothing but the two binds below touches it.
        RecyclerView.ViewHolder card = adapter.onCreateViewHolder(list, 0);
        adapter.onBindViewHolder(card, first);
        // The second bind must clear or reset what the first one set.
        adapter.onBindViewHolder(card, then);
        return card.itemView;
    }

    @Test
    public void aReusedCardShowsOnlyItsOwnFields() {
        MainActivity activity = openReport();
        ask(activity, "1001");
        awaitNewCards(activity, R.id.Reptman_Sc_List, null);

        // Person 1 hides its title, so binding person 0 after it must make the title visible
        // again.
        View person = reusedCard(activity, 3, R.id.Reptman_Respons_List, 1, 0);
        List<View> persons = cards(activity.findViewById(R.id.Reptman_Respons_List));
        assertEquals(View.GONE, persons.get(1).findViewById(R.id.ObjCustTitle).getVisibility());
        assertEquals(View.VISIBLE, person.findViewById(R.id.ObjCustTitle).getVisibility());
        assertEquals("Директор", cardText(person, R.id.ObjCustTitle));

        View zone = reusedCard(activity, 1, R.id.Reptman_Zone_List, 0, 1);
        // Zone 1 has no equipment, so the text left by zone 0 must be cleared.
        assertEquals("", cardText(zone, R.id.ZoneEquip));

        View part = reusedCard(activity, 2, R.id.Reptman_Part_List, 0, 1);
        // Matches the list itself, where part 1 hides PartEquip.
        assertEquals(View.GONE, part.findViewById(R.id.PartEquip).getVisibility());
    }
}
