package network

import android.content.Context
import android.location.Location
import android.provider.Settings
import com.dorvovik.dorvovik.Utils.DorvoVikUtils
import timber.log.Timber
import prefs.AppPreferences
import config.AppConstants

/**
 * Registers this device's push token with the server (register_device/, the same fields the
 * older screens send), adding latitude and longitude when a location is known. A logged-in user's
 * request carries the access token. Once the server accepts it, AppConstants.tokenUpdated is set,
 * so the screens stop asking for the token again. Failures are only logged.
 */
suspend fun registerDevice(context: Context, firebaseToken: String, loggedIn: Boolean, location: Location?) {
    val fields = HashMap<String, String>()
    fields["reg_id"] = firebaseToken
    try {
        fields["dev_id"] = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
    } catch (e: Exception) {
        e.printStackTrace()
    }
    fields["device_model"] = DorvoVikUtils.getDeviceModel() ?: ""
    fields["manufacturer"] = DorvoVikUtils.getDeviceManufacture() ?: ""
    fields["current_version"] = "3.1.7"
    fields["device_type"] = "1"
    if (location != null) {
        fields["latitude"] = location.latitude.toString()
        fields["longitude"] = location.longitude.toString()
    }
    try {
        val token = if (loggedIn) AppPreferences.getToken(context) else null
        ApiClient.getApiService().registerDevice(token, fields).close()
        AppConstants.tokenUpdated = true
    } catch (e: Exception) {
        Timber.tag("registerDevice").e("registerDevice %s", e.toString())
    }
}
