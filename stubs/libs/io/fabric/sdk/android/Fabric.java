// Plain stand-in for Fabric (io.fabric.sdk.android), which no registry serves: starting its kits is
// only logged.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;

public final class Fabric {

    private Fabric() {
    }

    public static void with(Context context, Object... kits) {
        Log.i("Fabric", "with: " + Arrays.toString(kits));
    }
}
