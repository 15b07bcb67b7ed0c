package me.draveren.client.utils

import android.util.Log

/**
 * Debug log under the simple class name of obj.
 */
fun log(obj: Any, message: String) {
    // The tag is the runtime class of obj, so a subclass logs under its own name.
    Log.d(obj.javaClass.simpleName, message)
}
