/*
 * Builds a local demo user that owns one vehicle and saves it through preferences, with no network
 * call.
 */
package wash.rocket.xor.draveren.business.interactors.try_demo

import wash.rocket.xor.draveren.business.repositories.user.UserRepository
import wash.rocket.xor.draveren.model.User
import wash.rocket.xor.draveren.model.Vehicle
import wash.rocket.xor.draveren.util.Preferences

class TryDemoInteractorImpl(
    private val userRepository: UserRepository,
    private val preferences: Preferences
) : TryDemoInteractor {

    override suspend fun createDemoAccount(brand: Vehicle.Brand, model: Vehicle.Model, carTag: String) {
        val vehicle = Vehicle(brand, model, carTag)
        // The same vehicle instance is both the only list entry and the selected vehicle, and the
        // other three fields stay null.
        val user = User(null, null, null, arrayListOf(vehicle), vehicle)
        preferences.setUser(user)
    }
}
