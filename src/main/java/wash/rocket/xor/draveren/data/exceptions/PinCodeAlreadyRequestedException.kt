/*
 * Unchecked exception with no message for a pin code that was already requested.
 */
package wash.rocket.xor.draveren.data.exceptions

class PinCodeAlreadyRequestedException : RuntimeException()
