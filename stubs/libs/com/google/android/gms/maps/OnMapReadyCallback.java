// Plain stand-in for Google Maps' OnMapReadyCallback (com.google.android.gms:play-services-maps),
// which needs Google Play services.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
