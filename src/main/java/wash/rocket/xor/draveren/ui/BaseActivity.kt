package wash.rocket.xor.draveren.ui

import android.app.ProgressDialog
import android.content.DialogInterface
import android.os.Bundle
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import com.yandex.metrica.YandexMetrica
import me.draveren.client.data.api.support.ApiSupportImpl
import wash.rocket.xor.draveren.di.ComponentProvider
import wash.rocket.xor.draveren.util.Constants
import wash.rocket.xor.draveren.util.Preferences

/**
 * Base of every screen: shared preferences and API access, a progress dialog, short messages and
 * analytics events.
 */
open class BaseActivity : AppCompatActivity() {

    @JvmField
    val preferences: Preferences = ComponentProvider.getAppComponent().preferences

    @JvmField
    val apiSupport = ApiSupportImpl()

    private var progressDialog: ProgressDialog? = null

    /**
     * Runs at the start of onCreate, so injected fields are set before a subclass's onCreate body.
     */
    open fun initInjections() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate, which restores fragments, so injected fields are set before
        // they attach.
        initInjections()
        super.onCreate(savedInstanceState)
    }

    fun showProgressDialog(@StringRes title: Int, @StringRes message: Int, onCancel: DialogInterface.OnCancelListener) {
        // Indeterminate and cancelable; a cancel calls onCancel.
        progressDialog = ProgressDialog.show(this, getString(title), getString(message), true, true, onCancel)
    }

    fun hideProgressDialog() {
        // With no dialog shown, this does nothing.
        progressDialog?.dismiss()
        progressDialog = null
    }

    fun showMessage(@StringRes message: Int) {
        showMessage(getString(message))
    }

    fun showMessage(message: String?) {
        // A null message shows an empty toast.
        Toast.makeText(this, message.orEmpty(), Toast.LENGTH_SHORT).show()
    }

    fun showToastError(@StringRes message: Int) {
        showToastError(getString(message))
    }

    fun showToastError(message: String?) {
        Toast.makeText(this, message.orEmpty(), Toast.LENGTH_LONG).show()
    }

    /**
     * Events go to AppMetrica, which the application activates only in aggregator builds.
     */
    fun sendEvent(name: String) {
        if (Constants.isAggregator()) {
            YandexMetrica.reportEvent(name)
        }
    }

    fun sendEvent(name: String, params: Map<String, Any>) {
        if (Constants.isAggregator()) {
            YandexMetrica.reportEvent(name, params)
        }
    }

    fun sendFacebookEvent(name: String) {
        // Goes through sendEvent, so it is reported only in aggregator builds.
        sendEvent(name)
    }

    /**
     * The top fragment may consume back first, e.g. to pop its own child back stack.
     */
    override fun onBackPressed() {
        // Only the last added fragment is asked; if it is not a BaseFragment, the activity handles
        // back itself.
        val fragment = supportFragmentManager.fragments.lastOrNull() as? BaseFragment
        if (fragment?.onBackPress() != true) {
            super.onBackPressed()
        }
    }
}
