package com.dorvovik.dorvovik.bolo_new.data.remote.response.go_live

import androidx.annotation.Keep
import serialization.FieldName
import java.io.Serializable

/**
 * A live room as the backend returns it: its details and the text used to invite people to it.
 */
@Keep
data class LiveRoom(
    @FieldName(name = "details") var details: LiveRoomDetails? = null,
    @FieldName(name = "share_text") var share_text: String? = ""
) : Serializable

/**
 * The details of a live room: its id, title and thumbnail, the message/video channel it streams
 * on, its host, how many watch it, whether it is live ("live", "upcoming" or "ended") and when it
 * starts.
 */
@Keep
data class LiveRoomDetails(
    @FieldName(name = "id") var id: String? = "",
    @FieldName(name = "title") var title: String? = "",
    @FieldName(name = "thumbnail") var thumbnail: String? = "",
    @FieldName(name = "channel_name") var channel_name: String? = "",
    @FieldName(name = "host_id") var host_id: String? = "",
    @FieldName(name = "host_name") var host_name: String? = "",
    @FieldName(name = "host_profile_pic") var host_profile_pic: String? = "",
    @FieldName(name = "viewers") var viewers: Long? = 0,
    @FieldName(name = "status") var status: String? = "",
    @FieldName(name = "start_time") var start_time: String? = ""
) : Serializable
