/*
 * load checks brandId, then posts LOADING with whatever brand was shown before and fetches the
 * brand in viewModelScope using the stored token, brandId and landingSource. Success replaces the
 * value; any exception posts ERROR with the previous brand kept, so the page does not go blank on
 * a failed reload. brandId and landingSource must be set before load is called.
 */
package brandpartnership

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import network.ApiClient
import prefs.AppPreferences
import wallet.Resource

/**
 * Data of the brand page: which brand (brandId, -1 when unknown) and where the user came from
 * (landingSource), then the brand itself once loaded.
 */
class BrandViewModel(application: Application) : AndroidViewModel(application) {

    var brandId: Long = -1L
    var landingSource: String? = null
    val brand = MutableLiveData<Resource<Brand>>()

    fun load() {
        // Any negative id, including the default -1, fails at once and sends no request.
        if (brandId < 0) {
            brand.value = Resource(Resource.ResourceStatus.ERROR, null, "Brand not found", null, null)
            return
        }
        brand.value = Resource(Resource.ResourceStatus.LOADING, brand.value?.data, null, null, null)
        viewModelScope.launch {
            try {
                val response = ApiClient.getApiService()
                    .getBrand(AppPreferences.getToken(getApplication()), brandId, landingSource)
                brand.value = Resource(Resource.ResourceStatus.SUCCESS, response, null, null, null)
            } catch (e: Exception) {
                brand.value = Resource(Resource.ResourceStatus.ERROR, brand.value?.data, e.message, null, e)
            }
        }
    }
}
