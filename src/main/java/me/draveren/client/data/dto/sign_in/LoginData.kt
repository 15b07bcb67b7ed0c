package me.draveren.client.data.dto.sign_in

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import me.draveren.client.data.dto.Profile

/**
 * What a successful sign-in returns: the new session id and the user's profile.
 */
class LoginData(
    @SerializedName("session_id")
    val session_id: String,
    @SerializedName("profile")
    val profile: Profile) : Serializable
