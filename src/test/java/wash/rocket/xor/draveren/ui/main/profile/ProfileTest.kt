package wash.rocket.xor.draveren.ui.main.profile

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import java.util.Calendar
import kotlinx.coroutines.runBlocking
import me.draveren.client.data.api.support.ApiSupportImpl
import me.draveren.client.data.dto.Profile
import me.draveren.client.data.dto.TimePeriods
import me.draveren.client.data.dto.WashService
import me.rocketsoft.draveren.individual.base.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import washserver.WashServer
import wash.rocket.xor.draveren.AppTest
import wash.rocket.xor.draveren.di.ComponentProvider
import wash.rocket.xor.draveren.model.Vehicle
import wash.rocket.xor.draveren.ui.login.sign_in.SignInActivity
import wash.rocket.xor.draveren.ui.login.sign_in.SignInFinishActivity
import wash.rocket.xor.draveren.ui.login.sign_in.add_car.AddCarActivity
import wash.rocket.xor.draveren.ui.login.try_demo.TryDemoActivity
import wash.rocket.xor.draveren.ui.main.MainActivity
import wash.rocket.xor.draveren.ui.main.menu.MenuActivity
import wash.rocket.xor.draveren.ui.main.profile.selectcar.SelectCarActivity
import wash.rocket.xor.draveren.ui.main.washes.NearestWashServicesFragment
import wash.rocket.xor.draveren.ui.main.washes.details.WashServiceInfoFragment
import wash.rocket.xor.draveren.util.Util
import wash.rocket.xor.draveren.widgets.PinCodeEditText

/** The profile: the chosen car, the name and the cars, edited on the server. */
class ProfileTest : AppTest() {

    /**
     * Ten digits without the country code. Every sign-in here passes the region "RU" beside it.
     */
    private val phone = "9161234567"
    /**
     * A getter, so each use reads the session repository of the app component current at that
     * moment.
     */
    private val sessions get() = ComponentProvider.getAppComponent().sessionRepository

    /**
     * Signs in through the app's LoginInteractor and adds the cars (make, model ids) as the add-car screen does; as that
     * screen takes only a first car, the user then signs in anew and gets them all from the server.
     */
    private fun signIn(vararg cars: Pair<Long, Long>) = runBlocking {
        val login = Robolectric.buildActivity(SignInActivity::class.java).create().get().loginInteractor
        login.requestPinCode(phone, "RU")
        // The pin code is read back from the test server, which records the last code it sent to
        // each phone.
        login.login(phone, "RU", WashServer.lastCode(phone))
        val addCar = Robolectric.buildActivity(AddCarActivity::class.java).create().get().addCarInteractor
        cars.forEach { addCar.addCar(it.first, it.second, "") }
        // Logging out and in again makes the stored car list come from the server rather than from
        // what the add-car screen kept. The second login reuses the code from the single request
        // above.
        sessions.logout()
        login.login(phone, "RU", WashServer.lastCode(phone))
    }

    /** Menu → settings: the profile screen. */
    private fun openProfile(): SettingsActivity {
        val menu = Robolectric.buildActivity(MenuActivity::class.java).setup().get()
        menu.findViewById<View>(R.id.buttonSetting).performClick()
        return follow(SettingsActivity::class.java).also { waitFor { true } }
    }

    private fun menuAction(activity: Activity, id: Int) {
        val menu = activity.findViewById<Toolbar>(R.id.toolbar).menu
        // Fails when the toolbar does not offer the item, before it is fired.
        assertTrue(menu.findItem(id).isVisible)
        menu.performIdentifierAction(id, 0)
        waitFor { true }
    }

    private fun radios(settings: Activity): List<RadioButton> {
        val group = settings.findViewById<RadioGroup>(R.id.radioGroupCars)
        return (0 until group.childCount).map { group.getChildAt(it) as RadioButton }
    }

    private fun serverProfile(): Profile {
        var profile: Profile? = null
        ApiSupportImpl().getProfile(sessions.getSessionId(), null, { profile = it.data }, { throw it })
        // profile!! below holds only once this wait has seen the success callback.
        waitFor("the profile") { profile != null }
        return profile!!
    }

    /**
     * Make, model and tag are joined by spaces. A car with no tag ends in a space, as in "Toyota
     * Camry ".
     */
    private fun serverCars() = serverProfile().cars_attributes!!.map { "${it.carMake.name} ${it.carModel.name} ${it.tag}" }

    /** Books tomorrow 10:00 at the first wash through its screen, as its rec button opens it, and checks the server took it. */
    private fun bookTomorrow() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val container = main.supportFragmentManager.findFragmentById(R.id.mainContainer)!!.childFragmentManager
        var wash: WashService? = null
        // first() throws if the server lists no wash with id 1.
        ApiSupportImpl().getWashServices(null, 0.0, 0.0, null, { wash = it.data.first { it.id == 1 } }, { throw it })
        waitFor("the washes") { wash != null }
        (container.findFragmentById(R.id.contentContainer) as NearestWashServicesFragment).onRecClick(wash!!, 0)
        waitFor { true }
        val time = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, 1); set(Calendar.HOUR_OF_DAY, 10); set(Calendar.MINUTE, 0) }
        (container.findFragmentById(R.id.contentContainer) as WashServiceInfoFragment)
                .onTimeSelected(TimePeriods().apply { time_from = Util.dateToZZ(time.time) })
        // The back stack empties when the booking succeeds, and a toast shows when it is refused.
        // Either one ends the wait, and the next line fails if it was a toast.
        waitFor("the booking") { container.backStackEntryCount == 0 || ShadowToast.getLatestToast() != null }
        assertNull(ShadowToast.getTextOfLatestToast())
    }

    /** The edit screen's car rows by their text. */
    private fun carRows(settings: Activity): Map<String, View> {
        val list = settings.findViewById<RecyclerView>(R.id.servicesRecyclerView)
        // Only car rows carry vehicleTextView, so other list items are dropped. Two rows with the
        // same text share one key, and the later one is kept.
        return (0 until list.childCount).map { list.getChildAt(it) }.filter { it.findViewById<View>(R.id.vehicleTextView) != null }
                .associateBy { it.findViewById<TextView>(R.id.vehicleTextView).text.toString() }
    }

    /** Picks make, model and number on the car screen that [settings] started, and hands the car back. */
    private fun selectCar(settings: Activity, make: String?, model: String, number: String) {
        val select = follow(SelectCarActivity::class.java)
        if (make != null) pick(select, R.id.brandEditText, make)
        pick(select, R.id.modelEditText, model)
        select.findViewById<EditText>(R.id.carNumberEditText).setText(number)
        select.findViewById<View>(R.id.doneButton).performClick()
        returnResult(select, settings)
    }

    private fun upButton(activity: Activity): View {
        val toolbar = activity.findViewById<Toolbar>(R.id.toolbar)
        // single() throws unless the toolbar holds exactly one ImageButton, which is taken as the
        // up button.
        return (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.filterIsInstance<ImageButton>().single()
    }

    private fun storedCars() = sessions.getUser()!!.getVehicleList().map { "${it.brand.name} ${it.model.name} ${it.tag}" }

    /** The profile shows the name, phone and a radio button per car; the one picked is stored at once and booked with. */
    @Test
    fun chosenCarIsStoredAndBooked() {
        signIn(1L to 101L, 2L to 201L)
        val settings = openProfile()
        // No name line yet: the phone comes first, then one entry per car.
        assertEquals(listOf(phone, "Toyota Camry", "Kia Rio"), shownTexts(settings.findViewById(R.id.mainContainer)))
        assertTrue(radios(settings)[0].isChecked)
        radios(settings)[1].performClick()
        // The choice reaches the stored user at once, without leaving the screen.
        assertEquals("Kia Rio", sessions.getUser()!!.vehicle!!.let { "${it.brand.name} ${it.model.name}" })

        val first = sessions.getUser()!!.getVehicleList()[0]
        var deleted = false
        // The first car is removed on the server without the app knowing. The booking below must
        // still go through with the chosen second car.
        ApiSupportImpl().deleteCar(sessions.getSessionId(), first.id, { deleted = true }, { throw it })
        waitFor("the first car deleted on the server") { deleted }
        bookTomorrow()
    }

    /** A temporary user's "Change" goes to sign in, and the profile comes back reloaded with the signed-in user. */
    @Test
    fun temporaryUserSignsInFromProfile() {
        val demo = Robolectric.buildActivity(TryDemoActivity::class.java).setup().get()
        runBlocking { demo.interactor.createDemoAccount(Vehicle.Brand(3, "Lada"), Vehicle.Model(302, "Granta"), "") }
        val settings = openProfile()
        assertEquals(listOf("Lada Granta"), shownTexts(settings.findViewById(R.id.mainContainer)))
        menuAction(settings, R.id.action_change)
        val signIn = follow(SignInActivity::class.java)
        signIn.findViewById<EditText>(R.id.numberPhoneEditText).setText(phone)
        signIn.findViewById<View>(R.id.nextButton).performClick()
        waitFor("the code screen") { shadowOf(signIn).peekNextStartedActivity() != null }
        val finish = follow(SignInFinishActivity::class.java)
        finish.findViewById<PinCodeEditText>(R.id.pinCodeView).findViewById<EditText>(R.id.numberPhoneEditText).setText(WashServer.lastCode(phone))
        finish.findViewById<View>(R.id.activateButton).performClick()
        waitFor("sign-in") { finish.isFinishing }
        returnResult(finish, signIn)
        returnResult(signIn, settings)
        assertEquals(listOf(phone, "Lada Granta"), shownTexts(settings.findViewById(R.id.mainContainer)))
        // The demo car now belongs to the signed-in user on the server, with an empty tag.
        assertEquals(listOf("Lada Granta "), serverCars())
    }

    /** A signed-in user's new name is saved on the server by "done", and the profile shows it. */
    @Test
    fun nameSavedOnDone() {
        signIn(1L to 101L)
        val settings = openProfile()
        menuAction(settings, R.id.action_change)
        assertEquals(settings.getString(R.string.fragment_edit_profile_name), settings.title)
        settings.findViewById<EditText>(R.id.edFIO).setText("Иван")
        menuAction(settings, R.id.action_done)
        // The edit field disappears once the save is done and the profile is back.
        waitFor("the profile") { settings.findViewById<View>(R.id.edFIO) == null }
        assertEquals(listOf("Иван", phone, "Toyota Camry"), shownTexts(settings.findViewById(R.id.mainContainer)))
        assertEquals("Иван", sessions.getUser()!!.name)
        assertEquals("Иван", serverProfile().name)
    }

    /** A car added through the car screen is created on the server; back shows it on the profile. */
    @Test
    fun carAddedThenBack() {
        signIn(1L to 101L)
        val settings = openProfile()
        menuAction(settings, R.id.action_change)
        settings.findViewById<View>(R.id.addButton).performClick()
        selectCar(settings, "Kia", "Rio", "А123ВС77")
        waitFor("the new row") { carRows(settings).containsKey("Kia Rio (А123ВС77)") }
        // The number typed on the car screen becomes the tag. The row shows it in brackets, while
        // the server and the stored user show it after a space.
        assertEquals(listOf("Toyota Camry ", "Kia Rio А123ВС77"), serverCars())
        assertEquals(listOf("Toyota Camry ", "Kia Rio А123ВС77"), storedCars())
        settings.onBackPressed()
        waitFor { true }
        assertEquals(listOf(phone, "Toyota Camry", "Kia Rio (А123ВС77)"), shownTexts(settings.findViewById(R.id.mainContainer)))
    }

    /** An edited car is updated on the server and replaces its old one in place; up shows it on the profile, still chosen. */
    @Test
    fun carEditedThenUp() {
        signIn(1L to 101L, 2L to 201L)
        val settings = openProfile()
        menuAction(settings, R.id.action_change)
        carRows(settings).getValue("Toyota Camry").findViewById<View>(R.id.editButton).performClick()
        selectCar(settings, "Lada", "Vesta", "В456ОР99")
        waitFor("the edited row") { carRows(settings).containsKey("Lada Vesta (В456ОР99)") }
        // The edited car keeps its first place instead of moving to the end.
        assertEquals(listOf("Lada Vesta (В456ОР99)", "Kia Rio"), carRows(settings).keys.toList())
        assertEquals(listOf("Lada Vesta В456ОР99", "Kia Rio "), serverCars())
        assertEquals(listOf("Lada Vesta В456ОР99", "Kia Rio "), storedCars())
        upButton(settings).performClick()
        waitFor { true }
        assertEquals(settings.getString(R.string.main_tab_profile), settings.title)
        assertEquals(listOf("Lada Vesta (В456ОР99)", "Kia Rio"), radios(settings).map { it.text.toString() })
        assertTrue(radios(settings)[0].isChecked)
    }

    /** A deleted car is deleted on the server; back shows the profile without it. */
    @Test
    fun carDeletedThenBack() {
        signIn(1L to 101L, 2L to 201L)
        val settings = openProfile()
        menuAction(settings, R.id.action_change)
        carRows(settings).getValue("Kia Rio").findViewById<View>(R.id.deleteButton).performClick()
        waitFor("the row gone") { !carRows(settings).containsKey("Kia Rio") }
        assertEquals(listOf("Toyota Camry "), serverCars())
        assertEquals(listOf("Toyota Camry "), storedCars())
        settings.onBackPressed()
        waitFor { true }
        assertEquals(listOf(phone, "Toyota Camry"), shownTexts(settings.findViewById(R.id.mainContainer)))
    }

    /** With no car left, neither done, up nor back leaves the edit screen: its message shows instead. */
    @Test
    fun noCarNoLeaving() {
        signIn(1L to 101L)
        val settings = openProfile()
        menuAction(settings, R.id.action_change)
        carRows(settings).getValue("Toyota Camry").findViewById<View>(R.id.deleteButton).performClick()
        waitFor("the row gone") { carRows(settings).isEmpty() }
        assertEquals(emptyList<String>(), serverCars())
        for (leave in listOf({ menuAction(settings, R.id.action_done) }, { upButton(settings).performClick() }, { settings.onBackPressed() })) {
            // Reset before each attempt, so the toast checked is the one that attempt raised.
            ShadowToast.reset()
            leave()
            waitFor { true }
            assertEquals(settings.getString(R.string.error_setting_without_vehicle), ShadowToast.getTextOfLatestToast())
            // Still on the edit screen after each way out.
            assertTrue(settings.findViewById<View>(R.id.edFIO).isShown)
        }
        assertFalse(settings.isFinishing)
    }

    /** "Done" with the name as it was (none yet) closes the edit at once, without a call. */
    @Test
    fun unchangedNameClosesWithoutCall() {
        signIn(1L to 101L)
        val settings = openProfile()
        menuAction(settings, R.id.action_change)
        menuAction(settings, R.id.action_done)
        assertNull(settings.findViewById<View>(R.id.edFIO))
        assertNull(ShadowDialog.getLatestDialog())
        // The server still holds no name, as none was sent.
        assertNull(serverProfile().name)
    }

}
