package model

import com.google.gson.annotations.SerializedName

/**
 * The plain answer of an action endpoint: "status" ("success" when it worked) and a message to
 * show.
 */
data class StatusMessageResponse(
    @SerializedName("status") val status: String? = null,
    @SerializedName("message") val message: String? = null
) {
    val isSuccess: Boolean
        get() = status == "success"
}
