/*
 * Runs the last sign-in step. The user can request a pin code for a phone number and then submit
 * it to log in. The country code and phone arrive as intent extras built by getIntentResult.
 * Requests run as children of screenJob on uiContext, with the network or IO work done in a
 * withContext block. The LoginInteractor's timer callbacks switch between the request button and a
 * countdown label. A successful login either finishes with RESULT_OK or first opens
 * AddCarActivity, whose OK result is passed on the same way.
 */
package wash.rocket.xor.draveren.ui.login.sign_in

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.Toolbar

import javax.inject.Inject

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import me.rocketsoft.draveren.individual.base.R
import me.draveren.client.data.exceptions.PinCodeException

import wash.rocket.xor.draveren.business.interactors.login.LoginInteractor
import wash.rocket.xor.draveren.di.ComponentProvider
import wash.rocket.xor.draveren.extentions.ioContext
import wash.rocket.xor.draveren.extentions.netContext
import wash.rocket.xor.draveren.extentions.uiContext
import wash.rocket.xor.draveren.ui.BaseActivity
import wash.rocket.xor.draveren.ui.login.sign_in.add_car.AddCarActivity
import wash.rocket.xor.draveren.util.EventConstants
import wash.rocket.xor.draveren.widgets.PinCodeEditText

class SignInFinishActivity : BaseActivity(){

    private lateinit var coroutineExceptionHandler: CoroutineExceptionHandler
    /**
     * Parent of this screen's requests; cancelled when the screen is destroyed, e.g. rotated, so
     * no reply reaches a screen that is gone. A supervisor, so a failed request leaves the
     * others be.
     */
    private val screenJob = SupervisorJob()
    /**
     * Set in onCreate before initViews or any click handler reads it; reading either field earlier
     * throws because it is lateinit.
     */
    lateinit var countryCode: String
    lateinit var phone: String

    @Inject
    lateinit var loginInteractor: LoginInteractor

    override fun initInjections() {
        super.initInjections()
        // Fills loginInteractor, so it must run before onCreate's init calls use the interactor.
        ComponentProvider.Login.loginSubcomponent.inject(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_sign_in_finish)


        // The !! throws if the activity is started without these extras; getIntentResult always
        // puts both.
        countryCode = intent.getStringExtra(KEY_COUNTRY_CODE)!!
        phone = intent.getStringExtra(KEY_PHONE)!!

        initToolbar()
        // Must run before any pin code request, because getPinCodeAsync reads the lateinit handler
        // when the button is tapped.
        initExceptionHandler()
        initListeners()
        initViews()

    }

    override fun onDestroy() {
        // Cancelling the parent cancels every Job(screenJob) child created in getPinCodeAsync and
        // login.
        screenJob.cancel()
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Results other than RESULT_OK from AddCarActivity leave this screen open.
        if(resultCode == RESULT_OK){
            when (requestCode) {
                REQUEST_CODE_ADD_CAR -> {
                    exitWithResultOk()
                }
            }
        }
    }

    private fun initToolbar() {
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar!!.setTitle(R.string.sign_in_title)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
    }
    private fun initViews() {
        findViewById<TextView>(R.id.infoTextView).text =  getString(R.string.sign_in_finish_label_info, phone)
        // A countdown still running from an earlier request, such as before a rotation, keeps the
        // request button hidden.
        if(loginInteractor.isTimerOfPinCodeRunning(countryCode, phone)){
            lockPinCodeButton()
        } else {
            unlockPinCodeButton()
        }
    }

    private fun initListeners(){
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { onBackPressed() }
        findViewById<AppCompatButton>(R.id.activateButton).setOnClickListener {
                login(findViewById<PinCodeEditText>(R.id.pinCodeView).getCode())
        }
        findViewById<AppCompatButton>(R.id.getPinCodeButton).setOnClickListener {
            getPinCodeAsync()
        }
        // intervalCallback writes each tick value into the countdown text; completeCallback makes
        // the request button available again.
        loginInteractor.setTimerListeners(intervalCallback = {
            findViewById<TextView>(R.id.timeToPinCodeTextView).text = getString(R.string.sign_in_finish_time_to_pin_code, it)
        },
                completeCallback = {
                    unlockPinCodeButton()
                })
    }

    private fun getPinCodeAsync(){

        // A child of screenJob, so it dies with the screen; cancelling the progress dialog cancels
        // only this request.
        val job = Job(screenJob)
        val jobContext = uiContext + job
        GlobalScope.launch(jobContext + coroutineExceptionHandler) {
            showProgressDialog(R.string.sign_in_finish_pin_code_progress_title,
                    R.string.sign_in_finish_pin_code_progress_message,
                    DialogInterface.OnCancelListener {
                        job.cancel()
                    })

            // The request runs on netContext, while the dialog and button changes stay on
            // uiContext.
            withContext(netContext) {
                loginInteractor.requestPinCode(phone, countryCode)
            }
            hideProgressDialog()
            showMessage(R.string.sign_in_finish_pin_code_sent)
            // Hides the request button and shows the countdown label, which the interval callback
            // fills until completeCallback restores the button.
            lockPinCodeButton()
        }
    }

    private fun login(pinCode: String) {

        val job = Job(screenJob)
        val jobContext = uiContext + job

        // A per-call handler replaces the shared one so that login failures get pin-specific
        // toasts and a failure event.
        GlobalScope.launch(jobContext + object : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
            override fun handleException(context: CoroutineContext, exception: Throwable) {
                exception.printStackTrace()

                // For a PinCodeException the user sees its localizedMessage; any other failure
                // falls back to the generic pin code error string.
                if(exception is PinCodeException){
                    showToastError(exception.localizedMessage)
                } else {
                    showToastError(R.string.sign_in_finish_error_pin_code)
                }
                sendEvent(EventConstants.event_pin_fail)

                hideProgressDialog()
            }

        }) {

            showProgressDialog(R.string.sign_in_finish_progress_title,
                    R.string.sign_in_finish_progress_message,
                    DialogInterface.OnCancelListener {
                        job.cancel()
                    })

            val user = withContext(ioContext){
                loginInteractor.login(phone, countryCode, pinCode)
            }

            hideProgressDialog()

            sendEvent(EventConstants.event_pin_success)
            sendFacebookEvent(EventConstants.facebook_event_pin_success)

            // The next step depends on the user's cars: with at least one car the screen finishes,
            // and with none the add-car screen opens first.
            if(user.hasCars()){
                exitWithResultOk()
            } else {
                openAddCarScreen()
            }
        }
    }

    internal fun lockPinCodeButton(){
        findViewById<AppCompatButton>(R.id.getPinCodeButton).visibility = View.GONE
        findViewById<TextView>(R.id.timeToPinCodeTextView).visibility = View.VISIBLE
    }

    private fun unlockPinCodeButton() {
        findViewById<AppCompatButton>(R.id.getPinCodeButton).visibility = View.VISIBLE
        findViewById<TextView>(R.id.timeToPinCodeTextView).visibility = View.GONE
    }

    internal fun openAddCarScreen(){
        // The true argument goes to AddCarActivity.getIntent as it stands; REQUEST_CODE_ADD_CAR
        // routes the reply to onActivityResult.
        startActivityForResult(AddCarActivity.getIntent(this, true), REQUEST_CODE_ADD_CAR)
    }

    internal fun exitWithResultOk() {
        // Tells the caller that started this screen for a result that sign-in succeeded.
        setResult(RESULT_OK)
        finish()
    }

    private fun initExceptionHandler() {
        coroutineExceptionHandler = object : AbstractCoroutineContextElement(CoroutineExceptionHandler),
                CoroutineExceptionHandler {
            override fun handleException(context: CoroutineContext, exception: Throwable)  {
                exception.printStackTrace()
                // Used for pin code requests; the raw exception message is shown and the dialog
                // hidden so the screen stays usable.
                showMessage(exception.message)
                hideProgressDialog()
            }

        }
    }

    companion object {
        private val TAG = SignInFinishActivity::class.java.simpleName
        /**
         * Keys are prefixed with the class name, for example "SignInFinishActivity-KEY_PHONE", so
         * they don't clash with other extras.
         */
        private val KEY_COUNTRY_CODE = TAG + "-KEY_COUNTRY_CODE"
        private val KEY_PHONE = TAG + "-KEY_PHONE"
        /**
         * Matched in onActivityResult to tell the AddCarActivity reply apart.
         */
        private val REQUEST_CODE_ADD_CAR = 12
        /**
         * Callers should start this intent for a result, since success is reported only through
         * setResult(RESULT_OK).
         */
        fun getIntentResult(context: Context, countryCode: String, phone: String): Intent{
            return Intent(context, SignInFinishActivity::class.java)
                    .putExtra(KEY_COUNTRY_CODE, countryCode)
                    .putExtra(KEY_PHONE, phone)
        }
    }
}
