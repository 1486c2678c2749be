/*
 * Gson-mapped record of one gift's animation and audio media, keyed by gift name, with each update
 * time held as a Long rather than a string.
 */
package com.dorvovik.dorvovik.bolo_new.data.remote.response.go_live

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Both timestamps have no defaults, so Kotlin callers must always pass them.
 */
@Keep
data class MediaCache(
    @SerializedName("gift")
    val gift: String? = "",
    @SerializedName("gif_media")
    val gif_media: String? = "",
    @SerializedName("gif_media_updated_at")
    val gif_media_updated_at: Long,
    @SerializedName("gif_audio")
    val gif_audio: String? = "",
    @SerializedName("gif_audio_updated_at")
    val gif_audio_updated_at: Long
)
