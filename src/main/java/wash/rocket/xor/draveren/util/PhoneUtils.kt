/*
 * Holds fixed length limits for phone number and PIN code input.
 */
package wash.rocket.xor.draveren.util

object PhoneUtils {
    const val PHONE_LENGTH = 5
    const val PHONE_NUMBER_LENGTH = 9
    const val PIN_CODE_LENGTH = 6
}
