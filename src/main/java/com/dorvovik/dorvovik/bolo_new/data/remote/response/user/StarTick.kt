/*
 * Enumerates four named levels; @Keep stops code shrinking from removing or renaming the
 * constants.
 */
package com.dorvovik.dorvovik.bolo_new.data.remote.response.user

import androidx.annotation.Keep

@Keep
enum class StarTick {
    superstar,
    popular,
    business,
    normal
}
