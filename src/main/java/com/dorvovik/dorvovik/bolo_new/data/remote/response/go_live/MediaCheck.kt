package com.dorvovik.dorvovik.bolo_new.data.remote.response.go_live

import androidx.annotation.Keep
import serialization.FieldName

/**
 * Pairs a gift name with a type string; both default to empty text.
 */
@Keep
data class MediaCheck(
    @FieldName(name = "gift")
    val gift: String? = "",
    @FieldName(name = "type")
    val type: String? = "",
)
