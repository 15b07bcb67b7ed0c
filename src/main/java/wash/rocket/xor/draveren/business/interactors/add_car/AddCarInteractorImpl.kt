/*
 * Adds a car with the current session id as the token. It maps the response to a Vehicle and
 * stores it in the session before returning it.
 */
package wash.rocket.xor.draveren.business.interactors.add_car

import wash.rocket.xor.draveren.business.repositories.session.SessionRepository
import wash.rocket.xor.draveren.business.repositories.user.UserRepository
import wash.rocket.xor.draveren.model.Vehicle
import wash.rocket.xor.draveren.util.mapToVehicle

class AddCarInteractorImpl(
    private val sessionRepository: SessionRepository,
    private val userRepository: UserRepository
) : AddCarInteractor {

    override suspend fun addCar(brandId: Long, modelId: Long, carNumber: String): Vehicle {
        // A null session id makes the !! below throw NullPointerException.
        val authToken = sessionRepository.getSessionId()
        val vehicle = userRepository
            .addCar(authToken!!, brandId, modelId, carNumber)
            .mapToVehicle()
        // Runs only if the remote call succeeds.
        sessionRepository.addCar(vehicle)
        return vehicle
    }
}
