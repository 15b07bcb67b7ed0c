/*
 * Envelope carrying a Boolean payload, adding nothing beyond BaseResponse.
 */
package me.draveren.client.data.responses

class ResetPinCodeResponse(status: String?, data: Boolean) : BaseResponse<Boolean>(status, data)
