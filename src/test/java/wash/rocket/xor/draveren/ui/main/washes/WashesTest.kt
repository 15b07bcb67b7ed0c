/*
 * Drives the wash screens under Robolectric against the WashServer test server: the demo sign-up,
 * the nearest-wash list, a wash's day pages and times, booking, cancelling and calling. Each test
 * first has its default time zone pinned by pinClock so that local time reads 21:05, and
 * unpinClock puts the device zone back afterwards. Any activity or date built inside a test
 * therefore sees the pinned clock. Server-side setup and checks go straight through
 * ApiSupportImpl: signIn, reserve, freeTimes and reservations each pass through call, which turns
 * the callback pair into a Result. The UI is read back through rows, names, distances, page and
 * times.
 */
package wash.rocket.xor.draveren.ui.main.washes

import android.Manifest
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import java.time.ZoneOffset
import java.time.ZonedDateTime
import java.util.Calendar
import java.util.TimeZone
import kotlinx.coroutines.runBlocking
import me.draveren.client.data.api.support.ApiSupportImpl
import me.draveren.client.data.dto.Reservation
import me.draveren.client.data.exceptions.ApiResponseException
import me.draveren.client.data.requests.ReservationRequest
import me.draveren.client.data.responses.BaseResponse
import me.rocketsoft.draveren.individual.base.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import washserver.WashServer
import wash.rocket.xor.draveren.AppTest
import wash.rocket.xor.draveren.di.ComponentProvider
import wash.rocket.xor.draveren.model.Vehicle
import wash.rocket.xor.draveren.ui.login.WelcomeActivity
import wash.rocket.xor.draveren.ui.login.sign_in.SignInActivity
import wash.rocket.xor.draveren.ui.login.sign_in.SignInFinishActivity
import wash.rocket.xor.draveren.ui.login.sign_in.add_car.AddCarActivity
import wash.rocket.xor.draveren.ui.login.try_demo.TryDemoActivity
import wash.rocket.xor.draveren.ui.main.MainActivity
import wash.rocket.xor.draveren.ui.main.washes.details.WashServiceInfoFragment
import wash.rocket.xor.draveren.ui.main.washes.details.times.ReservationTimesFragment
import wash.rocket.xor.draveren.ui.main.washes.details.times.TimesFragment
import wash.rocket.xor.draveren.util.TimeUtils
import wash.rocket.xor.draveren.util.Util

/**
 * Try the demo, the nearest washes, booking a time, cancelling it and calling a wash. The screen is
 * tall enough to show every row, and the clock reads 21:05 (see [pinClock]).
 */
@Config(qualifiers = "h1000dp")
class WashesTest : AppTest() {

    private val deviceZone = TimeZone.getDefault()
    /**
     * One client shared by reserve, freeTimes and reservations; every request passes the session
     * explicitly.
     */
    private val api = ApiSupportImpl()

    /**
     * Picks the default zone in which it is now 21:05, whatever the hour the tests run: Тверская
     * (till 22:00) and Чистый кузов (till 23:00) still have free times today, the other two are
     * closed; tomorrow is hours away.
     */
    @Before
    fun pinClock() {
        // Only the UTC hour and minute are used, so the pinned clock is right to the minute and
        // seconds are left as they run.
        val now = ZonedDateTime.now(ZoneOffset.UTC)
        // The offset in minutes that turns the UTC time into 21:05, folded into the range -12:00
        // to +11:59. At 09:30 UTC: 1265 - 570 + 720 = 1415, floorMod 1440 leaves 1415, minus 720
        // gives 695, i.e. +11:35. At 23:00 UTC: 1265 - 1380 + 720 = 605, minus 720 gives -115,
        // i.e. -01:55.
        val minutes = Math.floorMod(21 * 60 + 5 - now.hour * 60 - now.minute + 12 * 60, 24 * 60) - 12 * 60
        // A fixed offset has no summer time, so the pinned day never shifts by an hour; ZoneOffset
        // accepts at most ±18:00, which the fold keeps well within.
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofTotalSeconds(minutes * 60)))
    }

    /**
     * Also undoes the Europe/Berlin zone that dayPickedAcrossSummerTime sets, since it runs after
     * every test.
     */
    @After
    fun unpinClock() = TimeZone.setDefault(deviceZone)

    /** Welcome → try demo: make, model and both boxes; done stores a temporary user with that car and opens the washes. */
    @Test
    fun tryDemoStoresTemporaryUserAndOpensMain() {
        // Only the click matters here; the activity that welcome starts is picked up by started
        // below.
        Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
                .findViewById<View>(R.id.tryDemoButton).performClick()
        // Built from the very intent the app started, so any extras the welcome screen put in
        // reach the demo screen.
        val demo = Robolectric.buildActivity(TryDemoActivity::class.java, started(TryDemoActivity::class.java)).setup().get()
        pick(demo, R.id.brandEditText, "Kia")
        pick(demo, R.id.modelEditText, "Rio")
        demo.findViewById<View>(R.id.useDataCheckBox).performClick()
        demo.findViewById<View>(R.id.usagePolicyCheckBox).performClick()
        demo.findViewById<View>(R.id.doneButton).performClick()

        // Done must have started MainActivity; started fails the wait otherwise.
        val main = Robolectric.buildActivity(MainActivity::class.java, started(MainActivity::class.java)).setup().get()
        val user = main.preferences.user
        assertTrue(user.isTemporary())
        // The stored list and the chosen vehicle are joined, so a single car that is also the
        // chosen one gives two equal entries.
        assertEquals(listOf("Kia Rio", "Kia Rio"), (user.getVehicleList() + user.vehicle!!).map { "${it.brand.name} ${it.model.name}" })
        // Four rows and no booking row, as a new demo user has no bookings.
        waitFor("the washes") { rows(main).size == 4 }
    }

    /** The list loads at once without distances; a GPS fix reloads it nearest first with distances; a signed-in user's bookings come first. */
    @Test
    fun nearestWashesFollowTheLocation() {
        // Signs in with a car and returns its session; the phone differs per test so server state
        // does not mix.
        val session = signIn("+79001110001")
        // A booking at wash 4 tomorrow 10:00 with service 41, made before the screen opens so it
        // shows as the first row.
        val booking = reserve(session, 4, tomorrow(10, 0), 41).getOrThrow()
        // Granted before MainActivity is built, so the screen may ask for location from the start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Five rows: the booking above the four washes.
        waitFor("the list") { rows(main).size == 5 }
        // A booking row shows name, address, day, time and both call and cancel.
        assertEquals(listOf("Мойка на Профсоюзной", "Москва, Профсоюзная ул., 56", Util.dateToddMM(booking.getTime_start_Date()),
                "10:00", "Позвонить", "Отменить"), shownTexts(rows(main)[0]))
        assertEquals(listOf("Мойка на Профсоюзной", "Чистый кузов", "Автомойка на Новом Арбате", "Мойка на Тверской"), names(main))
        // Every distance is hidden before the fix, so each reads null.
        assertEquals(listOf(null, null, null, null), distances(main))

        // The fix carries the current time; a fix with no time could be taken as stale.
        val fix = Location(LocationManager.GPS_PROVIDER).apply { latitude = 55.7627; longitude = 37.6066; time = System.currentTimeMillis() }
        shadowOf(main.getSystemService(LocationManager::class.java)).simulateLocation(fix)
        // The reorder comes asynchronously, so the test waits for the new head rather than
        // asserting at once.
        waitFor("the nearest first") { names(main).firstOrNull() == "Мойка на Тверской" }
        assertEquals(listOf("Мойка на Тверской", "Автомойка на Новом Арбате", "Чистый кузов", "Мойка на Профсоюзной"), names(main))
        // Distances are formatted in km with one decimal; the order matches the ascending
        // distances.
        assertEquals(listOf("0.0 км", "1.6 км", "6.0 км", "10.8 км"), distances(main))
        // names skips booking rows, so the booking row itself still has to be checked: it stays at
        // the top with its cancel button.
        assertEquals("Отменить", shownTexts(rows(main)[0]).last())
    }

    /** Rec opens the wash (name as title, discount and bonuses, map marker); a ticked service sets the duration; tomorrow's first free time is booked and listed. */
    @Test
    fun bookTomorrowsFirstFreeTime() {
        val session = signIn("+79001110002")
        WashServer.addPastBooking("+79001110002", 3, 2)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val info = openWash(main, "Чистый кузов")
        assertEquals("Чистый кузов", main.title)
        assertEquals(listOf("Моя скидка: 10%", "Мои бонусы: 24"), shownTexts(main.findViewById(R.id.discount_container)))
        // The map is captured by the callback; map!! on the next line relies on the callback
        // having run by the time getMapAsync returns.
        var map: GoogleMap? = null
        (info.childFragmentManager.findFragmentById(R.id.containerMap) as SupportMapFragment).getMapAsync { map = it }
        assertEquals(listOf(55.7095 to 37.587), map!!.markers.map { it.position.latitude to it.position.longitude })

        // Page 0 is today and page 1 tomorrow, as in day.
        val today = page(info, 0)
        val tomorrow = page(info, 1)
        // At 21:05 this wash, open till 23:00, still has starts today.
        waitFor("the times") { times(today).isNotEmpty() && times(tomorrow).isNotEmpty() }
        // Two hours from 21:05 no longer fit before 23:00, so today empties, and tomorrow's last
        // start moves to 23:00 - 2h = 21:00.
        service(main, "Химчистка салона").performClick()
        waitFor("the times for two hours") { times(today).isEmpty() && times(tomorrow).lastOrNull() == "21:00" }
        // After next the pager also creates the day after, whose page is waited for so its reply
        // does not arrive mid-assertion.
        main.findViewById<View>(R.id.buttonNext).performClick()
        waitFor("the day after") { times(page(info, 2)).isNotEmpty() }
        assertEquals("07:00", times(tomorrow).first())
        // Clicking the first time holder books it for the selected services.
        tomorrow.requireView().findViewById<RecyclerView>(R.id.recyclerTimes).findViewHolderForAdapterPosition(0)!!
                .itemView.performClick()

        // The booking row appears above the four washes.
        waitFor("the booking in the list") { rows(main).size == 5 }
        assertEquals(listOf("Чистый кузов", "07:00"), listOf(R.id.name, R.id.time).map { rows(main)[0].findViewById<TextView>(it).text })
        // tomorrow formats the same instant the server should have stored, so the start times
        // compare as strings.
        assertEquals(listOf(tomorrow(7, 0)), reservations(session).map { it.time_start })
    }

    /** A demo user's picked time first opens sign-in; once signed in (with the demo car) that time is booked. */
    @Test
    fun demoUserSignsInBeforeBooking() {
        // create() only: the interactor is called directly and the screen is never shown.
        val demo = Robolectric.buildActivity(TryDemoActivity::class.java).create().get()
        // Make and model ids as the server's catalogue knows them, with an empty number.
        runBlocking { demo.interactor.createDemoAccount(Vehicle.Brand(2, "Kia"), Vehicle.Model(201, "Rio"), "") }
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val info = openWash(main, "Мойка на Тверской")
        main.findViewById<View>(R.id.buttonNext).performClick()
        val tomorrow = page(info, 1)
        // All three pages must have their times before the tap, so the first holder of tomorrow's
        // list exists.
        waitFor("the times") { (0..2).all { times(page(info, it)).isNotEmpty() } }
        tomorrow.requireView().findViewById<RecyclerView>(R.id.recyclerTimes).findViewHolderForAdapterPosition(0)!!
                .itemView.performClick()

        // A demo user's tap starts SignInActivity instead of booking; the intent is kept to answer
        // its result later.
        val request = started(SignInActivity::class.java)
        val signIn = Robolectric.buildActivity(SignInActivity::class.java, request).setup().get()
        signIn.findViewById<EditText>(R.id.numberPhoneEditText).setText("9001110004")
        signIn.findViewById<View>(R.id.nextButton).performClick()
        // The phone step must start the code screen, whose intent is likewise kept for its result.
        val codeRequest = started(SignInFinishActivity::class.java)
        val code = Robolectric.buildActivity(SignInFinishActivity::class.java, codeRequest).setup().get()
        // The code goes into the EditText nested inside the pin-code view, as a user would type
        // it.
        code.findViewById<View>(R.id.pinCodeView).findViewById<EditText>(R.id.numberPhoneEditText)
                .setText(WashServer.lastCode("9001110004"))
        code.findViewById<View>(R.id.activateButton).performClick()
        // The code screen finishes once sign-in succeeds.
        waitFor("the sign-in") { code.isFinishing }
        // Robolectric does not pass results between activities built separately, so each result is
        // handed back by hand: code screen to sign-in, then sign-in to main.
        shadowOf(signIn).receiveResult(codeRequest, shadowOf(code).resultCode, null)
        shadowOf(main).receiveResult(request, shadowOf(signIn).resultCode, null)

        waitFor("the booking in the list") { rows(main).size == 5 }
        // The booking was made under the new session kept in preferences, at tomorrow's first free
        // time at this wash.
        assertEquals(listOf("Мойка на Тверской" to tomorrow(8, 0)),
                reservations(main.preferences.sessionID).map { it.carwash.name to it.time_start })
    }

    /** Cancel on a booking row cancels it on the server and drops the row. */
    @Test
    fun cancelDropsTheBooking() {
        val session = signIn("+79001110003")
        // Wash 1 tomorrow 09:00 with service 11.
        reserve(session, 1, tomorrow(9, 0), 11).getOrThrow()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor("the booking") { rows(main).size == 5 }
        // Row 0 is the booking, as bookings come before the washes.
        rows(main)[0].findViewById<View>(R.id.cancel).performClick()
        waitFor("the row dropped") { rows(main).size == 4 }
        // No cancel button remains anywhere, so no booking row is left.
        assertTrue(rows(main).all { it.findViewById<View>(R.id.cancel) == null })
        assertEquals(emptyList<Reservation>(), reservations(session))
    }

    /** Call on a wash row opens the dialer with the wash's phone. */
    @Test
    fun callDialsTheWash() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor("the list") { rows(main).size == 4 }
        row(main, "Автомойка на Новом Арбате").findViewById<View>(R.id.call).performClick()
        // The call starts no activity of the app's own but a dial intent, taken from the started
        // queue.
        val dial = nextStartedActivity()!!
        assertEquals(Intent.ACTION_DIAL, dial.action)
        // The wash's phone as a tel: URI.
        assertEquals("tel:+74951234502", dial.data.toString())
    }

    /** Done stays off until both boxes are ticked and a make and model are picked; model before make asks for the make; a new make drops the model. */
    @Test
    fun demoDoneNeedsBothBoxesMakeAndModel() {
        val demo = Robolectric.buildActivity(TryDemoActivity::class.java).setup().get()
        val done = demo.findViewById<View>(R.id.doneButton)
        val model = demo.findViewById<EditText>(R.id.modelEditText)
        // Model before make gives only a toast, and the next assertion shows no picker dialog
        // opened.
        model.performClick()
        assertEquals(demo.getString(R.string.need_first_select_carbrand), ShadowToast.getTextOfLatestToast())
        assertEquals(null, ShadowDialog.getLatestDialog())
        demo.findViewById<View>(R.id.useDataCheckBox).performClick()
        demo.findViewById<View>(R.id.usagePolicyCheckBox).performClick()
        pick(demo, R.id.brandEditText, "Toyota")
        // Both boxes and a make are not enough without a model.
        assertFalse(done.isEnabled)
        pick(demo, R.id.modelEditText, "Camry")
        assertTrue(done.isEnabled)
        // Unticking either box turns done off again, and ticking it back restores it.
        demo.findViewById<View>(R.id.useDataCheckBox).performClick()
        assertFalse(done.isEnabled)
        demo.findViewById<View>(R.id.useDataCheckBox).performClick()
        // A new make clears the chosen model, so done is off until a model is picked again.
        pick(demo, R.id.brandEditText, "Lada")
        assertEquals("", model.text.toString())
        assertFalse(done.isEnabled)
        pick(demo, R.id.modelEditText, "Vesta")
        assertTrue(done.isEnabled)
    }

    /** A wash with a free time left today shows it after "available" and offers rec; a closed one shows the busy mark and offers call; each row its address and rating. */
    @Test
    fun availableAndBusyRows() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor("the list") { rows(main).size == 4 }
        // Open washes show their first half-hour start after 21:05, which is 21:30, and offer rec;
        // closed ones offer only call.
        assertEquals(listOf(
                listOf("Мойка на Профсоюзной", "Москва, Профсоюзная ул., 56", "Позвонить"),
                listOf("Чистый кузов", "Москва, Ленинский проспект, 30", "Ближайшее время:", "21:30", "Записаться"),
                listOf("Автомойка на Новом Арбате", "Москва, ул. Новый Арбат, 21", "Позвонить"),
                listOf("Мойка на Тверской", "Москва, ул. Тверская, 15", "Ближайшее время:", "21:30", "Записаться")),
                rows(main).map { shownTexts(it) })
        // The busy mark is shown exactly on the closed rows.
        assertEquals(listOf(true, false, true, false), rows(main).map { it.findViewById<View>(R.id.imgBusy).isShown })
        // Ratings are compared as floats set from the server's values.
        assertEquals(listOf(3.9f, 4.8f, 4.2f, 4.6f), rows(main).map { it.findViewById<RatingBar>(R.id.rating_bar).rating })
    }

    /** The days page by next, by prev (which stops at today) and by the date picker; ticked services reload the shown day for their summed duration. */
    @Test
    fun timesPageByDayAndFollowTheDuration() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val info = openWash(main, "Чистый кузов")
        val date = main.findViewById<TextView>(R.id.textViewDate)
        waitFor("the times") { times(page(info, 0)).isNotEmpty() && times(page(info, 1)).isNotEmpty() }
        // The date label starts on today.
        assertEquals(TimeUtils.getFormattedDate(day(0)), date.text)
        // Prev on today does nothing, so the label stays.
        main.findViewById<View>(R.id.buttonPrev).performClick()
        assertEquals(TimeUtils.getFormattedDate(day(0)), date.text)
        main.findViewById<View>(R.id.buttonNext).performClick()
        assertEquals(TimeUtils.getFormattedDate(day(1)), date.text)
        // The day after must load before going back, as in bookTomorrowsFirstFreeTime.
        waitFor("the day after") { times(page(info, 2)).isNotEmpty() }
        main.findViewById<View>(R.id.buttonPrev).performClick()
        assertEquals(TimeUtils.getFormattedDate(day(0)), date.text)

        // The label opens a DatePickerDialog.
        date.performClick()
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // The date is split into fields in the pinned default zone, the same zone the picker
        // reads.
        val day5 = Calendar.getInstance().apply { time = day(5) }
        picker.updateDate(day5[Calendar.YEAR], day5[Calendar.MONTH], day5[Calendar.DAY_OF_MONTH])
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { true }
        assertEquals(TimeUtils.getFormattedDate(day(5)), date.text)
        // Around page 5 the pager holds pages 4 to 6, and each of them is checked.
        val shown = (4..6).map { page(info, it) }
        // With no service ticked the last start is 22:30, half an hour before the 23:00 close.
        waitFor("the days' times") { shown.all { times(it).lastOrNull() == "22:30" } }
        service(main, "Химчистка салона").performClick()
        // Химчистка салона adds two hours: 23:00 - 2h gives 21:00.
        waitFor("the times for two hours") { shown.all { times(it).lastOrNull() == "21:00" } }
        service(main, "Полировка кузова").performClick()
        // Полировка кузова makes the sum three and a half hours: 23:00 - 3.5h gives 19:30.
        waitFor("the times for three and a half hours") { shown.all { times(it).lastOrNull() == "19:30" } }
        // Opening at 07:00 is the first start on a full day.
        assertEquals("07:00", times(shown[1]).first())
    }

    /** A day picked past the next change to summer time opens that day, not the one before. */
    @Test
    fun dayPickedAcrossSummerTime() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        openWash(main, "Чистый кузов")
        // Switched after the wash opens; pinClock's fixed offset has no summer time, so a zone
        // with summer time is needed.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"))
        // The first day within a year that is in summer time while the day before is not, i.e. the
        // day summer time begins; first throws if the search finds none.
        val summer = (1..366).first { TimeZone.getDefault().inDaylightTime(day(it)) && !TimeZone.getDefault().inDaylightTime(day(it - 1)) }
        val date = main.findViewById<TextView>(R.id.textViewDate)
        date.performClick()
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // The picker is set from that day's fields in the Berlin zone.
        val picked = Calendar.getInstance().apply { time = day(summer) }
        picker.updateDate(picked[Calendar.YEAR], picked[Calendar.MONTH], picked[Calendar.DAY_OF_MONTH])
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { true }
        // The label must name that day and not the day before, which an hour lost to the change
        // could yield.
        assertEquals(TimeUtils.getFormattedDate(day(summer)), date.text)
    }

    /** Days paged past before their times came in: the late replies find the pages gone and are dropped, with no crash. */
    @Test
    fun timesComingAfterTheirPageIsGone() {
        // Collects exceptions thrown on any thread with no handler of its own, so a crash in a
        // late reply is caught instead of killing the run.
        val crashes = mutableListOf<Throwable>()
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crashes += e }
        try {
            val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            val info = openWash(main, "Чистый кузов")
            val pager = main.findViewById<ViewPager>(R.id.viewPager)
            // Jumping to page 5 and straight back without waiting leaves the replies for pages
            // near 5 to arrive after those pages are gone.
            pager.setCurrentItem(5, false)
            pager.setCurrentItem(0, false)
            waitFor("today's times") { times(page(info, 0)).isNotEmpty() }
        } finally {
            // Restored in finally so a failed wait does not leave the collecting handler in place
            // for later tests.
            Thread.setDefaultUncaughtExceptionHandler(handler)
        }
        // Asserted after the handler is restored, and only once today's times came in, by which
        // point the earlier replies have had their chance to fail.
        assertEquals(emptyList<Throwable>(), crashes)
    }

    /** Free starts are half-hours inside the hours with a box free for the whole duration: a one-box wash loses those overlapping a booking, a two-box wash only once both boxes are taken. */
    @Test
    fun freeTimesForDurationAroundOtherBookings() {
        val session = signIn("+79001110005")
        // A booking at wash 2 tomorrow 12:00 with service 22.
        reserve(session, 2, tomorrow(12, 0), 22).getOrThrow()
        val for30 = freeTimes(2, 30)
        // Wash 2 opens at 09:00 and closes at 21:00, so the last 30-minute start is 20:30.
        assertEquals(listOf("09:00", "20:30"), listOf(for30.first(), for30.last()))
        // String ranges compare text, which orders zero-padded HH:mm times correctly; 12:00 and
        // 12:30 fall inside the booking and are gone.
        assertEquals(listOf("11:00", "11:30", "13:00"), for30.filter { it in "11:00".."13:00" })
        val for90 = freeTimes(2, 90)
        // A 90-minute slot must end by 12:00 or start at 13:00: 10:30 + 90 min = 12:00 still fits,
        // 11:00 does not.
        assertEquals(listOf("10:00", "10:30", "13:00"), for90.filter { it in "10:00".."13:00" })
        // 21:00 - 90 min gives 19:30.
        assertEquals("19:30", for90.last())

        reserve(session, 1, tomorrow(12, 0), 11).getOrThrow()
        // One booking still leaves a box free at 12:00 at wash 1.
        assertTrue("12:00" in freeTimes(1, 30))
        reserve(session, 1, tomorrow(12, 0), 12).getOrThrow()
        // With the second box also taken, 12:00 goes, while the half-hours on either side stay
        // free.
        assertEquals(listOf("11:30", "12:30"), freeTimes(1, 30).filter { it in "11:30".."12:30" })
    }

    /** A time taken since it was listed is refused with the server's message, so is one that would run into it, and nothing is booked. */
    @Test
    fun takenTimeRefused() {
        // Another user takes 12:00 at wash 2 before this one asks.
        reserve(signIn("+79001110006"), 2, tomorrow(12, 0), 21).getOrThrow()
        val session = signIn("+79001110007")
        for (time in listOf(tomorrow(12, 0), tomorrow(11, 30))) {
            // call keeps the failure as a Result, so the refusal can be inspected rather than
            // thrown.
            val refused = reserve(session, 2, time, 22).exceptionOrNull() as ApiResponseException
            // The server answers 409 with its own message for each time.
            assertEquals(409, refused.code)
            assertEquals("Это время уже занято, выберите другое", refused.message)
        }
        // Neither refused try left a booking behind.
        assertEquals(emptyList<Reservation>(), reservations(session))
    }

    /** Signs in through the LoginInteractor with the code the server sent, adds a car through the AddCarInteractor; returns the session. */
    private fun signIn(phone: String): String {
        // signInByCode is inherited from AppTest.
        signInByCode(phone)
        val addCar = Robolectric.buildActivity(AddCarActivity::class.java).create().get().addCarInteractor
        // The car is added with ids 1 and 101 and a number, so the user has a selected car for
        // reserve.
        runBlocking { addCar.addCar(1, 101, "А123ВС77") }
        // Fails the test if sign-in stored no session.
        return ComponentProvider.getAppComponent().sessionRepository.getSessionId()!!
    }

    /** Books the services at the wash for the signed-in user's selected car, as WashServiceInfoFragment does. */
    private fun reserve(session: String, washId: Int, time: String, vararg services: Int): Result<Reservation> {
        // The car is the one stored for the signed-in user, so signIn must run first. For services
        // 22 the last argument reads [{"id":22,"count":1}].
        val request = ReservationRequest(washId, ComponentProvider.getAppComponent().preferences.user.vehicle!!.id,
                if (washId > 2) 2 else 1, time, "aggregator", services.joinToString(",", "[", "]") { "{\"id\":$it,\"count\":1}" })
        // On success only the response's data is kept.
        return call<BaseResponse<Reservation>> { ok, error -> api.reserve(session, request, ok, error) }.map { it.data }
    }

    /**
     * Asks for tomorrow from 00:00 to 23:59 and turns each returned time into HH:mm text, as the
     * screen shows it.
     */
    private fun freeTimes(washId: Int, duration: Int): List<String> = call<BaseResponse<List<String>>> { ok, error ->
        api.getAvailableTimes(null, washId, null, tomorrow(0, 0), tomorrow(23, 59), duration, ok, error)
    }.getOrThrow().data.map { Util.dateToHM(Util.getDatenoUTC(it)) }

    /**
     * The bookings the server holds for that session.
     */
    private fun reservations(session: String?) = call<BaseResponse<List<Reservation>>> { ok, error ->
        api.getReservations(session, null, ok, error)
    }.getOrThrow().data

    /**
     * The request gets a success and a failure callback; whichever runs first fills result.
     */
    private fun <T> call(request: ((T) -> Unit, (Throwable) -> Unit) -> Unit): Result<T> {
        var result: Result<T>? = null
        request({ result = Result.success(it) }, { result = Result.failure(it) })
        // If neither callback ever runs, the wait fails here instead of returning.
        waitFor("the server") { result != null }
        // Failures come back inside the Result rather than being thrown.
        return result!!
    }

    /**
     * Computed in the default zone, so it follows the clock pinClock set.
     */
    private fun tomorrow(hour: Int, minute: Int): String = Util.dateToZZ(Calendar.getInstance().apply {
        // DAY_OF_YEAR rolls over into the next month or year as needed.
        add(Calendar.DAY_OF_YEAR, 1)
        set(Calendar.HOUR_OF_DAY, hour)
        set(Calendar.MINUTE, minute)
        set(Calendar.SECOND, 0)
    }.time)

    /** Waits until the app has started an activity of [activityClass] and takes its intent. */
    private fun started(activityClass: Class<*>): Intent {
        // Compares the full class name of the queued intent's target; peeking leaves the intent
        // queued for the call below.
        waitFor(activityClass.simpleName) {
            shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity()?.component?.className == activityClass.name
        }
        // Takes the intent off the queue, so a later started call waits for a newer one.
        return nextStartedActivity()!!
    }

    private fun rows(main: MainActivity): List<View> {
        // The list is missing while another screen fills the container, and that reads as no rows.
        val list = main.findViewById<RecyclerView>(R.id.washServicesRecyclerView) ?: return emptyList()
        // Positions with no bound view are skipped; the tall h1000dp screen keeps every row laid
        // out.
        return (0 until list.adapter!!.itemCount).mapNotNull { list.findViewHolderForAdapterPosition(it)?.itemView }
    }

    /** The names of the wash rows, below the bookings. */
    private fun names(main: MainActivity) = washRows(main).map { it.findViewById<TextView>(R.id.name).text.toString() }

    /**
     * A hidden distance reads null.
     */
    private fun distances(main: MainActivity) =
            washRows(main).map { row -> row.findViewById<TextView>(R.id.distance).takeIf { it.isShown }?.text?.toString() }

    /**
     * Booking rows are the ones with a cancel button.
     */
    private fun washRows(main: MainActivity) = rows(main).filter { it.findViewById<View>(R.id.cancel) == null }

    /**
     * first throws if no row has that name.
     */
    private fun row(main: MainActivity, name: String) = rows(main).first { it.findViewById<TextView>(R.id.name).text == name }

    private fun openWash(main: MainActivity, name: String): WashServiceInfoFragment {
        // Waits for the list, as the rec click needs a row.
        waitFor("the list") { rows(main).isNotEmpty() }
        row(main, name).findViewById<View>(R.id.rec).performClick()
        // The services container shows that the wash info has replaced the list.
        waitFor("the wash") { main.findViewById<View>(R.id.servicesContainer) != null }
        return (main.supportFragmentManager.findFragmentById(R.id.mainContainer) as Fragment)
                .childFragmentManager.findFragmentById(R.id.contentContainer) as WashServiceInfoFragment
    }

    /**
     * Services are CheckBoxes matched by the start of their text, so whatever follows the name
     * does not stop the match.
     */
    private fun service(main: MainActivity, name: String): CheckBox {
        val services = main.findViewById<LinearLayout>(R.id.servicesContainer)
        return (0 until services.childCount).map { services.getChildAt(it) as CheckBox }.first { it.text.startsWith(name) }
    }

    /**
     * The start of the day at that page position, from the same TimeUtils the screen uses.
     */
    private fun day(position: Int) = TimeUtils.getDayForPosition(position).time

    /** The times page of day [position] (0 is today). */
    private fun page(info: WashServiceInfoFragment, position: Int): TimesFragment {
        // The pager keeps only some day pages, so a page is looked up by its date among the
        // fragments that exist.
        val pages = (info.childFragmentManager.findFragmentById(R.id.containerTimes) as ReservationTimesFragment).childFragmentManager
        // Dates match by exact instant, so the page's date must equal day(position) to the
        // millisecond.
        waitFor("page $position") { pages.fragments.any { (it as TimesFragment).date == day(position) } }
        return pages.fragments.map { it as TimesFragment }.first { it.date == day(position) }
    }

    /** The times a page lists, as their buttons read; none while it shows that there are none. */
    @Suppress("UNCHECKED_CAST")
    private fun times(page: TimesFragment): List<String> {
        val list = page.requireView().findViewById<RecyclerView>(R.id.recyclerTimes)
        // The list is hidden while the page shows that there are no times, which reads as empty.
        if (list.visibility != View.VISIBLE) return emptyList()
        val adapter = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        // Every adapter item is bound into a new holder, so items that are not laid out on screen
        // count too.
        return (0 until adapter.itemCount).map {
            // View type 0 is assumed for every time item.
            val holder = adapter.onCreateViewHolder(list, 0)
            adapter.onBindViewHolder(holder, it)
            holder.itemView.findViewById<TextView>(R.id.button).text.toString()
        }
    }
}
