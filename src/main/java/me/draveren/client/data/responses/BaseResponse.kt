/*
 * Generic envelope holding a status string and a typed data payload.
 */
package me.draveren.client.data.responses

import com.google.gson.annotations.SerializedName
import java.io.Serializable

open class BaseResponse<T>(
    @SerializedName("status")
    val status: String? = null,
    @SerializedName("data")
    val data: T
) : Serializable {
    fun isSuccess(): Boolean {
        // A null status gives false, and the match is case-sensitive.
        return status.equals("success")
    }
}
