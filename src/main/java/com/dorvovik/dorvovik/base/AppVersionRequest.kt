/*
 * Builds a POST StringRequest that reports the app version to the server and adds a Bearer
 * authorization header when a stored access token exists.
 */
package com.dorvovik.dorvovik.base

import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import io.paperdb.Paper

class AppVersionRequest(
    url: String?,
    listener: Response.Listener<String>?,
    errorListener: Response.ErrorListener?
) : StringRequest(Method.POST, url, listener, errorListener) {

    override fun getHeaders(): Map<String, String> {
        // The token is read from Paper on every header build, so a null or empty token sends no
        // headers at all.
        val accessToken = Paper.book().read<String>("access_token")
        val headers = HashMap<String, String>()
        if (!accessToken.isNullOrEmpty()) {
            headers["Authorization"] = "Bearer $accessToken"
        }
        return headers
    }

    /**
     * Sends the app version as a request parameter
     */
    override fun getParams(): Map<String, String> {
        val params = HashMap<String, String>()
        params["app_version"] = "6.1.34"
        return params
    }
}
