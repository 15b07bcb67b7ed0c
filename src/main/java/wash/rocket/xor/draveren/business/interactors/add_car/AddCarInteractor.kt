package wash.rocket.xor.draveren.business.interactors.add_car

import wash.rocket.xor.draveren.model.Vehicle

/**
 * Registers a car for the current session's user.
 */
interface AddCarInteractor {

    /**
     * Returns the created vehicle as mapped from the server response.
     */
    suspend fun addCar(brandId: Long, modelId: Long, carNumber: String): Vehicle
}
