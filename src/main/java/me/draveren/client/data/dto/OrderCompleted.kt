package me.draveren.client.data.dto

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A past booking: price is the sum of its services, full_discount what the user's discount took
 * off it, discounted_price what was paid. estimated is true once the user has reviewed it.
 */
class OrderCompleted(
    @SerializedName("id")
    val id: Int,
    @SerializedName("organization_id")
    val organization_id: Int,
    @SerializedName("service_location_name")
    val service_location_name: String?,
    @SerializedName("time_start")
    val time_start: String?,
    @SerializedName("price")
    val price: Int,
    @SerializedName("full_discount")
    val full_discount: Int,
    @SerializedName("discounted_price")
    val discounted_price: Int,
    @SerializedName("added_bonuses")
    val added_bonuses: Int,
    @SerializedName("estimated")
    var estimated: Boolean) : Serializable {

    /**
     * The key is built from the simple class name, giving "OrderCompleted_EXTRA_ORDER_COMPLETED".
     * Renaming the class changes the key on both sides, since both use this constant.
     */
    companion object {
        /**
         * Intent extra under which a changed order is handed back to the history.
         */
        val EXTRA_ORDER_COMPLETED = "${OrderCompleted::class.java.simpleName}_EXTRA_ORDER_COMPLETED"
    }
}
