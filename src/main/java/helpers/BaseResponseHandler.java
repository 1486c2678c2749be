package helpers;

import android.Manifest;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.Response;
import com.dorvovik.dorvovik.base.BaseActivity;
import com.google.android.gms.tasks.OnSuccessListener;

import org.json.JSONException;
import org.json.JSONObject;

import io.paperdb.Paper;
import timber.log.Timber;

/**
 * Answers of the base screens' two start-up requests.
 * <ul>
 * <li>As the Firebase token listener (BaseActivity.requestFirebaseToken): keeps the token in the
 * screen's firebaseToken, then asks for the last location when a location permission is granted,
 * or asks for the permission under request code 1224 (the screens' onRequestPermissionsResult
 * finishes the lookup). The location reaches the screen's onLocationResult with the token.</li>
 * <li>As the Volley listener of the guest sign-up (BaseLoginRequiredActivity): stores the guest
 * session the server returns ("username", "access", "refresh" and the nested user profile) and
 * marks it with guest_user "1".</li>
 * </ul>
 */
public class BaseResponseHandler implements OnSuccessListener<String>, Response.Listener<String> {

    /** Request code the screens check in onRequestPermissionsResult. */
    public static final int LOCATION_PERMISSION_REQUEST = 1224;

    private final BaseActivity activity;

    public BaseResponseHandler(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(String token) {
        Timber.tag("Base").d("firebase token received %s", token != null);
        activity.firebaseToken = token;
        boolean fine = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        boolean coarse = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        if (fine || coarse) {
            activity.fetchLastLocation();
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_PERMISSION_REQUEST);
        }
    }

    @Override
    public void onResponse(String response) {
        Timber.tag("BaseLoginActivity").i("addGuestUser: response received");
        try {
            JSONObject loginResponse = new JSONObject(response);
            Paper.book().write("username", loginResponse.getString("username"));
            Paper.book().write("access_token", loginResponse.getString("access"));
            Paper.book().write("refresh_token", loginResponse.getString("refresh"));
            if (loginResponse.has("user")) {
                JSONObject user = loginResponse.getJSONObject("user");
                if (user.has("userprofile")) {
                    JSONObject profile = user.getJSONObject("userprofile");
                    if (profile.has("name")) Paper.book().write("name", profile.getString("name"));
                    if (profile.has("user")) Paper.book().write("user_id", profile.getString("user"));
                    if (profile.has("profile_pic")) Paper.book().write("user_image", profile.getString("profile_pic"));
                }
            }
            Paper.book().write("guest_user", "1");
        } catch (JSONException e) {
            Timber.tag("BaseLoginActivity").e("addGuestUser: %s", e.toString());
        }
    }
}
