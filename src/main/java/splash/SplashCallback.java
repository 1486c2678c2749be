package splash;

import com.android.volley.Response;
import com.dorvovik.dorvovik.splash_screen.SplashPage;
import com.google.android.gms.tasks.OnSuccessListener;

import org.json.JSONException;
import org.json.JSONObject;

import io.paperdb.Paper;
import timber.log.Timber;

/**
 * Answers of SplashPage's start-up lookups: 0 is the Firebase token, kept in the page's firebaseId
 * and stored under "firebase_token"; 1 is the public IP lookup ({"ip": "..."}), stored under "ip"
 * where the screens read it for their reports.
 */
public class SplashCallback implements Response.Listener<String>, OnSuccessListener<String> {

    private final SplashPage page;
    private final int action;

    public SplashCallback(SplashPage page, int action) {
        this.page = page;
        this.action = action;
    }

    @Override
    public void onSuccess(String token) {
        if (action == 0) {
            page.firebaseId = token;
            Paper.book().write("firebase_token", token == null ? "" : token);
        }
    }

    @Override
    public void onResponse(String response) {
        if (action != 1) {
            return;
        }
        try {
            String ip = new JSONObject(response).getString("ip");
            Paper.book().write("ip", ip);
        } catch (JSONException e) {
            Timber.tag("MainActivity").e("ip lookup: %s", e.toString());
        }
    }
}
