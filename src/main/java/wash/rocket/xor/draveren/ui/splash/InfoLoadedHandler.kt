/*
 * Handles a successful mobile-info response during splash. It stores the description and
 * recommendations in preferences, then either requests the profile for an existing session or goes
 * straight to the next screen.
 */
package wash.rocket.xor.draveren.ui.splash

import me.draveren.client.data.dto.InfoResultData
import wash.rocket.xor.draveren.util.Constants

internal class InfoLoadedHandler(private val activity: SplashActivity) :
        (InfoResultData) -> Unit {
    override fun invoke(result: InfoResultData) {
        activity.preferences.information = result.description
        activity.preferences.recommendation = result.recomendations
        // Both profile handlers end in openNextScreen, so routing happens once on either branch.
        if (activity.preferences.isSessionExists()) {
            activity.apiSupport.getProfile(
                    activity.preferences.sessionID,
                    Constants.getOrganizationId(),
                    ProfileLoadedHandler(activity),
                    ProfileErrorHandler(activity))
        } else {
            activity.openNextScreen()
        }
    }
}
