/*
 * Contract for creating a demo account from one chosen vehicle.
 */
package wash.rocket.xor.draveren.business.interactors.try_demo

import wash.rocket.xor.draveren.model.Vehicle

interface TryDemoInteractor {

    suspend fun createDemoAccount(brand: Vehicle.Brand, model: Vehicle.Model, carTag: String)
}
