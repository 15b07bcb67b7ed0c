/*
 * Shows one wash location on a Google map in a child map fragment and tracks the device position
 * with a second marker. onViewCreated finds or creates the map fragment in R.id.containerMap and
 * requests the map only while none is held. initMap then stores the map, sets padding, installs
 * the info window adapter, adds the wash marker, centres the camera and draws the position marker.
 * Later location updates move that marker, or create it once the map exists, and onDestroy drops
 * the map and fragment references.
 */
package wash.rocket.xor.draveren.ui;

import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Locale;

import me.rocketsoft.draveren.individual.base.R;

import wash.rocket.xor.draveren.widgets.NiceSupportMapFragment;

public abstract class MapServiceInfoFragmentAbs extends ServiceInfoFragmentAbs {

    private static final String TAG = MapServiceInfoFragmentAbs.class.getSimpleName();
    /**
     * Stays null until initMap runs, so drawPositionMarker checks it before adding a marker.
     */
    protected GoogleMap map;
    private NiceSupportMapFragment mapFragment;
    /**
     * Created once, on the first non-null location after the map exists; after that it is only
     * moved.
     */
    private Marker mPositionMarker;

    public MapServiceInfoFragmentAbs() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.w(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // The instance survives configuration changes, so map can still be set when the view is
        // rebuilt and getMapAsync is then skipped.
        setRetainInstance(true);
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Reusing an existing child fragment keeps a rebuilt view from stacking a second map into
        // the container.
        mapFragment = (NiceSupportMapFragment) getChildFragmentManager().findFragmentById(R.id.containerMap);
        if (mapFragment == null) {
            mapFragment = new NiceSupportMapFragment();
            getChildFragmentManager().beginTransaction().replace(R.id.containerMap, mapFragment).commit();
        }
        if (map == null) {
            mapFragment.getMapAsync(this::initMap);
        }
    }

    protected void initMap(GoogleMap map) {
        this.map = map;
        // The dimension comes back in pixels and is truncated to an int, then used on all four
        // sides.
        final int padding = (int) getResources().getDimension(R.dimen.map_padding);
        map.setPadding(padding, padding, padding, padding);

        map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            // Custom window only for the wash marker; other markers get the default one
            @Override
            public View getInfoWindow(Marker marker) {

                if (washService == null) {
                    return null;
                }
                // The wash marker is recognised by exact coordinate equality with washService; any
                // other marker, such as the position marker, gets null and the default window.
                if (marker.getPosition().latitude != washService.getLatitude()
                        || marker.getPosition().longitude != washService.getLongitude()) {
                    return null;
                }
                View v = getLayoutInflater().inflate(R.layout.info_windows, null);
                TextView name = v.findViewById(R.id.textViewName);
                TextView addr = v.findViewById(R.id.textViewAddress);
                TextView distance = v.findViewById(R.id.textViewDistance);
                // One decimal place in the default locale plus a unit suffix, e.g. a distance of
                // 2.36 gives "2.4" followed by the suffix.
                String dis = String.format(Locale.getDefault(), "%.1f \u043a\u043c", washService.getDistance());
                name.setText(washService.getName());
                addr.setText(washService.getAddress());
                distance.setText(dis);
                // Returning the view containing InfoWindow contents
                return v;
            }

            @Override
            public View getInfoContents(Marker marker) {
                return null;
            }
        });

        LatLng ll = new LatLng(washService.getLatitude(), washService.getLongitude());
        // The wash marker is not kept in a field; the info window adapter finds it by position
        // instead.
        map.addMarker(new MarkerOptions()
                .position(ll)
                .icon(getDefaultMarkerIcon(R.color.colorAccent))
        );

        map.moveCamera(CameraUpdateFactory.newLatLngZoom(ll, 15));

        // Draws the position at once if a location arrived before the map was ready; otherwise the
        // marker waits for onLocationUpdated.
        drawPositionMarker(location);
    }

    public BitmapDescriptor getDefaultMarkerIcon(int color) {
        float[] hsv = new float[3];
        // The colour resource is resolved to ARGB and only its hue is kept, since the default
        // marker takes a hue alone; saturation and brightness are lost.
        Color.colorToHSV(ContextCompat.getColor(requireContext(), color), hsv);
        return BitmapDescriptorFactory.defaultMarker(hsv[0]);
    }

    @Override
    public void onLocationUpdated(Location location) {
        super.onLocationUpdated(location);
        drawPositionMarker(location);
    }

    private void drawPositionMarker(Location location) {
        // A null location is ignored, leaving any existing marker where it was.
        if (location != null) {
            double lat = location.getLatitude();
            double lon = location.getLongitude();

            // Before the map is ready neither branch runs, so such updates draw nothing here.
            if (mPositionMarker == null && map != null) {
                mPositionMarker = map.addMarker(new MarkerOptions()
                        .flat(true)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_position))
                        .position(new LatLng(lat, lon))
                );
            } else if (mPositionMarker != null) {
                mPositionMarker.setPosition(new LatLng(lat, lon));
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        map = null;
        mapFragment = null;
    }
}
