/*
 * Describes a car by brand, model and tag. The secondary constructor assigns the fixed id 999,
 * which isTemporary detects. Equality uses only the id, so two cars made that way are equal
 * whatever their brand, model or tag.
 */
package wash.rocket.xor.draveren.model

import java.io.Serializable

data class Vehicle(val id: Long, val brand: Brand, val model: Model, var tag: String?) : Serializable {

    companion object {
        val ID_TEMPORARY_CAR = 999L
    }

    // Alternative constructor for temporary car creation
    constructor(brand: Brand, model: Model, tag: String?) : this(ID_TEMPORARY_CAR, brand, model, tag)

    fun isTemporary() = ID_TEMPORARY_CAR == id

    data class Brand(val id: Long, val name: String) : Serializable

    data class Model(val id: Long, val name: String) : Serializable

    // Equality is based on the id only
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Vehicle

        if (id != other.id) return false

        return true
    }

    /**
     * Narrows the Long id to Int, so equal ids always give equal hashes, as equals requires.
     */
    override fun hashCode() = id.toInt()

    override fun toString() = "Vehicle(id=$id, brand=$brand, model=$model, tag=$tag)"

}
