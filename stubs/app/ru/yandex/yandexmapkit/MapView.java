/*
 * Stand-in for Yandex MapKit's MapView, which is not served. The app only declares a field of this
 * type and never uses it.
 */
package ru.yandex.yandexmapkit;

public class MapView {
}
