package wallet

import android.app.Application
import android.location.Location
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.dorvovik.dorvovik.bolo_new.data.remote.response.wallet.WalletHistoryItem
import com.dorvovik.dorvovik.bolo_new.data.remote.response.wallet.WalletHistoryResponse
import com.dorvovik.dorvovik.bolo_new.data.remote.response.wallet.WalletResponse
import kotlinx.coroutines.launch
import network.ApiClient
import network.registerDevice
import prefs.AppPreferences

/**
 * Data of the wallet page, shared by its tabs (they ask the page's ViewModelProvider for it):
 * the balances, the beans history and the gift history. Each history keeps every page loaded so
 * far; its LiveData always holds the whole list.
 */
class WalletViewModel(application: Application) : AndroidViewModel(application) {

    val wallet = MutableLiveData<Resource<WalletResponse>>()
    val history = MutableLiveData<Resource<List<WalletHistoryItem>>>()
    val gifts = MutableLiveData<Resource<List<WalletHistoryItem>>>()

    private val historyPager = Pager(history) { token, page -> ApiClient.getApiService().getWalletHistory(token, page) }
    private val giftsPager = Pager(gifts) { token, page -> ApiClient.getApiService().getGiftHistory(token, page) }

    fun updateFirebaseToken(firebaseToken: String, loggedIn: Boolean, location: Location?) {
        viewModelScope.launch { registerDevice(getApplication(), firebaseToken, loggedIn, location) }
    }

    /** Loads the balances; a call while a load is running does nothing. */
    fun loadWallet() {
        if (wallet.value?.status == Resource.ResourceStatus.LOADING) return
        wallet.value = Resource(Resource.ResourceStatus.LOADING, wallet.value?.data, null, null, null)
        viewModelScope.launch {
            try {
                val response = ApiClient.getApiService().getWallet(AppPreferences.getToken(getApplication()))
                wallet.value = Resource(Resource.ResourceStatus.SUCCESS, response, null, null, null)
            } catch (e: Exception) {
                wallet.value = Resource(Resource.ResourceStatus.ERROR, wallet.value?.data, e.message, null, e)
            }
        }
    }

    /** Loads the first page of the beans history again. */
    fun loadHistory() = historyPager.load(true)

    /** Loads the next page of the beans history, if there is one and no load is running. */
    fun loadMoreHistory() = historyPager.load(false)

    fun loadGifts() = giftsPager.load(true)

    fun loadMoreGifts() = giftsPager.load(false)

    private inner class Pager(
        val target: MutableLiveData<Resource<List<WalletHistoryItem>>>,
        val fetch: suspend (String?, Int) -> WalletHistoryResponse
    ) {
        private val items = ArrayList<WalletHistoryItem>()
        private var page = 0
        private var hasNext = true
        private var loading = false

        fun load(reset: Boolean) {
            if (loading || (!reset && !hasNext)) return
            loading = true
            target.value = Resource(Resource.ResourceStatus.LOADING, ArrayList(items), null, null, null)
            viewModelScope.launch {
                try {
                    val response = fetch(AppPreferences.getToken(getApplication()), if (reset) 1 else page + 1)
                    if (reset) {
                        items.clear()
                        page = 0
                        hasNext = true
                    }
                    items.addAll(response.results ?: emptyList())
                    page++
                    hasNext = response.hasNext == true
                    target.value = Resource(Resource.ResourceStatus.SUCCESS, ArrayList(items), null, null, null)
                } catch (e: Exception) {
                    target.value = Resource(Resource.ResourceStatus.ERROR, ArrayList(items), e.message, null, e)
                } finally {
                    loading = false
                }
            }
        }
    }
}
