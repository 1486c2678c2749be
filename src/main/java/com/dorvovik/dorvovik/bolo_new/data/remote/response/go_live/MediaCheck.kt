/*
 * Gson-mapped pair naming a gift and a type string.
 */
package com.dorvovik.dorvovik.bolo_new.data.remote.response.go_live

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class MediaCheck(
    @SerializedName("gift")
    val gift: String? = "",
    @SerializedName("type")
    val type: String? = "",
)
