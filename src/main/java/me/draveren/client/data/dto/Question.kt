package me.draveren.client.data.dto

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A review scale to rate; allow_comment tells whether a comment may go with the rating.
 */
class Question(
    @SerializedName("id")
    val id: Int,
    @SerializedName("name")
    val name: String,
    @SerializedName("allow_comment")
    val isAllow_comment: Boolean) : Serializable
