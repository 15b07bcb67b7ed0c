package wash.rocket.xor.draveren.model

import java.io.Serializable

data class User(val id: Long,
                var name: String?,
                var phone: String?,
                val email: String?,
                private var vehicleList: ArrayList<Vehicle>,
                var vehicle: Vehicle? = null) : Serializable {

    companion object {
        val ID_TEMPORARY = -1L
    }

    // Alternative constructor for temporary user creation
    constructor(name: String?, phone: String?, email: String?, vehicleList: ArrayList<Vehicle>, vehicle: Vehicle? = null)
                               : this(ID_TEMPORARY, name, phone, email, vehicleList, vehicle)

    // Falls back to a single-element list with the current vehicle when the list is empty
    fun getVehicleList(): ArrayList<Vehicle> {
        // The fallback list is stored, so later calls and hasCars return it too; a vehicle set
        // afterwards will not replace it.
        if (vehicleList.isNullOrEmpty() && vehicle != null) {
            vehicleList = arrayListOf(vehicle!!)
        }
        return vehicleList
    }

    fun setVehicleList(list: ArrayList<Vehicle>) {
        vehicleList = list
    }

    /**
     * Users built with the secondary constructor get id -1 and count as temporary.
     */
    fun isTemporary() = ID_TEMPORARY == id

    /**
     * Reads the field directly, so it is false until getVehicleList has applied the fallback.
     */
    fun hasCars() = vehicleList.isNotEmpty()

}
