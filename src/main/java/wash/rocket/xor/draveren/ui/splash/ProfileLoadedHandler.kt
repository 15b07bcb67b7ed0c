package wash.rocket.xor.draveren.ui.splash

import me.draveren.client.data.dto.ProfileResult
import wash.rocket.xor.draveren.util.mapToUser

internal class ProfileLoadedHandler(private val activity: SplashActivity) :
        (ProfileResult) -> Unit {
    override fun invoke(profileResult: ProfileResult) {
        // The stored user is replaced before routing uses it.
        activity.preferences.user = profileResult.data.mapToUser()
        activity.openNextScreen()
    }
}
