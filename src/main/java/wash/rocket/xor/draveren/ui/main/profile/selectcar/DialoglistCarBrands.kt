/*
 * Builds a list dialog whose rows arrive asynchronously: the dialog opens empty and is filled when
 * the car makes come back from the server. The brands list and the adapter are filled from the
 * same response in the same order, so a row's position indexes brands. A failed request shows the
 * error and closes the dialog.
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
 * Lists the car makes the server knows; a tap hands the make to the listener and closes the list.
 */
class DialoglistCarBrands : DialogFragment() {

    companion object {
        fun newInstance() = DialoglistCarBrands()
    }

    interface Listener {
        fun onBrandIdSelected(brand: Vehicle.Brand)
    }

    private val apiSupport = ApiSupportImpl()
    private val brands = ArrayList<Vehicle.Brand>()
    private var listener: Listener? = null

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        val adapter = ArrayAdapter<String>(context, android.R.layout.simple_list_item_1)
        // The request starts each time the dialog is built; its result fills the adapter the
        // dialog already holds.
        apiSupport.getCarMakes({ carMakes ->
            brands.addAll(carMakes.map { Vehicle.Brand(it.id, it.name) })
            adapter.addAll(brands.map { it.name })
        }, { throwable ->
            Toast.makeText(context, throwable.localizedMessage, Toast.LENGTH_SHORT).show()
            // State loss is allowed because the reply can come after the host has saved its state.
            dismissAllowingStateLoss()
        })
        return AlertDialog.Builder(context)
            .setTitle(R.string.add_car_dialog_brands_title)
            .setAdapter(adapter) { _, which -> listener?.onBrandIdSelected(brands[which]) }
            .create()
    }
}
