package wallet

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.dorvovik.dorvovik.bolo_new.data.remote.response.wallet.PaymentOrderResponse
import com.dorvovik.dorvovik.bolo_new.data.remote.response.wallet.RechargeOffersResponse
import com.dorvovik.dorvovik.bolo_new.ui.recharge.MakePurchaseActivity
import kotlinx.coroutines.launch
import java.lang.ref.WeakReference
import model.StatusMessageResponse
import network.ApiClient
import prefs.AppPreferences

/**
 * Data of the recharge page. offers holds the latest load of recharge/offers/ (data: a
 * RechargeOffersResponse with both balances and the diamond and bean packs): LOADING while it
 * runs, then SUCCESS or ERROR. The repository the page's application hands over is kept as is;
 * the data comes from the backend through ApiClient. Without a repository (a fragment restored
 * before its page made the view model) the default factory can make it too.
 */
class RechargeViewModel(val repository: Any? = null) : ViewModel() {

    val offers = MutableLiveData<Resource<Any?>>()

    /** Loads balances and packs, with the page's loading animation shown meanwhile. */
    fun load(activity: MakePurchaseActivity) {
        val context = activity.applicationContext
        val activityRef = WeakReference(activity)
        activity.setLoading(true)
        offers.value = Resource(Resource.ResourceStatus.LOADING, offers.value?.data, null, null, null)
        viewModelScope.launch {
            try {
                val response = ApiClient.getApiService().getRechargeOffers(AppPreferences.getToken(context))
                offers.value = Resource(Resource.ResourceStatus.SUCCESS, response, null, null, null)
            } catch (e: Exception) {
                offers.value = Resource(Resource.ResourceStatus.ERROR, offers.value?.data, e.message, null, e)
            } finally {
                activityRef.get()?.takeUnless { it.isDestroyed }?.setLoading(false)
            }
        }
    }

    /** The last loaded offers, or null before the first successful load. */
    val currentOffers: RechargeOffersResponse?
        get() = offers.value?.data as? RechargeOffersResponse

    /** Creates a payment order for a diamond pack; the answer carries the payment page. */
    fun createOrder(context: Context, packId: Long): LiveData<Resource<PaymentOrderResponse>> {
        val result = MutableLiveData<Resource<PaymentOrderResponse>>()
        result.value = Resource(Resource.ResourceStatus.LOADING, null, null, null, null)
        viewModelScope.launch {
            try {
                val response = ApiClient.getApiService().createRechargeOrder(AppPreferences.getToken(context), packId)
                result.value = if (response.status == "success" && !response.paymentUrl.isNullOrEmpty())
                    Resource(Resource.ResourceStatus.SUCCESS, response, response.message, null, null)
                else Resource(Resource.ResourceStatus.ERROR, response, response.message, null, null)
            } catch (e: Exception) {
                result.value = Resource(Resource.ResourceStatus.ERROR, null, e.message, null, e)
            }
        }
        return result
    }

    /** Exchanges beans for diamonds with a bean pack. */
    fun exchangeBeans(context: Context, packId: Long): LiveData<Resource<StatusMessageResponse>> {
        val result = MutableLiveData<Resource<StatusMessageResponse>>()
        result.value = Resource(Resource.ResourceStatus.LOADING, null, null, null, null)
        viewModelScope.launch {
            try {
                val response = ApiClient.getApiService().exchangeBeans(AppPreferences.getToken(context), packId)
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

    class Factory(private val repository: Any?) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return RechargeViewModel(repository) as T
        }
    }
}
