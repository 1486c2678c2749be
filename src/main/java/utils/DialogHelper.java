package utils;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

/**
 * Confirm dialogs that report the tapped button to a PasscodeListener together with the request
 * code the screen chose, and the animations of the two buttons of the home screen's add menu
 * (video and live) and of its toggle.
 */
public class DialogHelper {

    /** Length of each add-menu animation, in ms. */
    private static final long MENU_ANIMATION_MS = 200L;
    /** The live button follows the video button by this much, in ms. */
    private static final long MENU_STAGGER_MS = 100L;
    /** How far below its place a hidden menu button waits, in dp. */
    private static final float MENU_OFFSET_DP = 24f;

    /**
     * Answers of a confirm dialog, one handler per button. Screens name their pair differently and
     * each overrides its own: the negative button (first label) reaches onNegativeClick and
     * onExitDialogConfirmed, the positive button (second label) onPositiveClick and
     * onExitDialogCancelled. The exit question "Are you sure you want to exit?" (No / Yes) of the
     * upload screen leaves the screen in onExitDialogCancelled and keeps it in
     * onExitDialogConfirmed, so that pair is bound by what it does. The ones a screen does not
     * override do nothing.
     */
    public interface PasscodeListener {
        default void onNegativeClick(int requestCode) {
        }

        default void onPositiveClick(int requestCode) {
        }

        default void onExitDialogConfirmed(int requestCode) {
        }

        default void onExitDialogCancelled(int requestCode) {
        }
    }

    /**
     * Shows the dialog at once. The negative button (first label) is added only when its label is
     * not null, likewise the positive one (second label). An empty title shows no title.
     * cancelable lets the back key close the dialog and canceledOnTouchOutside a tap outside it;
     * closing it that way reports nothing. contentView and icon are shown when given.
     */
    public static void showDialog(int requestCode, Context context, PasscodeListener listener,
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
                listener.onNegativeClick(requestCode);
                listener.onExitDialogConfirmed(requestCode);
            });
        }
        if (positiveText != null) {
            builder.setPositiveButton(positiveText, (dialog, which) -> {
                listener.onPositiveClick(requestCode);
                listener.onExitDialogCancelled(requestCode);
            });
        }
        AlertDialog dialog = builder.create();
        // Allowing outside taps would also make the dialog cancelable, so it follows cancelable.
        dialog.setCanceledOnTouchOutside(cancelable && canceledOnTouchOutside);
        dialog.show();
    }

    /**
     * Hides a menu button before the menu is first opened: gone, transparent and moved down.
     */
    public static void hideInitially(ImageView button) {
        button.setVisibility(View.GONE);
        button.setAlpha(0f);
        button.setTranslationY(offset(button));
    }

    /**
     * Turns the menu toggle to 45 degrees when the menu opens and back to 0 when it closes.
     */
    public static void rotateToggle(ImageView toggle, boolean open) {
        toggle.animate().cancel();
        toggle.animate().rotation(open ? 45f : 0f).setDuration(MENU_ANIMATION_MS).start();
    }

    /** Shows the video button: it fades in while moving up into place. */
    public static void showVideoButton(ImageView button) {
        showIn(button, 0L);
    }

    /** Shows the live button like the video button, a little after it. */
    public static void showLiveButton(ImageView button) {
        showIn(button, MENU_STAGGER_MS);
    }

    /** Hides the video button: it fades out while moving down, then is gone. */
    public static void hideVideoButton(ImageView button) {
        hideOut(button, 0L);
    }

    /** Hides the live button like the video button, a little after it. */
    public static void hideLiveButton(ImageView button) {
        hideOut(button, MENU_STAGGER_MS);
    }

    private static void showIn(ImageView button, long delay) {
        button.animate().cancel();
        button.setVisibility(View.VISIBLE);
        button.setAlpha(0f);
        button.setTranslationY(offset(button));
        button.animate()
                .alpha(1f)
                .translationY(0f)
                .setStartDelay(delay)
                .setDuration(MENU_ANIMATION_MS)
                .start();
    }

    private static void hideOut(ImageView button, long delay) {
        button.animate().cancel();
        button.animate()
                .alpha(0f)
                .translationY(offset(button))
                .setStartDelay(delay)
                .setDuration(MENU_ANIMATION_MS)
                .withEndAction(() -> button.setVisibility(View.GONE))
                .start();
    }

    private static float offset(View view) {
        return MENU_OFFSET_DP * view.getResources().getDisplayMetrics().density;
    }
}
