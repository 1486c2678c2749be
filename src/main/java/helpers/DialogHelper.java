package helpers;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Confirm dialogs that report the tapped button to a PasscodeListener together with the request
 * code the screen chose, so one listener can tell its dialogs apart.
 */
public class DialogHelper {

    /**
     * Answers of a confirm dialog. Screens name the handlers differently, so each pair is here and
     * each screen overrides the ones it uses: the positive button reaches onDialogPositive,
     * onDialogConfirm and onDialogPositiveClick, the negative button onDialogNegative,
     * onDialogCancel and onDialogNegativeClick. The ones a screen does not override do nothing.
     */
    public interface PasscodeListener {
        default void onDialogPositive(int requestCode) {
        }

        default void onDialogNegative(int requestCode) {
        }

        default void onDialogConfirm(int requestCode) {
        }

        default void onDialogCancel(int requestCode) {
        }

        default void onDialogPositiveClick(int requestCode) {
        }

        default void onDialogNegativeClick(int requestCode) {
        }
    }

    /**
     * Shows a two-button dialog at once. The negative button (first label) is added only when its
     * label is not null, likewise the positive one (second label). An empty title shows no title.
     * cancelable lets the back key close the dialog and canceledOnTouchOutside a tap outside it;
     * closing it that way reports nothing. contentView and icon are shown when given.
     */
    public static void showDialog(int requestCode, Context context, PasscodeListener listener,
                                  CharSequence title, CharSequence message,
                                  CharSequence negativeText, CharSequence positiveText,
                                  boolean cancelable, View contentView,
                                  boolean canceledOnTouchOutside, Drawable icon) {
        AlertDialog.Builder builder = newBuilder(context, title, message, cancelable, contentView, icon);
        if (negativeText != null) {
            builder.setNegativeButton(negativeText, (dialog, which) -> {
                listener.onDialogNegative(requestCode);
                listener.onDialogCancel(requestCode);
                listener.onDialogNegativeClick(requestCode);
            });
        }
        addPositiveButton(builder, requestCode, listener, positiveText);
        show(builder, cancelable && canceledOnTouchOutside);
    }

    /**
     * Shows a one-button dialog at once: the button is the positive answer. cancelable lets the
     * back key or a tap outside close it, which reports nothing.
     */
    public static void showDialog(int requestCode, Context context, PasscodeListener listener,
                                  CharSequence title, CharSequence message, CharSequence positiveText,
                                  boolean cancelable, View contentView, Drawable icon) {
        AlertDialog.Builder builder = newBuilder(context, title, message, cancelable, contentView, icon);
        addPositiveButton(builder, requestCode, listener, positiveText);
        show(builder, cancelable);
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

    private static void addPositiveButton(AlertDialog.Builder builder, int requestCode,
                                          PasscodeListener listener, CharSequence positiveText) {
        if (positiveText != null) {
            builder.setPositiveButton(positiveText, (dialog, which) -> {
                listener.onDialogPositive(requestCode);
                listener.onDialogConfirm(requestCode);
                listener.onDialogPositiveClick(requestCode);
            });
        }
    }

    private static void show(AlertDialog.Builder builder, boolean canceledOnTouchOutside) {
        AlertDialog dialog = builder.create();
        // Allowing outside taps would also make the dialog cancelable, so callers pass it only
        // together with cancelable.
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.show();
    }
}
