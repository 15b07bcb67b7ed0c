package me.draveren.client.data.dto

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The user's past bookings with their totals.
 */
class HistoryResult(
    @SerializedName("list")
    val list: List<OrderCompleted>,
    @SerializedName("total_count")
    val totalCount: Int,
    @SerializedName("total_paid_with_bonuses")
    val totalPaidWithBonuses: Int,
    @SerializedName("total_discount_received")
    val totalDiscountReceived: Int) : Serializable
