package com.dorvovik.dorvovik.bolo_new.data.remote

import android.content.Context
import android.net.Uri
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.dorvovik.dorvovik.Utils.CacheUtils
import com.dorvovik.dorvovik.Utils.DorvoVikUtils
import org.json.JSONException
import org.json.JSONObject
import timber.log.Timber
import config.AppConstants

/**
 * Volley calls of the live, chat, leaderboard and insight screens to the app's backend
 * (AppConstants.baseUrl + "api/v1/" + path), with the signed-in user's Authorization header.
 * GET sends the params in the query string, POST as form fields. The reply is read as UTF-8 JSON
 * and handed to onSuccess on the main thread; a network error or a reply that is not a JSON
 * object goes to onError with its message.
 */
object BackendRequests {

    private const val TAG = "BackendRequests"
    private var queue: RequestQueue? = null

    fun url(path: String): String = AppConstants.baseUrl + "api/v1/" + path

    @Synchronized
    private fun queue(context: Context): RequestQueue {
        return queue ?: Volley.newRequestQueue(context.applicationContext).also { queue = it }
    }

    fun get(
        context: Context,
        path: String,
        params: Map<String, String>,
        onSuccess: (JSONObject) -> Unit,
        onError: (String) -> Unit
    ) {
        val builder = Uri.parse(url(path)).buildUpon()
        for ((key, value) in params) builder.appendQueryParameter(key, value)
        send(context, Request.Method.GET, builder.build().toString(), emptyMap(), onSuccess, onError)
    }

    fun post(
        context: Context,
        path: String,
        params: Map<String, String>,
        onSuccess: (JSONObject) -> Unit,
        onError: (String) -> Unit
    ) {
        send(context, Request.Method.POST, url(path), params, onSuccess, onError)
    }

    private fun send(
        context: Context,
        method: Int,
        url: String,
        params: Map<String, String>,
        onSuccess: (JSONObject) -> Unit,
        onError: (String) -> Unit
    ) {
        val appContext = context.applicationContext
        Timber.tag(TAG).d("request %s %s", method, url)
        val request = object : StringRequest(method, url, { response ->
            try {
                onSuccess(JSONObject(DorvoVikUtils.getLanguageResponse(response)))
            } catch (e: JSONException) {
                Timber.tag(TAG).e("bad reply from %s: %s", url, e.message)
                onError(e.message ?: "Bad reply")
            }
        }, { error ->
            Timber.tag(TAG).e("request failed %s: %s", url, error.toString())
            onError(error.message ?: error.toString())
        }) {
            override fun getHeaders(): MutableMap<String, String> = HashMap(CacheUtils.getAuthHeader(appContext))

            override fun getParams(): MutableMap<String, String> = HashMap(params)
        }
        queue(appContext).add(request)
    }
}
