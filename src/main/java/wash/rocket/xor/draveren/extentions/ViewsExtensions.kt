package wash.rocket.xor.draveren.extentions

import android.text.Editable
import android.text.TextWatcher

/**
 * Each callback is optional; a missing one makes that TextWatcher method a no-op, so callers pass
 * only the events they handle by name.
 */
inline fun wrapTextWatcher(
        noinline afterTextChanged: ((Editable?) -> Unit)? = null,
        noinline beforeTextChanged: ((CharSequence?, Int, Int, Int) -> Unit)? = null,
        noinline onTextChanged: ((CharSequence?, Int, Int, Int) -> Unit)? = null) =

        object : TextWatcher {

            override fun afterTextChanged(p0: Editable?) {
                afterTextChanged?.invoke(p0)
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                beforeTextChanged?.invoke(p0, p1, p2, p3)
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                onTextChanged?.invoke(p0, p1, p2, p3)
            }
        }
