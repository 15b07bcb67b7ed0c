/*
 * Two connectivity checks: one asks the system connectivity service, the other asks AppProvider
 * and throws a localized NetworkException when offline.
 */
package wash.rocket.xor.draveren.extentions

import android.content.Context
import android.net.ConnectivityManager

import me.rocketsoft.draveren.individual.base.R

import wash.rocket.xor.draveren.business.providers.AppProvider
import wash.rocket.xor.draveren.data.exceptions.NetworkException

fun Context.isOnline(): Boolean {
    val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val activeNetworkInfo = connectivityManager.activeNetworkInfo
    // Also true while a connection is still being set up; with no active network the result is
    // false.
    return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting
}

fun AppProvider.isOnlineOrThrow() {
    if (!isConnectionInternet()) throw NetworkException(getString(R.string.error_network_connection))
}
