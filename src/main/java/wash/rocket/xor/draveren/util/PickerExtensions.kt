/*
 * Opens Android date and time picker dialogs seeded from a Date and passes the chosen values to a
 * callback. Each function copies the Date into a Calendar, reads its fields through imported
 * helpers and shows the dialog at once. The callback runs only when the user confirms a choice.
 */
package wash.rocket.xor.draveren.util

import admin.draveren.me.rw_operator.utils.getDayOfMonth
import admin.draveren.me.rw_operator.utils.getHourOfDay
import admin.draveren.me.rw_operator.utils.getMinutes
import admin.draveren.me.rw_operator.utils.getMonth
import admin.draveren.me.rw_operator.utils.getYear

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context

import java.util.Calendar
import java.util.Date

/**
 * minDate defaults to the receiver, so by default no day before it can be picked, and maxDate is
 * applied only when one is given. The month reaches the callback as DatePickerDialog reports it.
 */
fun Date.pickDatePopup(context: Context, minDate: Date = this, maxDate: Date? = null, function: (year: Int, monthOfYear: Int, dayOfMonth: Int) -> Unit) {
    Calendar.getInstance()
        .also {it.time = this}.apply {
            val onDateSetListener = DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
                function(year, monthOfYear, dayOfMonth)
            }
            DatePickerDialog(context, onDateSetListener, this.getYear(), this.getMonth(), this.getDayOfMonth()).apply {
                datePicker.minDate = minDate.time
                maxDate?.let {datePicker.maxDate = maxDate.time}
            }.show()
        }
}

/**
 * Unlike pickDatePopup, this sets no lower or upper date limit, so any past day can be chosen.
 */
fun Date.pickBirthdayDatePopup(context: Context, function: (year: Int, monthOfYear: Int, dayOfMonth: Int) -> Unit) {
    Calendar.getInstance()
        .also {it.time = this}.apply {
            val onDateSetListener = DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
                function(year, monthOfYear, dayOfMonth)
            }
            DatePickerDialog(context, onDateSetListener, this.getYear(), this.getMonth(), this.getDayOfMonth()).show()
        }
}

fun Date.pickTimePopup(context: Context, function: (hour: Int, minutes: Int) -> Unit) {
        Calendar.getInstance().also{ it.time = this }.apply {
            val onTimeSetListener = TimePickerDialog.OnTimeSetListener { _, hour, minute ->
                function(hour, minute)
            }
            // The true flag makes the dialog use a 24-hour clock.
            TimePickerDialog(
                context, onTimeSetListener, this.getHourOfDay(),
                this.getMinutes(), true
            ).show()
        }
}
