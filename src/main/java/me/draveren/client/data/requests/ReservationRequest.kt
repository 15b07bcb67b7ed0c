/*
 * Request body for booking services: Gson writes each field under its key, so Kotlin names can
 * differ from JSON ones, as carwashId becomes service_location_id.
 */
package me.draveren.client.data.requests

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class ReservationRequest(
    @SerializedName("service_location_id")
    val carwashId: Int,
    @SerializedName("car_id")
    val carId: Long,
    @SerializedName("organization_id")
    val organizationId: Int,
    @SerializedName("time_from")
    val timeFrom: String,
    @SerializedName("channel")
    val channel: String,
    @SerializedName("services")
    val services: String) : Serializable {

    /**
     * Pairs a service id with a count.
     */
    class Service(
        @SerializedName("id")
        val id: Int,
        @SerializedName("count")
        val count: Int) : Serializable
}
