package wash.rocket.xor.draveren.ui

import android.content.Context
import android.location.Location
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import com.yandex.metrica.YandexMetrica
import me.draveren.client.data.api.support.ApiSupportImpl
import me.rocketsoft.draveren.individual.base.R
import wash.rocket.xor.draveren.business.repositories.session.SessionRepository
import wash.rocket.xor.draveren.di.ComponentProvider
import wash.rocket.xor.draveren.util.Constants
import wash.rocket.xor.draveren.util.Preferences

/**
 * Base of every screen fragment: shared preferences, session and API access, the last location,
 * a title for the host's toolbar and a first chance at back.
 */
open class BaseFragment : Fragment() {

    @JvmField
    val TAG: String = javaClass.simpleName

    @JvmField
    val preferences: Preferences = ComponentProvider.getAppComponent().preferences

    @JvmField
    val apiSupport = ApiSupportImpl()

    /**
     * Read at construction, so the app component must exist whenever a fragment is made, including
     * on restore.
     */
    val sessionRepository: SessionRepository = ComponentProvider.getAppComponent().sessionRepository

    /**
     * The last location handed in by the host; null until one arrives.
     */
    @JvmField
    var location: Location? = null

    var activityTitle: CharSequence?
        get() = activity?.title
        set(value) {
            // While detached, this does nothing and the getter reads null.
            activity?.title = value
        }

    open fun onLocationUpdated(location: Location?) {
        this.location = location
    }

    /**
     * Returns true when the fragment consumed back, so the host must not handle it.
     */
    open fun onBackPress(): Boolean = false

    @StringRes
    open fun getTitleRes(): Int = R.string.app_name

    /**
     * Subclasses set the title through getTitleRes; by default it is the app name.
     */
    open fun getTitle(context: Context): String = context.getString(getTitleRes())

    fun sendEvent(name: String, params: Map<String, Any>) {
        // AppMetrica is activated by the application only in aggregator builds.
        if (Constants.isAggregator()) {
            YandexMetrica.reportEvent(name, params)
        }
    }

    fun showToastError(@StringRes message: Int) {
        showToastError(getString(message))
    }

    fun showToastError(message: String?) {
        // requireContext throws when the fragment is not attached, so call this only while
        // attached.
        Toast.makeText(requireContext(), message.orEmpty(), Toast.LENGTH_LONG).show()
    }
}
