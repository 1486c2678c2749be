/*
 * Loads and saves the interest selection through one shared LiveData and one Volley queue. Each
 * getInterests call refills the same interests object, so every observer sees the latest load.
 * Both methods use the Paper key "interest_ids", so a saved selection comes back checked on the
 * next load.
 */
package interests

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import io.paperdb.Paper
import timber.log.Timber
import models.Interest
import org.json.JSONObject
import resource.Resource
import config.AppConstants

/**
 * Interest picker's data. getInterests loads the list from api/v1/get_interests/
 * ({"interests": [{"id", "name", "icon"}]}) into a LiveData (LOADING, then SUCCESS with the list
 * or ERROR); the ids stored under "interest_ids" come back selected. saveInterests stores the
 * selected ids (comma separated) under "interest_ids" and, with an access token, sends them to
 * api/v1/save_interests/ as "interest_ids".
 */
class InterestViewModel(application: Application) : AndroidViewModel(application) {

    private val queue: RequestQueue by lazy { Volley.newRequestQueue(getApplication<Application>()) }

    /**
     * Read on every access, so a token stored after construction is still used; a missing token
     * reads as empty and no Authorization header is added.
     */
    val accessToken: String
        get() = Paper.book().read<String>("access_token") ?: ""

    /** Ids picked on the screen, comma separated; set before saveInterests. */
    var selectedIds: String = Paper.book().read<String>("interest_ids") ?: ""

    val interests = MutableLiveData<Resource<List<Interest>>>()

    fun getInterests(fromProfile: String): LiveData<Resource<List<Interest>>> {
        // Set before the request is queued, so observers see LOADING first; setting value this way
        // requires the main thread.
        interests.value = Resource(Resource.Status.LOADING, null, null, null, null)
        // Read once, before the reply arrives: "3,7" gives ["3","7"], and an empty value splits to
        // [""], which the filter drops, leaving nothing selected.
        val stored = (Paper.book().read<String>("interest_ids") ?: "").split(",").filter { it.isNotEmpty() }
        val request = object : StringRequest(Request.Method.GET, AppConstants.baseUrl + "api/v1/get_interests/",
            { response ->
                try {
                    val array = JSONObject(response).getJSONArray("interests")
                    val list = ArrayList<Interest>()
                    for (i in 0 until array.length()) {
                        val item = array.getJSONObject(i)
                        // A missing or non-numeric id throws here, which turns the whole reply
                        // into ERROR rather than skipping that one item.
                        val id = item.getLong("id")
                        // Matched on the exact decimal text: with ["3","7"] stored, id 7 is
                        // selected and id 37 is not.
                        list.add(
                            Interest(id, item.optString("name"), item.optString("icon"), stored.contains(id.toString()))
                        )
                    }
                    Timber.tag("InterestPage").d("interests loaded %s (from profile %s)", list.size, fromProfile)
                    interests.value = Resource(Resource.Status.SUCCESS, list, null, 200, null)
                } catch (e: Exception) {
                    interests.value = Resource(Resource.Status.ERROR, null, e.toString(), null, e)
                }
            },
            { error ->
                interests.value = Resource(Resource.Status.ERROR, null, error.toString(), error.networkResponse?.statusCode, error)
            }) {
            override fun getHeaders(): MutableMap<String, String> {
                val headers = HashMap<String, String>()
                val token = accessToken
                if (token.isNotEmpty()) headers["Authorization"] = "Bearer $token"
                return headers
            }
        }
        // 30-second timeout and no retries, so the backoff multiplier never applies and a timeout
        // goes straight to the error listener.
        request.retryPolicy = DefaultRetryPolicy(30000, 0, 2.0f)
        queue.add(request)
        return interests
    }

    fun saveInterests() {
        // Written before the checks below, so the selection is kept locally even when nothing is
        // sent, including an empty selection.
        Paper.book().write("interest_ids", selectedIds)
        val token = accessToken
        if (token.isEmpty() || selectedIds.isEmpty()) return
        // The ids and token are captured now, so the body and header reflect this call even if
        // selectedIds changes before the request is sent.
        val ids = selectedIds
        val request = object : StringRequest(Request.Method.POST, AppConstants.baseUrl + "api/v1/save_interests/",
            { Timber.tag("InterestPage").d("interests saved") },
            { error -> Timber.tag("InterestPage").e("save interests: %s", error.toString()) }) {
            override fun getHeaders(): MutableMap<String, String> {
                return hashMapOf("Authorization" to "Bearer $token")
            }

            override fun getParams(): MutableMap<String, String> {
                return hashMapOf("interest_ids" to ids)
            }
        }
        request.retryPolicy = DefaultRetryPolicy(30000, 0, 2.0f)
        queue.add(request)
    }
}
