/*
 * Shows the free start times of one wash service for a single day, as fetched from the server. The
 * service, day and duration come from the fragment arguments, or from saved state when the view is
 * restored. Each time the fragment starts, it requests the whole day and either fills the
 * RecyclerView adapter or shows the "notime" layout. Taps on a time and finished loads go to the
 * outer listener.
 */
package wash.rocket.xor.draveren.ui.main.washes.details.times

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar

import androidx.recyclerview.widget.RecyclerView

import com.crashlytics.android.Crashlytics

import java.util.Calendar
import java.util.Date

import me.rocketsoft.draveren.individual.base.R
import me.draveren.client.data.dto.WashService

import wash.rocket.xor.draveren.adapters.TimeRecyclerViewAdapter
import me.draveren.client.data.dto.TimePeriods
import wash.rocket.xor.draveren.ui.BaseFragment
import wash.rocket.xor.draveren.util.Util

class TimesFragment : BaseFragment() {

    private lateinit var washService: WashService

    lateinit var date: Date
    private var duration: Int = 0
    private lateinit var adapter: TimeRecyclerViewAdapter

    /**
     * Receives the picked period and the load-finished signal. Because every call goes through a
     * safe call, a null listener just drops these events.
     */
    var listener: Listener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps this same instance, with its fields and adapter, across configuration changes.
        retainInstance = true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_times, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Requires the fragment to be created through getInstance. Without arguments, the
        // double-bang throws.
        initArguments(arguments!!)

        adapter = TimeRecyclerViewAdapter()
        adapter.setOnSelectedItem(object : TimeRecyclerViewAdapter.OnSelectedItemListener {
            override fun onSelectedItem(periods: TimePeriods?, position: Int) {
                // Assumes the adapter never reports a null period. A null one would throw here.
                listener?.onTimeSelected(periods!!)
            }
        })
        requireView().findViewById<RecyclerView>(R.id.recyclerTimes).adapter = adapter
    }

    override fun onStart() {
        super.onStart()
        // Reloads on every start with the last duration, which loadTimesByDate may have changed
        // since the arguments were set.
        loadTimesByDate(duration)
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        // Runs after onViewCreated and before onStart. Saved values therefore replace the
        // arguments read earlier, and the first load uses them.
        savedInstanceState?.let { initArguments(it) }
    }

    private fun initArguments(arguments: Bundle): Bundle {
        washService = arguments.getSerializable(KEY_WASH_SERVICE) as WashService
        date = arguments.getSerializable(KEY_DATE) as Date
        duration = arguments.getInt(KEY_DURATION)
        return arguments
    }

    /**
     * Also callable from outside to reload with a new duration. It needs a live view, because
     * requireView throws without one.
     */
    fun loadTimesByDate(duration: Int) {
        this.duration = duration
        val bar = requireView().findViewById<ProgressBar>(R.id.progressBarTimes)
        bar.visibility = View.VISIBLE

        // Request the whole selected day: from 00:00 to 23:59
        val calendar = Calendar.getInstance()
        calendar.time = date
        calendar[Calendar.HOUR_OF_DAY] = 0
        calendar[Calendar.MINUTE] = 0
        // from must be taken before the hours are changed, because the same calendar is then reused
        // for the end of the day.
        val from = Util.dateToZZ(calendar.time)
        calendar[Calendar.HOUR_OF_DAY] = 23
        calendar[Calendar.MINUTE] = 59
        // For example, a date at 14:30 gives 00:00 and 23:59 of that same day. Seconds and
        // milliseconds are not reset.
        val to = Util.dateToZZ(calendar.time)

        Log.i("WashServiceInfoFragment", "services duration: $duration")

        apiSupport.getAvailableTimes(preferences.sessionID, washService.id, washService.organization_id,
                from, to, duration,
                {
                    // A null response is ignored, leaving the progress bar visible, and so is a
                    // reply that comes after the pager destroyed this page's view.
                    if (it != null && view != null) {

                        // Each entry of the reply's data is copied into both the time_from and
                        // time_from_no_time_zone fields.
                        val times: List<TimePeriods> = it.data.map {
                            TimePeriods().apply {
                                time_from = it
                                time_from_no_time_zone = it
                            }
                        }

                        requireView().findViewById<ProgressBar>(R.id.progressBarTimes)
                                .visibility = View.GONE
                        // An empty day shows the same empty state as a failed request.
                        if (times.isEmpty()) {
                            showNoTimes()
                        } else {
                            requireView().findViewById<LinearLayout>(R.id.notime)?.visibility = View.GONE
                            requireView().findViewById<RecyclerView>(R.id.recyclerTimes)?.visibility = View.VISIBLE
                            adapter.setTimes(times)
                            // The whole list is replaced, so a full refresh is signalled instead
                            // of item-level changes.
                            adapter.notifyDataSetChanged()
                        }
                        // Fires for empty and non-empty results alike, but never on error or on a
                        // null reply.
                        listener?.onTimesLoaded()
                    }
                }, { throwable: Throwable ->
            throwable.printStackTrace()
            Crashlytics.logException(throwable)
            // Like the success path, this skips UI work once the view is gone.
            if (view != null) {
                requireView().findViewById<ProgressBar>(R.id.progressBarTimes).visibility = View.GONE
                showNoTimes()
            }
        })
    }

    private fun showNoTimes() {
        requireView().findViewById<LinearLayout>(R.id.notime)?.visibility = View.VISIBLE
        // INVISIBLE keeps the list's layout space, unlike the GONE used for the empty layout.
        requireView().findViewById<RecyclerView>(R.id.recyclerTimes)?.visibility = View.INVISIBLE
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putSerializable(KEY_WASH_SERVICE, washService)
        outState.putSerializable(KEY_DATE, date)
        // Stores the latest duration, so a reload after recreation keeps the one last passed to
        // loadTimesByDate.
        outState.putInt(KEY_DURATION, duration)
    }

    companion object {
        private val TAG = TimesFragment::class.java.simpleName

        /**
         * Keys carry the class's simple name as a prefix. The same keys serve both the arguments
         * and the saved state.
         */
        val KEY_WASH_SERVICE = TAG + "-KEY_WASH_SERVICE"
        val KEY_DATE = TAG + "-KEY_DATE"
        val KEY_DURATION = TAG + "-KEY_DURATION"


        fun getInstance(washService: WashService, date: Date, duration: Int, listener: Listener?): TimesFragment {
            val fragment = TimesFragment()
            val bundle = Bundle()
            bundle.putSerializable(KEY_WASH_SERVICE, washService)
            bundle.putSerializable(KEY_DATE, date)
            bundle.putInt(KEY_DURATION, duration)
            fragment.arguments = bundle
            // The listener is not put into the bundle and lives only on this instance.
            fragment.listener = listener
            return fragment
        }
    }
}
