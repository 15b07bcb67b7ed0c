/*
 * Contract for locally stored session state: the session id, the current user and their cars, the
 * last used phone, boolean flags, and a logout that wipes it.
 */
package wash.rocket.xor.draveren.business.repositories.session

import wash.rocket.xor.draveren.model.User
import wash.rocket.xor.draveren.model.Vehicle

/**
 * Repository that working with sessionId and User
 */
interface SessionRepository {

    fun setSessionId(sessionId: String)
    fun getSessionId(): String?
    fun getUser(): User?
    fun setUser(user: User)
    fun getPhoneNumber(): String?
    fun setPhoneNumber(phoneNumber: String)
    fun addCar(vehicle: Vehicle)
    fun putBoolean(key: String, value: Boolean)
    fun getBoolean(key: String, fallback: Boolean): Boolean
    fun logout()

}
