/*
 * Request body for rating a reservation: Gson writes each property under its snake_case key, and
 * Serializable allows Java serialization of the whole object, including its Rating list.
 */
package me.draveren.client.data.requests

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class AnswerRequest(
    @SerializedName("reservation_id")
    val reservationId: Int,
    @SerializedName("organization_id")
    val organizationId: Int,
    @SerializedName("scope")
    val scope: String,
    @SerializedName("ratings")
    val ratings: List<Rating>) : Serializable {

    /**
     * One score for one review scale; comment may be null when the score carries no text.
     */
    data class Rating(
        @SerializedName("review_scale_id")
        val review_scale_id: Int,
        @SerializedName("rating")
        val rating: Int,
        @SerializedName("comment")
        val comment: String?
    ) : Serializable
}
