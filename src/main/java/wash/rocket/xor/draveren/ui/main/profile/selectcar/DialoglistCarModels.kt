/*
 * Opens a list dialog for the models of one make, whose id comes from the fragment's arguments.
 * The dialog shows empty until the server answers, and then the models list and the adapter are
 * filled from one response in the same order. A tap passes the model at the same position to the
 * listener, and a failed request shows the error and closes the dialog.
 */
package wash.rocket.xor.draveren.ui.main.profile.selectcar

import android.app.Dialog
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import me.draveren.client.data.api.support.ApiSupportImpl
import me.rocketsoft.draveren.individual.base.R
import wash.rocket.xor.draveren.model.Vehicle

/**
 * Lists the models of one car make from the server; a tap hands the model to the listener and
 * closes the list.
 */
class DialoglistCarModels : DialogFragment() {

    companion object {
        private const val EXTRA_BRAND_ID = "EXTRA_BRAND_ID"

        /**
         * The make id goes into arguments, not a field, so it survives the fragment being
         * recreated by the system.
         */
        fun newInstance(brandId: Long) = DialoglistCarModels().apply {
            arguments = Bundle().apply { putLong(EXTRA_BRAND_ID, brandId) }
        }
    }

    interface Listener {
        fun onModelIdSelected(model: Vehicle.Model)
    }

    private val apiSupport = ApiSupportImpl()
    private val models = ArrayList<Vehicle.Model>()
    private var listener: Listener? = null

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        val adapter = ArrayAdapter<String>(context, android.R.layout.simple_list_item_1)
        // requireArguments throws when the fragment was not made through newInstance.
        apiSupport.getCarModels(requireArguments().getLong(EXTRA_BRAND_ID), { carModels ->
            models.addAll(carModels.map { Vehicle.Model(it.id, it.name) })
            adapter.addAll(models.map { it.name })
        }, { throwable ->
            Toast.makeText(context, throwable.localizedMessage, Toast.LENGTH_SHORT).show()
            // Allows state loss because the failure can arrive after the host has saved its state.
            dismissAllowingStateLoss()
        })
        return AlertDialog.Builder(context)
            .setTitle(R.string.add_car_dialog_models_title)
            .setAdapter(adapter) { _, which -> listener?.onModelIdSelected(models[which]) }
            .create()
    }
}
