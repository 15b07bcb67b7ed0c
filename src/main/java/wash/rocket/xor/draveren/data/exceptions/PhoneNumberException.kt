/*
 * Unchecked exception about a phone number, and it carries a message.
 */
package wash.rocket.xor.draveren.data.exceptions

class PhoneNumberException(message: String) : RuntimeException(message)
