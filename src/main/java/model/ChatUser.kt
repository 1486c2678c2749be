package model

import androidx.annotation.Keep
import java.io.Serializable

/**
 * The other person of a chat, as a chat document and the chat screens show them: id, display name,
 * username and profile picture URL (empty when they have none).
 */
@Keep
data class ChatUser(
    var id: String? = "",
    var name: String? = "",
    var username: String? = "",
    var profilePic: String? = ""
) : Serializable {

    /** The name to show: the display name, else the username, else the id. */
    val displayName: String
        get() = when {
            !name.isNullOrEmpty() -> name!!
            !username.isNullOrEmpty() -> username!!
            else -> id ?: ""
        }
}
