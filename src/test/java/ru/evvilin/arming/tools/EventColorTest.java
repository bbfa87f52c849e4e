/*
 * Unit tests for EventColor, which maps an event class name to a background and a text color
 * resource. They check each class's pair and that, when a name fits more than one branch, the
 * earlier branch decides.
 */
package ru.evvilin.arming.tools;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import ru.evvilin.arming.R;

public class EventColorTest {

    private static void assertPair(String event, int background, int text) {
        // The event name is the failure message, so a failing assertion names the class.
        assertEquals(event, background, EventColor.backgroundColor(event));
        assertEquals(event, text, EventColor.textColor(event));
    }

    @Test
    public void eachClassGetsItsReadablePair() {
        assertPair("Постановка", R.color.blue, R.color.white);
        assertPair("Автовзятие", R.color.blue, R.color.white);
        assertPair("Снятие", R.color.white, R.color.blue);
        assertPair("Тревога", R.color.red, R.color.white);
        assertPair("Отмена тревоги", R.color.darkviolet, R.color.white);
        assertPair("Связь потеряна", R.color.sienna, R.color.white);
        assertPair("Восстановление 220В", R.color.darkgray, R.color.black);
        assertPair("Тест", R.color.green, R.color.blue);
        assertPair("Тревожная кнопка", R.color.magenta, R.color.white);
        assertPair("Нет постановки", R.color.aqua, R.color.black);
        assertPair("Служебное", R.color.white, R.color.black);
    }

    @Test
    public void theFirstMatchingBranchWins() {
        // "Восстановление" comes before "Восстановление связи ЦС", "Постановка" before "Тревога"
        assertPair("Восстановление связи ЦС", R.color.darkgray, R.color.black);
        assertPair("Постановка после тревоги: Тревога", R.color.blue, R.color.white);
        // Gets the same pair as "Отмена тревоги", not the red of "Тревога".
        assertPair("Сброс тревоги", R.color.darkviolet, R.color.white);
    }
}
