package refer

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The user's refer-and-earn summary: how many friends joined with the user's link and the beans
 * that earned, what one reward is worth (rewards: beans = rupees), the most a user can earn, and
 * the message and link to share. Passed to the contacts screen as the "referral_data" extra.
 */
data class ReferDetails(
    @SerializedName("friends_added") val friendsAdded: Int? = 0,
    @SerializedName("beans") val beans: Long? = 0,
    @SerializedName("rewards") val rewards: Rewards? = null,
    @SerializedName("max_earning") val maxEarning: String? = null,
    @SerializedName("share_message") val shareMessage: String? = null,
    @SerializedName("referral_link") val referralLink: String? = null
) : Serializable {

    data class Rewards(
        @SerializedName("beans") val beans: Long? = 0,
        @SerializedName("rupees") val rupees: String? = null
    ) : Serializable
}
