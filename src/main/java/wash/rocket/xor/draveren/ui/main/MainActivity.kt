/*
 * Hosts the washes container and passes device locations into it. The location manager is asked
 * for a fix on each start and reset on each stop, and permission answers go to it. Each fix it
 * reports is forwarded to the ContainerFragment in mainContainer, and fragments can also pull the
 * last fix through getLastLocation.
 */
package wash.rocket.xor.draveren.ui.main

import android.content.Context
import android.content.Intent
import android.location.Location
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import me.rocketsoft.draveren.individual.base.R
import wash.rocket.xor.draveren.di.ComponentProvider
import wash.rocket.xor.draveren.services.AppLocationListener
import wash.rocket.xor.draveren.services.AppLocationManager
import wash.rocket.xor.draveren.ui.BaseActivity
import wash.rocket.xor.draveren.ui.main.menu.MenuActivity
import wash.rocket.xor.draveren.ui.main.washes.ContainerFragment

/**
 * Main screen: the nearest washes, fed with the device location, and the way to the menu.
 */
class MainActivity : BaseActivity(), MainLocationProvider, AppLocationListener {

    companion object {
        /**
         * CLEAR_TASK together with NEW_TASK empties the existing task first, so this screen starts
         * as the root of its task.
         */
        fun getIntent(context: Context): Intent = Intent(context, MainActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
    }

    /**
     * Made once per activity instance and reused across every start and stop.
     */
    private val locationManager = AppLocationManager(this)

    override fun initInjections() {
        super.initInjections()
        // Runs from BaseActivity.onCreate before super.onCreate, so the fields it injects are set
        // before fragments are restored.
        ComponentProvider.Main.mainComponent.inject(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        // Only on a first launch; after recreation the fragment manager restores the container,
        // and replacing it would lose its state.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.mainContainer, ContainerFragment.newInstance(ContainerFragment.TypeFragment.WASHES))
                .commit()
        }
    }

    override fun onStart() {
        super.onStart()
        locationManager.requestLastLocation(this)
    }

    override fun onStop() {
        super.onStop()
        locationManager.resetLocationListener()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The results are spread with * because the manager takes them as varargs.
        locationManager.onPermissionResult(requestCode, permissions, *grantResults)
    }

    override fun onLocationUpdated(location: Location) {
        (supportFragmentManager.findFragmentById(R.id.mainContainer) as? ContainerFragment)?.onLocationUpdated(location)
    }

    override fun getLastLocation(): Location? = locationManager.location

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.activity_main, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_menu) {
            startActivity(MenuActivity.getIntent(this))
            // True marks the item handled, so the superclass never sees it.
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
