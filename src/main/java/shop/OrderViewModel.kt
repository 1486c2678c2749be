package shop

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import network.ApiClient
import prefs.AppPreferences
import wallet.Resource

/**
 * Data of the product page: the product of one ad. state follows its load: LOADING, then SUCCESS
 * with the Product (also kept in product) or ERROR with the message.
 */
class OrderViewModel(application: Application) : AndroidViewModel(application) {

    var product: Product? = null
    val state = MutableLiveData<Resource<Any?>>()

    fun loadOffer(adId: Long) {
        state.value = Resource(Resource.ResourceStatus.LOADING, null, null, null, null)
        viewModelScope.launch {
            try {
                val response = ApiClient.getApiService().getOffer(AppPreferences.getToken(getApplication()), adId)
                product = response
                state.value = Resource(Resource.ResourceStatus.SUCCESS, response, null, null, null)
            } catch (e: Exception) {
                state.value = Resource(Resource.ResourceStatus.ERROR, null, e.message, null, e)
            }
        }
    }
}
