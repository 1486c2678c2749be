package navigation;

import android.app.Activity;
import android.view.View;

/**
 * Click listener for a screen's back arrow (or close / cancel button): the screen goes back
 * exactly as with the system back key, so a screen that handles back itself (asking first, or
 * popping a fragment) does the same here.
 */
public class BackClickListener implements View.OnClickListener {

    private final Activity activity;

    public BackClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.onBackPressed();
    }
}
