package helpers;

/** Text checks of the newer screens. */
public final class TextHelper {

    private TextHelper() {
    }

    /** True for text with at least one character (null and "" are empty). */
    public static boolean isNotEmpty(CharSequence text) {
        return text != null && text.length() > 0;
    }
}
