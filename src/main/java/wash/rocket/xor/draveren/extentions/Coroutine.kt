package wash.rocket.xor.draveren.extentions

import java.net.UnknownHostException

import me.rocketsoft.draveren.individual.base.R

import wash.rocket.xor.draveren.business.providers.AppProvider
import wash.rocket.xor.draveren.data.exceptions.NetworkException

/**
 * Prints the stack trace, then maps only an unknown host to a localized NetworkException; other
 * throwables are returned unchanged.
 */
@Deprecated("will be deleted")
fun Throwable.toHumanThrowable(appProvider: AppProvider): Throwable {
    printStackTrace()
    return when(this) {
        is UnknownHostException -> NetworkException(appProvider.getString(R.string.exception_network_offline))
        else -> this
    }
}
