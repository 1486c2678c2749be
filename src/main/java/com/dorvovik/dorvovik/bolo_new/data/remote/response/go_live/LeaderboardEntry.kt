package com.dorvovik.dorvovik.bolo_new.data.remote.response.go_live

import androidx.annotation.Keep
import java.io.Serializable

/**
 * One place of a live leaderboard: the person and their score (beans earned by a streamer, or
 * diamonds given by a gifter), as text ready to show.
 */
@Keep
data class LeaderboardEntry(
    var rank: Int = 0,
    var user_id: String? = "",
    var name: String? = "",
    var username: String? = "",
    var profile_pic: String? = "",
    var score: String? = ""
) : Serializable
