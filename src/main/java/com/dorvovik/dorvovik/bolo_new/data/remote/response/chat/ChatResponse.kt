/*
 * Firestore chat document model whose properties all have defaults, giving it the no-argument
 * constructor that deserialization needs; Serializable allows Java serialization.
 */
package com.dorvovik.dorvovik.bolo_new.data.remote.response.chat

import androidx.annotation.Keep
import com.google.firebase.Timestamp
import java.io.Serializable
import model.ChatUser
import com.google.firebase.firestore.ServerTimestamp

@Keep
class ChatResponse(
    var id: String? = "",
    var user: ChatUser? = null,
    var members: MutableMap<String, Boolean>? = HashMap(),
    var blocked: MutableMap<String, Boolean>? = HashMap(),
    var last_chat_seen_at: MutableMap<String, Timestamp>? = HashMap(),
    var members_array: MutableList<String>? = ArrayList(),

    var last_msg: String? = "",
    @ServerTimestamp var last_msg_at: Timestamp? = null,
    @ServerTimestamp var created_at: Timestamp? = null
) : Serializable
