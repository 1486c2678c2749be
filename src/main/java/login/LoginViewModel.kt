package login

import android.app.Application
import android.location.Location
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.google.firebase.auth.FirebaseUser
import io.paperdb.Paper
import timber.log.Timber
import org.json.JSONObject
import resource.Resource
import utils.ApiHelper
import utils.AppUtils
import config.AppConstants

/**
 * LoginPage's view model: phone login with an OTP or Google sign-in, the profile check and the
 * steps after it.
 * - sendOtp posts the number to api/v1/otp/send/ ("mobile_no"); otpSent reports the result.
 * - verifyOtp posts "mobile_no", "otp" and "language" to api/v1/otp/verify/. The replies
 *   "User created" and "User Logged In" carry "username", "access_token", "refresh_token" and
 *   "user" {"userprofile": {"user", "name", "profile_pic"}, "email"}; the session is stored, a new
 *   user gets the second step pending, phoneResult becomes a success and loginResultLiveData
 *   SUCCESS. Any other reply or a failure gives ERROR with the message.
 * - googleLogin posts the Google user (signed in through Firebase Auth) to
 *   api/v1/fb_profile_settings/ with activity "google_login" (its name, picture and email), as the
 *   older LoginActivity does; the reply carries "access" and "refresh" beside the same "username"
 *   and "user"; emailResult then becomes a success and loginResultLiveData SUCCESS, as for the
 *   phone.
 * - updateProfile posts name and email to api/v1/fb_profile_settings/ and stores them.
 * - login registers the device for pushes (api/v1/register_device/) with the last location.
 */
class LoginViewModel(application: Application) : AndroidViewModel(application) {

    private val queue: RequestQueue by lazy { Volley.newRequestQueue(getApplication<Application>()) }

    override fun onCleared() {
        queue.stop()
        super.onCleared()
    }

    val loginResultLiveData = MutableLiveData<Resource<String>>()
    val otpSent = MutableLiveData<Resource<String>>()
    val profileResult = MutableLiveData<Resource<String>>()

    var phoneResult: Result<String>? = null
    var emailResult: Result<String>? = null
    var location: Location? = null

    private fun token(): String = Paper.book().read<String>("access_token") ?: ""

    private fun errorMessage(error: VolleyError?): String {
        val data = error?.networkResponse?.data ?: return "No connection, please try again"
        return try {
            JSONObject(String(data)).optString("message", "Something went wrong")
        } catch (e: Exception) {
            "Something went wrong"
        }
    }

    private fun post(url: String, params: Map<String, String>, auth: Boolean,
                     onReply: (String) -> Unit, onError: (VolleyError?) -> Unit) {
        val request = object : StringRequest(Request.Method.POST, url, { onReply(it) }, { onError(it) }) {
            override fun getParams(): MutableMap<String, String> = HashMap(params)

            override fun getHeaders(): MutableMap<String, String> {
                val headers = HashMap<String, String>()
                val token = token()
                if (auth && token.isNotEmpty()) headers["Authorization"] = "Bearer $token"
                return headers
            }
        }
        request.retryPolicy = DefaultRetryPolicy(30000, 0, 2.0f)
        queue.add(request)
    }

    fun sendOtp(phone: String) {
        otpSent.value = Resource(Resource.Status.LOADING, null, null, null, null)
        post(AppConstants.baseUrl + "api/v1/otp/send/", mapOf("mobile_no" to phone), false,
            { otpSent.value = Resource(Resource.Status.SUCCESS, phone, null, 200, null) },
            { otpSent.value = Resource(Resource.Status.ERROR, null, errorMessage(it), it?.networkResponse?.statusCode, it) })
    }

    fun verifyOtp(phone: String, otp: String) {
        loginResultLiveData.value = Resource(Resource.Status.LOADING, null, null, null, null)
        val params = mapOf(
            "mobile_no" to phone,
            "otp" to otp,
            "language" to ApiHelper.getLanguageId(getApplication())
        )
        post(AppConstants.baseUrl + "api/v1/otp/verify/", params, false, { response ->
            loggedIn(response, "access_token", "refresh_token", "Invalid OTP") {
                if (it.isSuccess) Paper.book().write("mobile_no", phone)
                phoneResult = it
            }
        }, {
            loginResultLiveData.value = Resource(Resource.Status.ERROR, null, errorMessage(it), it?.networkResponse?.statusCode, it)
        })
    }

    /**
     * A login reply ("User created" or "User Logged In"): the session is stored, [result] gets the
     * outcome, then the login is reported; any other message is reported as the failure.
     */
    private fun loggedIn(response: String, access: String, refresh: String, failure: String, result: (Result<String>) -> Unit) {
        try {
            val json = JSONObject(response)
            val message = json.optString("message")
            if (message == "User created" || message == "User Logged In") {
                storeSession(json, access, refresh)
                Paper.book().write("guest_user", "")
                if (message == "User created") Paper.book().write(SessionUtils.SIGNUP_PENDING, true)
                result(Result.success(message))
                loginResultLiveData.value = Resource(Resource.Status.SUCCESS, message, null, 200, null)
            } else {
                result(Result.failure(IllegalStateException(message)))
                loginResultLiveData.value = Resource(Resource.Status.ERROR, null, message.ifEmpty { failure }, 200, null)
            }
        } catch (e: Exception) {
            loginResultLiveData.value = Resource(Resource.Status.ERROR, null, "Something went wrong", null, e)
        }
    }

    private fun storeSession(json: JSONObject, access: String, refresh: String) {
        Paper.book().write("username", json.getString("username"))
        Paper.book().write("access_token", json.getString(access))
        Paper.book().write("refresh_token", json.getString(refresh))
        val user = json.optJSONObject("user") ?: return
        if (!user.isNull("email") && user.optString("email").isNotEmpty()) Paper.book().write("email", user.getString("email"))
        val profile = user.optJSONObject("userprofile") ?: return
        if (profile.has("user")) Paper.book().write("user_id", profile.getString("user"))
        if (profile.has("name")) Paper.book().write("name", profile.getString("name"))
        if (profile.has("profile_pic")) Paper.book().write("user_image", profile.getString("profile_pic"))
    }

    fun googleLogin(user: FirebaseUser) {
        loginResultLiveData.value = Resource(Resource.Status.LOADING, null, null, null, null)
        val name = user.displayName ?: ""
        val picture = user.photoUrl?.toString() ?: ""
        val extra = JSONObject().put("google_id", user.uid).put("first_name", name).put("profile_pic", picture)
            .put("last_name", "").put("name", name).put("email", user.email)
        val params = mapOf(
            "activity" to "google_login",
            "profile_pic" to picture,
            "name" to name,
            "email" to (user.email ?: ""),
            "categories" to "",
            "bio" to "",
            "about" to "",
            "extra_data" to extra.toString(),
            "refrence" to "google",
            "language" to ApiHelper.getLanguageId(getApplication())
        )
        post(AppConstants.baseUrl + "api/v1/fb_profile_settings/", params, false, { response ->
            loggedIn(response, "access", "refresh", "Something went wrong") { emailResult = it }
        }, {
            loginResultLiveData.value = Resource(Resource.Status.ERROR, null, errorMessage(it), it?.networkResponse?.statusCode, it)
        })
    }

    fun hasBasicInfo(): Boolean = !(Paper.book().read<String>("name") ?: "").isEmpty()

    fun hasEmail(): Boolean = !(Paper.book().read<String>("email") ?: "").isEmpty()

    /** A stored picture entry, even an empty one, means the picture step was done. */
    fun hasAvatar(): Boolean = Paper.book().read<String>("user_image") != null

    /** Marks the profile step as done for this login. */
    fun saveProfile() {
        Paper.book().write("profile_updated", true)
    }

    fun updateProfile(name: String, email: String) {
        profileResult.value = Resource(Resource.Status.LOADING, null, null, null, null)
        val params = mapOf("activity" to "profile_update", "name" to name, "email" to email)
        post(AppConstants.baseUrl + "api/v1/fb_profile_settings/", params, true, {
            Paper.book().write("name", name)
            Paper.book().write("email", email)
            if (Paper.book().read<String>("user_image") == null) Paper.book().write("user_image", "")
            profileResult.value = Resource(Resource.Status.SUCCESS, name, null, 200, null)
        }, {
            profileResult.value = Resource(Resource.Status.ERROR, null, errorMessage(it), it?.networkResponse?.statusCode, it)
        })
    }

    fun sendInviteCode(code: String, done: () -> Unit) {
        post(AppConstants.baseUrl + "api/v1/invite-code/update/", mapOf("code" to code), true, { done() }, {
            Timber.tag("LoginPage").e("invite code: %s", it.toString())
            done()
        })
    }

    fun login(): LiveData<Resource<String>> {
        val result = MutableLiveData<Resource<String>>()
        result.value = Resource(Resource.Status.LOADING, null, null, null, null)
        val params = HashMap<String, String>()
        params["reg_id"] = Paper.book().read<String>("firebase_token") ?: ""
        params["dev_id"] = AppUtils.getPseudoUniqueId(getApplication())
        params["device_type"] = "1"
        params["device_model"] = AppUtils.getDeviceModel()
        params["manufacturer"] = AppUtils.getManufacturer()
        params["current_version"] = "6.1.34"
        location?.let {
            params["latitude"] = it.latitude.toString()
            params["longitude"] = it.longitude.toString()
        }
        post(AppConstants.baseUrl + "api/v1/register_device/", params, true,
            { result.value = Resource(Resource.Status.SUCCESS, it, null, 200, null) },
            { result.value = Resource(Resource.Status.ERROR, null, errorMessage(it), it?.networkResponse?.statusCode, it) })
        return result
    }
}
