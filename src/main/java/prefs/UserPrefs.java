package prefs;

import android.content.Context;
import android.widget.Toast;

import com.dorvovik.dorvovik.Utils.DorvoVikUtils;

import io.paperdb.Paper;

/**
 * The signed-in user's stored values, read from the Paper book under the keys the rest of the app
 * writes ("user_id", "username", "user_image", "access_token", ...). Every method calls Paper.init
 * first, so each can be used on its own. A missing string comes back as "", never null.
 */
public class UserPrefs {

    public static void initialize(Context context) {
        Paper.init(context);
    }

    private static String readString(Context context, String key) {
        Paper.init(context);
        String value = Paper.book().read(key);
        if (value == null || value.isEmpty()) {
            return "";
        }
        return value;
    }

    public static String getUserId(Context context) {
        return readString(context, "user_id");
    }

    public static String currentUserId(Context context) {
        return getUserId(context);
    }

    public static String getUsername(Context context) {
        return readString(context, "username");
    }

    public static String getAccessToken(Context context) {
        return readString(context, "access_token");
    }

    public static String getRefreshToken(Context context) {
        return readString(context, "refresh_token");
    }

    /**
     * The stored profile picture URL. No separate thumbnail is stored, so the thumbnail and the
     * URL getters return the same picture.
     */
    public static String getProfilePic(Context context) {
        return readString(context, "user_image");
    }

    public static String getProfilePicThumb(Context context) {
        return getProfilePic(context);
    }

    public static String getProfilePicUrl(Context context) {
        return getProfilePic(context);
    }

    /**
     * A stable id for this install on this device.
     */
    public static String getDeviceId(Context context) {
        return DorvoVikUtils.UUid(context);
    }

    /**
     * The stored installer flag; false when nothing is stored, so it can be written back as is.
     */
    public static Boolean getInstallerPackage(Context context) {
        Paper.init(context);
        return Paper.book().read("installer_package", false);
    }

    /**
     * Logged in means a stored access token and not a guest marked with guest_user "1".
     */
    public static boolean hasLoggedIn(Context context) {
        String token = readString(context, "access_token");
        String guestUser = readString(context, "guest_user");
        return !token.isEmpty() && !guestUser.equals("1");
    }

    /**
     * Whether a stored "prompt_login" flag asks for the login screen; false when not stored.
     */
    public static boolean shouldPromptLogin(Context context) {
        Paper.init(context);
        return Paper.book().read("prompt_login", false);
    }

    /**
     * Creators are business accounts ("is_business").
     */
    public static boolean isCreator(Context context) {
        Paper.init(context);
        return Paper.book().read("is_business", false);
    }

    public static boolean canGoLive(Context context) {
        return isCreator(context);
    }

    /**
     * Complete means both a name and a profile picture are stored.
     */
    public static boolean isProfileComplete(Context context) {
        return !readString(context, "name").isEmpty() && !getProfilePic(context).isEmpty();
    }

    public static boolean isProfilePromptShown(Context context) {
        Paper.init(context);
        return Paper.book().read("profile_prompt_shown", false);
    }

    /**
     * Asks the user to complete the profile and records that the prompt was shown, so it shows
     * once.
     */
    public static void showProfilePrompt(Context context) {
        Toast.makeText(context, "Complete your profile with your name and a profile picture", Toast.LENGTH_LONG).show();
        Paper.init(context);
        Paper.book().write("profile_prompt_shown", true);
    }
}
