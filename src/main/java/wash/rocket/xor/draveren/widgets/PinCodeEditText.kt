/*
 * A FrameLayout that inflates view_pin_code into itself and wraps its numberPhoneEditText field:
 * showError sets an error on that field and getCode returns its current text.
 */
package wash.rocket.xor.draveren.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.FrameLayout
import me.rocketsoft.draveren.individual.base.R

class PinCodeEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    init {
        // Passing this as the root attaches the inflated views to this layout, so findViewById
        // below can find the field.
        LayoutInflater.from(context).inflate(R.layout.view_pin_code, this)
    }

    fun showError(message: String) {
        findViewById<EditText>(R.id.numberPhoneEditText).error = message
    }

    fun getCode() : String {
        return findViewById<EditText>(R.id.numberPhoneEditText).text.toString()
    }

}
