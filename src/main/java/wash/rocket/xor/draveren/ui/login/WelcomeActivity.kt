/*
 * Entry screen offering sign-in or a demo, with tappable license and privacy links in the terms
 * text. onCreate logs analytics events, builds the terms label, and wires the two buttons. Sign-in
 * is started for a result, and only a successful return opens the main screen.
 */
package wash.rocket.xor.draveren.ui.login

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import androidx.core.content.ContextCompat
import kotlinx.android.synthetic.main.activity_login.*
import me.rocketsoft.draveren.individual.base.R
import wash.rocket.xor.draveren.ui.BaseActivity
import wash.rocket.xor.draveren.ui.login.sign_in.SignInActivity
import wash.rocket.xor.draveren.ui.login.try_demo.TryDemoActivity
import wash.rocket.xor.draveren.ui.main.MainActivity
import wash.rocket.xor.draveren.ui.main.menu.information.InformationActivity
import wash.rocket.xor.draveren.util.EventConstants
import wash.rocket.xor.draveren.util.addSpanColor

class WelcomeActivity : BaseActivity() {

    companion object {
        /**
         * These flags wipe the current task so this screen becomes its only activity, and Back
         * cannot return to earlier screens.
         */
        fun getIntent(context: Context): Intent = Intent(context, WelcomeActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
    }

    /**
     * Matches the sign-in result in onActivityResult.
     */
    private val REQUEST_CODE_SIGN_IN = 255

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        // The analytics and Facebook events are sent in onCreate, so a recreated activity, such as
        // after rotation, reports them again.
        sendEvent(EventConstants.event_splash)
        sendFacebookEvent(EventConstants.facebook_event_splash)
        initPrivacyLabel()
        initListeners()
    }

    /*
     * Color and link to label policy and license in privacyLabel
     */
    private fun initPrivacyLabel() {
        val colorAccent = ContextCompat.getColor(this, R.color.colorAccent)
        val titleSignInLicense = getString(R.string.login_label_license)
        val titleSignInPrivacy = getString(R.string.login_label_privacy)
        // Both titles are inserted into the terms template, then each is passed to addSpanColor
        // with the action that opens its information page.
        val privacyLabel =
            SpannableString(getString(R.string.login_terms, titleSignInLicense, titleSignInPrivacy))

        privacyLabel.addSpanColor(titleSignInLicense, colorAccent) {
            startActivity(
                InformationActivity.getIntent(
                    this,
                    InformationActivity.TypeInformation.LICENSE
                )
            )
        }

        privacyLabel.addSpanColor(titleSignInPrivacy, colorAccent) {
            startActivity(
                InformationActivity.getIntent(
                    this,
                    InformationActivity.TypeInformation.POLICY
                )
            )
        }

        textViewLoginTerms.text = privacyLabel
        // Without LinkMovementMethod, the clickable spans would not receive taps.
        textViewLoginTerms.movementMethod = LinkMovementMethod.getInstance()
    }

    private fun initListeners() {
        nextButton.setOnClickListener {
            sendEvent(EventConstants.event_splash_login)
            openSignInScreen()
        }

        tryDemoButton.setOnClickListener {
            sendEvent(EventConstants.event_splash_continue_anonym)
            tryDemo()
        }
    }

    private fun openSignInScreen() {
        // Started for a result so the outcome of sign-in comes back to onActivityResult.
        startActivityForResult(SignInActivity.getIntent(this), REQUEST_CODE_SIGN_IN)
    }

    private fun tryDemo() {
        startActivity(TryDemoActivity.getIntent(this))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled sign-in or any other request code leaves the user on this screen.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_SIGN_IN) {
            startActivity(MainActivity.getIntent(this))
        }
    }
}
