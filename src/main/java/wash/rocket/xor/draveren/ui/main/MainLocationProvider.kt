/*
 * Supplies the last known device location, or null when unavailable.
 */
package wash.rocket.xor.draveren.ui.main

import android.location.Location

interface MainLocationProvider {
    fun getLastLocation(): Location?
}
