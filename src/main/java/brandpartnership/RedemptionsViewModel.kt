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
 * The user's brand redemptions, page by page. redemptions always carries every redemption
 * loaded so far (a List<Redemption>): LOADING while a page loads, then SUCCESS, or ERROR with the
 * message.
 */
class RedemptionsViewModel(application: Application) : AndroidViewModel(application) {

    val redemptions = MutableLiveData<Resource<Any?>>()
    private val items = ArrayList<Redemption>()
    private var page = 0
    private var hasNext = true
    private var loading = false

    /** Loads the first page again. */
    fun load() = fetch(true)

    /** Loads the next page when there is one and none is loading. */
    fun loadMore() = fetch(false)

    private fun fetch(reset: Boolean) {
        if (loading || (!reset && !hasNext)) return
        if (reset) {
            page = 0
            hasNext = true
        }
        loading = true
        redemptions.value = Resource(Resource.ResourceStatus.LOADING, ArrayList(items), null, null, null)
        viewModelScope.launch {
            try {
                val response = ApiClient.getApiService().getRedemptions(AppPreferences.getToken(getApplication()), page + 1)
                if (reset) items.clear()
                items.addAll(response.results ?: emptyList())
                page++
                hasNext = response.hasNext == true
                redemptions.value = Resource(Resource.ResourceStatus.SUCCESS, ArrayList(items), null, null, null)
            } catch (e: Exception) {
                redemptions.value = Resource(Resource.ResourceStatus.ERROR, ArrayList(items), e.message, null, e)
            } finally {
                loading = false
            }
        }
    }
}
