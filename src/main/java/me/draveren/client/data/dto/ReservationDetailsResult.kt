package me.draveren.client.data.dto

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The services booked in one order and how it was paid.
 */
class ReservationDetailsResult(
    @SerializedName("attached_services")
    val attached_services: List<AttachedService>,
    @SerializedName("reservation_payments")
    val reservation_payments: List<PaymentType>) : Serializable
