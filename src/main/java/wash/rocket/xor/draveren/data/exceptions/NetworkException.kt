/*
 * Unchecked exception for network failures, and it carries a message.
 */
package wash.rocket.xor.draveren.data.exceptions

class NetworkException(message: String) : RuntimeException(message)
