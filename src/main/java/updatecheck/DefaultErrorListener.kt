package updatecheck

import com.android.volley.Response
import com.android.volley.VolleyError
import timber.log.Timber

/**
 * Error listener of the server version check: a failed check is only logged and the screen stays
 * as it is.
 */
object DefaultErrorListener : Response.ErrorListener {

    override fun onErrorResponse(error: VolleyError?) {
        Timber.tag("BaseUpdateCheckTest").e("checkForAppVersion failed: %s", error.toString())
    }
}
