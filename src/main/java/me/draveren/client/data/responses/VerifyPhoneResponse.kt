/*
 * Envelope carrying a BaseData payload, adding nothing beyond BaseResponse.
 */
package me.draveren.client.data.responses

import wash.rocket.xor.draveren.data.dto.base.BaseData

class VerifyPhoneResponse(status: String?, data: BaseData) : BaseResponse<BaseData>(status, data)
