package me.draveren.client.data.exceptions

/**
 * A wrong or stale pin code; message is the localized text to show.
 */
class PinCodeException(message: String) : RuntimeException(message)
