/*
 * Stand-in for Google Maps (a renderer that needs Google Play services): it draws nothing and
 * keeps what the app sets on the map.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
