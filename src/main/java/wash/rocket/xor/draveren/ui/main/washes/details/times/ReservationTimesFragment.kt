/*
 * Shows a swipeable set of day pages for booking times for one wash service, with a date title,
 * previous and next buttons, and a date picker that jumps to a page. onViewCreated reads the
 * service from the arguments, builds a TimesFragmentAdapter on the child fragment manager and sets
 * it on the pager. selectedPage is kept in step with the pager, so the title, the buttons and the
 * picker all act on the current day. loadAvailableTimes sums the durations of the checked choices
 * and passes that total through the adapter to the TimesFragment pages.
 */
package wash.rocket.xor.draveren.ui.main.washes.details.times

import admin.draveren.me.rw_operator.utils.getDayOfMonth
import admin.draveren.me.rw_operator.utils.getMonth
import admin.draveren.me.rw_operator.utils.getYear
import android.app.DatePickerDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.ViewPager
import java.util.Calendar
import java.util.Date
import me.rocketsoft.draveren.individual.base.R
import me.draveren.client.data.dto.ChoiceService
import me.draveren.client.data.dto.WashService
import wash.rocket.xor.draveren.ui.BaseFragment
import wash.rocket.xor.draveren.util.TimeUtils

class ReservationTimesFragment : BaseFragment() {

    companion object {
        @JvmStatic
        private val TAG = ReservationTimesFragment::class.java.simpleName
        @JvmStatic
        private val KEY_WASH_SERVICE = "$TAG-KEY_WASH_SERVICE"

        @JvmStatic
        fun getInstance(washService: WashService): ReservationTimesFragment {
            return ReservationTimesFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(KEY_WASH_SERVICE, washService)
                }
            }
        }
    }

    private lateinit var washService: WashService
    private lateinit var timesFragmentAdapter: TimesFragmentAdapter
    private var servicesDuration = 0
    private var selectedPage = 0

    /**
     * This value is read only once, when the adapter is built in onViewCreated, so it must be set
     * before then to reach the pages.
     */
    var listener: Listener? = null
    var firstTime: String? = null

    /**
     * Each position is one day from TimeUtils.getDayForPosition, for TimeUtils.DAYS_OF_TIME pages,
     * and each page is a TimesFragment for that day.
     */
    class TimesFragmentAdapter(
        var washService: WashService,
        var listener: Listener?,
        fragmentManager: FragmentManager
    ) : CachingFragmentStatePagerAdapter(fragmentManager) {
        /**
         * Pages created later get the last total given to loadAvailableTimes, while pages that are
         * already alive are updated in place by the loop below.
         */
        private var duration = 0

        override fun getCount() = TimeUtils.DAYS_OF_TIME

        override fun getItem(position: Int) =
            TimesFragment.getInstance(
                washService,
                TimeUtils.getDayForPosition(position).time,
                duration,
                listener
            )

        override fun getPageTitle(position: Int) =
            TimeUtils.getFormattedDate(TimeUtils.getDayForPosition(position).time)

        fun loadAvailableTimes(servicesDuration: Int) {
            duration = servicesDuration
            val pages = getRegisteredFragments().size()
            for (i in 0 until pages) {
                // registeredFragments holds only the pages alive now, keyed by position, so it is
                // walked by index.
                val timesFragment = getRegisteredFragments().valueAt(i) as TimesFragment?
                timesFragment?.loadTimesByDate(duration)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_reservation_times, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        washService = arguments!!.getSerializable(KEY_WASH_SERVICE) as WashService
        // washService and timesFragmentAdapter are lateinit and set only here, so calling
        // loadAvailableTimes before the view exists throws UninitializedPropertyAccessException.
        timesFragmentAdapter = TimesFragmentAdapter(washService, listener, childFragmentManager)
        requireView().findViewById<ViewPager>(R.id.viewPager).adapter = timesFragmentAdapter

        initListeners()

        // The first title is set directly, because ViewPager does not call onPageSelected for its
        // starting page.
        updateTitleOfPage(selectedPage)
    }

    private fun initListeners() {
        requireView().findViewById<ViewPager>(R.id.viewPager)
            .addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {}

                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                }

                override fun onPageSelected(position: Int) {
                    selectedPage = position
                    updateTitleOfPage(selectedPage)
                }
            })

        requireView().findViewById<ImageButton>(R.id.buttonPrev).setOnClickListener {
            // The counter is lowered only when it is above 0, so on the first day a click does
            // nothing. onPageSelected then writes the same position back.
            if (selectedPage > 0)
                requireView().findViewById<ViewPager>(R.id.viewPager)
                    .setCurrentItem(--selectedPage, true)
        }

        requireView().findViewById<ImageButton>(R.id.buttonNext).setOnClickListener {
            // selectedPage is raised first, and the pager is then moved to that index.
            selectedPage++
            requireView().findViewById<ViewPager>(R.id.viewPager)
                .setCurrentItem(selectedPage, true)
        }

        requireView().findViewById<TextView>(R.id.textViewDate).setOnClickListener {
            // The picker opens on the current page's day. The date the user picks is mapped back
            // to a page index with TimeUtils.getPositionForDay.
            val currentDate =
                TimeUtils.getDayForPosition(selectedPage).time
            DatePickerDialog(
                requireContext(),
                DatePickerDialog.OnDateSetListener { _, year, month, dayOfMonth ->
                    val calendar = Calendar.getInstance().apply {
                        set(year, month, dayOfMonth)
                    }
                    requireView().findViewById<ViewPager>(R.id.viewPager)
                        .setCurrentItem(TimeUtils.getPositionForDay(calendar), true)
                },
                Calendar.getInstance().apply {
                    time = currentDate
                }.getYear(),
                Calendar.getInstance().apply {
                    time = currentDate
                }.getMonth(),
                Calendar.getInstance().apply {
                    time = currentDate
                }.getDayOfMonth()
            ).also {
                // The minimum date is the current moment, so days before today cannot be picked.
                it.datePicker.minDate = Date().time
            }.show()
        }
    }

    /**
     * The title is the adapter's formatted date for that position, the same text that the page
     * would use as its title.
     */
    private fun updateTitleOfPage(position: Int) {
        requireView().findViewById<TextView>(R.id.textViewDate).text =
            timesFragmentAdapter.getPageTitle(position)
    }

    fun loadAvailableTimes(choiceServices: List<ChoiceService>?) {
        // For example, checked choices of 30 and 15 plus an unchecked choice of 20 give 45. A null
        // list gives 0.
        servicesDuration = choiceServices?.filter { it.isCheck }?.sumBy { it.duration } ?: 0
        timesFragmentAdapter.loadAvailableTimes(servicesDuration)
    }

    @Deprecated("")
    fun clearSelectors() {
    }
}
