/*
 * Extension helpers that read Calendar fields, set a date on a Calendar in place, and convert or
 * shift a Date through a Calendar built in the default time zone and locale.
 */
package admin.draveren.me.rw_operator.utils

import java.util.Calendar
import java.util.Date

fun Calendar.getYear(): Int = this.get(Calendar.YEAR)
/**
 * Calendar months are zero-based, so January returns 0.
 */
fun Calendar.getMonth(): Int = this.get(Calendar.MONTH)
fun Calendar.getDayOfMonth(): Int = this.get(Calendar.DAY_OF_MONTH)
fun Calendar.getHourOfDay(): Int = this.get(Calendar.HOUR_OF_DAY)
fun Calendar.getMinutes(): Int = this.get(Calendar.MINUTE)

/**
 * Changes this Calendar and returns it for chaining, leaving the time of day as it was.
 */
fun Calendar.setup(year: Int, month: Int, day: Int): Calendar {
    this.set(year, month, day)
    return this
}

fun Date.toCalendar(): Calendar {
    val calendar = Calendar.getInstance()
    calendar.time = this
    return calendar
}

fun Date.plusDays(days: Int): Date {
    val calendar = this.toCalendar()
    // add() carries into later months and years, so January 31 plus 1 gives February 1.
    calendar.add(Calendar.DAY_OF_MONTH, days)
    return calendar.time
}
