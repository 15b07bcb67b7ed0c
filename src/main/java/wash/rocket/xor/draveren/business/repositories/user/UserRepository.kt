/*
 * Contract for server-side user actions: signing in with a pin code, registering the device,
 * requesting a pin code, and adding a car.
 */
package wash.rocket.xor.draveren.business.repositories.user

import java.io.IOException
import me.draveren.client.data.dto.CarsAttributes
import me.draveren.client.data.dto.sign_in.LoginData

/**
 * User repository specifies how to work with user data
 */
interface UserRepository {
    suspend fun signIn(phone: String, pinCode: String): LoginData
    suspend fun tryRegisterDevice()
    @Throws(IOException::class)
    suspend fun sendPinCode(phone: String, organizationId: Int?): Boolean
    suspend fun addCar(sessionId: String, brandId: Long, modelId: Long, carNumber: String?): CarsAttributes
}
