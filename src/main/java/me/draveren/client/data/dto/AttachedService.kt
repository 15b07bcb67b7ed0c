package me.draveren.client.data.dto

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A service booked in an order, how many times, at what price.
 */
class AttachedService(
    @SerializedName("name")
    val name: String?,
    @SerializedName("count")
    val count: Int,
    @SerializedName("price")
    val price: Int,
    @SerializedName("description")
    val description: String?) : Serializable
