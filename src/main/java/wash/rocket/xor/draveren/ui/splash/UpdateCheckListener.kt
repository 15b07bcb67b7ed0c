/*
 * Receives the Play Store version-check result and chooses between an update prompt and continuing
 * startup. The prompt's buttons and dismiss handler are separate classes that read this listener's
 * fields. Its constructor values therefore carry the state of one check: the activity, the
 * installed version name, the prompt-count preferences, the count and whether the prompt blocks.
 * Every path ends in loadBaseData, process exit or the download intent.
 */
package wash.rocket.xor.draveren.ui.splash

import android.app.AlertDialog
import android.content.SharedPreferences
import com.github.javiersantos.appupdater.AppUpdaterUtils
import com.github.javiersantos.appupdater.enums.AppUpdaterError
import com.github.javiersantos.appupdater.objects.Update
import me.rocketsoft.draveren.individual.base.R
import wash.rocket.xor.draveren.extentions.log_d
import wash.rocket.xor.draveren.extentions.log_e
import wash.rocket.xor.draveren.extentions.tag

internal class UpdateCheckListener(internal val activity: SplashActivity,
                                   internal val versionName: String?,
                                   internal val prefs: SharedPreferences,
                                   internal val shownCount: Int,
                                   internal val isBlockingUpdateWindow: Boolean) :
        AppUpdaterUtils.UpdateListener {
    override fun onSuccess(update: Update, isUpdateAvailable: Boolean) {
        log_d(this, activity.tag(), "Last version: ${update.latestVersion}" +
                "\nAvailable update: $isUpdateAvailable")
        if (isUpdateAvailable) {
            // The dialog is not cancelable, so it can only be left through its two buttons. The
            // negative label uses R.string.exit when blocking and R.string.shift otherwise. A null
            // versionName is concatenated as the text null.
            AlertDialog.Builder(activity)
                    .setTitle(R.string.update_aviable)
                    .setCancelable(false)
                    .setMessage(activity.getString(R.string.text_for_title_update) + "\n" +
                            activity.getString(R.string.version_in_app) + versionName + "\n" +
                            activity.getString(R.string.text_for_message_for_update) +
                            update.latestVersion)
                    .setPositiveButton(R.string.button_text_for_update_app,
                            UpdateDownloadClickListener(this, update))
                    .setNegativeButton(
                            if (isBlockingUpdateWindow) activity.getString(R.string.exit)
                            else activity.getString(R.string.shift),
                            NegativeButtonClickListener(this))
                    .setOnDismissListener(PrefsDismissListener(this))
                    .show()
        } else {
            // No update is available, so startup continues straight to data loading.
            activity.loadBaseData()
        }
    }

    /**
     * A failed check is logged and does not hold up startup.
     */
    override fun onFailed(error: AppUpdaterError) {
        log_e(this, "AppUpdater Error: $error")
        activity.loadBaseData()
    }
}
