/*
 * Serializable base for response data holding the optional JSON field result.
 */
package wash.rocket.xor.draveren.data.dto.base

import com.google.gson.annotations.SerializedName
import java.io.Serializable

open class BaseData(@SerializedName("result") var result: String? = null) : Serializable
