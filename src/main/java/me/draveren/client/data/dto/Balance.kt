/*
 * A bonus balance amount, read from the server's amount field.
 */
package me.draveren.client.data.dto

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class Balance(
    @SerializedName("amount")
    val amount: Int) : Serializable
