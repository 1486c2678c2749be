package login;

import android.content.Context;

import io.paperdb.Paper;

/**
 * The login state LoginPage works with. A session is logged in with a stored access token that is
 * not a guest's (guest_user "1"). A sign-up that has just created the user leaves its second step
 * pending ("signup_pending"); the profile counts as complete once that step is done or skipped.
 */
public final class SessionUtils {

    public static final String SIGNUP_PENDING = "signup_pending";

    private SessionUtils() {
    }

    public static boolean isLoggedIn(Context context) {
        Paper.init(context);
        String token = Paper.book().read("access_token");
        String guest = Paper.book().read("guest_user");
        return token != null && !token.isEmpty() && !"1".equals(guest);
    }

    public static boolean isProfileComplete(Context context) {
        Paper.init(context);
        Boolean pending = Paper.book().read(SIGNUP_PENDING);
        return pending == null || !pending;
    }

    /** Ends the pending sign-up step, so the profile counts as complete. */
    public static void clearSession(Context context) {
        Paper.init(context);
        Paper.book().delete(SIGNUP_PENDING);
    }
}
