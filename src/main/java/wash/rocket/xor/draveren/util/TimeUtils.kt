package wash.rocket.xor.draveren.util

import android.text.format.DateUtils
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

object TimeUtils {
    val FIRST_DAY_OF_TIME: Calendar = Calendar.getInstance()
    val LAST_DAY_OF_TIME: Calendar = Calendar.getInstance()
    val DAYS_OF_TIME: Int

    init {
        // Moves the end to 31 December 2100, keeping the current time of day.
        LAST_DAY_OF_TIME.set(2100, Calendar.DECEMBER, 31)
        // Whole days from creation to the end date.
        DAYS_OF_TIME =
            ((LAST_DAY_OF_TIME.timeInMillis - FIRST_DAY_OF_TIME.timeInMillis) / DateUtils.DAY_IN_MILLIS).toInt()
    }

    fun getPositionForDay(day: Calendar?): Int {
        // A null day maps to position 0, the same as the first day. Both instants are counted in
        // the day's local time, so a 23- or 25-hour day across a DST change still counts as one.
        return if (day != null) ((day.timeInMillis + day.timeZone.getOffset(day.timeInMillis) -
                FIRST_DAY_OF_TIME.timeInMillis - day.timeZone.getOffset(FIRST_DAY_OF_TIME.timeInMillis)) / DateUtils.DAY_IN_MILLIS).toInt() else 0
    }

    fun getDayForPosition(position: Int): Calendar {
        require(position >= 0) { "position cannot be negative" }
        val day = Calendar.getInstance()
        day.timeInMillis = FIRST_DAY_OF_TIME.timeInMillis
        // Adding calendar days keeps the time of day across DST shifts, unlike adding fixed
        // milliseconds.
        day.add(Calendar.DAY_OF_YEAR, position)
        return day
    }

    fun getFormattedDate(date: Date): String {
        // If the long pattern is rejected, fall back to ISO-style yyyy-MM-dd.
        val sdf = try {
            SimpleDateFormat("dd MMMM yyyy")
        } catch (e: IllegalArgumentException) {
            SimpleDateFormat("yyyy-MM-dd")
        }
        return sdf.format(date)
    }


}
