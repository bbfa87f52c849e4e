/*
 * Maps an event description to Android color resource ids for a list row: backgroundColor picks
 * the fill and textColor the matching text color. Both scan the same groups of keywords with
 * case-sensitive substring tests, and the first group that matches decides, so the order of the
 * branches is part of the mapping. A null event throws NullPointerException at the first contains
 * call.
 */
package ru.evvilin.arming.tools;

import ru.evvilin.arming.R;

public class EventColor {
    /**
     * Returns a color resource id, not a color value, and text with no known keyword keeps the
     * white default. For example, "Сброс тревоги" matches neither alarm spelling, reaches the
     * darkviolet branch and stops there, although the later group also lists "Сброс".
     */
    public static int backgroundColor(String event) {
        int color = R.color.white;
        // Arming events; capital and lower-case spellings are both listed because contains is
        // case-sensitive.
        if (event.contains("Постановка") ||
                event.contains("Взятие") ||
                event.contains("взятие") ||
                event.contains("постановка")) {
            color = R.color.blue;
        } else if (event.contains("Снятие") ||
                event.contains("снятие")) {
            color = R.color.white;
        } else if (event.contains("Тревога") ||
                event.contains("тревога")) {
            color = R.color.red;
        } else if (event.contains("Сброс тревоги") ||
                event.contains("Отмена тревоги")) {
            color = R.color.darkviolet;
        } else if (event.contains("Отключение") ||
                event.contains("АКБ разряжена") ||
                event.contains("Неисправность") ||
                event.contains("Связь потеряна")) {
            color = R.color.sienna;
        } else if (event.contains("Восстановление сигнала") ||
                event.contains("Восстановление") ||
                event.contains("Восстановление 220В") ||
                event.contains("Исключение") ||
                event.contains("АКБ заряжена") ||
                event.contains("АКБ исправна") ||
                event.contains("АКБ подключена") ||
                event.contains("Система") ||
                event.contains("Предупреждение") ||
                event.contains("Переустановка") ||
                event.contains("Связь установлена") ||
                event.contains("Сирена исправна") ||
                event.contains("Сирена неисправна") ||
                event.contains("Переустановка тампера") ||
                event.contains("Сброс") ||
                event.contains("Класс не описан")) {
            color = R.color.darkgray;
        } else if (event.contains("Тест") ||
                event.contains("Контроль связи") ||
                event.contains("Восстановление связи ЦС") ||
                event.contains("Уровень сигнала")) {
            color = R.color.green;
        } else if (event.contains("Тревожная")) {
            color = R.color.magenta;
        } else if (event.contains("Нет постановки")) {
            color = R.color.aqua;
        }
        return color;
    }

    /**
     * Mirrors backgroundColor branch for branch so the text stays readable on the fill chosen
     * there, but an unmatched event falls to black here instead of keeping the white default. For
     * example, "Тревога" gets white text on red, and "Тест" gets blue text on green.
     */
    public static int textColor(String event) {
        int color = R.color.white;
        if (event.contains("Постановка") ||
                event.contains("Взятие") ||
                event.contains("взятие") ||
                event.contains("постановка")) {
            color = R.color.white;
        } else if (event.contains("Снятие") ||
                event.contains("снятие")) {
            color = R.color.blue;
        } else if (event.contains("Тревога") ||
                event.contains("тревога") ||
                event.contains("Сброс тревоги") ||
                event.contains("Отмена тревоги") ||
                event.contains("Отключение") ||
                event.contains("АКБ разряжена") ||
                event.contains("Неисправность") ||
                event.contains("Связь потеряна")) {
            // white text on a dark background
        } else if (event.contains("Восстановление сигнала") ||
                event.contains("Восстановление") ||
                event.contains("Восстановление 220В") ||
                event.contains("Исключение") ||
                event.contains("АКБ заряжена") ||
                event.contains("АКБ исправна") ||
                event.contains("АКБ подключена") ||
                event.contains("Система") ||
                event.contains("Предупреждение") ||
                event.contains("Переустановка") ||
                event.contains("Связь установлена") ||
                event.contains("Сирена исправна") ||
                event.contains("Сирена неисправна") ||
                event.contains("Переустановка тампера") ||
                event.contains("Сброс") ||
                event.contains("Класс не описан")) {
            color = R.color.black;
        } else if (event.contains("Тест") ||
                event.contains("Контроль связи") ||
                event.contains("Восстановление связи ЦС") ||
                event.contains("Уровень сигнала")) {
            color = R.color.blue;
        } else if (event.contains("Тревожная")) {
            color = R.color.white;
        } else {
            // Reached by unmatched events, including "Нет постановки", which gets aqua in
            // backgroundColor but has no branch of its own here.
            color = R.color.black;
        }
        return color;
    }
}
