/*
 * Firestore model of a user's online flag, with last_updated_at filled with server time when
 * written as null.
 */
package com.dorvovik.dorvovik.bolo_new.data.remote.response.chat

import androidx.annotation.Keep
import com.google.firebase.Timestamp
import java.io.Serializable
import com.google.firebase.firestore.ServerTimestamp

@Keep
class UserStatus(
    var id: String? = "",
    var is_online: Boolean? = false,
    @ServerTimestamp var last_updated_at: Timestamp? = null
) : Serializable
