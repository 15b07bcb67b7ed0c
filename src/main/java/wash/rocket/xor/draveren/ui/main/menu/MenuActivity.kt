/*
 * Shows a menu screen whose buttons open order history, license and policy information, and
 * settings, or log the user out and open the welcome screen. The session repository is injected in
 * initInjections and read when onCreate builds the views to decide whether the history button
 * shows. Injection must therefore complete before initViews runs.
 */
package wash.rocket.xor.draveren.ui.main.menu

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_menu.*
import me.rocketsoft.draveren.individual.base.R
import wash.rocket.xor.draveren.business.repositories.session.SessionRepository
import wash.rocket.xor.draveren.di.ComponentProvider
import wash.rocket.xor.draveren.ui.BaseActivity
import wash.rocket.xor.draveren.ui.login.WelcomeActivity
import wash.rocket.xor.draveren.ui.main.history.HistoryActivity
import wash.rocket.xor.draveren.ui.main.menu.information.InformationActivity
import wash.rocket.xor.draveren.ui.main.profile.SettingsActivity

class MenuActivity : BaseActivity() {

    companion object {
        /**
         * Builds an explicit intent with no extras, which callers start themselves.
         */
        fun getIntent(context: Context) = Intent(context, MenuActivity::class.java)
    }

    @Inject
    lateinit var sessionRepository: SessionRepository

    override fun initInjections() {
        super.initInjections()
        // Fills the lateinit sessionRepository from the main component; reading it before this
        // call throws UninitializedPropertyAccessException.
        ComponentProvider.Main.mainComponent.inject(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_menu)
        // initListeners follows initToolbar so the toolbar's navigation listener is attached after
        // setSupportActionBar has taken over the toolbar.
        initToolbar()
        initViews()
        initListeners()
    }

    private fun initToolbar() {
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    private fun initViews() {
        // Order history is hidden only for temporary users
        val isVisible = sessionRepository.getUser()?.isTemporary() != true
        buttonOrderHistory.visibility = if (isVisible) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    private fun initListeners() {
        toolbar.setNavigationOnClickListener { onBackPressed() }
        buttonOrderHistory.setOnClickListener { startActivity(HistoryActivity.getIntent(this)) }
        buttonChangeUser.setOnClickListener {
            // Logout runs before the welcome screen starts, and this activity is not finished, so
            // it stays on the back stack.
            sessionRepository.logout()
            startActivity(WelcomeActivity.getIntent(this))
        }
        buttonLicenseInformation.setOnClickListener {
            // The enum travels as a serializable extra that InformationActivity casts back in
            // onCreate.
            startActivity(InformationActivity.getIntent(this, InformationActivity.TypeInformation.LICENSE))
        }
        buttonPolicyInformation.setOnClickListener {
            startActivity(InformationActivity.getIntent(this, InformationActivity.TypeInformation.POLICY))
        }
        buttonSetting.setOnClickListener { startActivity(SettingsActivity.getIntent(this)) }
    }

}
