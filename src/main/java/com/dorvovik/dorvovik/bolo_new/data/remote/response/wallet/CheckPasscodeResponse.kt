package com.dorvovik.dorvovik.bolo_new.data.remote.response.wallet

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The server's answer to "has this user set a wallet passcode": whether one is set, and the phone
 * number (with country code) it is bound to, when known. Passed between screens as the
 * "passcode_data" extra.
 */
data class CheckPasscodeResponse(
    @SerializedName("is_passcode_set") val isPasscodeSet: Boolean? = false,
    @SerializedName("phone_number") val phoneNumber: String? = null,
    @SerializedName("country_code") val countryCode: String? = null
) : Serializable
