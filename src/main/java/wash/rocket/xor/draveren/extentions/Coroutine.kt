package wash.rocket.xor.draveren.extentions

import java.net.UnknownHostException

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.Dispatchers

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

/**
 * Where coroutines touch views; the main thread.
 */
val uiContext: CoroutineContext = Dispatchers.Main

/**
 * For blocking work off the main thread: storage, and calls that wait on the network.
 */
val ioContext: CoroutineContext = Dispatchers.IO

val netContext: CoroutineContext = Dispatchers.IO
