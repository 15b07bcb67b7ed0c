/*
 * Tests order history against the in-process server. A user signed in through the LoginInteractor
 * gets past bookings added on the server. The menu then opens the history, a row opens its
 * details, and evaluate opens the review questions. Screens are followed from the application's
 * queue and results are handed back by hand, so the history and details can be checked after a
 * review is sent. The review tests also read the QuestionsAdapter's answers directly, to check how
 * stars become scores and that a rebound row keeps its own answer.
 */
package wash.rocket.xor.draveren.ui.main.history

import android.app.Activity
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.RatingBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import me.draveren.client.data.api.support.ApiSupportImpl
import me.draveren.client.data.dto.HistoryResult
import me.rocketsoft.draveren.individual.base.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import washserver.WashServer
import wash.rocket.xor.draveren.AppTest
import wash.rocket.xor.draveren.di.ComponentProvider
import wash.rocket.xor.draveren.ui.main.history.details.OrderDetailActivity
import wash.rocket.xor.draveren.ui.main.history.details.reviews.OrderReviewsActivity
import wash.rocket.xor.draveren.ui.main.history.details.reviews.QuestionsAdapter
import wash.rocket.xor.draveren.ui.main.menu.MenuActivity

/** Order history, an order's details and its review, for a signed-in user with past bookings. */
class HistoryTest : AppTest() {

    private val phone = "9161234567"

    /** Signs in through the app's LoginInteractor, then adds past bookings at wash 1 (600, 5 % off). */
    private fun signIn(vararg daysAgo: Int) {
        // Each argument adds one booking at wash 1, that many days back; no arguments leaves the
        // history empty.
        signInByCode(phone)
        daysAgo.forEach { WashServer.addPastBooking(phone, 1, it) }
    }

    private fun openHistory(): HistoryActivity {
        val menu = Robolectric.buildActivity(MenuActivity::class.java).setup().get()
        menu.findViewById<View>(R.id.buttonOrderHistory).performClick()
        val history = follow(HistoryActivity::class.java)
        // The loading container is looked up inside the fragment's own view, not the whole
        // activity.
        waitFor("the history") { historyView(history).findViewById<View>(R.id.loadingContainer).visibility == View.GONE }
        return history
    }

    /**
     * The history and review screens both use the id servicesRecyclerView for their list, so this
     * one helper serves both.
     */
    private fun rows(activity: Activity) = activity.findViewById<RecyclerView>(R.id.servicesRecyclerView)

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    private fun openDetails(history: HistoryActivity, row: Int): OrderDetailActivity {
        // Child 0 is the newest order, as the refresh test shows when a later booking appears on
        // top.
        rows(history).getChildAt(row).performClick()
        val details = follow(OrderDetailActivity::class.java)
        waitFor("the details") { details.findViewById<View>(R.id.contentContainer).visibility == View.VISIBLE }
        return details
    }

    private fun openReviews(details: OrderDetailActivity): OrderReviewsActivity {
        val evaluate = details.findViewById<View>(R.id.evaluateWorkContainer)
        assertEquals(View.VISIBLE, evaluate.visibility)
        evaluate.performClick()
        val reviews = follow(OrderReviewsActivity::class.java)
        waitFor("the questions") { reviews.findViewById<View>(R.id.contentContainer).visibility == View.VISIBLE }
        return reviews
    }

    private fun question(reviews: Activity, index: Int): View = rows(reviews).getChildAt(index)

    /**
     * One answer per question, in question order, read straight from the adapter rather than from
     * the views.
     */
    private fun answers(reviews: Activity) = (rows(reviews).adapter as QuestionsAdapter).answers

    private fun serverHistory(): HistoryResult {
        var result: HistoryResult? = null
        // Read straight from the server with the stored session, so the estimated flag is checked
        // there and not only on screen.
        ApiSupportImpl().getHistoryCompletable(ComponentProvider.getAppComponent().sessionRepository.getSessionId(), null,
            { result = it }, { throw it })
        waitFor("the server's history") { result != null }
        return result!!
    }

    /**
     * Drags the list down. Under Robolectric the drag only starts the spinner: its animation ends
     * without the view's onAnimationEnd, where SwipeRefreshLayout calls the listener, so the
     * fragment's listener is then called directly.
     */
    private fun pullToRefresh(history: HistoryActivity) {
        val layout = historyView(history) as SwipeRefreshLayout
        val time = SystemClock.uptimeMillis()
        // A downward drag from y=10 to y=400 at x=100, with every event stamped with the same
        // time, is enough to set the layout refreshing, as the assert after it checks.
        listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 200f, MotionEvent.ACTION_MOVE to 400f,
            MotionEvent.ACTION_UP to 400f).forEach { (action, y) ->
            layout.dispatchTouchEvent(MotionEvent.obtain(time, time, action, 100f, y, 0))
        }
        assertTrue(layout.isRefreshing)
        // Reads SwipeRefreshLayout's private listener field by reflection and calls it, which runs
        // the fragment's own refresh.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(layout) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    /** The history fragment's own view (the container around it has a contentContainer too). */
    private fun historyView(history: HistoryActivity): View = history.findViewById(R.id.swipeToRefreshLayout)

    /** Menu → history shows the orders with their totals; a pull fetches a new one. */
    @Test
    fun historyShowsOrdersAndTotalsAndRefreshes() {
        signIn(3, 2)
        val history = openHistory()
        // Two bookings of 600 with 5 % off give 2 orders, 0 bonuses paid and a discount of 2 × 30
        // = 60.
        assertEquals(listOf("2", "0", "60"),
            listOf(R.id.totalOrdersTextView, R.id.paidBonusesTextView, R.id.discountReceivedTextView).map { text(history, it) })
        assertEquals(2, rows(history).adapter!!.itemCount)
        val row = shownTexts(rows(history).getChildAt(0))
        assertEquals("Мойка на Тверской", row[0])
        assertTrue(row[1].endsWith(" 08:00"))
        // Each row shows 600 before discount, 600 − 30 = 570 after it, and the 28 bonuses the
        // server accrued.
        assertEquals(listOf("Стоимость: 600", "Со скидкой: 570", "Бонусов начислено: 28", "Не оценён"), row.drop(2))

        WashServer.addPastBooking(phone, 2, 1)
        pullToRefresh(history)
        waitFor("the refreshed history") { rows(history).adapter!!.itemCount == 3 }
        // Wash 2's booking raises the discount total from 60 to 82, so it brings 22.
        assertEquals(listOf("3", "82"), listOf(R.id.totalOrdersTextView, R.id.discountReceivedTextView).map { text(history, it) })
        // A second wait, because the rows may still be rebinding after the count has changed.
        waitFor("the new row") { shownTexts(rows(history).getChildAt(0))[0] == "Автомойка на Новом Арбате" }
    }

    /** A row's details, then evaluate → stars and a comment → send: the order comes back estimated everywhere. */
    @Test
    fun orderDetailsAndReview() {
        signIn(1)
        val history = openHistory()
        val details = openDetails(history, 0)
        // Total 600, discount 30 (5 %), price 570 and 28 bonuses: the same figures as in the
        // history row.
        assertEquals(listOf("600", "30", "570", "28"),
            listOf(R.id.totalAmountTextView, R.id.discountTextView, R.id.priceTextView, R.id.accruedBonusesTextView).map { text(details, it) })
        assertEquals(listOf("Мойка кузова", "1", "×", "600", "Длительность: 30 мин"),
            shownTexts(details.findViewById<RecyclerView>(R.id.servicesRecyclerView).getChildAt(0)))
        assertEquals(listOf("Банковская карта", "570"),
            shownTexts(details.findViewById<RecyclerView>(R.id.paymentsTypeRecyclerView).getChildAt(0)))

        val reviews = openReviews(details)
        assertEquals(listOf("Качество мойки", "Вежливость персонала", "Общее впечатление"),
            (0 until 3).map { shownTexts(question(reviews, it))[0] })
        (0 until 3).forEach { question(reviews, it).findViewById<RatingBar>(R.id.rating_bar).rating = 5f }
        // Only the third question shows a comment field, so that is where the comment goes.
        question(reviews, 2).findViewById<EditText>(R.id.commentEditText).setText("Всё отлично")
        reviews.findViewById<View>(R.id.sendButton).performClick()
        waitFor("the review sent") { reviews.isFinishing }
        assertEquals(reviews.getString(R.string.activity_order_reviews_sent_successful), ShadowToast.getTextOfLatestToast())
        // There is one booking, so the server returns a single order, now marked estimated.
        assertTrue(serverHistory().list.single().estimated)

        returnResult(reviews, details)
        assertEquals(View.GONE, details.findViewById<View>(R.id.evaluateWorkContainer).visibility)
        // The details screen is finished by hand so its result can be handed to the history, whose
        // row then reads estimated.
        details.finish()
        returnResult(details, history)
        assertEquals("Оценён", shownTexts(rows(history).getChildAt(0)).last())
        // A fresh details screen for the same order no longer offers evaluation either.
        assertEquals(View.GONE, openDetails(history, 0).findViewById<View>(R.id.evaluateWorkContainer).visibility)
    }

    /** Stars map to 2 points each (a cleared bar to 1); unrated questions go as 0; only the allowed question takes a comment. */
    @Test
    fun starsToScoresAndUnratedAnswers() {
        signIn(1)
        val reviews = openReviews(openDetails(openHistory(), 0))
        // Only the third question shows its comment field.
        assertEquals(listOf(View.GONE, View.GONE, View.VISIBLE),
            (0 until 3).map { question(reviews, it).findViewById<View>(R.id.commentEditText).visibility })
        val bar = question(reviews, 0).findViewById<RatingBar>(R.id.rating_bar)
        // Each star is worth 2 points, and a bar set back to 0 gives 1, not 0.
        assertEquals(listOf(2, 4, 6, 8, 10, 1), listOf(1f, 2f, 3f, 4f, 5f, 0f).map { bar.rating = it; answers(reviews)[0].rating })
        question(reviews, 2).findViewById<RatingBar>(R.id.rating_bar).rating = 3f
        // Question ids run 1 to 3; the untouched second question stays at 0, and three stars on
        // the third give 6.
        assertEquals(listOf(1 to 1, 2 to 0, 3 to 6), answers(reviews).map { it.questionId to it.rating })
        // No comment was typed, so every comment stays null.
        assertEquals(listOf(null, null, null), answers(reviews).map { it.comment })
    }

    /** A row bound to another question, as the list does when rows scroll away and back, shows that question's answer and writes only into it. */
    @Test
    fun reboundRowShowsAndEditsItsOwnAnswer() {
        signIn(1)
        val reviews = openReviews(openDetails(openHistory(), 0))
        @Suppress("UNCHECKED_CAST") val adapter = rows(reviews).adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        val row = rows(reviews).getChildViewHolder(question(reviews, 0))
        val bar = row.itemView.findViewById<RatingBar>(R.id.rating_bar)
        val comment = row.itemView.findViewById<EditText>(R.id.commentEditText)
        bar.rating = 4f
        // Rebinding the row to position 2 shows the third question's empty rating instead of the 4
        // stars.
        adapter.bindViewHolder(row, 2)
        assertEquals(0f, bar.rating)
        // The comment typed while the row shows position 2 belongs to the third answer.
        comment.setText("Чисто")
        adapter.bindViewHolder(row, 0)
        // Bound back to position 0, the row shows the first question's 4 stars and an empty
        // comment.
        assertEquals(4f, bar.rating)
        assertEquals("", comment.text.toString())
        // Only the answer of the bound question was written: 4 stars give 8 on the first, and the
        // comment sits on the third.
        assertEquals(listOf(8 to null, 0 to null, 0 to "Чисто"), answers(reviews).map { it.rating to it.comment })
    }

    /** A user without past orders sees the empty state, not the totals. */
    @Test
    fun emptyHistory() {
        signIn()
        val history = openHistory()
        // The empty message is the only text shown; the totals and the list are hidden.
        assertEquals(listOf(history.getString(R.string.history_empty)), shownTexts(historyView(history)))
    }

    /** A send the server refuses says so and keeps the screen, the stars and the comment. */
    @Test
    fun failedSendKeepsAnswers() {
        signIn(1)
        val history = openHistory()
        val details = openDetails(history, 0)
        val reviews = openReviews(details)
        question(reviews, 0).findViewById<RatingBar>(R.id.rating_bar).rating = 4f
        question(reviews, 2).findViewById<EditText>(R.id.commentEditText).setText("Долго ждал")
        // The send below is refused because the reset server no longer knows the session.
        WashServer.reset() // the server forgets the session: the send is refused with 401
        reviews.findViewById<View>(R.id.sendButton).performClick()
        val error = reviews.getString(R.string.activity_order_reviews_sent_error)
        waitFor("the error") { ShadowToast.getTextOfLatestToast() == error }
        assertFalse(reviews.isFinishing)
        assertEquals(View.VISIBLE, reviews.findViewById<View>(R.id.contentContainer).visibility)
        // The stars and the comment stay both on screen and in the adapter's answers.
        assertEquals(4f, question(reviews, 0).findViewById<RatingBar>(R.id.rating_bar).rating)
        assertEquals("Долго ждал", question(reviews, 2).findViewById<EditText>(R.id.commentEditText).text.toString())
        assertEquals(listOf(8 to null, 0 to null, 0 to "Долго ждал"), answers(reviews).map { it.rating to it.comment })
        // Nothing was sent, so the details screen still offers evaluation.
        assertEquals(View.VISIBLE, details.findViewById<View>(R.id.evaluateWorkContainer).visibility)
    }
}
