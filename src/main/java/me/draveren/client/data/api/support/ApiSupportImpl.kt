/*
 * Turns each screen request into one Retrofit call: a public method wraps an ApiSupportService
 * endpoint in a lambda and hands it, with its two callbacks, to call, which launches a coroutine
 * parented by the shared job. Some methods pass the whole BaseResponse to onSuccess, while others
 * unwrap its data first, so the callback types differ between methods. ApiSupportService is built
 * once per instance from the app component's Retrofit, so the base URL, converter and call adapter
 * all come from there. The job field is the only state the calls share: cancel cancels it and
 * installs a fresh one, so calls made after cancel run under the new job.
 */
package me.draveren.client.data.api.support

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import me.draveren.client.data.api.mapper.ApiMapper
import me.draveren.client.data.dto.Answer
import me.draveren.client.data.dto.CarsAttributes
import me.draveren.client.data.dto.HistoryResult
import me.draveren.client.data.dto.InfoResultData
import me.draveren.client.data.dto.ProfileResult
import me.draveren.client.data.dto.Question
import me.draveren.client.data.dto.Reservation
import me.draveren.client.data.dto.ReservationDetailsResult
import me.draveren.client.data.dto.WashService
import me.draveren.client.data.requests.AnswerRequest
import me.draveren.client.data.requests.ReservationRequest
import me.draveren.client.data.responses.BaseResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import wash.rocket.xor.draveren.data.api.Api
import wash.rocket.xor.draveren.di.ComponentProvider
import wash.rocket.xor.draveren.extentions.netContext
import wash.rocket.xor.draveren.extentions.uiContext

/**
 * The server calls of the screens. Each call runs on netContext through ApiMapper, then hands the
 * result to onSuccess, or the failure to onError, on the main thread. A null session leaves the
 * session header out.
 */
class ApiSupportImpl {

    /**
     * BASE_URL falls back to a local default when the property is absent, and it is read once,
     * when the companion is first initialized.
     */
    companion object {

        /**
         * Set by the system property draveren.api.url; must end with a slash.
         */
        val BASE_URL: String = System.getProperty("draveren.api.url", "http://localhost:8080/")
    }

    /**
     * Every endpoint returns Deferred, so this Retrofit must carry a call adapter that produces
     * Deferred; one proxy serves every call of this instance.
     */
    private val service = ComponentProvider.getAppComponent().retrofit.create(ApiSupportService::class.java)
    /**
     * One mapper serves every reply of this instance; call runs it on netContext.
     */
    private val apiMapper = ApiMapper()

    /**
     * Parent of the pending calls; cancel replaces it.
     */
    private var job = Job()

    /**
     * onSuccess gets it.data, the payload unwrapped from its BaseResponse, not the response
     * itself.
     */
    fun getMobileInfo(orgId: Int?, onSuccess: (InfoResultData) -> Unit, onError: (Throwable) -> Unit) =
        call({ service.getMobileInfo(orgId) }, { onSuccess(it.data) }, onError)

    /**
     * ProfileResult is itself a BaseResponse<Profile>, so the callback receives status and profile
     * together.
     */
    fun getProfile(session: String?, orgId: Int?, onSuccess: (ProfileResult) -> Unit, onError: (Throwable) -> Unit) =
        call({ service.getProfile(session, orgId) }, onSuccess, onError)

    /**
     * The name travels as a query parameter of the PUT, not as a body, and the reply is the whole
     * profile again.
     */
    fun saveUsername(session: String?, name: String, onSuccess: (ProfileResult) -> Unit, onError: (Throwable) -> Unit) =
        call({ service.saveUsername(session, name) }, onSuccess, onError)

    fun getCarMakes(onSuccess: (List<CarsAttributes.CarMake>) -> Unit, onError: (Throwable) -> Unit) =
        call({ service.getCarMakes() }, { onSuccess(it.data) }, onError)

    /**
     * makeId fills the path, so makeId 7 requests car_makes/7/car_models.
     */
    fun getCarModels(makeId: Long, onSuccess: (List<CarsAttributes.CarModel>) -> Unit, onError: (Throwable) -> Unit) =
        call({ service.getCarModels(makeId) }, { onSuccess(it.data) }, onError)

    fun createCar(session: String?, makeId: Long, modelId: Long, tag: String?,
                  onSuccess: (BaseResponse<CarsAttributes>) -> Unit, onError: (Throwable) -> Unit) =
        call({ service.createCar(session, makeId, modelId, tag) }, onSuccess, onError)

    /**
     * carId goes into the path, and make, model, year and tag go in as query parameters of the
     * PUT.
     */
    fun updateCar(session: String?, carId: Long, makeId: Long, modelId: Long, year: Int, tag: String?,
                  onSuccess: (BaseResponse<CarsAttributes>) -> Unit, onError: (Throwable) -> Unit) =
        call({ service.updateCar(session, carId, makeId, modelId, year, tag) }, onSuccess, onError)

    fun deleteCar(session: String?, carId: Long, onSuccess: (BaseResponse<Boolean>) -> Unit, onError: (Throwable) -> Unit) =
        call({ service.deleteCar(session, carId) }, onSuccess, onError)

    /**
     * The washes nearest to the point first; with a session each carries the user's discount and
     * bonuses there.
     */
    fun getWashServices(session: String?, latitude: Double, longitude: Double, orgId: Int?,
                        onSuccess: (BaseResponse<List<WashService>>) -> Unit, onError: (Throwable) -> Unit) =
        call({ service.getWashServices(session, latitude, longitude, orgId) }, onSuccess, onError)

    /**
     * The free starts between from and to (Util.dateToZZ) for services lasting duration minutes.
     * The server finds them from the wash alone, so session and orgId are not sent.
     */
    fun getAvailableTimes(@Suppress("UNUSED_PARAMETER") session: String?, washId: Int,
                          @Suppress("UNUSED_PARAMETER") orgId: Int?,
                          from: String, to: String, duration: Int,
                          onSuccess: (BaseResponse<List<String>>) -> Unit, onError: (Throwable) -> Unit) =
        call({ service.getAvailableTimes(washId, from, to, duration) }, onSuccess, onError)

    /**
     * A null orgId leaves organization_id out of the query.
     */
    fun getReservations(session: String?, orgId: Int?,
                        onSuccess: (BaseResponse<List<Reservation>>) -> Unit, onError: (Throwable) -> Unit) =
        call({ service.getReservations(session, orgId) }, onSuccess, onError)

    /**
     * The request object is written as the body by the Retrofit's converter.
     */
    fun reserve(session: String?, request: ReservationRequest,
                onSuccess: (BaseResponse<Reservation>) -> Unit, onError: (Throwable) -> Unit) =
        call({ service.reserve(session, request) }, onSuccess, onError)

    fun cancelReservation(session: String?, reservationId: Int,
                          onSuccess: (BaseResponse<Boolean>) -> Unit, onError: (Throwable) -> Unit) =
        call({ service.cancelReservation(session, reservationId) }, onSuccess, onError)

    /**
     * Unwraps data, so the callback gets the HistoryResult with its list and totals.
     */
    fun getHistoryCompletable(session: String?, orgId: Int?,
                              onSuccess: (HistoryResult) -> Unit, onError: (Throwable) -> Unit) =
        call({ service.getHistory(session, orgId) }, { onSuccess(it.data) }, onError)

    /**
     * Unwraps data, so the callback gets the services and payments of the one reservation.
     */
    fun getReservationDetails(session: String?, reservationId: Int, orgId: Int?,
                              onSuccess: (ReservationDetailsResult) -> Unit, onError: (Throwable) -> Unit) =
        call({ service.getReservationDetails(session, reservationId, orgId) }, { onSuccess(it.data) }, onError)

    /**
     * The questions are read from the review_scales endpoint.
     */
    fun getQuestions(session: String?, orgId: Int?,
                     onSuccess: (BaseResponse<List<Question>>) -> Unit, onError: (Throwable) -> Unit) =
        call({ service.getQuestions(session, orgId) }, onSuccess, onError)

    /**
     * Sends one rating per answer, under the id of its question, for the order reservationId.
     */
    fun answerOfQuestions(session: String?, reservationId: Int, orgId: Int, scope: String, answers: List<Answer>,
                          onSuccess: (BaseResponse<Boolean>) -> Unit, onError: (Throwable) -> Unit) =
        call({
            // The mapping runs inside the lambda, so answers is read when the coroutine calls
            // request() on netContext, not when answerOfQuestions is called. Order is kept, an
            // unrated answer goes out with rating 0, and an empty list sends an empty ratings
            // list.
            service.answerOfQuestions(session, AnswerRequest(reservationId, orgId, scope,
                    answers.map { AnswerRequest.Rating(it.questionId, it.rating, it.comment) }))
        }, onSuccess, onError)

    /**
     * Drops the calls still pending: their callbacks never run. Later calls run as usual.
     */
    fun cancel() {
        // Cancels every coroutine launched with this job as parent, which includes any still
        // waiting on the network.
        job.cancel()
        // A cancelled Job cannot start new children, so a fresh one is needed for later calls to
        // run at all.
        job = Job()
    }

    /**
     * T is bound to BaseResponse so every endpoint's reply type fits. The public methods are
     * expression bodies over this function, so they also return Unit.
     */
    private fun <T : BaseResponse<*>> call(request: () -> Deferred<Response<T>>,
                                           onSuccess: (T) -> Unit, onError: (Throwable) -> Unit) {
        // The job is read at launch, so a later cancel reaches this coroutine even after job has
        // been replaced.
        GlobalScope.launch(uiContext + job) {
            val result = try {
                // The Retrofit call, the await and the mapping all run on netContext, and
                // withContext then resumes on uiContext with the mapped T.
                withContext(netContext) { apiMapper.mapResponse(request().await()) }
            } catch (throwable: Throwable) {
                // A cancelled call ends here too, and then reports nothing.
                if (isActive) onError(throwable)
                // Leaves the coroutine so that onSuccess never runs after an error.
                return@launch
            }
            // onSuccess and onError run outside the try. If either throws, this coroutine fails,
            // and because job is a plain Job, that failure also cancels job and every other
            // pending call until cancel installs a new one.
            onSuccess(result)
        }
    }
}

/**
 * The calls beyond [Api], on the same Retrofit.
 */
internal interface ApiSupportService {

    /**
     * A null orgId leaves organization_id out of the URL.
     */
    @GET("mobile/info")
    fun getMobileInfo(@Query("organization_id") orgId: Int?): Deferred<Response<BaseResponse<InfoResultData>>>

    @GET("profile")
    fun getProfile(@Header(Api.HEADER_SESSION) session: String?,
                   @Query("organization_id") orgId: Int?): Deferred<Response<ProfileResult>>

    @PUT("profile")
    fun saveUsername(@Header(Api.HEADER_SESSION) session: String?,
                     @Query("name") name: String): Deferred<Response<ProfileResult>>

    @GET("car_makes")
    fun getCarMakes(): Deferred<Response<BaseResponse<List<CarsAttributes.CarMake>>>>

    @GET("car_makes/{id}/car_models")
    fun getCarModels(@Path("id") makeId: Long): Deferred<Response<BaseResponse<List<CarsAttributes.CarModel>>>>

    @POST("cars")
    fun createCar(@Header(Api.HEADER_SESSION) session: String?,
                  @Query("car_make_id") makeId: Long,
                  @Query("car_model_id") modelId: Long,
                  @Query("tag") tag: String?): Deferred<Response<BaseResponse<CarsAttributes>>>

    @PUT("cars/{id}")
    fun updateCar(@Header(Api.HEADER_SESSION) session: String?,
                  @Path("id") carId: Long,
                  @Query("car_make_id") makeId: Long,
                  @Query("car_model_id") modelId: Long,
                  @Query("year") year: Int,
                  @Query("tag") tag: String?): Deferred<Response<BaseResponse<CarsAttributes>>>

    @DELETE("cars/{id}")
    fun deleteCar(@Header(Api.HEADER_SESSION) session: String?,
                  @Path("id") carId: Long): Deferred<Response<BaseResponse<Boolean>>>

    @GET("service_locations")
    fun getWashServices(@Header(Api.HEADER_SESSION) session: String?,
                        @Query("latitude") latitude: Double,
                        @Query("longitude") longitude: Double,
                        @Query("organization_id") orgId: Int?): Deferred<Response<BaseResponse<List<WashService>>>>

    /**
     * This is the only endpoint here with neither a session header nor an organization parameter.
     */
    @GET("service_locations/{id}/available_times")
    fun getAvailableTimes(@Path("id") washId: Int,
                          @Query("from") from: String,
                          @Query("to") to: String,
                          @Query("duration") duration: Int): Deferred<Response<BaseResponse<List<String>>>>

    @GET("reservations")
    fun getReservations(@Header(Api.HEADER_SESSION) session: String?,
                        @Query("organization_id") orgId: Int?): Deferred<Response<BaseResponse<List<Reservation>>>>

    @POST("reservations")
    fun reserve(@Header(Api.HEADER_SESSION) session: String?,
                @Body request: ReservationRequest): Deferred<Response<BaseResponse<Reservation>>>

    @DELETE("reservations/{id}")
    fun cancelReservation(@Header(Api.HEADER_SESSION) session: String?,
                          @Path("id") reservationId: Int): Deferred<Response<BaseResponse<Boolean>>>

    @GET("reservations/history")
    fun getHistory(@Header(Api.HEADER_SESSION) session: String?,
                   @Query("organization_id") orgId: Int?): Deferred<Response<BaseResponse<HistoryResult>>>

    @GET("reservations/{id}/details")
    fun getReservationDetails(@Header(Api.HEADER_SESSION) session: String?,
                              @Path("id") reservationId: Int,
                              @Query("organization_id") orgId: Int?): Deferred<Response<BaseResponse<ReservationDetailsResult>>>

    @GET("review_scales")
    fun getQuestions(@Header(Api.HEADER_SESSION) session: String?,
                     @Query("organization_id") orgId: Int?): Deferred<Response<BaseResponse<List<Question>>>>

    /**
     * The whole AnswerRequest, ratings included, goes as one body.
     */
    @POST("reviews")
    fun answerOfQuestions(@Header(Api.HEADER_SESSION) session: String?,
                          @Body request: AnswerRequest): Deferred<Response<BaseResponse<Boolean>>>
}
