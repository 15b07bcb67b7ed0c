package wash.rocket.xor.draveren

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.github.javiersantos.appupdater.AppUpdaterUtils
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import washserver.WashServer
import wash.rocket.xor.draveren.di.ComponentProvider
import wash.rocket.xor.draveren.ui.login.sign_in.SignInActivity

/**
 * Base of the app's tests: stubs/server runs in-process and the app runs under Robolectric from
 * its manifest, so every job goes through the app's own classes and real HTTP calls.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    companion object {
        /**
         * Shared by all test classes: once a server is started, later classes reuse it.
         */
        private var port = 0

        @JvmStatic
        @BeforeClass
        fun startServer() {
            if (port == 0) {
                // Port 0 lets the server take a free port; the port it took is returned.
                port = WashServer.start(0)
                // Set before any test builds an activity, so the app's calls go to this server.
                System.setProperty("draveren.api.url", "http://localhost:$port/")
            }
        }
    }

    @Before
    fun resetState() {
        // Each test starts with a server holding no sessions, codes or bookings from the last
        // test.
        WashServer.reset()
        // Clears any store version an earlier test set.
        AppUpdaterUtils.setStoreVersion(null)
        // Robolectric keeps static state between tests: the cached subcomponents still hold the
        // objects of an earlier test's Application.
        listOf(ComponentProvider.Login, ComponentProvider.AddCar, ComponentProvider.Main).forEach { holder ->
            holder.javaClass.declaredFields.filter { it.name.endsWith("SubComponent") }.forEach {
                // The fields are private; without this, set() throws.
                it.isAccessible = true
                it.set(holder, null)
            }
        }
    }

    /** Runs the main looper until [condition] holds, while the server's replies come in. */
    fun waitFor(what: String = "condition", timeoutMillis: Long = 10_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMillis
        while (true) {
            // Runs the tasks queued on the main looper, which is where the server's replies are
            // posted.
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            // Leaves time for the network threads to deliver the next reply.
            Thread.sleep(20)
        }
    }

    /** Signs in through the app's LoginInteractor with the code that the server sent to [phone]. */
    fun signInByCode(phone: String) {
        // Created only, not started: all this needs is the activity's interactor.
        val login = Robolectric.buildActivity(SignInActivity::class.java).create().get().loginInteractor
        runBlocking {
            login.requestPinCode(phone, "RU")
            login.login(phone, "RU", WashServer.lastCode(phone))
        }
    }

    /** The activity that the app started last, taken from the application's queue. */
    fun nextStartedActivity(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    /** Follows the activity that the app started last: creates, starts and resumes it. */
    fun <T : Activity> follow(activityClass: Class<T>): T {
        val intent = nextStartedActivity() ?: throw AssertionError("no activity started")
        // A different activity started means the flow went somewhere else, and that fails at once.
        if (intent.component?.className != activityClass.name) {
            throw AssertionError("started ${intent.component?.className}, expected ${activityClass.name}")
        }
        // setup() creates, starts and resumes the activity with the intent the app sent.
        return Robolectric.buildActivity(activityClass, intent).setup().get()
    }

    /** Hands the finished [child]'s result to [parent], as the system would. */
    fun returnResult(child: Activity, parent: Activity) {
        assertTrue(child.isFinishing)
        shadowOf(parent).receiveResult(child.intent, shadowOf(child).resultCode, shadowOf(child).resultIntent)
        // One idle pass lets onActivityResult and anything it posts run.
        waitFor { true }
    }

    /** Opens the list behind [field] and taps the entry [name] once the server's list is shown. */
    fun pick(activity: Activity, field: Int, name: String) {
        activity.findViewById<View>(field).performClick()
        // Only a dialog that is still showing counts, so a list closed earlier is not read again.
        fun list() = (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing }?.listView
        // The entries arrive from the server, so the list may be empty at first.
        waitFor("$name in the list") { list()?.adapter?.let { a -> (0 until a.count).any { a.getItem(it) == name } } == true }
        val list = list()!!
        list.performItemClick(null, (0 until list.adapter.count).first { list.adapter.getItem(it) == name }, 0)
        waitFor { true }
    }

    /** The texts shown on the screen, in view order. */
    fun shownTexts(view: View): List<String> = when {
        // A hidden view hides its whole subtree; a Button is a TextView, so its label counts.
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { shownTexts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
