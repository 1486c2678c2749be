package refer

import android.app.Application
import android.location.Location
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import network.registerDevice

/**
 * Data of the refer-and-earn page: the user's referral summary (referObject) and the message to
 * share, both filled by FetchReferDataCoroutine.
 */
class ReferViewModel(application: Application) : AndroidViewModel(application) {

    var referObject: ReferDetails? = null
    var shareMessage: String = ""

    fun updateLocation(firebaseToken: String, loggedIn: Boolean, location: Location?) {
        viewModelScope.launch { registerDevice(getApplication(), firebaseToken, loggedIn, location) }
    }
}
