/*
 * Whenever the update dialog is dismissed, raises the stored prompt count by one.
 * checkAppForUpdate reads this count to decide whether the next prompt blocks.
 */
package wash.rocket.xor.draveren.ui.splash

import android.content.DialogInterface

internal class PrefsDismissListener(private val listener: UpdateCheckListener) :
        DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
        listener.prefs.edit()
                .putInt(listener.activity.KEY_SHOWN_UPDATE_COUNT, listener.shownCount + 1)
                .apply()
    }
}
