/*
 * Sends profile edits and picture uploads to the backend, and reports each one through a new
 * LiveData that starts at LOADING and later receives SUCCESS or ERROR. updateUserProfile posts
 * form fields through a Volley queue shared by every instance. Once the server confirms, it copies
 * the same values into Paper storage. uploadProfileImage builds its own Retrofit client for each
 * call and delivers its callbacks on the main thread. Both methods return at once, so callers must
 * observe the returned LiveData to learn the outcome.
 */
package viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dorvovik.dorvovik.Utils.CacheUtils;
import com.dorvovik.dorvovik.Utils.DorvoVikUtils;
import com.dorvovik.dorvovik.Utils.JsonUtils;
import com.dorvovik.dorvovik.data.ResponseBodyBolo;
import com.dorvovik.dorvovik.remote.IUploadAPI;

import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import io.paperdb.Paper;
import models.User;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import resource.Resource;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import config.AppConstants;

/**
 * Saving of the profile editor, over the backend.
 */
public class EditProfileViewModel extends AndroidViewModel {

    /**
     * Static, so a single queue serves all instances for the life of the process; it is created on
     * first use.
     */
    private static RequestQueue requestQueue;

    /**
     * Synchronized so two first calls cannot each create a queue; it is built from the Application
     * context, so no activity is held.
     */
    private static synchronized RequestQueue getRequestQueue(Application context) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context);
        }
        return requestQueue;
    }

    public EditProfileViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Saves the profile: POST fb_profile_settings/ with activity "profile_save", name, bio (also as
     * "about"), username without spaces, gender, d_o_b (month/day/year, when set), profile_pic and
     * cover_pic. The reply {"message": "Profile Saved"} is SUCCESS; any other message is ERROR with
     * that message. The saved values are stored for the other screens.
     */
    public LiveData<Resource<String>> updateUserProfile(User user, String dob) {
        // Each call returns its own LiveData, so two saves in flight never overwrite each other's
        // states.
        MutableLiveData<Resource<String>> result = new MutableLiveData<>();
        // setValue only works on the main thread, so this method must be called there.
        result.setValue(new Resource<>(Resource.Status.LOADING, null, null, null, null));
        Application context = getApplication();
        StringRequest request = new StringRequest(Request.Method.POST,
                AppConstants.baseUrl + "api/v1/" + "fb_profile_settings/", response -> {
            // Starts empty, so a reply that cannot be parsed as JSON falls through to the ERROR
            // branch with an empty message.
            String message = "";
            try {
                message = JsonUtils.getJsonValueFromKey(new JSONObject(response), "message");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Exact, case-sensitive match: a reply of "profile saved" goes to the ERROR branch.
            if ("Profile Saved".equals(message)) {
                // Values are stored only after the server confirms them, so the local copy never
                // holds an unsaved edit.
                Paper.init(context);
                Paper.book().write("name", user.getName());
                // Spaces are stripped the same way as in getParams, so the stored username matches
                // the one sent; "john doe" becomes "johndoe".
                Paper.book().write("username", user.username.replaceAll(" ", ""));
                Paper.book().write("user_image", user.profilePic);
                Paper.book().write("cover_pic", user.coverPic);
                // Empty gender or birth date is not written, so a value stored earlier stays in
                // place.
                if (user.gender != null && !user.gender.isEmpty()) {
                    Paper.book().write("gender", user.gender);
                }
                if (dob != null && !dob.isEmpty()) {
                    Paper.book().write("d_o_b", dob);
                }
                // Volley calls the response listener only for a 2xx reply, which is why 200 is
                // passed in both branches.
                result.setValue(new Resource<>(Resource.Status.SUCCESS, message, message, 200, null));
            } else {
                result.setValue(new Resource<>(Resource.Status.ERROR, null, message, 200, null));
            }
        }, error -> {
            String message = DorvoVikUtils.getVolleyError(error, "EditProfileViewModel");
            // Uses the HTTP status when the server answered; a timeout or missing connection has
            // no networkResponse and gives null.
            result.setValue(new Resource<>(Resource.Status.ERROR, null, "Could not save your profile",
                    error.networkResponse != null ? error.networkResponse.statusCode : null, error));
        }) {
            @Override
            public Map<String, String> getParams() {
                // Volley calls this when it builds the request body, so the fields are read from
                // user and dob at send time.
                Map<String, String> params = new HashMap<>();
                params.put("activity", "profile_save");
                params.put("name", user.getName());
                params.put("bio", user.bio);
                params.put("about", user.bio);
                // user.username must be non-null here and at the Paper write, since replaceAll is
                // called on it directly.
                params.put("username", user.username.replaceAll(" ", ""));
                params.put("profile_pic", user.profilePic);
                params.put("cover_pic", user.coverPic);
                if (user.gender != null && !user.gender.isEmpty()) {
                    params.put("gender", user.gender);
                }
                if (dob != null && !dob.isEmpty()) {
                    params.put("d_o_b", dob);
                }
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                // The auth header is attached to every save request.
                return CacheUtils.getAuthHeader(context);
            }
        };
        // 15000 ms timeout with zero retries: a save that times out is not sent again and goes to
        // the error listener. The 2.0 backoff has no effect without retries.
        request.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 2.0f));
        // Returns before any reply arrives; the caller sees LOADING first.
        getRequestQueue(context).add(request);
        return result;
    }

    /**
     * Uploads a picture (type "profile" or "cover") as the multipart part "file" to
     * upload_profile_image (IUploadAPI). A reply with status "success" is SUCCESS with the
     * picture's URL (the reply's body); anything else is ERROR.
     */
    public LiveData<Resource<String>> uploadProfileImage(File file, String type) {
        MutableLiveData<Resource<String>> result = new MutableLiveData<>();
        result.setValue(new Resource<>(Resource.Status.LOADING, null, null, null, null));
        // The file is read when the request is written, not here.
        RequestBody requestFile = RequestBody.create(MediaType.parse("image/*"), file);
        // The server receives the part named "file" with the local file name.
        MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName(), requestFile);
        // A new client with five-minute timeouts is built for every upload, so large images have
        // time to finish.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(5, TimeUnit.MINUTES)
                .writeTimeout(5, TimeUnit.MINUTES)
                .readTimeout(5, TimeUnit.MINUTES)
                .build();
        // The base URL ends in "/", which Retrofit requires of a base URL.
        IUploadAPI service = new Retrofit.Builder()
                .client(client)
                .baseUrl(AppConstants.baseUrl + "api/v1/")
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(ContextCompat.getMainExecutor(getApplication()))
                .build()
                .create(IUploadAPI.class);
        service.uploadFile(body).enqueue(new Callback<ResponseBodyBolo>() {
            @Override
            public void onResponse(Call<ResponseBodyBolo> call, Response<ResponseBodyBolo> response) {
                // body() is null for a non-2xx or empty reply, and that leads to ERROR.
                ResponseBodyBolo reply = response.body();
                if (reply != null && "success".equals(reply.getStatus())) {
                    result.setValue(new Resource<>(Resource.Status.SUCCESS, reply.getBody(), null, response.code(), null));
                } else {
                    result.setValue(new Resource<>(Resource.Status.ERROR, null, "Upload failed", response.code(), null));
                }
            }

            @Override
            public void onFailure(Call<ResponseBodyBolo> call, Throwable t) {
                // Reached for transport failures only; there is no HTTP code, so null is passed.
                result.setValue(new Resource<>(Resource.Status.ERROR, null, t.getMessage(), null, t));
            }
        });
        return result;
    }
}
