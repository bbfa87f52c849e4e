/*
 * Stand-in for Yandex MapKit's MapController, which is not served. The app only declares a field of this
 * type and never uses it.
 */
package ru.yandex.yandexmapkit;

public class MapController {
}
