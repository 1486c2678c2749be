package alerts;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Confirm dialogs and one-button popups that report the answer to the screen's listener together
 * with the request code the screen chose, so one listener can tell its dialogs apart.
 */
public class DialogHelper {

    /**
     * Answers of a confirm dialog: the positive button reaches onDialogConfirm, the negative one
     * onDialogCancel, and closing the dialog with the back key or a tap outside onDialogDismiss.
     * onCopyCode is how a screen's parts hand it a code to copy.
     */
    public interface DialogListener {
        void onCopyCode(int dialogId, String text);

        void onDialogConfirm(int dialogId);

        void onDialogCancel(int dialogId);

        void onDialogDismiss(int dialogId);
    }

    /**
     * Marks a screen as a listener of these dialogs. Some screens override the two methods
     * (empty); they do nothing unless overridden and no dialog here reports through them.
     */
    public interface PasscodeListener {
        default void onSeekForwardIncrementChanged(int requestCode) {
        }

        default void onAudioSessionChanged(int requestCode) {
        }
    }

    /**
     * Answer of a popup: its one button reaches onPopupAction with the popup's request code.
     */
    public interface PopupListener {
        void onPopupAction(int action);
    }

    /**
     * Shows a confirm dialog at once. The negative button (first label) is added only when its
     * label is not null, likewise the positive one (second label). An empty title shows no title.
     * cancelable lets the back key close the dialog and canceledOnTouchOutside a tap outside it;
     * either way of closing it reports onDialogDismiss. contentView and icon are shown when given.
     */
    public static void showDialog(int requestCode, Context context, DialogListener listener,
                                  CharSequence title, CharSequence message,
                                  CharSequence negativeText, CharSequence positiveText,
                                  boolean cancelable, View contentView,
                                  boolean canceledOnTouchOutside, Drawable icon) {
        AlertDialog.Builder builder = newBuilder(context, title, message, cancelable, contentView, icon);
        if (negativeText != null) {
            builder.setNegativeButton(negativeText, (dialog, which) -> listener.onDialogCancel(requestCode));
        }
        if (positiveText != null) {
            builder.setPositiveButton(positiveText, (dialog, which) -> listener.onDialogConfirm(requestCode));
        }
        // Only a close without a button counts as a dismiss; a button answer is reported once.
        builder.setOnCancelListener(dialog -> listener.onDialogDismiss(requestCode));
        AlertDialog dialog = builder.create();
        // Allowing outside taps would also make the dialog cancelable, so it follows cancelable.
        dialog.setCanceledOnTouchOutside(cancelable && canceledOnTouchOutside);
        dialog.show();
    }

    /**
     * Shows a one-button popup at once; the button (actionText) reports onPopupAction with
     * requestCode. cancelable lets the back key or a tap outside close it, which reports nothing.
     * An empty title shows no title; contentView and icon are shown when given.
     */
    public static void showPopup(int requestCode, Context context, PopupListener listener,
                                 CharSequence title, CharSequence message, CharSequence actionText,
                                 boolean cancelable, View contentView, Drawable icon) {
        AlertDialog.Builder builder = newBuilder(context, title, message, cancelable, contentView, icon);
        builder.setPositiveButton(actionText, (dialog, which) -> listener.onPopupAction(requestCode));
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.show();
    }

    private static AlertDialog.Builder newBuilder(Context context, CharSequence title,
                                                  CharSequence message, boolean cancelable,
                                                  View contentView, Drawable icon) {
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
        return builder;
    }
}
