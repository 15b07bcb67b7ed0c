package me.draveren.client.data.dto

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import me.draveren.client.utils.log

/**
 * One wash (service location). distance is in km from the point the list was asked for;
 * time_periods are today's next free starts; tenant_user_attributes is null when nobody is signed
 * in.
 */
class WashService(
    @SerializedName("id")
    val id: Int,
    @SerializedName("organization_id")
    val organization_id: Int,
    @SerializedName("name")
    val name: String,
    @SerializedName("address")
    val address: String,
    @SerializedName("phone")
    val phone: String?,
    @SerializedName("latitude")
    val latitude: Double,
    @SerializedName("longitude")
    val longitude: Double,
    @SerializedName("distance")
    val distance: Double,
    @SerializedName("unified_rating")
    val unified_rating: Float,
    @SerializedName("active")
    val isActive: Boolean,
    @SerializedName("time_periods")
    val time_periods: List<TimePeriods>?,
    @SerializedName("tenant_user_attributes")
    val tenant_user_attributes: UserAttributes?,
    @SerializedName("services")
    val services: List<ChoiceService>?) : Serializable {

    /**
     * Logs every field on one line.
     */
    fun var_dump() {
        // Lists are logged by size only, and the discount and bonus amount by value. A null list,
        // a null tenant_user_attributes or a null balance prints null instead of throwing, because
        // every step uses ?.
        log(this, "id: $id, organization_id: $organization_id, name: $name, address: $address, " +
                "phone: $phone, latitude: $latitude, longitude: $longitude, distance: $distance, " +
                "unified_rating: $unified_rating, active: $isActive, " +
                "time_periods: ${time_periods?.size}, " +
                "discount: ${tenant_user_attributes?.discount}, " +
                "bonuses: ${tenant_user_attributes?.financial_center_user_bonuses_balance?.amount}, " +
                "services: ${services?.size}")
    }
}
