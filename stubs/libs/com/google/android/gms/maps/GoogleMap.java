// Plain stand-in for Google Maps' GoogleMap (com.google.android.gms:play-services-maps), which
// needs Google Play services: renders nothing; keeps its markers, camera and padding.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    private final List<Marker> markers = new ArrayList<>();
    private CameraPosition cameraPosition;
    private InfoWindowAdapter infoWindowAdapter;
    private int paddingLeft, paddingTop, paddingRight, paddingBottom;

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    GoogleMap() {
    }

    /**
     * Padding is only stored here; Google Maps moves its controls and camera center by it.
     */
    public void setPadding(int left, int top, int right, int bottom) {
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public void moveCamera(CameraUpdate update) {
        cameraPosition = update.cameraPosition;
    }

    /**
     * For tests: the markers added, in order.
     */
    public List<Marker> getMarkers() {
        return markers;
    }

    /**
     * Null before moveCamera here; Google Maps always has a camera position.
     */
    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }
}
