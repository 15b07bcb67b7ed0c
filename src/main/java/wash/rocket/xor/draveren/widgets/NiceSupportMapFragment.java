package wash.rocket.xor.draveren.widgets;

import com.google.android.gms.maps.SupportMapFragment;

/**
 * The map fragment the wash screen puts in its containerMap.
 */
public class NiceSupportMapFragment extends SupportMapFragment {
}
