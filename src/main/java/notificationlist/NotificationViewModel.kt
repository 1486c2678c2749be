package notificationlist

import android.app.Application
import android.location.Location
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.dorvovik.dorvovik.Utils.CacheUtils
import com.dorvovik.dorvovik.Utils.HelperMethods
import com.dorvovik.dorvovik.Utils.JsonUtils
import timber.log.Timber
import org.json.JSONObject
import resource.Resource
import utils.AppUtils
import config.AppConstants
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Notification list of NotificationPage, 20 at a time from api/v1/notification/get ("offset",
 * "limit"; reply {"notification_data": [{"id", "notification_type", "instance_id", "topic_id",
 * "title", "hindi_title", ..., "actor_profile_pic", "created_at", "read_status" ("2" read)}]}). The rows
 * loaded so far are published in notificationsLiveData grouped by day. A read row is reported to
 * api/v1/notification/click ("id"), all rows to api/v1/notification/mark_all_read, a follow back
 * to api/v1/follow_user/ ("user_following_id"). fetchWithLocation registers the device's push
 * token with its location (api/v1/register_device/).
 */
class NotificationViewModel(application: Application) : AndroidViewModel(application) {

    companion object {
        const val PAGE_SIZE = 20
        val TITLE_KEYS = listOf(
            "title", "hindi_title", "tamil_title", "telgu_title", "bengali_title", "kannada_title",
            "malayalam_title", "gujrati_title", "marathi_title", "punjabi_title", "odia_title"
        )
    }

    private val queue: RequestQueue by lazy { Volley.newRequestQueue(getApplication<Application>()) }

    override fun onCleared() {
        queue.stop()
        super.onCleared()
    }

    val notificationsLiveData = MutableLiveData<Resource<List<NotificationGroup>>>()
    private val items = ArrayList<NotificationItem>()
    private var offset = 0
    private var loading = false
    private var reachedEnd = false
    private var generation = 0   // a refresh's number: a list reply asked before the latest refresh is stale

    var followInProgress = false
    var followingIds: ArrayList<String>? = CacheUtils.getUsers_following(application)

    private fun request(url: String, params: Map<String, String>, onReply: (String) -> Unit, onError: (VolleyError?) -> Unit) {
        val request = object : StringRequest(Request.Method.POST, url, { onReply(it) }, { onError(it) }) {
            override fun getHeaders(): MutableMap<String, String> = HashMap(CacheUtils.getAuthHeader(getApplication()))
            override fun getParams(): MutableMap<String, String> = HashMap(params)
        }
        request.retryPolicy = DefaultRetryPolicy(30000, 0, 2.0f)
        queue.add(request)
    }

    /** Starts again from the first page. */
    fun refreshNotifications() {
        reachedEnd = false
        loading = false
        generation++
        fetchNotifications(true)
    }

    /** Loads the next page, unless one is loading or the last one has been read. */
    fun fetchNotifications() = fetchNotifications(false)

    private fun fetchNotifications(reset: Boolean) {
        if (loading || reachedEnd) return
        loading = true
        notificationsLiveData.value = Resource(Resource.Status.LOADING, grouped(), null, null, null)
        val params = mapOf("offset" to (if (reset) 0 else offset).toString(), "limit" to PAGE_SIZE.toString())
        val asked = generation
        request(AppConstants.baseUrl + "api/v1/notification/get", params, { response ->
            if (asked != generation) return@request
            loading = false
            try {
                val array = JSONObject(response).optJSONArray("notification_data")
                if (reset) {
                    items.clear()
                    offset = 0
                }
                val count = array?.length() ?: 0
                for (i in 0 until count) items.add(parse(array!!.getJSONObject(i)))
                offset += count
                if (count < PAGE_SIZE) reachedEnd = true
                notificationsLiveData.value = Resource(Resource.Status.SUCCESS, grouped(), null, 200, null)
            } catch (e: Exception) {
                notificationsLiveData.value = Resource(Resource.Status.ERROR, grouped(), e.toString(), null, e)
            }
        }, { error ->
            if (asked != generation) return@request
            loading = false
            notificationsLiveData.value = Resource(Resource.Status.ERROR, grouped(), error.toString(), error?.networkResponse?.statusCode, error)
        })
    }

    private fun parse(json: JSONObject): NotificationItem {
        val titles = HashMap<String, String>()
        for (key in TITLE_KEYS) {
            if (json.has(key) && !json.isNull(key)) titles[key] = json.getString(key)
        }
        return NotificationItem(
            notificationId = json.optLong("id"),
            type = JsonUtils.getJsonValueFromKey(json, "notification_type") ?: "",
            targetId = JsonUtils.getJsonValueFromKey(json, "instance_id") ?: "",
            videoId = JsonUtils.getJsonValueFromKey(json, "topic_id") ?: "",
            titles = titles,
            actorProfilePic = json.optString("actor_profile_pic", ""),
            createdAt = json.optString("created_at", ""),
            isRead = json.optString("read_status") == "2"
        )
    }

    /** Rows grouped by the day part of created_at ("yyyy-MM-dd..."), newest day first as loaded. */
    private fun grouped(): List<NotificationGroup> {
        val format = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        val today = format.format(Date())
        val yesterday = format.format(Calendar.getInstance().apply { add(Calendar.DATE, -1) }.time)
        val groups = LinkedHashMap<String, NotificationGroup>()
        for (item in items) {
            val day = if (item.createdAt.length >= 10) item.createdAt.substring(0, 10) else item.createdAt
            val title = when (day) {
                today -> "Today"
                yesterday -> "Yesterday"
                else -> day
            }
            groups.getOrPut(title) { NotificationGroup(title, mutableListOf()) }.items!!.add(item)
        }
        return ArrayList(groups.values)
    }

    fun markNotificationRead(notificationId: String) {
        items.filter { it.notificationId.toString() == notificationId }.forEach { it.isRead = true }
        request(AppConstants.baseUrl + "api/v1/notification/click", mapOf("id" to notificationId),
            { notificationsLiveData.postValue(Resource(Resource.Status.SUCCESS, grouped(), null, 200, null)) },
            { Timber.tag("NotificationPage").e("mark read: %s", it.toString()) })
    }

    fun markAllRead() {
        request(AppConstants.baseUrl + "api/v1/notification/mark_all_read", emptyMap(), {
            items.forEach { it.isRead = true }
            notificationsLiveData.value = Resource(Resource.Status.SUCCESS, grouped(), null, 200, null)
        }, { Timber.tag("NotificationPage").e("mark all read: %s", it.toString()) })
    }

    fun followNotificationUser(item: NotificationItem?) {
        if (item == null) {
            followInProgress = false
            return
        }
        val userId = item.targetId
        request(AppConstants.baseUrl + "api/v1/follow_user/", mapOf("user_following_id" to userId), {
            followInProgress = false
            val ids = followingIds ?: ArrayList()
            if (!ids.contains(userId)) ids.add(userId)
            followingIds = ids
            HelperMethods.updateUserFollowers(getApplication(), ArrayList(ids.filter { it.isNotEmpty() }))
            notificationsLiveData.value = Resource(Resource.Status.SUCCESS, grouped(), null, 200, null)
        }, {
            followInProgress = false
            Timber.tag("NotificationPage").e("follow: %s", it.toString())
        })
    }

    fun fetchWithLocation(token: String, loggedIn: Boolean, location: Location?) {
        val params = HashMap<String, String>()
        params["reg_id"] = token
        params["dev_id"] = AppUtils.getPseudoUniqueId(getApplication())
        params["device_type"] = "1"
        params["current_version"] = "6.1.34"
        params["is_logged_in"] = if (loggedIn) "1" else "0"
        location?.let {
            params["latitude"] = it.latitude.toString()
            params["longitude"] = it.longitude.toString()
        }
        request(AppConstants.baseUrl + "api/v1/register_device/", params,
            { Timber.tag("NotificationPage").d("device registered") },
            { Timber.tag("NotificationPage").e("register device: %s", it.toString()) })
    }
}
