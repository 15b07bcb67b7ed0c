/*
 * Collects a phone number, checks it through the injected login interactor and requests a pin code
 * before opening a follow-up screen. onCreate sets up the toolbar, the next-button handler and a
 * field prefilled with the last number, and every handler relies on loginInteractor. The button
 * either rejects the number, opens the follow-up screen at once while a pin-code timer is running,
 * or starts getPinCodeAsync, which runs the request on ioContext behind a cancelable progress
 * dialog. When the follow-up screen returns RESULT_OK, this activity passes that result to its
 * caller and closes.
 */
package wash.rocket.xor.draveren.ui.login.sign_in

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.Toolbar

import javax.inject.Inject

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import me.rocketsoft.draveren.individual.base.R

import wash.rocket.xor.draveren.business.interactors.login.LoginInteractor
import wash.rocket.xor.draveren.data.exceptions.PinCodeAlreadyRequestedException
import wash.rocket.xor.draveren.di.ComponentProvider
import wash.rocket.xor.draveren.extentions.ioContext
import wash.rocket.xor.draveren.extentions.uiContext
import wash.rocket.xor.draveren.ui.BaseActivity
import wash.rocket.xor.draveren.util.EventConstants
import wash.rocket.xor.draveren.widgets.NumberPhoneView

class SignInActivity : BaseActivity() {
    private lateinit var coroutineExceptionHandler: CoroutineExceptionHandler
    @Inject
    lateinit var loginInteractor: LoginInteractor

    /**
     * onActivityResult checks this request code to recognise the result of the follow-up screen.
     */
    private val REQUEST_CODE_COMPLETE_SIGN_IN = 24

    /**
     * Fills the lateinit loginInteractor from the login subcomponent; the click handler and
     * initViews would throw if it had not run first.
     */
    override fun initInjections() {
        super.initInjections()
        ComponentProvider.Login.loginSubcomponent.inject(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_in)
        initToolbar()
        initListeners()
        initViews()
    }

    private fun initToolbar() {
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar!!.setTitle(R.string.sign_in_title)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
    }

    private fun initListeners() {
        findViewById<Toolbar>(R.id.toolbar)
                .setNavigationOnClickListener { onBackPressed() }
        findViewById<AppCompatButton>(R.id.nextButton).setOnClickListener {
            val countryCode = findViewById<NumberPhoneView>(R.id.phoneNumberView).countryCode
            val phone = findViewById<NumberPhoneView>(R.id.phoneNumberView).phone
            if (!loginInteractor.isValidPhone(countryCode, phone)) {
                findViewById<NumberPhoneView>(R.id.phoneNumberView).showError(getString(R.string.error_format_phone_number))
                return@setOnClickListener
            }
            // While the timer for this number is still running, no new request is sent and the
            // follow-up screen opens with the same number.
            if (loginInteractor.isTimerOfPinCodeRunning(countryCode, phone)) {
                openNextScreen(countryCode, phone)
                return@setOnClickListener
            }
            sendEvent(EventConstants.event_login_submit, mapOf(Pair(EventConstants.value_phone, phone)))
            getPinCodeAsync(countryCode, phone)
        }
    }

    private fun initViews() {
        findViewById<NumberPhoneView>(R.id.phoneNumberView).setText(loginInteractor.getLastPhoneNumber())
    }


    fun openNextScreen(countryCode: String, phone: String) {
        startActivityForResult(SignInFinishActivity.getIntentResult(this, countryCode, phone), REQUEST_CODE_COMPLETE_SIGN_IN)
    }

    private fun getPinCodeAsync(countryCode: String, phone: String) {
        // This Job belongs to this request alone, so the progress dialog's cancel listener stops
        // this coroutine only.
        val job = Job()
        GlobalScope.launch(uiContext + job + object : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
                    // A failed request ends up here instead of reaching the lines after
                    // withContext, so the progress dialog must also be hidden here.
                    override fun handleException(context: CoroutineContext, exception: Throwable) {
                        exception.printStackTrace()
                        // A pin code that was already requested still lets the user continue to the next step
                        if (exception is PinCodeAlreadyRequestedException) {
                            openNextScreen(countryCode, phone)
                        } else {
                            showMessage(exception.message)
                        }
                        hideProgressDialog()
                    }
                }) {
            showProgressDialog(R.string.sign_in_progress_login_title, R.string.sign_in_progress_login_message, DialogInterface.OnCancelListener { job.cancel() })
            // The pin-code request runs on ioContext, and the coroutine then resumes on uiContext
            // for the dialog and navigation; note that requestPinCode takes the phone first and
            // the country code second.
            withContext(ioContext) {
                loginInteractor.requestPinCode(phone, countryCode)
            }
            hideProgressDialog()
            showMessage(R.string.sign_in_message_pin_code_sent)
            openNextScreen(countryCode, phone)
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful result for REQUEST_CODE_COMPLETE_SIGN_IN closes this screen, so
        // cancelling the follow-up screen leaves the user here to edit the number.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_COMPLETE_SIGN_IN) {
            setResult(resultCode)
            finish()
        }
    }

    companion object {
        fun getIntent(context: Context): Intent {
            return Intent(context, SignInActivity::class.java)
        }
    }
}
