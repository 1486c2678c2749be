package prefs;

import android.content.Context;

/**
 * The signed-in user's id as the live screens need it (their engine uid). Same stored value as
 * UserPrefs.getUserId: "" when nobody is signed in.
 */
public final class PrefUtils {

    private PrefUtils() {
    }

    public static String getUserId(Context context) {
        return UserPrefs.getUserId(context);
    }
}
