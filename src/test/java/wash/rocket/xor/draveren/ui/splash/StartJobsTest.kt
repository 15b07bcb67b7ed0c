/*
 * Checks where each start of the app leads, driving SplashActivity under Robolectric against a
 * local WashServer. It checks the screen opened, the session and user kept, the server info texts
 * stored, the update prompt and the menu flows. Tests share the app's preferences and the server's
 * state; the server's users are read by reflection. A process restart is modeled by rerunning the
 * Application's onCreate before building a new splash, and the screen a step opens is read from
 * the application shadow's queue of started intents.
 */
package wash.rocket.xor.draveren.ui.splash

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.text.HtmlCompat
import com.github.javiersantos.appupdater.AppUpdaterUtils
import kotlinx.coroutines.runBlocking
import me.draveren.client.data.api.support.ApiSupportImpl
import me.draveren.client.data.dto.InfoResultData
import me.rocketsoft.draveren.individual.base.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import washserver.WashServer
import wash.rocket.xor.draveren.AppTest
import wash.rocket.xor.draveren.di.ComponentProvider
import wash.rocket.xor.draveren.model.Vehicle
import wash.rocket.xor.draveren.ui.login.WelcomeActivity
import wash.rocket.xor.draveren.ui.login.try_demo.TryDemoActivity
import wash.rocket.xor.draveren.ui.main.MainActivity
import wash.rocket.xor.draveren.ui.main.history.HistoryActivity
import wash.rocket.xor.draveren.ui.main.menu.MenuActivity
import wash.rocket.xor.draveren.ui.main.menu.information.InformationActivity
import wash.rocket.xor.draveren.ui.main.profile.SettingsActivity
import wash.rocket.xor.draveren.util.Constants

/** The start, the update prompt, Welcome's terms links, the menu and the change of user. */
class StartJobsTest : AppTest() {

    /**
     * Getters, not stored values, so each access fetches afresh.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Read through ComponentProvider on every use, so whatever component it holds at that moment
     * is the one asserted against, including after restartApplication.
     */
    private val preferences get() = ComponentProvider.getAppComponent().preferences

    /** The process starts again: the Application's onCreate runs on the stored state. */
    private fun restartApplication() = app.onCreate()

    /**
     * setup() takes the activity through create, start, postCreate, resume and visible; the
     * returned controller lets a test drive the lifecycle further.
     */
    private fun startSplash() = Robolectric.buildActivity(SplashActivity::class.java).setup()

    /**
     * Peeking does not remove the intent, so a following nextStartedActivity still sees the same
     * one.
     */
    private fun awaitStartedActivity(): Intent {
        waitFor("a started activity") { shadowOf(app).peekNextStartedActivity() != null }
        return shadowOf(app).peekNextStartedActivity()
    }

    /**
     * The peeked intent only serves as the wait; the class name is taken from nextStartedActivity,
     * and the !! throws if that gives null.
     */
    private fun startedScreen(): String? = awaitStartedActivity().let { nextStartedActivity()!!.component?.className }

    /**
     * The info call answers through callbacks: success fills info, failure rethrows, and the wait
     * ends once info is set.
     */
    private fun serverInfo(): InfoResultData {
        var info: InfoResultData? = null
        ApiSupportImpl().getMobileInfo(null, { info = it }) { throw it }
        waitFor("the info texts") { info != null }
        return info!!
    }

    /** The player id the server holds for that phone (the replacement has no handle for it). */
    private fun serverPlayerId(phone: String): String? {
        // get(null) reads a static field, so this is the server's own private user table.
        val users = WashServer::class.java.getDeclaredField("users").apply { isAccessible = true }.get(null) as Map<*, *>
        // The table is keyed by digits only: "+79001234567" is looked up as "79001234567"; an
        // unknown phone gives null.
        val user = users[phone.filter { it.isDigit() }] ?: return null
        return user.javaClass.getDeclaredField("playerId").apply { isAccessible = true }.get(user) as String?
    }

    /**
     * Both parts come back as plain strings, so they can be compared with html() output.
     */
    private fun informationShown(info: InformationActivity): Pair<String, String> = Pair(
        info.findViewById<Toolbar>(R.id.toolbar).title.toString(),
        info.findViewById<TextView>(R.id.informationTextView).text.toString())

    /**
     * Legacy-mode rendering followed by toString drops the markup, leaving the text a TextView
     * shows.
     */
    private fun html(text: String) = HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY).toString()

    /** A start with a session registers the push id, stores the info texts, loads the profile and opens the main screen. */
    @Test
    fun startWithSessionRegistersPlayerIdStoresInfoAndLoadsProfile() {
        val phone = "+79001234567"
        signInByCode(phone)
        val session = preferences.sessionID
        // The name is changed on the server only, so seeing "Анна" locally after the restart
        // proves the start loaded the profile.
        var renamed = false
        ApiSupportImpl().saveUsername(session, "Анна", { renamed = true }) { throw it }
        waitFor("the new name") { renamed }
        // Registering a different device first means the later wait for the app's own player id
        // passes only if the start registered it again.
        runBlocking { ComponentProvider.getAppComponent().api.registerDevice(session!!, null, "другое-устройство", null).await() }
        waitFor("the other device") { serverPlayerId(phone) == "другое-устройство" }

        restartApplication()
        startSplash()

        assertEquals(MainActivity::class.java.name, startedScreen())
        assertEquals(session, preferences.sessionID)
        assertEquals("Анна", preferences.user.name)
        val info = serverInfo()
        assertEquals(info.description, preferences.information)
        assertEquals(info.recomendations, preferences.recommendation)
        // The start does not hold back the main screen for registration, so this waits instead of
        // asserting once.
        waitFor("the player id") { serverPlayerId(phone) == Constants.getOnesignalPlayerId() }
    }

    /** A failed profile or info call still goes on; a signed-in user without a session signs in again. */
    @Test
    fun splashRoutesByUserAndSessionAndGoesOnAfterFailures() {
        signInByCode("+79001234567")
        // After the reset the server no longer knows the session, so the profile call fails; the
        // splash must still open the main screen and store the info.
        WashServer.reset()
        startSplash()
        assertEquals("the server no longer knows the session", MainActivity::class.java.name, startedScreen())
        assertEquals(serverInfo().description, preferences.information)

        val port = System.getProperty("draveren.api.url").substringAfterLast(':').trimEnd('/').toInt()
        // With the server stopped the info call fails; finally restarts it on the same port so the
        // last step and later tests can reach it.
        WashServer.stop()
        try {
            startSplash()
            assertEquals("the info call failed", MainActivity::class.java.name, startedScreen())
        } finally {
            WashServer.start(port)
        }

        // The user stays but the session is gone, which routes to Welcome.
        preferences.sessionID = null
        startSplash()
        assertEquals("a signed-in user without a session", WelcomeActivity::class.java.name, startedScreen())
    }

    /** The session is cleared on an install's first start only: not on later starts, nor after a change of user. */
    @Test
    fun clearSessionOnceClearsOnlyOnTheFirstStart() {
        signInByCode("+79001111111")
        // Emptying this preferences file makes the next restart act as an install's first start,
        // which must drop both the session and the user.
        app.getSharedPreferences("DraveRenBaseApplication", Context.MODE_PRIVATE).edit().clear().commit()
        restartApplication()
        assertNull(preferences.sessionID)
        assertFalse(preferences.hasUser())

        signInByCode("+79002222222")
        // A second restart must keep the session, since the clearing happens once.
        restartApplication()
        assertNotNull(preferences.sessionID)

        // Changing the user and signing in again must not bring the first-start clearing back.
        Robolectric.buildActivity(MenuActivity::class.java).setup().get().findViewById<View>(R.id.buttonChangeUser).performClick()
        signInByCode("+79003333333")
        val session = preferences.sessionID
        restartApplication()
        assertEquals(session, preferences.sessionID)
    }

    /** The update prompt shows both versions; "update" opens the store, back on the splash "later" goes on. */
    @Test
    fun updatePromptOpensStoreAndLaterGoesOn() {
        // The installed version is 1.0, so "1.1" is newer: the first parts are equal (1 = 1) and
        // the second decides (1 > 0).
        AppUpdaterUtils.setStoreVersion("1.1")
        val splash = startSplash()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        val message = shadowOf(dialog).message.toString()
        assertTrue(message, message.contains(app.getString(R.string.version_in_app) + "1.0"))
        assertTrue(message, message.contains(app.getString(R.string.text_for_message_for_update) + "1.1"))

        // The positive button must start exactly one intent: a view of the store page for this
        // package.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        awaitStartedActivity()
        val store = nextStartedActivity()!!
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("https://play.google.com/store/apps/details?id=${app.packageName}", store.dataString)
        // After the wait, nothing else has been started, so choosing update leaves the splash
        // where it is.
        waitFor { true }
        assertNull(nextStartedActivity())

        // Taking the splash back through stop and resume shows a fresh prompt, a different dialog
        // object from the first.
        splash.pause().stop().restart().resume()
        val again = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(again !== dialog && again.isShowing)
        val later = again.getButton(DialogInterface.BUTTON_NEGATIVE)
        assertEquals(app.getString(R.string.shift), later.text.toString())
        // Without a session, going on after "later" leads to Welcome.
        later.performClick()
        assertEquals(WelcomeActivity::class.java.name, startedScreen())
    }

    /** Every showing counts; after three, the prompt's other button is "exit" instead of "later". */
    @Test
    fun updatePromptBlocksAfterThreeShowings() {
        AppUpdaterUtils.setStoreVersion("2.0")
        // Each round builds a new SplashActivity, so the count of showings must outlive the
        // activity.
        repeat(3) {
            startSplash()
            val later = ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE)
            assertEquals(app.getString(R.string.shift), later.text.toString())
            later.performClick()
            assertEquals(WelcomeActivity::class.java.name, startedScreen())
        }
        startSplash()
        val dialog: AlertDialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(app.getString(R.string.exit), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).text.toString())
        // From the fourth showing the prompt can no longer be cancelled.
        assertFalse(shadowOf(dialog).isCancelable)
    }

    /** The license and policy titles in Welcome's terms open their texts. */
    @Test
    fun termsLabelLinksOpenLicenseAndPolicy() {
        startSplash()
        awaitStartedActivity()
        val welcome = follow(WelcomeActivity::class.java)
        val label = welcome.findViewById<TextView>(R.id.textViewLoginTerms)
        val text = label.text as Spanned
        // single requires exactly one clickable span whose covered text equals the title; no match
        // or several matches throw.
        fun open(title: Int): InformationActivity {
            val span = text.getSpans(0, text.length, ClickableSpan::class.java)
                .single { text.substring(text.getSpanStart(it), text.getSpanEnd(it)) == welcome.getString(title) }
            span.onClick(label)
            return follow(InformationActivity::class.java)
        }

        // The license shows the server's description rendered from HTML, while the policy shows
        // the app's own HTML resource.
        assertEquals(Pair(welcome.getString(R.string.login_label_license), html(serverInfo().description!!)),
            informationShown(open(R.string.login_label_license)))
        assertEquals(Pair(welcome.getString(R.string.login_label_privacy), html(welcome.getString(R.string.information_policy_html))),
            informationShown(open(R.string.login_label_privacy)))
    }

    /** The menu from the main screen's toolbar opens history, settings, license and policy; change user logs out. */
    @Test
    fun menuOpensItsScreensAndChangeUserShowsWelcome() {
        signInByCode("+79001234567")
        val main = Robolectric.buildActivity(MainActivity::class.java, MainActivity.getIntent(app)).setup().get()
        // Lets pending work from the main screen's start run before the toolbar is used.
        waitFor { true }
        main.findViewById<Toolbar>(R.id.toolbar).findViewById<View>(R.id.action_menu).performClick()
        val menu = follow(MenuActivity::class.java)
        fun click(id: Int) = menu.findViewById<View>(id).performClick()

        click(R.id.buttonOrderHistory)
        follow(HistoryActivity::class.java)
        click(R.id.buttonSetting)
        follow(SettingsActivity::class.java)
        click(R.id.buttonLicenseInformation)
        assertEquals(menu.getString(R.string.login_label_license), informationShown(follow(InformationActivity::class.java)).first)
        click(R.id.buttonPolicyInformation)
        assertEquals(menu.getString(R.string.login_label_privacy), informationShown(follow(InformationActivity::class.java)).first)

        // Change user must clear both the session and the user, leaving Welcome as the screen
        // shown.
        click(R.id.buttonChangeUser)
        follow(WelcomeActivity::class.java)
        assertNull(preferences.sessionID)
        assertFalse(preferences.hasUser())
    }

    /** A temporary user starts on the main screen, and its menu hides the history. */
    @Test
    fun temporaryUserStartsOnMainWithoutHistory() {
        // The activity is only created, just to reach its interactor; the demo account is made
        // directly, without its screen.
        val tryDemo = Robolectric.buildActivity(TryDemoActivity::class.java).create().get()
        runBlocking { tryDemo.interactor.createDemoAccount(Vehicle.Brand(1, "Toyota"), Vehicle.Model(101, "Camry"), "") }
        startSplash()
        awaitStartedActivity()
        val main = follow(MainActivity::class.java)
        waitFor { true }
        main.findViewById<Toolbar>(R.id.toolbar).findViewById<View>(R.id.action_menu).performClick()
        val menu = follow(MenuActivity::class.java)
        // A temporary user's menu hides the history but keeps settings.
        assertEquals(View.GONE, menu.findViewById<View>(R.id.buttonOrderHistory).visibility)
        assertEquals(View.VISIBLE, menu.findViewById<View>(R.id.buttonSetting).visibility)
    }

}
