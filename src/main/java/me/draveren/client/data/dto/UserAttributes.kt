package me.draveren.client.data.dto

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The signed-in user's discount percent and bonus balance at one wash's organization.
 */
class UserAttributes(
    @SerializedName("discount")
    val discount: Int,
    @SerializedName("financial_center_user_bonuses_balance")
    val financial_center_user_bonuses_balance: Balance?) : Serializable
