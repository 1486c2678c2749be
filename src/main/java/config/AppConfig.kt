package config

import android.os.Build

/**
 * The app's identity as sent with its uploads: the version name and the user agent
 * "Dorvovik/<version> (Android <release>)".
 */
object AppConfig {
    const val VERSION_NAME = "6.1.34"

    val userAgent: String
        get() = "Dorvovik/$VERSION_NAME (Android ${Build.VERSION.RELEASE})"
}
