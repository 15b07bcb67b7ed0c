package me.draveren.client.data.exceptions

/**
 * A reply the server did not mark as success: code is its HTTP status, message the server's text
 * for the user (or the status line when it sent none).
 */
class ApiResponseException(val code: Int, message: String?) : RuntimeException(message)
