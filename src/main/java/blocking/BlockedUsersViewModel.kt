package blocking

import android.app.Application
import android.location.Location
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.dorvovik.dorvovik.Utils.CacheUtils
import com.dorvovik.dorvovik.Utils.DorvoVikUtils
import kotlinx.coroutines.launch
import network.registerDevice
import org.json.JSONObject
import resource.Resource
import config.AppConstants

/**
 * The signed-in user's block list, loaded page by page with Volley:
 * GET get_blocked_users/?page=, reply {"results": [{"id", "username", "userprofile": {...}}],
 * "has_next": bool}. blockedUsers holds LOADING, then SUCCESS with every user loaded so far, or
 * ERROR. Unblocking posts unblock_user/ with user_id and drops the user from the list.
 */
class BlockedUsersViewModel(application: Application) : AndroidViewModel(application) {

    val blockedUsers = MutableLiveData<Resource<List<BlockedUser>>>()

    private val users = ArrayList<BlockedUser>()
    private var page = 1
    private var loading = false
    private var reachedEnd = false
    private val requestQueue by lazy { Volley.newRequestQueue(getApplication<Application>()) }

    /**
     * Loads the list again from its first page. showLoading posts LOADING first.
     */
    fun refresh(showLoading: Boolean) {
        page = 1
        reachedEnd = false
        loading = false
        if (showLoading) {
            blockedUsers.value = Resource(Resource.Status.LOADING, null, null, null, null)
        }
        load(true)
    }

    /**
     * Loads the next page unless one is loading or the end was reached.
     */
    fun loadMore() {
        if (!loading && !reachedEnd) {
            load(false)
        }
    }

    /**
     * Registers this device's push token (with the last location, when known) once the screen has
     * it, as the other screens do on their location result.
     */
    fun searchUsers(firebaseToken: String, loggedIn: Boolean, location: Location?) {
        viewModelScope.launch {
            registerDevice(getApplication(), firebaseToken, loggedIn, location)
        }
    }

    /**
     * Posts unblock_user/ for the user and reports LOADING/SUCCESS/ERROR into result; on success
     * the user leaves the list.
     */
    fun unblockUser(userId: Long, result: MutableLiveData<Resource<Any>>, user: BlockedUser?) {
        val context = getApplication<Application>()
        val request = object : StringRequest(Request.Method.POST,
            AppConstants.baseUrl + "api/v1/" + "unblock_user/",
            { response ->
                users.removeAll { it.id == userId }
                blockedUsers.value = Resource(Resource.Status.SUCCESS, ArrayList(users), null, null, null)
                result.value = Resource(Resource.Status.SUCCESS, response, null, 200, null)
            },
            { error ->
                val message = DorvoVikUtils.getVolleyError(error, "BlockedUsersViewModel")
                result.value = Resource(Resource.Status.ERROR, null, message,
                    error?.networkResponse?.statusCode, error)
            }) {
            override fun getParams(): MutableMap<String, String> = hashMapOf("user_id" to userId.toString())
            override fun getHeaders(): MutableMap<String, String> = CacheUtils.getAuthHeader(context)
        }
        request.retryPolicy = DefaultRetryPolicy(10000, 0, 2.0f)
        Volley.newRequestQueue(context).add(request)
    }

    private fun load(reset: Boolean) {
        loading = true
        val context = getApplication<Application>()
        val requestedPage = page
        val request = object : StringRequest(Request.Method.GET,
            AppConstants.baseUrl + "api/v1/" + "get_blocked_users/?page=" + requestedPage,
            { response ->
                loading = false
                try {
                    val root = JSONObject(DorvoVikUtils.getLanguageResponse(response))
                    val results = root.getJSONArray("results")
                    if (reset) {
                        users.clear()
                    }
                    for (i in 0 until results.length()) {
                        users.add(BlockedUser.fromJson(results.getJSONObject(i)))
                    }
                    reachedEnd = results.length() == 0 || !root.optBoolean("has_next", true)
                    page = requestedPage + 1
                    blockedUsers.value = Resource(Resource.Status.SUCCESS, ArrayList(users), null, 200, null)
                } catch (e: Exception) {
                    blockedUsers.value = Resource(Resource.Status.ERROR, ArrayList(users), e.message, null, e)
                }
            },
            { error ->
                loading = false
                val message = DorvoVikUtils.getVolleyError(error, "BlockedUsersViewModel")
                blockedUsers.value = Resource(Resource.Status.ERROR, ArrayList(users), message,
                    error?.networkResponse?.statusCode, error)
            }) {
            override fun getHeaders(): MutableMap<String, String> = CacheUtils.getAuthHeader(context)
        }
        request.retryPolicy = DefaultRetryPolicy(15000, 1, 2.0f)
        requestQueue.add(request)
    }

    override fun onCleared() {
        requestQueue.stop()
        super.onCleared()
    }
}
