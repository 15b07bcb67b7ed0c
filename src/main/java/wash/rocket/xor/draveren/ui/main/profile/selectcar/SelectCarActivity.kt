/*
 * Lets the user pick a car brand and model from dialogs and type a plate number, then returns the
 * vehicle as the activity result. When an existing vehicle arrives in the intent, its fields
 * prefill the form, and the result is a copy of it holding the new values; otherwise a new Vehicle
 * is built. Brand and model live in fields rather than being read back from the text fields.
 * Choosing a brand clears the model, so a model of another brand cannot be saved.
 */
package wash.rocket.xor.draveren.ui.main.profile.selectcar

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import kotlinx.android.synthetic.main.activity_select_car.*
import me.rocketsoft.draveren.individual.base.R
import wash.rocket.xor.draveren.model.Vehicle
import wash.rocket.xor.draveren.ui.BaseActivity

class SelectCarActivity : BaseActivity() {
    /**
     * Set only from the incoming vehicle or the dialog listeners; the edit texts only display the
     * names.
     */
    private var brand: Vehicle.Brand? = null
    private var model: Vehicle.Model? = null
    private var vehicleToUpdate: Vehicle? = null

    companion object {
        val TAG = SelectCarActivity::class.java.simpleName
        /**
         * Carries the vehicle being edited, and may hold null for a new car.
         */
        val EXTRA_VEHICLE = "${TAG}-EXTRA_VEHICLE"
        val RESULT_VEHICLE = "${TAG}-RESULT_VEHICLE"

        fun getIntent(context: Context, vehicle: Vehicle?): Intent = Intent(context, SelectCarActivity::class.java)
                .putExtra(EXTRA_VEHICLE, vehicle)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_car)

        intent?.let {
            // A missing or null extra leaves all three fields null, and setText(null) shows empty
            // text, so the form starts blank.
            vehicleToUpdate = it.getSerializableExtra(EXTRA_VEHICLE) as Vehicle?
            brand = vehicleToUpdate?.brand
            model = vehicleToUpdate?.model
            brandEditText.setText(brand?.name)
            modelEditText.setText(model?.name)
            carNumberEditText.setText(vehicleToUpdate?.tag)
        }

        initToolbar()
        initListeners()
    }

    private fun initToolbar() {
        setSupportActionBar(toolbar)
        supportActionBar?.setTitle(R.string.add_car_title)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    private fun initListeners() {
        toolbar.setNavigationOnClickListener { this.onBackPressed() }
        brandEditText.setOnClickListener { showCarBrandsDialog() }
        modelEditText.setOnClickListener { showCarModelDialog() }
        doneButton.setOnClickListener { saveCar() }
    }

    private fun saveCar() {
        // Copied into locals so the non-null smart casts hold in the branches below, since the
        // fields are mutable.
        val carBrand = brand
        val carModel = model
        // An empty plate is accepted; only brand and model are checked.
        val carNumber: String = carNumberEditText.text.toString()
        when {
            carBrand == null -> showMessage(R.string.error_car_brand_null)
            carModel == null -> showMessage(R.string.error_car_model_null)
            else -> Intent().let { intent ->
                vehicleToUpdate?.let {
                    // copy keeps every other property of the edited vehicle and replaces only
                    // brand, model and tag.
                    setResult(Activity.RESULT_OK, intent.putExtra(RESULT_VEHICLE, it.copy(brand = carBrand, model = carModel, tag = carNumber)))
                    finish()
                } ?: let {
                    // Reached when no vehicle was passed in, so a fresh Vehicle is returned.
                    setResult(Activity.RESULT_OK, intent.putExtra(RESULT_VEHICLE, Vehicle(carBrand, carModel, carNumber)))
                    finish()
                }
            }

        }
    }

    private fun showCarBrandsDialog() {
        val dialog = DialoglistCarBrands.newInstance()
        dialog.setListener(object : DialoglistCarBrands.Listener {
            override fun onBrandIdSelected(brand: Vehicle.Brand) {
                this@SelectCarActivity.brand = brand
                brandEditText.setText(brand.name)
                // The earlier model belongs to the previous brand, so it is dropped to keep the
                // pair consistent.
                this@SelectCarActivity.model = null
                modelEditText.text.clear()
            }
        })
        dialog.show(supportFragmentManager, "")
    }

    private fun showCarModelDialog() {
        // The model dialog needs the brand's id, so it cannot open before a brand is chosen.
        val carBrand = brand ?: run {
            showMessage(R.string.need_first_select_carbrand)
            return
        }

        val dialog = DialoglistCarModels.newInstance(carBrand.id)
        dialog.setListener(object : DialoglistCarModels.Listener {
            override fun onModelIdSelected(model: Vehicle.Model) {
                this@SelectCarActivity.model = model
                modelEditText.setText(model.name)
            }
        })
        dialog.show(supportFragmentManager, "")
    }
}
