/*
 * Counts down from 60 once per timer tick, posting each decrement and the listener calls to the UI
 * coroutine context. At zero it calls completeListener and cancels itself. The running and
 * cancelled flags together tell a live countdown apart from one that finished or was stopped.
 */
package wash.rocket.xor.draveren.business.interactors.login

import java.util.TimerTask
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import wash.rocket.xor.draveren.extentions.log_i
import wash.rocket.xor.draveren.extentions.uiContext

class PinCodeTimerTask : TimerTask() {

    companion object {

        private const val TIMEOUT_TO_PIN_CODE: Long = 60

    }

    private var timeToUnlockPinCode: Long = TIMEOUT_TO_PIN_CODE
    private var isRunning = false
    private var isCancelled = false
    var intervalListener: ((Long) -> Unit)? = null
    var completeListener: (() -> Unit)? = null

    override fun run() {
        // The first tick marks the task as running.
        if (!isRunning) {
            isRunning = true
            isCancelled = false
        }
        log_i("time to unlock: $timeToUnlockPinCode")
        // The decrement happens in the launched coroutine, not on the timer thread, so the logged
        // value can be one tick behind.
        GlobalScope.launch(uiContext) {
            timeToUnlockPinCode--
            intervalListener?.invoke(timeToUnlockPinCode)
            if (timeToUnlockPinCode == 0L) {
                log_i("timer completed")
                completeListener?.invoke()
                // Afterwards isRunning() reports false.
                isRunning = false
                cancel()
            }
        }
    }

    override fun cancel(): Boolean {
        // Set before TimerTask.cancel, so isRunning() is false even for a task that was never run.
        isCancelled = true
        return super.cancel()
    }

    fun isRunning() = isRunning && !isCancelled

    fun isCancelled() = isCancelled

    fun notifyTimeToComplete() {
        intervalListener?.invoke(timeToUnlockPinCode)
    }

}
