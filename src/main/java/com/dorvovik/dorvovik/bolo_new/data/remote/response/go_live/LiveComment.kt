package com.dorvovik.dorvovik.bolo_new.data.remote.response.go_live

import androidx.annotation.Keep
import java.io.Serializable

/**
 * A line of a live room's comment stream: a comment, a gift sent, or someone joining. It travels
 * between the room's members as a channel message in JSON (type, user_id, name, text, gift_id).
 */
@Keep
data class LiveComment(
    var type: String = TYPE_COMMENT,
    var user_id: String = "",
    var name: String = "",
    var text: String = "",
    var gift_id: Long = 0
) : Serializable {
    companion object {
        const val TYPE_COMMENT = "comment"
        const val TYPE_GIFT = "gift"
        const val TYPE_JOIN = "join"
        const val TYPE_COHOST = "cohost"
        const val TYPE_END = "end"
    }
}
