/*
 * Handles the update prompt's negative button. When the prompt is blocking, it ends the process;
 * otherwise it closes the dialog and continues splash loading.
 */
package wash.rocket.xor.draveren.ui.splash

import android.content.DialogInterface
import kotlin.system.exitProcess

internal class NegativeButtonClickListener(private val listener: UpdateCheckListener) :
        DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        if (listener.isBlockingUpdateWindow) {
            exitProcess(listener.shownCount)
        } else {
            dialog?.dismiss()
            listener.activity.loadBaseData()
        }
    }
}
