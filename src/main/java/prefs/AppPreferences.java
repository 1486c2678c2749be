package prefs;

import android.content.Context;

import io.paperdb.Paper;

/**
 * Values the API client needs from the Paper book.
 */
public class AppPreferences {

    /**
     * The Authorization header value for the signed-in user, "Bearer " + the stored access token,
     * or null with no stored token (the request then goes without the header).
     */
    public static String getToken(Context context) {
        Paper.init(context);
        String token = Paper.book().read("access_token");
        if (token == null || token.isEmpty()) {
            return null;
        }
        return "Bearer " + token;
    }
}
