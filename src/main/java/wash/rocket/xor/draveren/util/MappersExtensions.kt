/*
 * Converts profile data into the app's User model, turning each car entry that has both a make and
 * a model into a Vehicle and keeping their order.
 */
package wash.rocket.xor.draveren.util

import me.draveren.client.data.dto.CarsAttributes
import me.draveren.client.data.dto.Profile

import wash.rocket.xor.draveren.model.User
import wash.rocket.xor.draveren.model.Vehicle

fun Profile.mapToUser(): User {
    val vehicles = ArrayList(cars_attributes
        ?.filter { it.carMake != null && it.carModel != null}
        ?.map { it.mapToVehicle() } ?: listOf())
    // The first kept vehicle becomes the main one, and an empty list leaves it null.
    val mainVehicle = if (vehicles.isEmpty()) null else vehicles[0]
    return User(
        id,
        name,
        phone,
        email,
        vehicles,
        mainVehicle
    )
}

fun CarsAttributes.mapToVehicle(): Vehicle {
    val brand = Vehicle.Brand(
        carMake.id,
        carMake.name
    )
    val model = Vehicle.Model(
        carModel.id,
        carModel.name
    )
    return Vehicle(
        id,
        brand,
        model,
        tag
    )
}
