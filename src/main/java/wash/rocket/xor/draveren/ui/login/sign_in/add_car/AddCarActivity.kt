/*
 * Lets the user pick a car brand, then a model of that brand, type a plate number and save the car
 * through the injected interactor, closing with RESULT_OK. Two dialogs write the chosen brand and
 * model into this activity's fields, and picking a new brand clears the model. Saving runs in a
 * coroutine on the UI context and switches to the IO context for the interactor call. A launch
 * flag can block the up arrow and the back key, so the screen then closes through
 * exitWithResultOk. Failures go to one shared exception handler.
 */
package wash.rocket.xor.draveren.ui.login.sign_in.add_car

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.widget.EditText

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.Toolbar

import javax.inject.Inject

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import me.rocketsoft.draveren.individual.base.R

import wash.rocket.xor.draveren.business.interactors.add_car.AddCarInteractor
import wash.rocket.xor.draveren.di.ComponentProvider
import wash.rocket.xor.draveren.extentions.ioContext
import wash.rocket.xor.draveren.extentions.uiContext
import wash.rocket.xor.draveren.model.Vehicle
import wash.rocket.xor.draveren.ui.BaseActivity
import wash.rocket.xor.draveren.ui.main.profile.selectcar.DialoglistCarBrands
import wash.rocket.xor.draveren.ui.main.profile.selectcar.DialoglistCarModels
import wash.rocket.xor.draveren.util.EventConstants

class AddCarActivity : BaseActivity() {

    companion object {
        val TAG = AddCarActivity::class.java.simpleName
        val EXTRA_BLOCK_BACK_NAVIGATION = TAG + "_BLOCK_BACK_NAVIGATION"

        /**
         * disableBackPressed defaults to false, so callers that leave it out get normal back
         * navigation.
         */
        fun getIntent(context: Context, disableBackPressed: Boolean = false): Intent =
                Intent(context, AddCarActivity::class.java)
                        .putExtra(EXTRA_BLOCK_BACK_NAVIGATION, disableBackPressed)

    }

    @Inject
    lateinit var addCarInteractor: AddCarInteractor

    private var disabledBackButton: Boolean = false
    /**
     * Assigned in onCreate before any listener is set, so saveCar always finds it ready.
     */
    private lateinit var coroutineExceptionHandler: CoroutineExceptionHandler

    var brand: Vehicle.Brand? = null
    var model: Vehicle.Model? = null

    override fun initInjections() {
        super.initInjections()
        ComponentProvider.AddCar.addCarComponent.inject(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_car)
        // Read before initToolbar, which uses it to hide the up arrow.
        disabledBackButton = intent.getBooleanExtra(EXTRA_BLOCK_BACK_NAVIGATION, false)
        initExceptionHandler()
        initToolbar()
        initListeners()
    }

    private fun initToolbar() {
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setTitle(R.string.add_car_title)
        supportActionBar?.setDisplayHomeAsUpEnabled(disabledBackButton.not())
    }

    private fun initListeners() {
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { onBackPressed() }
        findViewById<EditText>(R.id.brandEditText).setOnClickListener { showCarBrandsDialog() }
        findViewById<EditText>(R.id.modelEditText).setOnClickListener { showCarModelDialog() }
        findViewById<AppCompatButton>(R.id.doneButton).setOnClickListener { saveCar() }
    }

    /**
     * Both checks run before any coroutine starts, so a missing brand or model only shows a
     * message.
     */
    private fun saveCar() {
        if (brand == null) {
            showMessage(R.string.error_car_brand_null)
            return
        }
        if (model == null) {
            showMessage(R.string.error_car_model_null)
            return
        }
        // A separate Job lets the progress dialog's cancel listener stop just this save.
        val job = Job()
        GlobalScope.launch(uiContext + job + coroutineExceptionHandler) {
            showProgressDialog(R.string.add_car_progress_title, R.string.add_car_progress_message, DialogInterface.OnCancelListener {
                job.cancel()
            })
            // Read on the UI context before the switch to IO, so the view is only touched on the
            // main thread.
            val carNumber = findViewById<EditText>(R.id.carNumberEditText).text.toString()
            withContext(ioContext) {
                // Suspends while the interactor runs on the IO context. If it throws, the event,
                // the hide and the exit below are skipped and coroutineExceptionHandler takes
                // over.
                addCarInteractor.addCar(brand!!.id, model!!.id, carNumber)
            }
            // The name value is always sent as an empty string.
            val params = mapOf(
                    EventConstants.value_name to "",
                    EventConstants.value_car_make to brand!!.name,
                    EventConstants.value_car_model to model!!.name,
                    EventConstants.value_car_tag to carNumber
            )
            sendEvent(EventConstants.event_registration_form_submit, params)

            hideProgressDialog()
            // Runs after hideProgressDialog, so the dialog is gone before the activity finishes.
            exitWithResultOk()
        }
    }

    private fun showCarBrandsDialog() {
        //  Todo create carSelectionInteractor and do it in interactor
        val dialog = DialoglistCarBrands.newInstance()
        dialog.setListener(object : DialoglistCarBrands.Listener {
            override fun onBrandIdSelected(brand: Vehicle.Brand) {
                this@AddCarActivity.brand = brand
                findViewById<EditText>(R.id.brandEditText).setText(brand.name)

                // Clearing the model keeps saveCar from pairing the new brand with a model picked
                // for the old one.
                model = null
                findViewById<EditText>(R.id.modelEditText).text.clear()
            }
        })
        dialog.show(supportFragmentManager, "")
    }

    private fun showCarModelDialog() {
        // Copied to a local so the null check smart-casts the mutable property.
        val brand = this.brand
        if (brand == null) {
            showMessage(R.string.need_first_select_carbrand)
            return
        }
        //  Todo create carSelectionInteractor and do it in interactor
        val dialog = DialoglistCarModels.newInstance(brand.id)
        dialog.setListener(object : DialoglistCarModels.Listener {
            override fun onModelIdSelected(model: Vehicle.Model) {
                this@AddCarActivity.model = model
                findViewById<EditText>(R.id.modelEditText).setText(model.name)
            }
        })
        dialog.show(supportFragmentManager, "")
    }

    fun exitWithResultOk() {
        setResult(Activity.RESULT_OK)
        // Calls super directly to skip the override below, so a save closes the screen even when
        // back navigation is blocked.
        super.onBackPressed()
    }

    override fun onBackPressed() {
        // With the flag set the press is ignored. The toolbar navigation click also comes here.
        if (disabledBackButton.not()) super.onBackPressed()
    }

    //<editor-fold desc="Supportive">

    private fun initExceptionHandler() {
        coroutineExceptionHandler = object :
                AbstractCoroutineContextElement(CoroutineExceptionHandler),
                CoroutineExceptionHandler {
            // Handles uncaught failures of the save coroutine. It shows the message and hides the
            // progress dialog, and the activity stays open for another try.
            override fun handleException(context: CoroutineContext, exception: Throwable) {
                exception.printStackTrace()
                showMessage(exception.message)
                hideProgressDialog()
            }
        }
    }

    //</editor-fold>
}
