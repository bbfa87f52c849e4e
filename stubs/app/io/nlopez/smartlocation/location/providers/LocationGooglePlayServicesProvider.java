/*
 * Stand-in for smartlocation's Google Play services location provider, which is not served. The
 * app only declares a field of this type and never uses it.
 */
package io.nlopez.smartlocation.location.providers;

public class LocationGooglePlayServicesProvider {
}
