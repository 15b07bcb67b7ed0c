/*
 * Handles the update prompt's positive button. It opens the update's download URL with an
 * ACTION_VIEW intent, then dismisses the dialog, which lets PrefsDismissListener raise the prompt
 * count; loadBaseData is not called on this path.
 */
package wash.rocket.xor.draveren.ui.splash

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import com.github.javiersantos.appupdater.objects.Update

internal class UpdateDownloadClickListener(private val listener: UpdateCheckListener,
                                         private val update: Update) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(update.urlToDownload.toString())
        listener.activity.startActivity(intent)
        dialog?.dismiss()
    }
}
