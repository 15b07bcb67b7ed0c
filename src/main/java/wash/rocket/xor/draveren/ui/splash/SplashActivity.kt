/*
 * Splash screen that runs a startup chain. Each start checks Google Play for a newer version, and
 * UpdateCheckListener either shows an update prompt or continues. loadBaseData then fetches mobile
 * info and, through the handlers, the profile, ending in openNextScreen. The prompt count lives in
 * a separate private preferences file.
 */
package wash.rocket.xor.draveren.ui.splash

import android.content.Context
import android.os.Bundle
import android.widget.Toast
import com.crashlytics.android.Crashlytics
import com.github.javiersantos.appupdater.AppUpdaterUtils
import com.github.javiersantos.appupdater.enums.UpdateFrom
import me.rocketsoft.draveren.individual.base.R
import wash.rocket.xor.draveren.extentions.log_d
import wash.rocket.xor.draveren.ui.BaseActivity
import wash.rocket.xor.draveren.ui.login.WelcomeActivity
import wash.rocket.xor.draveren.ui.main.MainActivity
import wash.rocket.xor.draveren.util.Constants

class SplashActivity : BaseActivity() {

    private val TAG = SplashActivity::class.java.simpleName
    private val PREF_UPDATES = "${TAG}_PREF_UPDATES"
    /**
     * This is internal because PrefsDismissListener writes it, and it must match the key read in
     * checkAppForUpdate.
     */
    internal val KEY_SHOWN_UPDATE_COUNT = "$TAG-KEY_SHOWN_UPDATE_COUNT"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
    }

    override fun onStart() {
        super.onStart()
        // Runs on every onStart, so coming back to the activity repeats the update check and the
        // whole chain.
        checkAppForUpdate()
    }

    private fun checkAppForUpdate() {
        val versionName = packageManager?.getPackageInfo(
                packageName,
                0)?.versionName
        val prefs = getSharedPreferences(PREF_UPDATES, Context.MODE_PRIVATE)
        // Stays at 0 until PrefsDismissListener has stored a count.
        val shownCount = prefs.getInt(KEY_SHOWN_UPDATE_COUNT, 0)
        // From the third prompt on, the negative button exits the app instead of skipping
        val isBlockingUpdateWindow = shownCount >= 3
        log_d(this, "Window of update app shown: $shownCount")
        AppUpdaterUtils(this)
                .setUpdateFrom(UpdateFrom.GOOGLE_PLAY)
                .withListener(UpdateCheckListener(
                        this, versionName, prefs, shownCount, isBlockingUpdateWindow))
                .start()
    }

    internal fun loadBaseData() {
        // The error lambda also ends in openNextScreen, so a failed info request still leaves the
        // splash screen after the toast.
        apiSupport.getMobileInfo(Constants.getOrganizationId(),
                InfoLoadedHandler(this)) { throwable ->
            throwable.printStackTrace()
            Crashlytics.logException(throwable)
            Toast.makeText(this, throwable.localizedMessage, Toast.LENGTH_SHORT).show()
            openNextScreen()
        }
    }

    /**
     * A non-empty session goes to MainActivity. Without a session, a temporary stored user also
     * goes to MainActivity, while no stored user or a non-temporary one goes to WelcomeActivity.
     */
    internal fun openNextScreen() {
        val sessionID = preferences.sessionID
        when {
            sessionID.isNullOrEmpty() -> when {
                !preferences.hasUser() -> startActivity(WelcomeActivity.getIntent(this))
                preferences.user.isTemporary() -> startActivity(MainActivity.getIntent(this))
                else -> startActivity(WelcomeActivity.getIntent(this))
            }
            else -> startActivity(MainActivity.getIntent(this))
        }
    }
}
