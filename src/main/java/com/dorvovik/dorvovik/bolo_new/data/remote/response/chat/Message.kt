/*
 * Firestore model of one chat message, which can carry text content, a gift with its transaction
 * id, a reaction, seen flags, a url and a state.
 */
package com.dorvovik.dorvovik.bolo_new.data.remote.response.chat

import androidx.annotation.Keep
import com.dorvovik.dorvovik.bolo_new.data.remote.response.go_live.Gift
import com.google.firebase.Timestamp
import com.google.firebase.firestore.ServerTimestamp

/**
 * As a data class it compares and copies by all its fields; a new message defaults to the Text
 * type and the Success state.
 */
@Keep
data class Message(
    var id: String? = "",
    var type: MessageType? = MessageType.Text,

    var content: String? = "",

    var gift_txn_id: String? = "",
    var gift: Gift? = null,

    var sender_id: String? = "",
    var chat_id: String? = "",
    var reaction: String? = "",
    var reaction_seen: Boolean? = false,
    var media_seen: Boolean? = false,
    var url: String? = "",
    var state: MessageState? = MessageState.Success,

    @ServerTimestamp var created_at: Timestamp? = null,

    )
