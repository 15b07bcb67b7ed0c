package wash.rocket.xor.draveren.extentions

import android.util.Log

/**
 * The simple class name, used as the log tag.
 */
fun Any.tag(): String = javaClass.simpleName

/**
 * Without a tag given, each message is logged under the tag of its receiver or of obj.
 */
fun Any.log(msg: String) = log_d(this, msg)

// Named apart on the JVM from the (obj, msg) form, which has the same signature there.
@JvmName("log_dOnReceiver")
fun Any.log_d(msg: String) = log_d(this, msg)

fun log_d(obj: Any, msg: String) = log_d(obj, obj.tag(), msg)

/**
 * obj is not used; the tag alone decides where the message is logged.
 */
fun log_d(@Suppress("UNUSED_PARAMETER") obj: Any, tag: String, msg: String) {
    Log.d(tag, msg)
}

@JvmName("log_eOnReceiver")
fun Any.log_e(msg: String) = log_e(this, msg)

fun log_e(obj: Any, msg: String) {
    Log.e(obj.tag(), msg)
}

/**
 * Unlike log_d and log_e, there is no (obj, msg) form; only the receiver's tag is used.
 */
fun Any.log_i(msg: String) {
    Log.i(tag(), msg)
}
