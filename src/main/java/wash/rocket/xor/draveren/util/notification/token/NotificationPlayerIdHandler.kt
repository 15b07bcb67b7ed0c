/*
 * Sends this device's push player id to the server's device-registration API for the current
 * session. registerPlayerIdOnServer records the id in a shared companion field, then skips
 * registration if the session id or player id is null. The request is launched in GlobalScope as a
 * child of parentJob, and its failures go to a local exception handler.
 */
package wash.rocket.xor.draveren.util.notification.token

import android.util.Log
import com.crashlytics.android.Crashlytics
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import wash.rocket.xor.draveren.di.ComponentProvider
import wash.rocket.xor.draveren.extentions.log
import wash.rocket.xor.draveren.util.Constants

class NotificationPlayerIdHandler(
    private val parentJob: Job = Job()
) {

    fun registerPlayerIdOnServer(playerIdNew: String?) {
        val apiService = ComponentProvider.getAppComponent().api
        val preferences = ComponentProvider.getAppComponent().preferences

        // Stored before the null checks, so the companion value is updated even when registration
        // is skipped.
        playerId = playerIdNew
        val sessionId = preferences.getSessionID()
        if (sessionId == null) {
            Log.e(TAG, "User token is null. Device didn't registered on the server")
            return
        }
        if (playerId == null) {
            Log.e(TAG, "PlayerId is null. Device didn't registered on the server")
            return
        }

        // Catches any exception the launched coroutine throws, such as a failed request or await,
        // and logs and reports it; nothing is retried.
        val handler = object : AbstractCoroutineContextElement(CoroutineExceptionHandler),
            CoroutineExceptionHandler {
            override fun handleException(context: CoroutineContext, exception: Throwable) {
                exception.printStackTrace()
                Crashlytics.logException(exception)
                this@NotificationPlayerIdHandler.log("Updating error...")
            }
        }

        // The registration call runs on IO and is awaited back on Main; cancelling parentJob
        // cancels every request this instance launched.
        GlobalScope.launch(Dispatchers.Main + parentJob + handler) {
            withContext(Dispatchers.IO) {
                apiService.registerDevice(
                    sessionId,
                    Constants.getOnesignalAppId(),
                    playerId!!,
                    Constants.getOrganizationId()
                )
            }.await()

            this.log("Updating success")
        }
    }

    companion object {
        private val TAG = NotificationPlayerIdHandler::class.java.simpleName

        /**
         * Shared by all instances; only registerPlayerIdOnServer can change it.
         */
        var playerId: String? = null
            private set
    }
}
