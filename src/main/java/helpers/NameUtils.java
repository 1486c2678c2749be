package helpers;

import core.UserProfileInfo;

/**
 * How a user's name is shown.
 */
public class NameUtils {

    /**
     * The user's name; "@username" when the name is empty; "" for no user.
     */
    public static String getDisplayName(UserProfileInfo user) {
        if (user == null) {
            return "";
        }
        String name = user.getName();
        if (name != null && !name.trim().isEmpty()) {
            return name;
        }
        return user.username == null || user.username.isEmpty() ? "" : "@" + user.username;
    }
}
