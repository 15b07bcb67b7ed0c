/*
 * Sets up process-wide services when the app starts: crash reporting, the dependency component,
 * push notifications and, only when Constants.isAggregator() is true, analytics. It then logs the
 * user out once, the first time the stored flag is unset. The OneSignal callback saves each player
 * id it gets and hands it to NotificationPlayerIdHandler to register on the server.
 */
package wash.rocket.xor.draveren

import android.app.Application
import android.content.Context
import android.os.Build

import com.crashlytics.android.Crashlytics
import com.crashlytics.android.core.CrashlyticsCore
import com.onesignal.OneSignal
import com.yandex.metrica.YandexMetrica
import com.yandex.metrica.YandexMetricaConfig

import io.fabric.sdk.android.Fabric

import wash.rocket.xor.draveren.di.ComponentProvider
import wash.rocket.xor.draveren.extentions.log_d
import wash.rocket.xor.draveren.extentions.log_e
import wash.rocket.xor.draveren.extentions.tag
import wash.rocket.xor.draveren.util.Constants
import wash.rocket.xor.draveren.util.notification.token.NotificationPlayerIdHandler

class DraveRenBaseApplication : Application() {

    override fun onCreate() {
        super.onCreate()

        initFabric()
        // Must run before clearSessionOnce, which reads sessionRepository from the app component.
        ComponentProvider.init(this)
        initOneSignal()
        if (Constants.isAggregator()) {
            initAppMetrica()
        }
        clearSessionOnce()
    }

    private fun initFabric() {
        val core: CrashlyticsCore = CrashlyticsCore.Builder()
            .disabled(false)
            .build()
        val crashlytics = Crashlytics.Builder()
            .core(core)
            .build()
        Fabric.with(this, crashlytics)
    }

    private fun initAppMetrica() {
        val appMetrikaConfig = YandexMetricaConfig.newConfigBuilder("APPMETRICA_API_KEY_PLACEHOLDER").build()
        YandexMetrica.activate(applicationContext, appMetrikaConfig)
        YandexMetrica.enableActivityAutoTracking(this)
    }

    private fun initOneSignal() {
        val updatingPlayerIdHandler = NotificationPlayerIdHandler()
        // Notifications show while the app is in front, and the device unsubscribes when the user
        // turns notifications off.
        OneSignal.startInit(this)
            .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
            .unsubscribeWhenNotificationsAreDisabled(true)
            .init()
        // May fire after onCreate returns, so the handler is created beforehand and captured here.
        OneSignal.idsAvailable(object: OneSignal.IdsAvailableHandler {
            override fun idsAvailable(playerId: String, registrationId: String?) {
                log_d("Init onesignal: $playerId")
                Constants.setOnesignalPlayerId(playerId)
                updatingPlayerIdHandler.registerPlayerIdOnServer(playerId)
            }
        })
        OneSignal.sendTag("debug", false.toString())

        log_e("Device: ${Build.MODEL}")
        OneSignal.sendTag("device", Build.MODEL)
    }

    private fun clearSessionOnce() {
        val sessionRepository = ComponentProvider.getAppComponent().sessionRepository
        // Kept apart from the session repository's store, which every logout clears whole.
        val prefs = getSharedPreferences(tag(), Context.MODE_PRIVATE)
        val key = "${tag()}_key_session_cleared"
        // The flag defaults to false, so logout runs on the first start with these prefs and never
        // again until they are wiped.
        if (!prefs.getBoolean(key, false)) {
            sessionRepository.logout()
            prefs.edit().putBoolean(key, true).apply()
        }
    }

}
