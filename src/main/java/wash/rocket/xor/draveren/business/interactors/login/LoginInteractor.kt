/*
 * Defines the login flow: phone validation, requesting a PIN code with a resend countdown whose
 * listeners receive the remaining value, signing in to get a User, and reading the last stored
 * phone.
 */
package wash.rocket.xor.draveren.business.interactors.login

import wash.rocket.xor.draveren.model.User

interface LoginInteractor {

    fun setTimerListeners(
            intervalCallback: ((Long) -> Unit),
            completeCallback: (() -> Unit)
    )

    fun isValidPhone(countryCode: String, phone: String): Boolean

    suspend fun login(phone: String?, countryCode: String?, pinCode: String?): User

    suspend fun requestPinCode(phone: String?, countryCode: String?): Boolean

    fun isTimerOfPinCodeRunning(countryCode: String, phone: String): Boolean

    fun getLastPhoneNumber(): String

    fun startTimerToUnlockPinCode()

}
