/*
 * Holds the leaderboard state for the page's activity, which both tabs share, as LiveData: the two
 * lists, a loading flag and the last error. loadLeaderboard fills all of them from one GET, and
 * fetchLeaderboard posts the token and location, then reloads.
 */
package leaderboard

import android.app.Application
import android.location.Location
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.dorvovik.dorvovik.bolo_new.data.remote.BackendRequests
import com.dorvovik.dorvovik.bolo_new.data.remote.response.go_live.LeaderboardEntry
import org.json.JSONArray
import timber.log.Timber

/**
 * The live leaderboard: top streamers and top gifters, loaded from the backend when the page opens
 * and again once the page has the messaging token (which is sent along with the last location).
 */
class LeaderboardViewModel(application: Application) : AndroidViewModel(application) {

    companion object {
        const val TAG = "LeaderboardViewModel"
    }

    val streamers = MutableLiveData<List<LeaderboardEntry>>()
    val gifters = MutableLiveData<List<LeaderboardEntry>>()
    val loading = MutableLiveData<Boolean>()
    val error = MutableLiveData<String>()

    /**
     * Loading starts as soon as the view model is created, before fetchLeaderboard is ever called.
     */
    init {
        loadLeaderboard()
    }

    fun fetchLeaderboard(token: String, loggedIn: Boolean, location: Location?) {
        val params = HashMap<String, String>()
        params["fcm_token"] = token
        params["is_logged_in"] = loggedIn.toString()
        // Coordinates go along only when a location is known; loggedIn is sent as "true" or
        // "false".
        if (location != null) {
            params["latitude"] = location.latitude.toString()
            params["longitude"] = location.longitude.toString()
        }
        BackendRequests.post(getApplication(), "update_token_location/", params,
            { Timber.tag(TAG).d("token and location sent") },
            { Timber.tag(TAG).e("update_token_location failed %s", it) })
        // The reload does not wait for the post; both requests run at once.
        loadLeaderboard()
    }

    fun loadLeaderboard() {
        loading.value = true
        // Both lists come from one reply; a missing array gives an empty list, which the tabs show
        // as their empty text.
        BackendRequests.get(getApplication(), "live/leaderboard/", emptyMap(), { json ->
            streamers.value = parse(json.optJSONArray("streamers"))
            gifters.value = parse(json.optJSONArray("gifters"))
            loading.value = false
        }, {
            loading.value = false
            error.value = it
        })
    }

    private fun parse(array: JSONArray?): List<LeaderboardEntry> {
        val list = ArrayList<LeaderboardEntry>()
        if (array == null) return list
        for (i in 0 until array.length()) {
            val item = array.getJSONObject(i)
            // Without a rank, the position counts from one, e.g. the third item becomes rank 3;
            // missing strings come back empty from optString.
            list.add(
                LeaderboardEntry(
                    rank = item.optInt("rank", i + 1),
                    user_id = item.optString("user_id"),
                    name = item.optString("name"),
                    username = item.optString("username"),
                    profile_pic = item.optString("profile_pic"),
                    score = item.optString("score")
                )
            )
        }
        return list
    }
}
