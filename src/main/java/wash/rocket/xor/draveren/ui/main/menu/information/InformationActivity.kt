/*
 * Hosts either the policy or the license fragment, chosen by the enum passed through getIntent,
 * inside contentContainer under a toolbar with an up button. The setTitle overrides copy every
 * title onto the support action bar, so a title set on the activity also shows in the toolbar.
 */
package wash.rocket.xor.draveren.ui.main.menu.information

import android.content.Context
import android.content.Intent
import android.os.Bundle
import kotlinx.android.synthetic.main.activity_information.*
import me.rocketsoft.draveren.individual.base.R
import wash.rocket.xor.draveren.ui.BaseActivity

class InformationActivity : BaseActivity() {

    enum class TypeInformation {
        POLICY, LICENSE,
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_information)
        initToolbar()
        // The cast is non-null, so starting this activity without the extra, for example not
        // through getIntent, throws here.
        initContent(intent.getSerializableExtra(KEY_EXTRA_TYPE_INFORMATION) as TypeInformation)
    }

    private fun initToolbar() {
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        toolbar.setNavigationOnClickListener { onBackPressed() }
    }

    private fun initContent(typeInformation: TypeInformation) {
        val screen = when (typeInformation) {
            TypeInformation.POLICY -> InformationPolicyFragment()
            TypeInformation.LICENSE -> InformationLicenseFragment()
        }
        // On recreation this runs again and replaces the restored fragment with a new one;
        // commitAllowingStateLoss avoids the exception a plain commit raises after state is saved.
        supportFragmentManager.beginTransaction().replace(contentContainer.id, screen).commitAllowingStateLoss()
    }

    override fun setTitle(titleId: Int) {
        super.setTitle(titleId)
        supportActionBar?.setTitle(titleId)
    }

    override fun setTitle(title: CharSequence?) {
        super.setTitle(title)
        supportActionBar?.title = title
    }

    companion object {
        private val TAG = InformationActivity::class.java.simpleName
        /**
         * The class's simple name prefixes the key, for example
         * InformationActivity-KEY_EXTRA_TYPE_INFORMATION.
         */
        val KEY_EXTRA_TYPE_INFORMATION = "${TAG}-KEY_EXTRA_TYPE_INFORMATION"

        fun getIntent(context: Context, typeInformation: TypeInformation): Intent =
                Intent(context, InformationActivity::class.java).putExtra(KEY_EXTRA_TYPE_INFORMATION, typeInformation)
    }
}
