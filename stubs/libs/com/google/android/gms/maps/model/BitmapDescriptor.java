// Plain stand-in for Google Maps' BitmapDescriptor (com.google.android.gms:play-services-maps),
// which needs Google Play services: a marker image, of which nothing is drawn here.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
