package redeem

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.dorvovik.dorvovik.bolo_new.data.remote.response.wallet.CheckPasscodeResponse
import com.dorvovik.dorvovik.bolo_new.data.remote.response.wallet.RedeemOptionsResponse
import kotlinx.coroutines.launch
import network.ApiClient
import prefs.AppPreferences
import wallet.Resource

/**
 * Data of the redeem page: the beans balance with the redeem options, and whether the user has a
 * wallet passcode (passcodeData, handed on to the passcode pages).
 */
class RedeemViewModel(application: Application) : AndroidViewModel(application) {

    var passcodeData: CheckPasscodeResponse? = null
    val options = MutableLiveData<Resource<RedeemOptionsResponse>>()

    /** Loads the options, then the passcode state; SUCCESS is posted once both are known. */
    fun load() {
        options.value = Resource(Resource.ResourceStatus.LOADING, options.value?.data, null, null, null)
        viewModelScope.launch {
            try {
                val token = AppPreferences.getToken(getApplication())
                val response = ApiClient.getApiService().getRedeemOptions(token)
                passcodeData = ApiClient.getApiService().checkPasscode(token)
                options.value = Resource(Resource.ResourceStatus.SUCCESS, response, null, null, null)
            } catch (e: Exception) {
                options.value = Resource(Resource.ResourceStatus.ERROR, options.value?.data, e.message, null, e)
            }
        }
    }
}
