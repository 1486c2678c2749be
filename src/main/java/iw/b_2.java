package iw;

/**
 * Checks a user id taken from a link.
 */
public class b_2 {

    /**
     * True when the text is a non-empty run of digits, as user ids are.
     */
    public static boolean a(String text) {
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
