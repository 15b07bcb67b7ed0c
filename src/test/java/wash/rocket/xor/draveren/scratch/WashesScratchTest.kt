package wash.rocket.xor.draveren.scratch

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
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
import org.robolectric.annotation.GraphicsMode
import washserver.WashServer
import wash.rocket.xor.draveren.AppTest
import wash.rocket.xor.draveren.di.ComponentProvider
import wash.rocket.xor.draveren.model.User
import wash.rocket.xor.draveren.model.Vehicle
import wash.rocket.xor.draveren.ui.main.MainActivity
import wash.rocket.xor.draveren.ui.main.washes.details.WashServiceInfoFragment
import wash.rocket.xor.draveren.adapters.TimeRecyclerViewAdapter

@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WashesScratchTest : AppTest() {

    private fun save(view: View, name: String) {
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File("/tmp/$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    @Test
    fun flow() {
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

        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val recycler = activity.findViewById<RecyclerView>(R.id.washServicesRecyclerView)
        waitFor("washes") { (recycler.adapter?.itemCount ?: 0) > 0 }
        waitFor { true }
        println("LIST: " + shownTexts(activity.window.decorView))
        save(activity.window.decorView, "washes-list")

        val loc = android.location.Location("gps").apply { latitude = 55.76; longitude = 37.60 }
        activity.onLocationUpdated(loc)
        Thread.sleep(300); waitFor { true }
        println("LISTLOC: " + shownTexts(activity.window.decorView))
        save(activity.window.decorView, "washes-list-loc")
        // rec on the first rec row
        recycler.findViewById<View>(R.id.rec).performClick()
        waitFor("info") { activity.findViewById<View>(R.id.servicesContainer) != null }
        waitFor { true }
        Thread.sleep(500); waitFor { true }
        println("INFO: " + shownTexts(activity.window.decorView) + " title=" + activity.title)
        save(activity.window.decorView, "wash-info")
        val services = activity.findViewById<LinearLayout>(R.id.servicesContainer)
        (services.getChildAt(0) as CheckBox).performClick()
        (services.getChildAt(1) as CheckBox).performClick()
        Thread.sleep(500); waitFor { true }
        val times = activity.findViewById<RecyclerView>(R.id.recyclerTimes)
        println("times count=" + times.adapter?.itemCount + " checked=" + (services.getChildAt(0) as CheckBox).isChecked + (services.getChildAt(1) as CheckBox).isChecked)
        save(activity.window.decorView, "wash-info-ticked")
        times.findViewById<View>(R.id.button).performClick()
        waitFor("back to list") { activity.findViewById<View>(R.id.servicesContainer) == null && activity.findViewById<View>(R.id.cancel) != null }
        waitFor { true }
        println("LIST2: " + shownTexts(activity.window.decorView) + " title=" + activity.title)
        save(activity.window.decorView, "washes-list-booked")
        activity.findViewById<View>(R.id.cancel).performClick()
        waitFor("cancelled") { activity.findViewById<View>(R.id.cancel) == null }
        println("LIST3: " + shownTexts(activity.window.decorView))
    }

    @Test
    fun demo() {
        val vehicle = Vehicle(Vehicle.Brand(1, "Toyota"), Vehicle.Model(101, "Camry"), "")
        val prefs = ComponentProvider.getAppComponent().preferences
        prefs.user = User(null, null, null, arrayListOf(vehicle), vehicle)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val recycler = activity.findViewById<RecyclerView>(R.id.washServicesRecyclerView)
        waitFor("washes") { (recycler.adapter?.itemCount ?: 0) > 0 }
        waitFor { true }
        save(activity.window.decorView, "demo-list")
        val adapter = recycler.adapter as wash.rocket.xor.draveren.adapters.wash_services.WashServicesAdapter
        adapter.setWashServices(listOf(me.draveren.client.data.dto.WashService(9, 1, "Занятая мойка", "Адрес", "+7 495 000-00-00", 55.0, 37.0, 1.0, 3.5f, true, emptyList(), null, null),
            me.draveren.client.data.dto.WashService(10, 1, "Занятая зелёная", "Адрес", null, 55.0, 37.0, 1.0, 3.5f, true, emptyList(), me.draveren.client.data.dto.UserAttributes(0, me.draveren.client.data.dto.Balance(50)), null)), true)
        waitFor { true }
        save(activity.window.decorView, "demo-busy")
        println("BUSY: " + shownTexts(activity.window.decorView))
        recycler.findViewById<View>(R.id.call).performClick()
        println("DIAL: " + nextStartedActivity())
        activity.onLocationUpdated(android.location.Location("gps").apply { latitude = 55.76; longitude = 37.60 })
        Thread.sleep(300); waitFor { true }
        recycler.findViewById<View>(R.id.rec).performClick()
        waitFor("info") { activity.findViewById<View>(R.id.servicesContainer) != null }
        Thread.sleep(500); waitFor { true }
        save(activity.window.decorView, "demo-info")
        activity.findViewById<RecyclerView>(R.id.recyclerTimes).findViewById<View>(R.id.button).performClick()
        waitFor { true }
        val startedIntent = nextStartedActivity()
        println("STARTED: " + startedIntent)
        val base = System.getProperty("draveren.api.url")
        val client = OkHttpClient()
        val json = MediaType.parse("application/json")
        val phone = "79001234568"
        client.newCall(Request.Builder().url(base + "session/request_pin").post(RequestBody.create(json, "{\"phone\":\"$phone\"}")).build()).execute().close()
        val code = WashServer.lastCode(phone)
        val signIn = client.newCall(Request.Builder().url(base + "session/sign_in_mobile_user?phone=$phone&pin=$code").post(RequestBody.create(json, "")).build()).execute().body()!!.string()
        val data = JsonParser().parse(signIn).asJsonObject["data"].asJsonObject
        val session = data["session_id"].asString
        val userId = data["profile"].asJsonObject["id"].asLong
        val car = client.newCall(Request.Builder().url(base + "cars?car_make_id=1&car_model_id=101&tag=A123").header("X-Draveren-Session-Id", session).post(RequestBody.create(json, "")).build()).execute().body()!!.string()
        val carId = JsonParser().parse(car).asJsonObject["data"].asJsonObject["id"].asLong
        val v2 = Vehicle(carId, Vehicle.Brand(1, "Toyota"), Vehicle.Model(101, "Camry"), "A123")
        prefs.sessionID = session
        prefs.user = User(userId, "Тест", phone, null, arrayListOf(v2), null)
        org.robolectric.Shadows.shadowOf(activity).receiveResult(startedIntent, android.app.Activity.RESULT_OK, null)
        waitFor("booked") { activity.findViewById<View>(R.id.cancel) != null }
        println("AFTER LOGIN: " + shownTexts(activity.window.decorView))
    }
}
