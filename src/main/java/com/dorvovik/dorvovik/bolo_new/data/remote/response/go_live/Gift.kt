package com.dorvovik.dorvovik.bolo_new.data.remote.response.go_live

import androidx.annotation.Keep
import java.io.Serializable
import serialization.FieldName

@Keep
data class Gift(
    @FieldName(name = "id") var id: Long? = 0,
    @FieldName(name = "diamonds_required") var diamonds_required: Long? = 0,
    @FieldName(name = "gift") var gift: String? = "",
    @FieldName(name = "image_url") var image_url: String? = "",
    @FieldName(name = "diamonds_required_in_string") var diamonds_required_in_string: String? = "",
    @FieldName(name = "beans_granted") var beans_granted: Long? = 0,
    @FieldName(name = "beans_granted_in_string") var beans_granted_in_string: String? = "",
    @FieldName(name = "gif_media") var gif_media: String? = "",
    @FieldName(name = "gif_audio") var gif_audio: String? = "",
    @FieldName(name = "updated_at") var updated_at: String? = "",
    @FieldName(name = "gif_media_updated_at") var gif_media_updated_at: String? = "",
    @FieldName(name = "gif_audio_updated_at") var gif_audio_updated_at: String? = ""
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
