/*
 * Keeps session data in a Preferences wrapper; each user setter reads or rewrites the whole stored
 * user, and boolean flags go straight to its shared preferences.
 */
package wash.rocket.xor.draveren.business.repositories.session

import wash.rocket.xor.draveren.model.User
import wash.rocket.xor.draveren.model.Vehicle
import wash.rocket.xor.draveren.util.Preferences

/**
 * Implementation of [SessionRepository]
 */
class SessionRepositoryImpl(
    private val preferences: Preferences
) : SessionRepository {

    override fun setSessionId(sessionId: String) {
        preferences.setSessionID(sessionId)
    }

    /**
     * Checks hasUser first, so callers get null rather than whatever getUser gives back when
     * nothing is stored.
     */
    override fun getUser() : User? = if (preferences.hasUser()) preferences.getUser() else null

    override fun setUser(user: User) {
        preferences.setUser(user)
    }

    override fun setPhoneNumber(phoneNumber: String) {
        // Reads the stored user without the hasUser check, so a user must already be saved before
        // a phone is set.
        val user = preferences.getUser()
        user.phone = phoneNumber
        preferences.setUser(user)
        // The number is also saved on its own, and getPhoneNumber reads only this copy.
        preferences.saveLastUsedPhone(phoneNumber)
    }

    override fun getSessionId(): String? = preferences.getSessionID()

    override fun getPhoneNumber(): String? = preferences.getLastUsedPhone()

    override fun addCar(vehicle: Vehicle) {
        preferences.getUser()?.let {
            // A first car also becomes the selected vehicle.
            if (it.vehicle == null) { it.vehicle = vehicle }
            // The saved list itself takes the car; a first car is already there through
            // getVehicleList's fallback to the selected vehicle.
            it.getVehicleList().apply { if (!contains(vehicle)) add(vehicle) }
            preferences.setUser(it)
        }
    }

    override fun putBoolean(key: String, value: Boolean) {
        preferences.sharedPreferences.edit().putBoolean(key, value).apply()
    }

    override fun getBoolean(key: String, fallback: Boolean): Boolean {
        return preferences.sharedPreferences.getBoolean(key, fallback)
    }

    override fun logout() {
        preferences.clear()
    }
}
