/*
 * Gson-mapped model of one live-stream gift from a server response: its identifier, diamond cost
 * and bean reward (each as a number and as preformatted text), image URL, and animation and audio
 * media with update timestamps kept as strings. Every property is a nullable var with a default,
 * so a gift can be built with no arguments and filled in later. It implements Java Serializable.
 */
package com.dorvovik.dorvovik.bolo_new.data.remote.response.go_live

import androidx.annotation.Keep
import java.io.Serializable
import com.google.gson.annotations.SerializedName

/**
 * toString below writes the fields in a JSON-like layout, in its own order rather than declaration
 * order; a null value prints as null, inside quotes for text fields.
 */
@Keep
data class Gift(
    @SerializedName("id") var id: Long? = 0,
    @SerializedName("diamonds_required") var diamonds_required: Long? = 0,
    @SerializedName("gift") var gift: String? = "",
    @SerializedName("image_url") var image_url: String? = "",
    @SerializedName("diamonds_required_in_string") var diamonds_required_in_string: String? = "",
    @SerializedName("beans_granted") var beans_granted: Long? = 0,
    @SerializedName("beans_granted_in_string") var beans_granted_in_string: String? = "",
    @SerializedName("gif_media") var gif_media: String? = "",
    @SerializedName("gif_audio") var gif_audio: String? = "",
    @SerializedName("updated_at") var updated_at: String? = "",
    @SerializedName("gif_media_updated_at") var gif_media_updated_at: String? = "",
    @SerializedName("gif_audio_updated_at") var gif_audio_updated_at: String? = ""
) : Serializable {

    // JSON-like text form of the gift
    override fun toString(): String =
        "{\"id\": $id, \"diamonds_required\": $diamonds_required, \"gift\" : \"$gift\", " +
            "\"image_url\" : \"$image_url\", \"diamonds_required_in_string\" : \"$diamonds_required_in_string\", " +
            "\"beans_granted\" : $beans_granted, \"beans_granted_in_string\" : \"$beans_granted_in_string\", " +
            "\"gif_media\" : \"$gif_media\", \"gif_audio_updated_at\" : \"$gif_audio_updated_at\", " +
            "\"gif_media_updated_at\" : \"$gif_media_updated_at\", \"updated_at\" : \"$updated_at\", " +
            "\"gif_audio\" : \"$gif_audio\"}"
}
