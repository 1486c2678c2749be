package passcode

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import model.StatusMessageResponse
import network.ApiClient
import prefs.AppPreferences
import wallet.Resource

/**
 * State of setting a wallet passcode: the phone number (and country code) the passcode is bound
 * to, the OTP sent to it once verified, and the first entry of the new passcode while it waits to
 * be confirmed.
 */
class SetPasscodeViewModel(application: Application) : AndroidViewModel(application) {

    var phoneNumber: String? = null
    var countryCode: String? = null
    var otp: String? = null
    var enteredPasscode: String? = null

    fun sendOtp(): LiveData<Resource<StatusMessageResponse>> = call {
        ApiClient.getApiService().sendPasscodeOtp(it, phoneNumber ?: "", countryCode ?: "")
    }

    fun verifyOtp(code: String): LiveData<Resource<StatusMessageResponse>> = call {
        val response = ApiClient.getApiService().verifyPasscodeOtp(it, phoneNumber ?: "", countryCode ?: "", code)
        if (response.status == "success") otp = code
        response
    }

    fun setPasscode(passcode: String): LiveData<Resource<StatusMessageResponse>> = call {
        ApiClient.getApiService().setPasscode(it, phoneNumber ?: "", countryCode ?: "", otp ?: "", passcode)
    }

    /** Runs one request: LOADING, then SUCCESS for a "success" status, else ERROR with the message. */
    private fun call(request: suspend (String?) -> StatusMessageResponse): LiveData<Resource<StatusMessageResponse>> {
        val result = MutableLiveData<Resource<StatusMessageResponse>>()
        result.value = Resource(Resource.ResourceStatus.LOADING, null, null, null, null)
        viewModelScope.launch {
            try {
                val response = request(AppPreferences.getToken(getApplication()))
                result.value = Resource(
                    if (response.status == "success") Resource.ResourceStatus.SUCCESS else Resource.ResourceStatus.ERROR,
                    response, response.message, null, null
                )
            } catch (e: Exception) {
                result.value = Resource(Resource.ResourceStatus.ERROR, null, e.message, null, e)
            }
        }
        return result
    }
}
