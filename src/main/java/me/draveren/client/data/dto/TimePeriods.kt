package me.draveren.client.data.dto

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.Date
import wash.rocket.xor.draveren.util.Util

/**
 * A free start time: time_from carries the zone, time_from_no_time_zone the same wall-clock time
 * without it.
 */
class TimePeriods : Serializable {

    /**
     * Kept with its zone; getDate does not read it.
     */
    @SerializedName("time_from")
    var time_from: String? = null

    /**
     * getDate parses this field, not time_from.
     */
    @SerializedName("time_from_no_time_zone")
    var time_from_no_time_zone: String? = null

    /**
     * The wall-clock start, read without the zone; null when it cannot be parsed.
     */
    fun getDate(): Date? = Util.getDatenoUTC(time_from_no_time_zone)
}
