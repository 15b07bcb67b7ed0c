/*
 * Drives sign-in end to end against the in-process server. The welcome, phone and code screens are
 * built by hand, each started activity is followed from the application's queue, and results are
 * handed back up the chain as the system would. Codes are read with WashServer.lastCode, so each
 * test enters the code the server actually sent. Other tests call the interactors directly for
 * cases the screens don't cover, such as a second car or a repeated code request. One test checks
 * ApiMapper's error mapping on Retrofit responses built by hand.
 */
package wash.rocket.xor.draveren.ui.login

import android.app.Activity
import android.app.ProgressDialog
import android.os.Looper
import android.view.View
import android.widget.EditText
import kotlinx.coroutines.runBlocking
import me.draveren.client.data.api.mapper.ApiMapper
import me.draveren.client.data.api.support.ApiSupportImpl
import me.draveren.client.data.exceptions.ApiResponseException
import me.draveren.client.data.responses.BaseResponse
import me.rocketsoft.draveren.individual.base.R
import okhttp3.MediaType
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import retrofit2.Response
import washserver.WashServer
import wash.rocket.xor.draveren.AppTest
import wash.rocket.xor.draveren.data.exceptions.PinCodeAlreadyRequestedException
import wash.rocket.xor.draveren.data.exceptions.UnauthorizedException
import wash.rocket.xor.draveren.di.ComponentProvider
import wash.rocket.xor.draveren.model.Vehicle
import wash.rocket.xor.draveren.ui.login.sign_in.SignInActivity
import wash.rocket.xor.draveren.ui.login.sign_in.SignInFinishActivity
import wash.rocket.xor.draveren.ui.login.sign_in.add_car.AddCarActivity
import wash.rocket.xor.draveren.ui.login.try_demo.TryDemoActivity
import wash.rocket.xor.draveren.ui.main.MainActivity
import wash.rocket.xor.draveren.widgets.PinCodeEditText

/** Sign-in by phone and code from the welcome screen, then the first car. */
class SignInTest : AppTest() {

    /**
     * Typed without a country prefix; every call that needs the country passes "RU" beside it.
     */
    private val phone = "9161234567"
    /**
     * A getter, so the session repository is looked up again on each use rather than kept from
     * construction.
     */
    private val sessions get() = ComponentProvider.getAppComponent().sessionRepository
    private lateinit var welcome: WelcomeActivity
    /**
     * Set by askCode and by invalidPhoneAsksNoCode; later steps press its buttons and hand results
     * back to it.
     */
    private lateinit var signIn: SignInActivity

    /** Welcome → next → the phone typed → next: the code screen the app opens. */
    private fun askCode(): SignInFinishActivity {
        welcome = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        welcome.findViewById<View>(R.id.nextButton).performClick()
        signIn = follow(SignInActivity::class.java)
        signIn.findViewById<EditText>(R.id.numberPhoneEditText).setText(phone)
        signIn.findViewById<View>(R.id.nextButton).performClick()
        // peek leaves the intent on the application's queue, so follow can take it next.
        waitFor("the code screen") { shadowOf(signIn).peekNextStartedActivity() != null }
        return follow(SignInFinishActivity::class.java)
    }

    private fun enterCode(finish: SignInFinishActivity, code: String) {
        // The pin view holds an EditText that reuses the id numberPhoneEditText, so the code is
        // typed there.
        finish.findViewById<PinCodeEditText>(R.id.pinCodeView).findViewById<EditText>(R.id.numberPhoneEditText).setText(code)
        finish.findViewById<View>(R.id.activateButton).performClick()
    }

    private fun serverCars(session: String?): List<String> {
        var cars: List<String>? = null
        // Asks the server directly rather than the app's stored user, so the two can be compared;
        // the error callback rethrows, and waitFor runs the main looper until the result is set.
        ApiSupportImpl().getProfile(session, null, { result ->
            cars = result.data.cars_attributes!!.map { "${it.carMake.name} ${it.carModel.name} ${it.tag}" }
        }, { throw it })
        waitFor("the profile") { cars != null }
        return cars!!
    }

    /**
     * Uses the same brand, model and tag format as serverCars, so the two lists compare directly.
     */
    private fun storedCars() = sessions.getUser()!!.getVehicleList().map { "${it.brand.name} ${it.model.name} ${it.tag}" }

    /** The whole job: code asked and entered, the user stored and registered, a first car added, the main screen. */
    @Test
    fun signInByCodeThenAddFirstCar() {
        val finish = askCode()
        // Exactly one progress dialog was shown for the code request, and it is closed by the time
        // the code screen is open.
        val progress = ShadowDialog.getShownDialogs().filterIsInstance<ProgressDialog>().single()
        assertEquals(signIn.getString(R.string.sign_in_progress_login_message), shadowOf(progress).message)
        assertFalse(progress.isShowing)
        assertEquals(signIn.getString(R.string.sign_in_message_pin_code_sent), ShadowToast.getTextOfLatestToast())
        assertTrue(shownTexts(finish.window.decorView).contains(finish.getString(R.string.sign_in_finish_label_info, phone)))
        assertEquals(View.GONE, finish.findViewById<View>(R.id.getPinCodeButton).visibility)
        // The countdown must read as one or two digits, at most 69, followed by " с".
        assertTrue(shownTexts(finish.findViewById(R.id.timeToPinCodeTextView)).single().matches(Regex(".* [1-6]?\\d с")))

        enterCode(finish, WashServer.lastCode(phone)!!)
        waitFor("the add-car screen") { shadowOf(finish).peekNextStartedActivity() != null }
        val addCar = follow(AddCarActivity::class.java)
        assertEquals(phone, sessions.getUser()!!.phone)
        assertEquals(phone, sessions.getPhoneNumber())
        // The device registration is checked through the log line that UserRepositoryImpl writes.
        assertTrue(ShadowLog.getLogsForTag("UserRepositoryImpl").any { it.msg == "Device registered successful" })

        // Back is refused on the first add-car screen: the activity does not start finishing.
        addCar.onBackPressed()
        assertFalse(addCar.isFinishing)
        addCar.findViewById<View>(R.id.modelEditText).performClick()
        assertEquals(addCar.getString(R.string.need_first_select_carbrand), ShadowToast.getTextOfLatestToast())
        // Toyota Camry is picked first, so the brand change below has a model to clear.
        pick(addCar, R.id.brandEditText, "Toyota")
        pick(addCar, R.id.modelEditText, "Camry")
        pick(addCar, R.id.brandEditText, "Kia")
        // Changing the brand empties the model picked for the old brand.
        assertEquals("", addCar.findViewById<EditText>(R.id.modelEditText).text.toString())
        pick(addCar, R.id.modelEditText, "Rio")
        addCar.findViewById<EditText>(R.id.carNumberEditText).setText("А123ВС77")
        addCar.findViewById<View>(R.id.doneButton).performClick()
        // The screen starts finishing only once the car is saved, so the server and the stored
        // user are checked after it.
        waitFor("the car saved") { addCar.isFinishing }

        assertEquals(listOf("Kia Rio А123ВС77"), serverCars(sessions.getSessionId()))
        assertEquals(listOf("Kia Rio А123ВС77"), storedCars())
        // Results go back from child to parent, in the reverse order of starting, until the
        // welcome screen starts the main one.
        returnResult(addCar, finish)
        returnResult(finish, signIn)
        returnResult(signIn, welcome)
        follow(MainActivity::class.java)
    }

    /** A second car added for the signed-in user is stored beside the first. */
    @Test
    fun secondCarStoredBesideTheFirst() {
        signInByCode(phone)
        // The interactor comes from an activity that is only created and never shown; its suspend
        // calls run inside runBlocking.
        val addCar = Robolectric.buildActivity(AddCarActivity::class.java).create().get().addCarInteractor
        runBlocking {
            addCar.addCar(2, 201, "А123ВС77")
            addCar.addCar(3, 302, "В456ОР77")
        }
        // Brand and model ids 2/201 and 3/302 come out as Kia Rio and Lada Granta, in the order
        // added.
        assertEquals(listOf("Kia Rio А123ВС77", "Lada Granta В456ОР77"), storedCars())
    }

    /** A code screen rotated while the code is checked drops that reply; the new screen signs in on its own. */
    @Test
    fun rotatedWhileCodeChecked() {
        // Built from the intent the code screen gets after a code request; the code is then
        // requested directly through its own interactor.
        val screen = Robolectric.buildActivity(SignInFinishActivity::class.java,
            SignInFinishActivity.getIntentResult(RuntimeEnvironment.getApplication(), "RU", phone)).setup()
        runBlocking { screen.get().loginInteractor.requestPinCode(phone, "RU") }
        enterCode(screen.get(), WashServer.lastCode(phone)!!)
        // Idling the looper once sends the check off before recreate, so its reply finds only the
        // destroyed screen.
        shadowOf(Looper.getMainLooper()).idle()
        screen.recreate()
        enterCode(screen.get(), WashServer.lastCode(phone)!!)
        waitFor("the new screen's sign-in") {
            ShadowDialog.getLatestDialog()?.isShowing == false && shadowOf(screen.get()).peekNextStartedActivity() != null
        }
        // Exactly one activity was started: the dropped reply started none, and the new screen's
        // sign-in started the add-car screen.
        assertEquals(AddCarActivity::class.java.name, nextStartedActivity()!!.component!!.className)
        assertNull(nextStartedActivity())
    }

    /** A phone that libphonenumber rejects shows the inline error and asks the server nothing. */
    @Test
    fun invalidPhoneAsksNoCode() {
        welcome = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        welcome.findViewById<View>(R.id.nextButton).performClick()
        signIn = follow(SignInActivity::class.java)
        val field = signIn.findViewById<EditText>(R.id.numberPhoneEditText)
        // Five digits fail the phone check for RU before anything is sent.
        field.setText("12345")
        signIn.findViewById<View>(R.id.nextButton).performClick()
        waitFor { true }
        assertEquals(signIn.getString(R.string.error_format_phone_number), field.error)
        assertNull(nextStartedActivity())
        // No progress dialog was shown and the server holds no code for the number, so no request
        // left the app.
        assertNull(ShadowDialog.getLatestDialog())
        assertNull(WashServer.lastCode("12345"))
    }

    /** Asking again within the minute goes on to the code screen and keeps the code sent. */
    @Test
    fun codeAskedTwiceWithinAMinute() {
        val finish = askCode()
        val code = WashServer.lastCode(phone)
        // Back to the phone screen and next again; the app still opens the code screen although
        // the server refuses a second code.
        finish.onBackPressed()
        signIn.findViewById<View>(R.id.nextButton).performClick()
        waitFor("the code screen") { shadowOf(signIn).peekNextStartedActivity() != null }
        follow(SignInFinishActivity::class.java)
        assertEquals(code, WashServer.lastCode(phone))
        try {
            // Called directly, the interactor throws PinCodeAlreadyRequestedException for a repeat
            // within the minute.
            runBlocking { signIn.loginInteractor.requestPinCode(phone, "RU") }
            fail("the server sent a second code")
        } catch (expected: PinCodeAlreadyRequestedException) {
        }
        assertEquals(code, WashServer.lastCode(phone))
    }

    /** A wrong code shows the error toast, stays on the code screen and stores no session. */
    @Test
    fun wrongCodeStays() {
        val finish = askCode()
        // Chooses whichever of the two codes differs from the one sent, so the entered code is
        // always wrong.
        enterCode(finish, if (WashServer.lastCode(phone) == "000000") "111111" else "000000")
        waitFor("the error") { ShadowToast.getTextOfLatestToast() == finish.getString(R.string.sign_in_finish_error_pin_code) }
        assertFalse(finish.isFinishing)
        assertNull(nextStartedActivity())
        assertNull(sessions.getSessionId())
    }

    /** The cars of the stored (demo) user are made on the server at sign-in, and the user goes straight to the main screen. */
    @Test
    fun storedUsersCarsRecreatedAtSignIn() {
        val demo = Robolectric.buildActivity(TryDemoActivity::class.java).setup().get()
        // Makes the stored temporary user, a demo account with a Lada Granta and an empty tag,
        // before signing in.
        runBlocking { demo.interactor.createDemoAccount(Vehicle.Brand(3, "Lada"), Vehicle.Model(302, "Granta"), "") }
        val finish = askCode()
        enterCode(finish, WashServer.lastCode(phone)!!)
        waitFor("sign-in") { finish.isFinishing }
        // The empty tag leaves a trailing space in the formatted name.
        assertEquals(listOf("Lada Granta "), serverCars(sessions.getSessionId()))
        assertEquals(listOf("Lada Granta "), storedCars())
        // After sign-in the car is no longer temporary, because it now exists on the server.
        assertFalse(sessions.getUser()!!.getVehicleList().single().isTemporary())
        returnResult(finish, signIn)
        returnResult(signIn, welcome)
        // Unlike a new user, a user who already has a car goes from sign-in to the main screen,
        // not to add-car.
        assertEquals(MainActivity::class.java.name, nextStartedActivity()!!.component!!.className)
    }

    /** ApiMapper's error paths: the server's message, 401, and a reply with no usable body. */
    @Test
    fun apiMapperErrors() {
        val json = MediaType.parse("application/json")
        // Runs mapResponse and returns the RuntimeException it throws; a response that maps
        // without error fails the test.
        fun <T : BaseResponse<*>?> failure(response: Response<T>): Throwable =
            try { ApiMapper().mapResponse(response); throw AssertionError("no error") } catch (e: RuntimeException) { e }

        val message = failure(Response.error<BaseResponse<Any>>(403,
            ResponseBody.create(json, "{\"status\":\"error\",\"data\":{\"result\":\"Неверный или устаревший код\"}}")))
        // A 403 keeps its code and takes its message from data.result in the body.
        assertEquals(403, (message as ApiResponseException).code)
        assertEquals("Неверный или устаревший код", message.message)
        assertTrue(failure(Response.error<BaseResponse<Any>>(401, ResponseBody.create(json,
            "{\"status\":\"error\",\"data\":{\"result\":\"Требуется вход в приложение\"}}"))) is UnauthorizedException)
        // With an empty body and no media type there is no server message, and the message starts
        // with the HTTP code instead.
        val empty = failure(Response.error<BaseResponse<Any>>(500, ResponseBody.create(null, "")))
        assertEquals(500, (empty as ApiResponseException).code)
        assertTrue(empty.message!!.startsWith("500 "))
    }
}
