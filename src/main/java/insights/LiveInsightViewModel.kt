package insights

import android.app.Application
import android.location.Location
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.dorvovik.dorvovik.bolo_new.data.remote.BackendRequests
import com.dorvovik.dorvovik.bolo_new.data.remote.response.go_live.LiveInsight
import org.json.JSONObject

/**
 * The creator's live insights, loaded from the backend: the numbers of today, of this month and
 * of all time, when the page opens and again once the page has the messaging token. The token and
 * the location, when known, go along with the request.
 */
class LiveInsightViewModel(application: Application) : AndroidViewModel(application) {

    val daily = MutableLiveData<LiveInsight>()
    val monthly = MutableLiveData<LiveInsight>()
    val lifetime = MutableLiveData<LiveInsight>()
    val loading = MutableLiveData<Boolean>()
    val error = MutableLiveData<String>()

    init {
        load(HashMap())
    }

    fun fetchInsights(token: String, loggedIn: Boolean, location: Location?) {
        val params = HashMap<String, String>()
        params["fcm_token"] = token
        params["is_logged_in"] = loggedIn.toString()
        if (location != null) {
            params["latitude"] = location.latitude.toString()
            params["longitude"] = location.longitude.toString()
        }
        load(params)
    }

    private fun load(params: Map<String, String>) {
        loading.value = true
        BackendRequests.get(getApplication(), "live/insights/", params, { json ->
            daily.value = parse(json.optJSONObject("daily"))
            monthly.value = parse(json.optJSONObject("monthly"))
            lifetime.value = parse(json.optJSONObject("lifetime"))
            loading.value = false
        }, {
            loading.value = false
            error.value = it
        })
    }

    private fun parse(json: JSONObject?): LiveInsight {
        if (json == null) return LiveInsight()
        return LiveInsight(
            sessions = json.optLong("sessions"),
            duration_minutes = json.optLong("duration_minutes"),
            viewers = json.optLong("viewers"),
            beans = json.optLong("beans"),
            gifts = json.optLong("gifts"),
            new_followers = json.optLong("new_followers"),
            live_since = json.optString("live_since")
        )
    }
}
