package prefs;

import android.content.Context;

/**
 * The signed-in user's id as the video grid reads it, to tell whether the local tile is the host's.
 * Same stored value as UserPrefs.getUserId: "" when nobody is signed in.
 */
public final class UserPreferences {

    private UserPreferences() {
    }

    public static String getUserId(Context context) {
        return UserPrefs.getUserId(context);
    }
}
