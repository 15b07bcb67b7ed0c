/*
 * Handles a failed profile request. The error is printed and reported to Crashlytics, and splash
 * still moves on to the next screen.
 */
package wash.rocket.xor.draveren.ui.splash

import com.crashlytics.android.Crashlytics

internal class ProfileErrorHandler(private val activity: SplashActivity) :
        (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        throwable.printStackTrace()
        Crashlytics.logException(throwable)
        activity.openNextScreen()
    }
}
