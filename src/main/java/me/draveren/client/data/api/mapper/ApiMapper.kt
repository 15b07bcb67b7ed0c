package me.draveren.client.data.api.mapper

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import wash.rocket.xor.draveren.data.dto.base.BaseData
import me.draveren.client.data.exceptions.ApiResponseException
import wash.rocket.xor.draveren.data.exceptions.UnauthorizedException
import me.draveren.client.data.responses.BaseResponse
import me.draveren.client.utils.log

import retrofit2.Response

class ApiMapper {

    fun <T : BaseResponse<*>?> mapResponse(response: Response<T>): T {
        // Logs the method and URL of every call, whether it succeeds or fails.
        log(this, "method: ${response.raw().request().method()} url: ${response.raw().request().url()}" )
        val body = response.body()
        // A null body, or one whose isSuccess() is not true, falls through to the error paths, so
        // this method never returns normally unless the body reports success.
        if (body?.isSuccess() == true) {
            return body
        } else {
            if (body?.data is BaseData) {
                throw ApiResponseException(
                    response.code(), body.data.result
                )
            } else {
                // A 401 is only reported as UnauthorizedException when the body's data is not
                // BaseData; otherwise the check above wins.
                if(response.code() == 401) throw UnauthorizedException("${response.code()} ${response.raw().message()}")
                val errorResponseBody = response.errorBody()
                val responseString = errorResponseBody?.string()
                // An error reply has no body(); the server's message is read from its error body.
                val errorResponse: BaseResponse<BaseData?>? = Gson().fromJson(responseString,
                    object : TypeToken<BaseResponse<BaseData?>>() {}.type)
                val result = if (responseString != null &&
                    errorResponse != null &&
                    errorResponse.data != null
                ) {
                    errorResponse.data
                } else {
                    // With no usable error body the message is built from status and reason, e.g.
                    // "404 Not Found".
                    BaseData("${response.code()} ${response.raw().message()}")
                }
                throw ApiResponseException(
                    response.code(),
                    result.result
                )
            }
        }
    }
}
