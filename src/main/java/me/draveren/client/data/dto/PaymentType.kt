package me.draveren.client.data.dto

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * One way an order was paid and the amount paid that way.
 */
class PaymentType(
    @SerializedName("name")
    val name: String?,
    @SerializedName("amount")
    val amount: Int) : Serializable
