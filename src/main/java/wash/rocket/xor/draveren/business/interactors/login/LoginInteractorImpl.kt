/*
 * Validates a phone with libphonenumber, asks the user repository to send a PIN code, and starts a
 * one-second countdown when the code is sent or was already requested. The last requested phone
 * and country are kept so callers can tell whether a running countdown belongs to the number on
 * screen. Listeners attached through setTimerListeners are carried over to each new countdown
 * task. Login signs in, moves vehicles from the stored session user to the new session, and then
 * saves the user, phone and session id before registering the device.
 */
package wash.rocket.xor.draveren.business.interactors.login

import io.michaelrocks.libphonenumber.android.NumberParseException
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil
import java.util.Timer
import me.rocketsoft.draveren.individual.base.R
import me.draveren.client.data.exceptions.ApiResponseException
import wash.rocket.xor.draveren.business.providers.AppProvider
import wash.rocket.xor.draveren.business.repositories.session.SessionRepository
import wash.rocket.xor.draveren.business.repositories.user.UserRepository
import wash.rocket.xor.draveren.data.exceptions.PhoneNumberException
import wash.rocket.xor.draveren.data.exceptions.PinCodeAlreadyRequestedException
import wash.rocket.xor.draveren.extentions.log_i
import wash.rocket.xor.draveren.model.User
import wash.rocket.xor.draveren.util.Constants
import wash.rocket.xor.draveren.util.mapToUser
import wash.rocket.xor.draveren.util.mapToVehicle

class LoginInteractorImpl(

        protected val sessionRepository: SessionRepository,
        protected val userRepository: UserRepository,
        protected val appProvider: AppProvider,
        protected val phoneNumberUtil: PhoneNumberUtil,
        protected var timerTask: PinCodeTimerTask

) : LoginInteractor {

    /**
     * Set by requestPinCode before validation, so even a rejected number replaces the previous
     * values that isTimerOfPinCodeRunning compares against.
     */
    protected var countryCode: String? = null
    protected var phone: String? = null
    /**
     * Owns the thread that runs the current timerTask; it is replaced on every restart.
     */
    protected var timer: Timer? = null

    override suspend fun requestPinCode(phone: String?, countryCode: String?): Boolean {
        this.phone = phone
        this.countryCode = countryCode
        checkPhoneNumberOrThrow(phone, countryCode)
        try {
            // The countdown starts only when the repository returns true; a false result is
            // returned without starting it.
            return userRepository.sendPinCode(phone!!, Constants.getOrganizationId())
                    .also {
                        if (it) {
                            startTimerToUnlockPinCode()
                        }
                    }
        } catch (exception: Exception) {
            // API code 201 means a PIN was already sent: the countdown restarts and the caller
            // gets PinCodeAlreadyRequestedException instead of the API error. Other exceptions are
            // rethrown unchanged.
            if (exception is ApiResponseException && exception.code == 201) {
                startTimerToUnlockPinCode()
                throw PinCodeAlreadyRequestedException()
            }
            throw exception
        }
    }

    /**
     * Requires a phone saved by login; if none is stored, the !! throws.
     */
    override fun getLastPhoneNumber() = sessionRepository.getPhoneNumber()!!

    override fun startTimerToUnlockPinCode() {
        // A TimerTask can be scheduled only once, so a fresh task takes over the listeners; a
        // countdown still running is stopped first, with its timer's thread.
        timerTask.cancel()
        timer?.cancel()
        val task = PinCodeTimerTask()
        task.intervalListener = timerTask.intervalListener
        task.completeListener = timerTask.completeListener
        timerTask = task
        val timer = Timer()
        this.timer = timer
        log_i("start timer")
        // Zero delay with a 1000 ms period runs the first tick at once and then every second.
        // Starting from 60, the first tick reports 59, and the countdown completes on the 60th
        // tick.
        timer.scheduleAtFixedRate(timerTask, 0, 1000)
        // Pushes the starting value, which is 60 for a fresh task, to the listener straight away
        // rather than waiting for a tick.
        timerTask.notifyTimeToComplete()
    }

    override fun setTimerListeners(intervalCallback: ((Long) -> Unit), completeCallback: (() -> Unit)) {
        timerTask.intervalListener = intervalCallback
        timerTask.completeListener = completeCallback
        // A listener attached during a countdown gets the remaining value at once instead of
        // waiting for the next tick.
        if (timerTask.isRunning()) timerTask.notifyTimeToComplete()
    }

    override fun isTimerOfPinCodeRunning(countryCode: String, phone: String): Boolean {
        // True only for the same country code and phone as the last request, and only while the
        // task has neither finished nor been cancelled.
        return this.countryCode == countryCode
                && this.phone == phone
                && timerTask.isRunning()
    }

    override fun isValidPhone(countryCode: String, phone: String): Boolean {
        try {
            // A parse failure yields false rather than an exception.
            return phoneNumberUtil.isValidNumber(
                    phoneNumberUtil.parse(phone, countryCode)
            )
        } catch (exception: NumberParseException) {
            exception.printStackTrace()
        }
        return false
    }

    /**
     * Both a parse failure and a number that parses but is invalid end in the same
     * PhoneNumberException with the localized format message.
     */
    private fun checkPhoneNumberOrThrow(phone: String?, countryCode: String?) {
        try {
            val phoneNumber = phoneNumberUtil.parse(phone, countryCode)
            if (!phoneNumberUtil.isValidNumber(phoneNumber)) {
                throw PhoneNumberException(
                        appProvider.getString(R.string.error_format_phone_number)
                )
            }
        } catch (exception: NumberParseException) {
            exception.printStackTrace()
            throw PhoneNumberException(
                    appProvider.getString(R.string.error_format_phone_number)
            )
        }
    }

    override suspend fun login(phone: String?, countryCode: String?, pinCode: String?): User {
        val loginData = userRepository.signIn(phone!!, pinCode!!)
        val sessionId = loginData.session_id
        // Read before setUser below replaces the stored user.
        val user = sessionRepository.getUser()
        val appUser = loginData.profile.mapToUser()
        if (user != null) {
            // Cars of the previous session user are re-created for the new session
            val loadedCars = user.getVehicleList().map {
                // Each stored vehicle is added again under the new session id using its brand id,
                // model id and tag. For example, a profile with 1 car plus a stored user with 2
                // cars gives 3 vehicles. If any addCar fails, the exception propagates and nothing
                // is saved to the session.
                userRepository.addCar(
                        sessionId,
                        it.brand.id,
                        it.model.id,
                        it.tag
                ).mapToVehicle()
            }
            val vehicleList = appUser.getVehicleList()
            vehicleList.addAll(loadedCars)
            appUser.setVehicleList(vehicleList)
        }

        // The session id is stored before tryRegisterDevice runs.
        sessionRepository.setUser(appUser)
        sessionRepository.setPhoneNumber(phone)
        sessionRepository.setSessionId(sessionId)
        userRepository.tryRegisterDevice()
        return appUser
    }

}
