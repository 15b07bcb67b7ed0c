// Plain stand-in for Google Play services' LocationServices
// (com.google.android.gms:play-services-location), which needs Google Play services.
package com.google.android.gms.location;

import android.app.Activity;

public final class LocationServices {

    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
        return new FusedLocationProviderClient(activity);
    }
}
