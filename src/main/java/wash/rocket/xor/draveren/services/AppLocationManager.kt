/*
 * Obtains the device location through the fused location provider and pushes each fix to a single
 * registered AppLocationListener. requestLastLocation stores the listener, then either starts
 * location work at once or asks the user for permission. The hosting activity must forward its
 * permission result to onPermissionResult, which starts the same work once permission is granted.
 * Starting asks for the cached last location and also subscribes to periodic updates. Both results
 * land in the location property and go to the listener. resetLocationListener detaches the
 * listener and stops updates.
 */
package wash.rocket.xor.draveren.services

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.os.Build
import android.os.Looper
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.OnSuccessListener

class AppLocationManager(private val activity: Activity) : OnSuccessListener<Location> {

    private var locationListener: AppLocationListener? = null

    private var fusedLocationClient: FusedLocationProviderClient? = null
    var location: Location? = null
        private set

    /**
     * Replaces any earlier listener, so only the latest caller is notified; the client is created
     * lazily on the first call and reused afterwards.
     */
    fun requestLastLocation(locationListener: AppLocationListener) {
        if (fusedLocationClient == null) {
            fusedLocationClient = LocationServices.getFusedLocationProviderClient(activity)
        }
        this.locationListener = locationListener

        // Runtime permission checks exist only from API 23, so older devices start immediately.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val permission = activity.getRelevantLocationPermission()
            if (activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
                startGetLocation()
            } else {
                activity.requestPermissions(arrayOf(permission), REQUEST_CODE_LOCATION)
            }
        } else {
            startGetLocation()
        }
    }

    private fun startGetLocation() {
        // The cached fix may be null, for example right after boot; onSuccess then ignores it and
        // only the periodic updates below deliver locations.
        fusedLocationClient?.lastLocation?.addOnSuccessListener(this)

        val locationRequest = LocationRequest()
        // Both intervals are in milliseconds, so an update arrives about every 15 seconds at most.
        locationRequest.interval = 15000
        locationRequest.fastestInterval = 15000
        locationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY

        // The callback runs on the main looper, so listeners can touch UI directly.
        fusedLocationClient?.requestLocationUpdates(
            locationRequest,
            locationCallback,
            Looper.getMainLooper()
        )
    }

    /**
     * Ignores other request codes and empty results, such as a cancelled dialog; only the first
     * grant is checked, matching the single permission requested.
     */
    fun onPermissionResult(requestCode: Int, permissions: Array<out String>, vararg grantResults: Int) {
        if (requestCode == REQUEST_CODE_LOCATION && permissions.isNotEmpty() && grantResults.isNotEmpty()) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startGetLocation()
            }
        }
    }

    /**
     * A last-location request already in flight can still complete and update location, but with
     * the listener cleared, nobody is notified.
     */
    fun resetLocationListener() {
        locationListener = null
        fusedLocationClient?.removeLocationUpdates(locationCallback)
    }

    companion object {
        private const val REQUEST_CODE_LOCATION = 234
    }

    /**
     * Success callback for the last-location task registered in startGetLocation.
     */
    override fun onSuccess(lastLocation: Location?) {
        if (lastLocation != null) {
            this.location = lastLocation
            locationListener?.onLocationUpdated(lastLocation)
        }
    }

    /**
     * A batch can hold several fixes; each one is stored and reported in order, so location ends
     * on the newest.
     */
    private val locationCallback = object : LocationCallback() {
        override fun onLocationResult(locationUpdated: LocationResult) {
            super.onLocationResult(locationUpdated)
            for (location in locationUpdated.locations) {
                this@AppLocationManager.location = location
                locationListener?.onLocationUpdated(location)
            }
        }
    }
}

// Fine location when the device has GPS, coarse otherwise
private fun Context.getRelevantLocationPermission(): String =
    if (packageManager.hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS))
        Manifest.permission.ACCESS_FINE_LOCATION
    else
        Manifest.permission.ACCESS_COARSE_LOCATION
