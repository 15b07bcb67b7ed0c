package me.draveren.client.data.dto

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The information texts of the app: description is shown as the license, recomendations as the
 * recommendations.
 */
class InfoResultData(
    @SerializedName("description")
    val description: String?,
    @SerializedName("recomendations")
    val recomendations: String?) : Serializable
