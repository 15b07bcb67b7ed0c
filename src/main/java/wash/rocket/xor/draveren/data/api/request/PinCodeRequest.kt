/*
 * Body sent by requestPinCode, and the SerializedName values fix the JSON keys.
 */
package wash.rocket.xor.draveren.data.api.request

import com.google.gson.annotations.SerializedName

data class PinCodeRequest(@SerializedName("phone") val phone: String,
                          @SerializedName("organization_id") val organization_id: Int?)
