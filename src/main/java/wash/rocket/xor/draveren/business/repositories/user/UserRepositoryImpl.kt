/*
 * Calls the remote Api, awaits each response and passes it through ApiMapper; signIn,
 * tryRegisterDevice and sendPinCode first call isOnlineOrThrow on AppProvider, and device
 * registration also reads the session id from SessionRepository.
 */
package wash.rocket.xor.draveren.business.repositories.user

import java.io.IOException
import me.draveren.client.data.api.mapper.ApiMapper
import me.draveren.client.data.dto.CarsAttributes
import me.draveren.client.data.dto.sign_in.LoginData
import wash.rocket.xor.draveren.business.providers.AppProvider
import wash.rocket.xor.draveren.business.repositories.session.SessionRepository
import wash.rocket.xor.draveren.data.api.Api
import wash.rocket.xor.draveren.data.api.request.PinCodeRequest
import wash.rocket.xor.draveren.extentions.isOnlineOrThrow
import wash.rocket.xor.draveren.extentions.log_d
import wash.rocket.xor.draveren.extentions.log_e
import wash.rocket.xor.draveren.extentions.log_i
import wash.rocket.xor.draveren.util.Constants

/**
 * Implementation of [UserRepository]
 */
class UserRepositoryImpl(
    private val api: Api,
    private val apiMapper: ApiMapper,
    private val appProvider: AppProvider,
    private val sessionRepository: SessionRepository
) : UserRepository {

    override suspend fun signIn(phone: String, pinCode: String): LoginData {
        log_i("api sign_in")
        appProvider.isOnlineOrThrow()
        return apiMapper.mapResponse(api.signIn(phone, pinCode).await()).data
    }

    override suspend fun tryRegisterDevice() {
        log_i("api register device")
        // The connectivity check sits outside the try block, so its failure reaches the caller,
        // while API failures below are only logged.
        appProvider.isOnlineOrThrow()
        val sessionId = sessionRepository.getSessionId()
        val playerId = Constants.getOnesignalPlayerId()
        // Registration needs both ids; if either is missing, the call logs which one is null and
        // returns without contacting the server.
        if (sessionId == null || playerId == null) {
            log_e("Cannot register device. One of the two params is null:" +
                    "\nsessionId is null: ${sessionId == null}" +
                    "\nplayerId is null: ${playerId == null}")
            return
        }
        // Any exception from the request or the mapping is caught and logged, so this method never
        // reports that failure to its caller.
        try {
            apiMapper.mapResponse(api.registerDevice(
                sessionId = sessionId,
                appId = Constants.getOnesignalAppId(),
                playerId = playerId,
                organizationId = Constants.getOrganizationId()).await())
            log_d("Device registered successful")
        } catch (e: Exception) {
            e.printStackTrace()
            log_e("Device registered failed")
        }
    }

    @Throws(IOException::class)
    override suspend fun sendPinCode(phone: String, organizationId: Int?): Boolean {
        log_i("api reset pin code")
        appProvider.isOnlineOrThrow()
        val response = apiMapper.mapResponse(api.requestPinCode(PinCodeRequest(
            phone = phone.replace("+",""),
            organization_id = organizationId)).await())
        return response.isSuccess()
    }

    override suspend fun addCar(sessionId: String, brandId: Long, modelId: Long, carNumber: String?): CarsAttributes {
        // Ids go to the API as decimal strings and a missing car number as an empty string; no
        // connectivity check comes before this call.
        return apiMapper.mapResponse(api.addCar(sessionId, brandId.toString(), modelId.toString(), carNumber ?: "").await()).data
    }

}
