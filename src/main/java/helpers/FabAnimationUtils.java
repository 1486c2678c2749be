package helpers;

import android.view.View;
import android.widget.ImageView;

/**
 * Animations of the add menu's floating buttons: they start hidden (init), slide in or out
 * (showIn/showOut, the delayed variants a little later so the buttons follow each other), and the
 * add button turns by 45 degrees while the menu is open.
 */
public class FabAnimationUtils {

    private static final long DURATION_MS = 200L;
    private static final long DELAY_MS = 100L;

    public static void init(ImageView view) {
        view.setVisibility(View.GONE);
        view.setTranslationY(view.getHeight());
        view.setAlpha(0f);
    }

    public static void rotate(View view, boolean open) {
        view.animate().setDuration(DURATION_MS).rotation(open ? 45f : 0f);
    }

    public static void showIn(ImageView view) {
        showIn(view, 0L);
    }

    public static void showInDelayed(ImageView view) {
        showIn(view, DELAY_MS);
    }

    public static void showOut(ImageView view) {
        showOut(view, 0L);
    }

    public static void showOutDelayed(ImageView view) {
        showOut(view, DELAY_MS);
    }

    private static void showIn(ImageView view, long delay) {
        view.setVisibility(View.VISIBLE);
        view.setAlpha(0f);
        view.setTranslationY(view.getHeight());
        view.animate().setStartDelay(delay).setDuration(DURATION_MS).translationY(0f).alpha(1f)
                .withEndAction(null);
    }

    private static void showOut(ImageView view, long delay) {
        view.animate().setStartDelay(delay).setDuration(DURATION_MS).translationY(view.getHeight()).alpha(0f)
                .withEndAction(() -> view.setVisibility(View.GONE));
    }
}
