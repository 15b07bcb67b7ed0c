/*
 * Runs a fresh start under Robolectric. The splash activity is built first, then the welcome
 * screen is built from the very intent that the splash started. The test checks that the splash
 * replaced the empty information text, and that the welcome's two buttons and its licence line are
 * among the texts shown. It prints those texts and draws the decor view into a PNG under target.
 */
package wash.rocket.xor.draveren

import android.graphics.Bitmap
import android.graphics.Canvas
import android.widget.Button
import java.io.File
import me.rocketsoft.draveren.individual.base.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.annotation.GraphicsMode
import wash.rocket.xor.draveren.ui.login.WelcomeActivity
import wash.rocket.xor.draveren.ui.splash.SplashActivity

/**
 * The start (README's start command runs this test): the Application, then the launcher activity,
 * until the screen settles; prints where it arrived and saves the screen as target/start-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTest : AppTest() {

    @Test
    fun freshInstallStartsOnWelcome() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // The also keeps the intent before the null check, because nextStartedActivity takes it
        // off the queue and a later call would not return it again.
        waitFor("the next screen") { nextStartedActivity()?.also { started = it } != null }
        assertEquals(WelcomeActivity::class.java.name, started!!.component!!.className)
        // The splash must have stored information other than the empty placeholder text.
        assertNotEquals(splash.getString(R.string.information_empty_html), splash.preferences.information)
        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java, started).setup().get()
        // Runs the looper once, so whatever the welcome screen posted while starting is shown
        // before the texts are read.
        waitFor { true }

        val screen = welcome.window.decorView
        val texts = shownTexts(screen)
        println("Started on ${welcome.javaClass.name}")
        texts.forEach { println("  $it") }
        assertTrue(texts.contains(welcome.findViewById<Button>(R.id.nextButton).text.toString()))
        assertTrue(texts.contains(welcome.findViewById<Button>(R.id.tryDemoButton).text.toString()))
        assertTrue(texts.any { it.contains(welcome.getString(R.string.login_label_license)) })

        // The bitmap takes the decor view's laid-out size, and the NATIVE graphics mode on the
        // class makes the draw produce real pixels.
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(bitmap))
        File("target/start-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    private var started: android.content.Intent? = null
}
