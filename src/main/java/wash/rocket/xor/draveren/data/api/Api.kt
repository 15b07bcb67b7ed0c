/*
 * Declares the Retrofit HTTP endpoints for sign-in, pin request, push-device registration and
 * adding a car. Each call returns a Deferred wrapping a Retrofit Response, so the caller awaits it
 * inside a coroutine and must check the HTTP status and body itself. Calls that need a session
 * send its id in a header.
 */
package wash.rocket.xor.draveren.data.api

import kotlinx.coroutines.Deferred
import me.draveren.client.data.dto.CarsAttributes
import me.draveren.client.data.dto.sign_in.LoginData
import me.draveren.client.data.responses.BaseResponse
import me.draveren.client.data.responses.ResetPinCodeResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query
import wash.rocket.xor.draveren.data.api.request.PinCodeRequest

interface Api {

    companion object {

        /**
         * Header name under which registerDevice and addCar send the session id.
         */
        const val HEADER_SESSION = "X-Draveren-Session-Id"
    }

    /**
     * Phone and pin travel as query parameters, and the result is LoginData inside the common
     * BaseResponse envelope.
     */
    @POST("session/sign_in_mobile_user")
    fun signIn(@Query("phone") phone: String,
               @Query("pin") pin: String
    ): Deferred<Response<BaseResponse<LoginData>>>

    /**
     * appId and organizationId may be null, and Retrofit leaves a query parameter out of the URL
     * when its value is null.
     */
    @POST("one_signal/register_device")
    fun registerDevice(@Header(HEADER_SESSION) sessionId: String,
                       @Query("app_id") appId: String?,
                       @Query("player_id") playerId: String,
                       @Query("organization_id") organizationId: Int?): Deferred<Response<BaseResponse<Any>>>

    /**
     * Unlike the other calls, this one sends a request body, which the converter serializes from
     * PinCodeRequest.
     */
    @POST("session/request_pin")
    fun requestPinCode(@Body requestPinCodeRequest: PinCodeRequest): Deferred<Response<ResetPinCodeResponse>>

    @POST("cars")
    fun addCar(@Header(HEADER_SESSION)sessionId: String,
               @Query("car_make_id") brandId: String,
               @Query("car_model_id") modelId: String,
               @Query("tag") carNumber: String): Deferred<Response<BaseResponse<CarsAttributes>>>

}
