package dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Two-button confirm dialog that reports the tapped button to a PasscodeListener together with the
 * request code the screen chose, so one listener can tell its dialogs apart.
 */
public class DialogHelper {

    /**
     * Answers of a confirm dialog. Screens name the handlers differently, so both pairs are here
     * and each screen overrides the pair it uses: the positive button reaches onDialogPositive and
     * onDialogResult, the negative button onDialogNegative and onRequestCleared. The ones a screen
     * does not override do nothing.
     */
    public interface PasscodeListener {
        default void onDialogPositive(int requestCode) {
        }

        default void onDialogNegative(int requestCode) {
        }

        default void onDialogResult(int requestCode) {
        }

        default void onRequestCleared(int requestCode) {
        }
    }

    /**
     * Shows the dialog at once. The negative button (first label) is added only when its label is
     * not null, likewise the positive one (second label). An empty title shows no title.
     * cancelable lets the back key close the dialog and canceledOnTouchOutside a tap outside it;
     * closing it that way reports nothing. contentView and icon are shown when given.
     */
    public static void showConfirmDialog(int requestCode, Context context, PasscodeListener listener,
                                         CharSequence title, CharSequence message,
                                         CharSequence negativeText, CharSequence positiveText,
                                         boolean cancelable, View contentView,
                                         boolean canceledOnTouchOutside, Drawable icon) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (title != null && title.length() > 0) {
            builder.setTitle(title);
        }
        builder.setMessage(message);
        builder.setCancelable(cancelable);
        if (contentView != null) {
            builder.setView(contentView);
        }
        if (icon != null) {
            builder.setIcon(icon);
        }
        if (negativeText != null) {
            builder.setNegativeButton(negativeText, (dialog, which) -> {
                listener.onDialogNegative(requestCode);
                listener.onRequestCleared(requestCode);
            });
        }
        if (positiveText != null) {
            builder.setPositiveButton(positiveText, (dialog, which) -> {
                listener.onDialogPositive(requestCode);
                listener.onDialogResult(requestCode);
            });
        }
        AlertDialog dialog = builder.create();
        // Allowing outside taps would also make the dialog cancelable, so it follows cancelable.
        dialog.setCanceledOnTouchOutside(cancelable && canceledOnTouchOutside);
        dialog.show();
    }
}
