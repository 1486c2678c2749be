package session;

import android.content.Context;

import prefs.UserPrefs;

/**
 * The signed-in session as screens need it.
 */
public class SessionUtils {

    /**
     * The signed-in user's id, "" when nobody is signed in.
     */
    public static String getUserId(Context context) {
        return UserPrefs.getUserId(context);
    }
}
