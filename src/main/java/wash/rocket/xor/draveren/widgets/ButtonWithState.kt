/*
 * Adds nothing to AppCompatButton; JvmOverloads makes the three view constructors, with the
 * platform buttonStyle as the default style.
 */
package wash.rocket.xor.draveren.widgets

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton

class ButtonWithState @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.buttonStyle
) : AppCompatButton(context, attrs, defStyleAttr)
