package profile;

/**
 * Checks a user id taken from a link.
 */
public class UserIdCheck {

    /**
     * True when the text is a non-empty run of digits, as user ids are.
     */
    public static boolean isUserId(String text) {
        if (text == null || text.isEmpty()) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            if (!Character.isDigit(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}
