package com.dorvovik.dorvovik.bolo_new.data.remote.response.wallet

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * One way to redeem beans: giving up `beans` pays out `amount` (in `currency`). `code` names the
 * option to the server. Passed between screens as the "redemption_data" extra.
 */
data class BeansRedeemOption(
    @SerializedName("code") val code: String? = null,
    @SerializedName("beans") val beans: Long? = null,
    @SerializedName("amount") val amount: String? = null,
    @SerializedName("currency") val currency: String? = null
) : Serializable
