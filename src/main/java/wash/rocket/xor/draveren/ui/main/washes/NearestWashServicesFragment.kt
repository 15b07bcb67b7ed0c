/*
 * Lists the user's upcoming bookings and the nearby washes through one adapter. Both load when the
 * view is made, and the washes reload on each new location while the view exists. Tapping a wash
 * pushes its details into the parent container's back stack, the call action opens the dialer, and
 * cancelling a booking removes it once the server agrees. Every failed request is printed, logged
 * to Crashlytics and shown as a long toast.
 */
package wash.rocket.xor.draveren.ui.main.washes

import android.content.Intent
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.crashlytics.android.Crashlytics
import me.rocketsoft.draveren.individual.base.R
import me.draveren.client.data.dto.Reservation
import me.draveren.client.data.dto.WashService
import wash.rocket.xor.draveren.adapters.wash_services.WashServicesAdapter
import wash.rocket.xor.draveren.ui.BaseFragment
import wash.rocket.xor.draveren.ui.main.washes.details.WashServiceInfoFragment
import wash.rocket.xor.draveren.util.Constants

/**
 * The user's upcoming bookings, then the washes nearest to the last location.
 */
class NearestWashServicesFragment : BaseFragment(), WashServicesAdapter.IOnSelectedItem {

    /**
     * A field of the fragment, not of the view, so its data outlives a view made again after the
     * details are popped.
     */
    private val washServicesAdapter = WashServicesAdapter(this)

    override fun getTitleRes(): Int = R.string.main_tab_washes

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_nearest_wash_services, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<RecyclerView>(R.id.washServicesRecyclerView).apply {
            layoutManager = LinearLayoutManager(this@NearestWashServicesFragment.context)
            addItemDecoration(DividerItemDecoration(this@NearestWashServicesFragment.context, DividerItemDecoration.VERTICAL))
            // The same adapter is attached to each new view, so rows already loaded appear at
            // once.
            adapter = washServicesAdapter
        }

        // The view is made again when the wash's screen is popped, so a new booking shows then.
        loadReservations()
        // Bookings and washes go to the adapter through separate setters, so either request may
        // finish first.
        loadWashServices()
    }

    override fun onLocationUpdated(location: Location?) {
        super.onLocationUpdated(location)
        // Under the wash's screen the view is gone; the list loads again when it comes back.
        if (view != null) {
            loadWashServices()
        }
    }

    private fun loadReservations() {
        // Only a signed-in user with a session has bookings.
        val user = sessionRepository.getUser()
        // A temporary user is skipped just like a missing one, and so is a user without a session
        // id.
        if (user == null || user.isTemporary() || sessionRepository.getSessionId() == null) {
            return
        }
        // it.data goes to the adapter's bookings only; the wash rows are set by loadWashServices.
        apiSupport.getReservations(sessionRepository.getSessionId(), Constants.getOrganizationId(), {
            washServicesAdapter.setReservations(it.data)
        }, { throwable ->
            throwable.printStackTrace()
            Crashlytics.logException(throwable)
            showToastError(R.string.wash_services_error_loading)
        })
    }

    private fun loadWashServices() {
        // Without a location the server is asked from 0, 0 and the distances are hidden.
        val location = location
        view?.findViewById<ProgressBar>(R.id.washServicesProgressBar)?.visibility = View.VISIBLE
        // The location captured above serves for both the coordinates and the distance flag, so
        // they match even if a newer fix arrives before the reply.
        apiSupport.getWashServices(sessionRepository.getSessionId(),
                location?.latitude ?: 0.0, location?.longitude ?: 0.0, Constants.getOrganizationId(), {
            // The view may be gone by the time the reply comes; the safe call then skips the
            // spinner.
            view?.findViewById<ProgressBar>(R.id.washServicesProgressBar)?.visibility = View.GONE
            // The adapter is updated even with no view, so the list is current when the view is
            // made again.
            washServicesAdapter.setWashServices(it.data, location != null)
        }, { throwable ->
            throwable.printStackTrace()
            Crashlytics.logException(throwable)
            view?.findViewById<ProgressBar>(R.id.washServicesProgressBar)?.visibility = View.GONE
            showToastError(R.string.wash_services_error_loading)
        })
    }

    override fun onRecClick(item: WashService, position: Int) {
        // Pushed in the container's back stack, so back returns to this list.
        requireParentFragment().childFragmentManager.beginTransaction()
                .replace(R.id.contentContainer, WashServiceInfoFragment.newInstance(item))
                .addToBackStack(WashServiceInfoFragment::class.java.simpleName)
                .commit()
    }

    override fun onCallClick(item: WashService, position: Int) {
        // A null phone gives the bare tel: URI, so the dialer opens with no number.
        startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + item.phone.orEmpty())))
    }

    override fun onHideClick(item: WashService, position: Int) {
    }

    override fun onFavoriteClick(item: WashService, position: Int) {
    }

    override fun onCancelClick(reservation: Reservation, position: Int) {
        // The booking leaves the list only after the server confirms; on failure it stays shown.
        apiSupport.cancelReservation(sessionRepository.getSessionId(), reservation.id, {
            washServicesAdapter.removeReservation(reservation)
        }, { throwable ->
            throwable.printStackTrace()
            Crashlytics.logException(throwable)
            showToastError(R.string.wash_services_error_cancel)
        })
    }

    companion object {
        /**
         * Takes no arguments; the location arrives later through onLocationUpdated into
         * BaseFragment's field.
         */
        fun newInstance() = NearestWashServicesFragment()
    }
}
