package feedback;

import android.app.Activity;
import android.view.View;

/**
 * Click listener of a screen's views, told apart by the number given with each one. 0 is the back
 * arrow: the screen goes back exactly as with the system back key. No other number is used.
 */
public class BackClickListener implements View.OnClickListener {

    private final Activity activity;
    private final int action;

    public BackClickListener(Activity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void onClick(View view) {
        switch (action) {
            case 0:
                activity.onBackPressed();
                break;
        }
    }
}
