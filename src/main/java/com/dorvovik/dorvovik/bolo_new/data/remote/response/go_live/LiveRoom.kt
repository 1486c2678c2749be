package com.dorvovik.dorvovik.bolo_new.data.remote.response.go_live

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A live room as the backend returns it: its details and the text used to invite people to it.
 */
@Keep
data class LiveRoom(
    @SerializedName("details") var details: LiveRoomDetails? = null,
    @SerializedName("share_text") var share_text: String? = ""
) : Serializable

/**
 * The details of a live room: its id, title and thumbnail, the message/video channel it streams
 * on, its host, how many watch it, whether it is live ("live", "upcoming" or "ended") and when it
 * starts.
 */
@Keep
data class LiveRoomDetails(
    @SerializedName("id") var id: String? = "",
    @SerializedName("title") var title: String? = "",
    @SerializedName("thumbnail") var thumbnail: String? = "",
    @SerializedName("channel_name") var channel_name: String? = "",
    @SerializedName("host_id") var host_id: String? = "",
    @SerializedName("host_name") var host_name: String? = "",
    @SerializedName("host_profile_pic") var host_profile_pic: String? = "",
    @SerializedName("viewers") var viewers: Long? = 0,
    @SerializedName("status") var status: String? = "",
    @SerializedName("start_time") var start_time: String? = ""
) : Serializable
