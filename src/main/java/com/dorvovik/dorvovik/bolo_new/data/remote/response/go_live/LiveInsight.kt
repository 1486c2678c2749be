package com.dorvovik.dorvovik.bolo_new.data.remote.response.go_live

import androidx.annotation.Keep
import java.io.Serializable

/**
 * A creator's live numbers for one period (a day, a month, or their whole time live): sessions,
 * minutes live, viewers, beans earned, gifts received and followers gained. live_since (the
 * first live date) is set for the lifetime numbers only.
 */
@Keep
data class LiveInsight(
    var sessions: Long = 0,
    var duration_minutes: Long = 0,
    var viewers: Long = 0,
    var beans: Long = 0,
    var gifts: Long = 0,
    var new_followers: Long = 0,
    var live_since: String? = ""
) : Serializable
