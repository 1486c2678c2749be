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
 * The user's orders, page by page. state always carries every order loaded so far (a
 * List<Order>): LOADING while a page loads, then SUCCESS, or ERROR with the message.
 */
class OrdersViewModel(application: Application) : AndroidViewModel(application) {

    val state = MutableLiveData<Resource<Any?>>()
    val orders = ArrayList<Order>()
    private var page = 0
    private var hasNext = true
    var loading = false
        private set

    /** Loads the first page again. */
    fun load() = fetch(true)

    /** Loads the next page when there is one and none is loading. */
    fun loadMore() = fetch(false)

    private fun fetch(reset: Boolean) {
        if (loading || (!reset && !hasNext)) return
        val next = if (reset) 1 else page + 1
        loading = true
        state.value = Resource(Resource.ResourceStatus.LOADING, ArrayList(orders), null, null, null)
        viewModelScope.launch {
            try {
                val response = ApiClient.getApiService().getOrders(AppPreferences.getToken(getApplication()), next)
                if (reset) orders.clear()
                orders.addAll(response.results ?: emptyList())
                page = next
                hasNext = response.hasNext == true
                state.value = Resource(Resource.ResourceStatus.SUCCESS, ArrayList(orders), null, null, null)
            } catch (e: Exception) {
                state.value = Resource(Resource.ResourceStatus.ERROR, ArrayList(orders), e.message, null, e)
            } finally {
                loading = false
            }
        }
    }
}
