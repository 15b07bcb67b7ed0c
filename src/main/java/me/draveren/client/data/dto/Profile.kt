package me.draveren.client.data.dto

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The signed-in user as the server keeps it; cars_attributes is null when the reply leaves it out.
 */
class Profile(
    @SerializedName("id")
    val id: Long,
    @SerializedName("name")
    val name: String?,
    @SerializedName("phone")
    val phone: String?,
    @SerializedName("email")
    val email: String?,
    @SerializedName("cars_attributes")
    val cars_attributes: List<CarsAttributes>?) : Serializable
