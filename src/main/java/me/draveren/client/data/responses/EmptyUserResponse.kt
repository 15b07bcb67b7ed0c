/*
 * Envelope carrying a Profile payload, adding nothing beyond BaseResponse.
 */
package me.draveren.client.data.responses

import me.draveren.client.data.dto.Profile

class EmptyUserResponse(status: String?, data: Profile) : BaseResponse<Profile>(status, data)
