package helper;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Three-button confirm dialog that reports the tapped button to a ConfirmCallback together with the
 * request code the screen chose.
 */
public class DialogHelper {

    /**
     * Answers of the three-button dialog, one per button. A screen overrides the ones it acts on;
     * the others do nothing.
     */
    public interface ConfirmCallback {
        default void onDialogNegative(int requestCode) {
        }

        default void onDialogPositive(int requestCode) {
        }

        default void onDialogNeutral(int requestCode) {
        }
    }

    /**
     * Shows the dialog at once with the three labels in this order: negative, positive, neutral
     * (for example "No", "Delete", "Save to Drafts"). The back key or a tap outside closes it
     * without an answer. An empty title shows no title.
     */
    public static void show(int requestCode, Context context, ConfirmCallback callback,
                            CharSequence title, CharSequence message,
                            CharSequence negativeText, CharSequence positiveText,
                            CharSequence neutralText) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (title != null && title.length() > 0) {
            builder.setTitle(title);
        }
        builder.setMessage(message);
        builder.setNegativeButton(negativeText, (dialog, which) -> callback.onDialogNegative(requestCode));
        builder.setPositiveButton(positiveText, (dialog, which) -> callback.onDialogPositive(requestCode));
        builder.setNeutralButton(neutralText, (dialog, which) -> callback.onDialogNeutral(requestCode));
        builder.show();
    }
}
