/*
 * A BaseResponse carrying a Profile; both profile endpoints return it.
 */
package me.draveren.client.data.dto

import me.draveren.client.data.responses.BaseResponse

class ProfileResult(status: String?, data: Profile) : BaseResponse<Profile>(status, data)
