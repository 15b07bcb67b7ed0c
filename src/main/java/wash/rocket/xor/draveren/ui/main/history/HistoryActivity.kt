/*
 * Shows the container in history mode in the same activity_main layout and toolbar that the main
 * screen uses.
 */
package wash.rocket.xor.draveren.ui.main.history

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import me.rocketsoft.draveren.individual.base.R
import wash.rocket.xor.draveren.ui.BaseActivity
import wash.rocket.xor.draveren.ui.main.washes.ContainerFragment

/**
 * Order history screen, opened from the menu.
 */
class HistoryActivity : BaseActivity() {

    companion object {
        fun getIntent(context: Context) = Intent(context, HistoryActivity::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        // Skipped after recreation, when the fragment manager has already restored the container;
        // replacing it then would reset its state.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.mainContainer, ContainerFragment.newInstance(ContainerFragment.TypeFragment.HISTORY))
                .commit()
        }
    }
}
