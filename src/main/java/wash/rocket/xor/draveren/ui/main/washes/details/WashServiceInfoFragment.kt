package wash.rocket.xor.draveren.ui.main.washes.details

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import com.crashlytics.android.Crashlytics
import com.google.gson.Gson
import me.rocketsoft.draveren.individual.base.R
import me.draveren.client.data.dto.TimePeriods
import me.draveren.client.data.dto.WashService
import me.draveren.client.data.requests.ReservationRequest
import wash.rocket.xor.draveren.ui.MapServiceInfoFragmentAbs
import wash.rocket.xor.draveren.ui.login.sign_in.SignInActivity
import wash.rocket.xor.draveren.ui.main.washes.details.times.Listener
import wash.rocket.xor.draveren.ui.main.washes.details.times.ReservationTimesFragment

/**
 * One wash: its map, the user's discount and bonuses there, its services to tick and the free
 * times for them. A picked time is booked for the user's selected car.
 */
class WashServiceInfoFragment : MapServiceInfoFragmentAbs(), Listener {

    /**
     * Assigned in onViewCreated; the check boxes' listeners use it, and they exist only after that
     * point.
     */
    private lateinit var reservationTimesFragment: ReservationTimesFragment

    /**
     * The time picked by a temporary user, booked once the sign-in comes back.
     */
    private var selectedTime: TimePeriods? = null

    /**
     * Only newInstance puts the wash in the arguments; a fragment made any other way throws here.
     */
    override fun getWashService(): WashService = arguments!!.getSerializable(KEY_WASH_SERVICE) as WashService

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_wash_service_info, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // After a recreation the child manager has already restored the times fragment, so it is
        // reused; adding a new one would put a second one in the container.
        reservationTimesFragment = childFragmentManager.findFragmentById(R.id.containerTimes) as ReservationTimesFragment?
                ?: ReservationTimesFragment.getInstance(washService).also {
                    childFragmentManager.beginTransaction().replace(R.id.containerTimes, it).commit()
                }
        // Set before the times' view is made: that is when they read it.
        reservationTimesFragment.listener = this

        initServices(view.findViewById(R.id.servicesContainer))
    }

    private fun initServices(servicesContainer: LinearLayout) {
        servicesContainer.removeAllViews()
        washService.services?.forEach { service ->
            servicesContainer.addView(CheckBox(requireContext()).apply {
                text = getString(R.string.wash_service_choice, service.name, service.price, service.duration)
                // Set before the listener is attached, so restoring the ticks does not reload the
                // times.
                isChecked = service.isCheck
                setOnCheckedChangeListener { _, isChecked ->
                    service.isCheck = isChecked
                    // The free times are asked again for the sum of the ticked durations.
                    reservationTimesFragment.loadAvailableTimes(washService.services)
                }
            })
        }
    }

    override fun onTimeSelected(item: TimePeriods) {
        // A temporary user signs in first, as on the profile screen.
        if (preferences.user.isTemporary()) {
            // Kept only until onActivityResult books it.
            selectedTime = item
            startActivityForResult(SignInActivity.getIntent(requireContext()), REQUEST_CODE_LOGIN)
            return
        }
        reserve(item)
    }

    @Deprecated("")
    override fun onTimesLoaded() {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_LOGIN) {
            // Every launch with REQUEST_CODE_LOGIN sets selectedTime first.
            reserve(selectedTime!!)
        }
    }

    private fun reserve(item: TimePeriods) {
        val user = preferences.user
        // A sign-in that brought the demo car over leaves no car selected; the first one is taken
        // then, as for a profile.
        val vehicle = user.vehicle ?: user.getVehicleList().first()
        val services = washService.services.orEmpty()
                .filter { it.isCheck }
                .map { ReservationRequest.Service(it.id, 1) }
        val request = ReservationRequest(
                washService.id,
                vehicle.id,
                washService.organization_id,
                item.time_from!!,
                CHANNEL,
                Gson().toJson(services))

        apiSupport.reserve(preferences.sessionID, request, {
            // Back to the list, which loads the new booking.
            parentFragmentManager.popBackStack()
        }, { throwable ->
            throwable.printStackTrace()
            Crashlytics.logException(throwable)
            showToastError(throwable.message ?: getString(R.string.wash_service_error_reserve))
        })
    }

    companion object {
        /**
         * Prefixed with the class name so it cannot clash with other keys in the arguments.
         */
        private val KEY_WASH_SERVICE = WashServiceInfoFragment::class.java.simpleName + "-KEY_WASH_SERVICE"
        private const val REQUEST_CODE_LOGIN = 0x21
        private const val CHANNEL = "aggregator"

        fun newInstance(washService: WashService): WashServiceInfoFragment {
            return WashServiceInfoFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(KEY_WASH_SERVICE, washService)
                }
            }
        }
    }
}
