/*
 * Gathers a vehicle brand and model from picker dialogs, plus two consent checkboxes, and creates
 * a demo account from them before opening the main screen. Dialog callbacks store the picks in the
 * activity's brand and model fields and then call checkFillData, which enables the done button
 * only when all four inputs are present. createDemoAccount reads those same fields. onCreate
 * builds the exception handler before wiring listeners, so the handler exists before any click can
 * launch the account coroutine.
 */
package wash.rocket.xor.draveren.ui.login.try_demo

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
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

import wash.rocket.xor.draveren.business.interactors.try_demo.TryDemoInteractor
import wash.rocket.xor.draveren.di.ComponentProvider
import wash.rocket.xor.draveren.extentions.ioContext
import wash.rocket.xor.draveren.extentions.uiContext
import wash.rocket.xor.draveren.model.Vehicle
import wash.rocket.xor.draveren.ui.BaseActivity
import wash.rocket.xor.draveren.ui.main.MainActivity
import wash.rocket.xor.draveren.ui.main.profile.selectcar.DialoglistCarBrands
import wash.rocket.xor.draveren.ui.main.profile.selectcar.DialoglistCarModels

class TryDemoActivity : BaseActivity() {

    companion object {
        private val TAG = TryDemoActivity::class.java.simpleName

        fun getIntent(context: Context): Intent {
            return Intent(context, TryDemoActivity::class.java)
        }
    }

    /**
     * Filled by the login subcomponent in initInjections.
     */
    @Inject
    lateinit var interactor: TryDemoInteractor

    /**
     * Assigned in initExceptionHandler and added to the context of each createDemoAccount launch.
     */
    private lateinit var coroutineExceptionHandler: CoroutineExceptionHandler

    override fun initInjections() {
        super.initInjections()
        ComponentProvider.Login.loginSubcomponent.inject(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_try_demo)
        initExceptionHandler()
        initToolbar()
        initListeners()
    }

    private fun initToolbar() {
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setTitle(R.string.try_demo_title)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }


    /**
     * Picks from the dialogs. They are mutable and nullable, so readers copy them into a local
     * before relying on a null check.
     */
    var brand: Vehicle.Brand? = null
    var model: Vehicle.Model? = null


    private fun initListeners() {
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { onBackPressed() }

        // Both checkboxes share one listener, so toggling either re-evaluates the done button.
        val onCheckedChangeListener = object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(button: CompoundButton?, checked: Boolean) {
                checkFillData()
            }
        }
        with(findViewById<CheckBox>(R.id.useDataCheckBox)) {
            setOnCheckedChangeListener(onCheckedChangeListener)
        }
        with(findViewById<CheckBox>(R.id.usagePolicyCheckBox)) {
            setOnCheckedChangeListener(onCheckedChangeListener)
        }

        with(findViewById<AppCompatEditText>(R.id.brandEditText)) {
            setOnClickListener {
                showCarBrandDialog()
            }
        }

        with(findViewById<EditText>(R.id.modelEditText)) {
            setOnClickListener {
                showCarModelDialog()
            }
        }

        with(findViewById<AppCompatButton>(R.id.doneButton)) {
            setOnClickListener {
                createDemoAccount()
            }
        }

    }

    /**
     * Shows a progress dialog, runs the interactor call on ioContext, and resumes on uiContext to
     * hide the dialog and navigate. Any exception thrown along the way goes to
     * coroutineExceptionHandler, which also hides the dialog. The !! assertions depend on
     * checkFillData enabling the button only when brand and model are both set.
     */
    private fun createDemoAccount() {
        // A fresh Job per launch lets the progress dialog's callback cancel only this request.
        val job = Job()
        GlobalScope.launch(uiContext + job + coroutineExceptionHandler){
            showProgressDialog(
                R.string.try_demo_progress_save_title,
                R.string.try_demo_progress_save_message) {
                job.cancel()
            }
            withContext(ioContext){
                interactor.createDemoAccount(brand!!, model!!, "")
            }
            hideProgressDialog()
            openMainScreen()
        }
    }

    /**
     * Choosing a brand clears model and the model text, because a model chosen earlier belongs to
     * the previous brand. For example, picking brand B after brand A with model A1 leaves model
     * null, so the done button disables until a model of B is chosen.
     */
    private fun showCarBrandDialog() {
        val dialog = DialoglistCarBrands.newInstance()
        dialog.setListener(object : DialoglistCarBrands.Listener {
            override fun onBrandIdSelected(brand: Vehicle.Brand) {
                this@TryDemoActivity.brand = brand
                this@TryDemoActivity.findViewById<AppCompatEditText>(R.id.brandEditText).setText(
                    brand.name)
                model = null
                this@TryDemoActivity.findViewById<EditText>(R.id.modelEditText).text.clear()
                checkFillData()
            }

        })
        dialog.show(supportFragmentManager, "1")
    }

    private fun showCarModelDialog() {
        // Copied into a local so the null check smart-casts. The brand id then scopes the model
        // list.
        val brandLocal = brand
        if(brandLocal == null){
            showMessage(R.string.need_first_select_carbrand)
            return
        }
        val dialog = DialoglistCarModels.newInstance(brandLocal.id)
        dialog.setListener(object : DialoglistCarModels.Listener {
            override fun onModelIdSelected(model: Vehicle.Model) {
                this@TryDemoActivity.model = model
                this@TryDemoActivity.findViewById<EditText>(R.id.modelEditText).setText(model.name)
                checkFillData()
            }

        })
        dialog.show(supportFragmentManager, "2")
    }

    /**
     * All four conditions must hold. With both boxes checked and a brand but no model, enabled is
     * false.
     */
    private fun checkFillData() {
        val useDataChecked = findViewById<CheckBox>(R.id.useDataCheckBox).isChecked
        val usagePolicyChecked = findViewById<CheckBox>(R.id.usagePolicyCheckBox).isChecked
        val brandChosen = brand != null
        val modelChosen = model != null
        val doneButton = findViewById<AppCompatButton>(R.id.doneButton)
        val enabled = useDataChecked && usagePolicyChecked && brandChosen && modelChosen
        doneButton.isEnabled = enabled
    }

    internal fun openMainScreen(){
        startActivity(MainActivity.getIntent(this))
    }

    /**
     * Prints the stack trace, shows the exception message, and hides the progress dialog. After a
     * failure the user stays on this screen instead of reaching openMainScreen.
     */
    private fun initExceptionHandler() {
        coroutineExceptionHandler = object : AbstractCoroutineContextElement(
            CoroutineExceptionHandler.Key), CoroutineExceptionHandler {
            override fun handleException(context: CoroutineContext, exception: Throwable) {
                exception.printStackTrace()
                showMessage(exception.message)
                hideProgressDialog()
            }
        }
    }

}
