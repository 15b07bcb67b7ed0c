package wash.rocket.xor.draveren.scratch

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.widget.RatingBar
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonParser
import java.io.File
import me.rocketsoft.draveren.individual.base.R
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import washserver.WashServer
import wash.rocket.xor.draveren.AppTest
import wash.rocket.xor.draveren.di.ComponentProvider
import wash.rocket.xor.draveren.model.User
import wash.rocket.xor.draveren.model.Vehicle
import wash.rocket.xor.draveren.ui.main.history.HistoryActivity
import wash.rocket.xor.draveren.ui.main.history.details.OrderDetailActivity
import wash.rocket.xor.draveren.ui.main.history.details.reviews.OrderReviewsActivity
import wash.rocket.xor.draveren.ui.main.profile.SettingsActivity

@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HistoryScratchTest : AppTest() {

    private fun save(view: View, name: String) {
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File("/tmp/histchk/$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    private fun signIn(): Vehicle {
        val base = System.getProperty("draveren.api.url")
        val client = OkHttpClient()
        val json = MediaType.parse("application/json")
        val phone = "79001234567"
        client.newCall(Request.Builder().url(base + "session/request_pin").post(RequestBody.create(json, "{\"phone\":\"$phone\"}")).build()).execute().close()
        val code = WashServer.lastCode(phone)
        val signIn = client.newCall(Request.Builder().url(base + "session/sign_in_mobile_user?phone=$phone&pin=$code").post(RequestBody.create(json, "")).build()).execute().body()!!.string()
        val data = JsonParser().parse(signIn).asJsonObject["data"].asJsonObject
        val session = data["session_id"].asString
        val userId = data["profile"].asJsonObject["id"].asLong
        val car = client.newCall(Request.Builder().url(base + "cars?car_make_id=1&car_model_id=101&tag=A123").header("X-Draveren-Session-Id", session).post(RequestBody.create(json, "")).build()).execute().body()!!.string()
        val carId = JsonParser().parse(car).asJsonObject["data"].asJsonObject["id"].asLong
        val vehicle = Vehicle(carId, Vehicle.Brand(1, "Toyota"), Vehicle.Model(101, "Camry"), "A123")
        val prefs = ComponentProvider.getAppComponent().preferences
        prefs.sessionID = session
        prefs.user = User(userId, "Тест", phone, null, arrayListOf(vehicle), vehicle)
        WashServer.addPastBooking(phone, 1, 2)
        WashServer.addPastBooking(phone, 1, 1)
        return vehicle
    }

    @Test
    fun history() {
        signIn()
        val activity = Robolectric.buildActivity(HistoryActivity::class.java).setup().get()
        val recycler = activity.findViewById<RecyclerView>(R.id.servicesRecyclerView)
        waitFor("history") { (recycler.adapter?.itemCount ?: 0) > 0 }
        waitFor { true }
        println("HISTORY: " + shownTexts(activity.window.decorView) + " title=" + activity.title)
        save(activity.window.decorView, "history")
        recycler.getChildAt(0).performClick()
        val details = follow(OrderDetailActivity::class.java)
        waitFor("details") { details.findViewById<View>(R.id.contentContainer).visibility == View.VISIBLE }
        waitFor { true }
        println("DETAILS: " + shownTexts(details.window.decorView))
        save(details.window.decorView, "details")
        details.findViewById<View>(R.id.evaluateWorkContainer).performClick()
        val reviews = follow(OrderReviewsActivity::class.java)
        waitFor("reviews") { reviews.findViewById<View>(R.id.contentContainer).visibility == View.VISIBLE }
        waitFor { true }
        val qs = reviews.findViewById<RecyclerView>(R.id.servicesRecyclerView)
        qs.getChildAt(0).findViewById<RatingBar>(R.id.rating_bar).rating = 4f
        for (i in 0 until qs.childCount) qs.getChildAt(i).findViewById<EditText>(R.id.commentEditText).takeIf { it.visibility == View.VISIBLE }?.setText("Хорошо")
        waitFor { true }
        println("REVIEWS: " + shownTexts(reviews.window.decorView))
        save(reviews.window.decorView, "reviews")
        reviews.findViewById<View>(R.id.sendButton).performClick()
        waitFor("sent") { reviews.isFinishing }
        val result = shadowOf(reviews).resultIntent
        shadowOf(details).receiveResult(shadowOf(details).nextStartedActivityForResult.intent, shadowOf(reviews).resultCode, result)
        waitFor { true }
        val back = shadowOf(details).resultIntent
        // hand back to the history fragment
        val frag = activity.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }.first()
        frag.onActivityResult(312, android.app.Activity.RESULT_OK, back)
        waitFor { true }
        println("HISTORY2: " + shownTexts(activity.window.decorView))
        save(activity.window.decorView, "history2")
    }

    @Test
    fun profile() {
        signIn()
        val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        waitFor { true }
        println("PROFILE: " + shownTexts(activity.window.decorView) + " title=" + activity.title)
        save(activity.window.decorView, "profile")
        val toolbarMenu = shadowOf(activity).optionsMenu
        println("MENU: " + toolbarMenu?.findItem(R.id.action_change)?.title)
        activity.onOptionsItemSelected(toolbarMenu!!.findItem(R.id.action_change))
        waitFor { true }
        println("EDIT: " + shownTexts(activity.window.decorView) + " title=" + activity.title)
        save(activity.window.decorView, "profile-edit")
        val recycler = activity.findViewById<RecyclerView>(R.id.servicesRecyclerView)
        println("rows=" + recycler.adapter?.itemCount)
        recycler.getChildAt(0).findViewById<View>(R.id.deleteButton).performClick()
        waitFor("deleted") { recycler.adapter?.itemCount == 1 }
        waitFor { true }
        println("EDIT2: " + shownTexts(activity.window.decorView))
        save(activity.window.decorView, "profile-edit2")
        recycler.getChildAt(0).findViewById<View>(R.id.addButton).performClick()
        println("started: " + nextStartedActivity()?.component?.className)
    }
}
