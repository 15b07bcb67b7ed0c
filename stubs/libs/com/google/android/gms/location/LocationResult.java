// Plain stand-in for Google Play services' LocationResult
// (com.google.android.gms:play-services-location), which needs Google Play services: the fixes of
// one update.
package com.google.android.gms.location;

import android.location.Location;

import java.util.List;

public final class LocationResult {

    private final List<Location> locations;

    LocationResult(List<Location> locations) {
        this.locations = locations;
    }

    public List<Location> getLocations() {
        return locations;
    }
}
