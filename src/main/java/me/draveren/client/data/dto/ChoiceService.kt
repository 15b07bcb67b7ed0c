package me.draveren.client.data.dto

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A service of a wash; duration is in minutes. isCheck is set on the device when the user ticks
 * the service and is never sent by the server.
 */
class ChoiceService(
    @SerializedName("id")
    val id: Int,
    @SerializedName("name")
    val name: String,
    @SerializedName("duration")
    val duration: Int,
    @SerializedName("price")
    val price: Double) : Serializable {

    /**
     * Not in the constructor and never in the JSON, so every parsed service starts unticked.
     */
    var isCheck: Boolean = false
}
