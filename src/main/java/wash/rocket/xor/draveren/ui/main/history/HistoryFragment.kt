/*
 * Shows the user's completed-order history as a list with totals, and opens an order's details on
 * tap. Views are bound in onViewCreated; onStart calls loadHistory only while the adapter is
 * empty, and swipe-to-refresh forces another load. loadHistory switches among three containers
 * (loading, content, empty); on success it fills the totals and the adapter, and on failure it
 * shows the empty state and a toast. Tapping an item starts OrderDetailActivity for a result, and
 * an OK result carrying an order is passed back into the adapter through updateOrder. Because the
 * fragment is retained, the adapter and its data outlive configuration changes.
 */
package wash.rocket.xor.draveren.ui.main.history

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.crashlytics.android.Crashlytics
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import me.rocketsoft.draveren.individual.base.R
import me.draveren.client.data.dto.OrderCompleted
import wash.rocket.xor.draveren.model.User
import wash.rocket.xor.draveren.ui.BaseFragment
import wash.rocket.xor.draveren.ui.main.history.details.OrderDetailActivity
import wash.rocket.xor.draveren.util.Constants
import wash.rocket.xor.draveren.util.EventConstants

class HistoryFragment : BaseFragment() {

    /**
     * Tags the detail-screen launch so that onActivityResult handles only results coming back from
     * that request.
     */
    private val REQUEST_CODE_RESERVATION_ANSWERS = 312

    /**
     * Created once per fragment instance, so with retainInstance its items survive view recreation
     * and the emptiness check in onStart can skip a reload.
     */
    private val historyAdapter = HistoryAdapter()
    /**
     * Assigned in onCreateView; the click listener reads user.id, and that listener only exists
     * after the view is created, so it is always set by then.
     */
    private lateinit var user: User

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Keeps this instance, and with it historyAdapter's loaded items, across configuration
        // changes instead of refetching.
        retainInstance = true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        user = preferences.getUser()

        return inflater.inflate(R.layout.fragment_history, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initViews()
    }

    override fun onStart() {
        super.onStart()

        // If an earlier load returned an empty list, setOrderCompletedList was never called, so
        // each later start tries to load again.
        if (historyAdapter.isEmpty()) {
            loadHistory()
        }
    }

    override fun getTitleRes(): Int = R.string.main_tab_history

    private fun initViews() {
        val swipeRefreshLayout = requireView().findViewById<SwipeRefreshLayout>(R.id.swipeToRefreshLayout)

        swipeRefreshLayout.setOnRefreshListener {
            // The swipe spinner is hidden at once; progress is shown by the loadingContainer that
            // showProgress makes visible instead.
            swipeRefreshLayout.isRefreshing = false
            loadHistory()
        }

        requireView().findViewById<RecyclerView>(R.id.servicesRecyclerView).apply {
            layoutManager = LinearLayoutManager(this@HistoryFragment.context)

            addItemDecoration(DividerItemDecoration(this@HistoryFragment.context, DividerItemDecoration.VERTICAL))

            adapter = historyAdapter
        }

        historyAdapter.setOnItemClickListener(object : HistoryAdapter.OnItemClickListener {
            override fun onItemClick(orderCompleted: OrderCompleted?) {
                // The event is sent before the null check, so it is recorded even when the details
                // cannot be opened.
                sendEvent(EventConstants.event_history_details, mapOf(EventConstants.value_user_id to user.id))

                if (orderCompleted == null) {
                    Crashlytics.log(Log.ERROR, TAG, "Reservation History is NULL")
                    showToastError(R.string.error_open_history_details)

                    return
                }

                // Started for a result so that the possibly changed order returns through
                // onActivityResult under REQUEST_CODE_RESERVATION_ANSWERS.
                OrderDetailActivity.startForResult(
                    this@HistoryFragment,
                    orderCompleted,
                    REQUEST_CODE_RESERVATION_ANSWERS
                )
            }
        })
    }

    private fun loadHistory() {
        showProgress()

        apiSupport.getHistoryCompletable(sessionRepository.getSessionId(), Constants.getOrganizationId(), { result ->
            hideProgress()

            val historyArray = result.list

            // An empty list leaves the adapter and the totals text views unchanged and shows only
            // the empty container.
            if (historyArray.isEmpty()) {
                showEmptyResult()
            } else {
                requireView().findViewById<TextView>(R.id.totalOrdersTextView).text = result.totalCount.toString()
                requireView().findViewById<TextView>(R.id.paidBonusesTextView).text = result.totalPaidWithBonuses.toString()
                requireView().findViewById<TextView>(R.id.discountReceivedTextView).text = result.totalDiscountReceived.toString()

                historyAdapter.setOrderCompletedList(historyArray)
            }
        }, { throwable ->
            throwable.printStackTrace()

            // View and toast work on the failure path is switched to the main dispatcher before
            // touching the UI.
            GlobalScope.launch(Dispatchers.Main) {
                Crashlytics.logException(throwable)

                showEmptyResult()

                Toast.makeText(
                    context,
                    R.string.history_error_loading,
                    Toast.LENGTH_LONG
                ).show()
            }
        })
    }

    /**
     * Each of these three helpers sets all three containers, so exactly one of loading, content or
     * empty is visible after any call.
     */
    private fun showProgress() {
        requireView().findViewById<LinearLayout>(R.id.loadingContainer).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.contentContainer).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.emptyContainer).visibility = View.GONE
    }

    private fun hideProgress() {
        requireView().findViewById<LinearLayout>(R.id.contentContainer).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.loadingContainer).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.emptyContainer).visibility = View.GONE
    }

    private fun showEmptyResult() {
        requireView().findViewById<LinearLayout>(R.id.emptyContainer).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.contentContainer).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.loadingContainer).visibility = View.GONE
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Проверяем результат OrderDetailActivity (REQUEST_CODE_RESERVATION_ANSWERS)
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_RESERVATION_ANSWERS && data != null) {
            // The result intent carries the order under EXTRA_ORDER_COMPLETED, and it is handed to
            // the adapter so the list changes without reloading the whole history.
            val orderCompleted = data.getSerializableExtra(OrderCompleted.EXTRA_ORDER_COMPLETED) as OrderCompleted
            historyAdapter.updateOrder(orderCompleted)
        }
    }
}
