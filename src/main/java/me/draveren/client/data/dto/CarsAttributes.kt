package me.draveren.client.data.dto

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * One car of the user, with its make and model as the server names them.
 */
class CarsAttributes(
    @SerializedName("id")
    val id: Long,
    @SerializedName("car_make")
    val carMake: CarMake,
    @SerializedName("car_model")
    val carModel: CarModel,
    @SerializedName("tag")
    val tag: String?) : Serializable {

    /**
     * Ids are Long, the type that getCarModels and createCar take.
     */
    class CarMake(
        @SerializedName("id")
        val id: Long,
        @SerializedName("name")
        val name: String) : Serializable

    /**
     * One of the models that getCarModels returns for a make.
     */
    class CarModel(
        @SerializedName("id")
        val id: Long,
        @SerializedName("name")
        val name: String) : Serializable
}
