package com.dorvovik.dorvovik.bolo_new.data.remote.response.go_live

import androidx.annotation.Keep
import serialization.FieldName

/**
 * Unlike Gift, both updated_at values are non-null Longs without defaults, so every instance must
 * supply them.
 */
@Keep
data class MediaCache(
    @FieldName(name = "gift")
    val gift: String? = "",
    @FieldName(name = "gif_media")
    val gif_media: String? = "",
    @FieldName(name = "gif_media_updated_at")
    val gif_media_updated_at: Long,
    @FieldName(name = "gif_audio")
    val gif_audio: String? = "",
    @FieldName(name = "gif_audio_updated_at")
    val gif_audio_updated_at: Long
)
