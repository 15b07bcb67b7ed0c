/*
 * Colors the first occurrence of a given text inside a Spannable and makes it clickable, with both
 * spans covering the same range.
 */
package wash.rocket.xor.draveren.util

import android.text.Spannable
import android.text.Spanned
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View

fun Spannable.addSpanColor(
    text: String,
    foregroundLinkColor: Int,
    clickListener: () -> Unit
) {
    // indexOf gives only the first match, so later repeats of the text stay unstyled.
    val startIndex = indexOf(text)
    val endIndex = startIndex + text.length

    val clickableSpan: ClickableSpan = object: ClickableSpan() {
        override fun onClick(widget: View) {
            clickListener()
        }
    }

    val colorSpan = ForegroundColorSpan(foregroundLinkColor)

    setSpan(colorSpan,  startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    setSpan(clickableSpan,  startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
}
