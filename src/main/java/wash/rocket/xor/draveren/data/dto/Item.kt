/*
 * Serializable base DTO whose equality and hash code depend only on id, so two Items with the same
 * id match in sets and maps.
 */
package wash.rocket.xor.draveren.data.dto

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

open class Item(
        @Expose
        @SerializedName("id")
        val id: Long
) : Serializable {

    override fun equals(other: Any?): Boolean {
        if (other is Item) return id == other.id
        // A non-Item cannot be this object, so the identity check here returns false.
        return super.equals(other)
    }

    override fun hashCode(): Int {
        return id.hashCode()
    }
}
