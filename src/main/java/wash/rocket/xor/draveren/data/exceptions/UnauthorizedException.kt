/*
 * Unchecked exception for unauthorized requests, and it carries a message.
 */
package wash.rocket.xor.draveren.data.exceptions

class UnauthorizedException(message: String) : RuntimeException(message)
