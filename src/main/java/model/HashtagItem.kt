package model

import androidx.annotation.Keep
import java.io.Serializable

/**
 * A hashtag offered for a live stream: its text with the leading '#' (name).
 */
@Keep
data class HashtagItem(
    var id: String? = "",
    var name: String = ""
) : Serializable
