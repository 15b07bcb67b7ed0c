package me.draveren.client.data.dto

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.Date
import wash.rocket.xor.draveren.util.Util

/**
 * A booking at carwash; time_start is yyyy-MM-dd'T'HH:mm:ssZZ.
 */
class Reservation(
    @SerializedName("id")
    val id: Int,
    @SerializedName("time_start")
    val time_start: String,
    @SerializedName("carwash")
    val carwash: WashService) : Serializable {

    /**
     * The wall-clock start at the wash, the zone left out; null when it cannot be parsed.
     */
    fun getTime_start_Date(): Date? = Util.getDatenoUTC(time_start)
}
