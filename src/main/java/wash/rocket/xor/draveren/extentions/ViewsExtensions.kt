/*
 * Builds a TextWatcher from optional lambdas, so a caller passes only the callbacks it needs. Each
 * override forwards its arguments to the matching lambda and does nothing when that lambda is
 * null.
 */
package wash.rocket.xor.draveren.extentions

import android.text.Editable
import android.text.TextWatcher

/**
 * The lambdas are noinline because the returned object captures them and calls them after this
 * function has returned.
 */
inline fun wrapTextWatcher(
        noinline afterTextChanged: ((Editable?) -> Unit)? = null,
        noinline beforeTextChanged: ((CharSequence?, Int, Int, Int) -> Unit)? = null,
        noinline onTextChanged: ((CharSequence?, Int, Int, Int) -> Unit)? = null) =

        object : TextWatcher {

            override fun afterTextChanged(s: Editable?) {
                afterTextChanged?.invoke(s)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                beforeTextChanged?.invoke(s, start, count, after)
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                onTextChanged?.invoke(s, start, before, count)
            }
        }
