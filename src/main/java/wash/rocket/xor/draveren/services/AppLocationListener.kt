/*
 * Callback contract for receiving each new Location as it arrives.
 */
package wash.rocket.xor.draveren.services

import android.location.Location

interface AppLocationListener {
    fun onLocationUpdated(location: Location)
}
