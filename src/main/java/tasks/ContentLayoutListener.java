package tasks;

import android.view.View;
import android.view.ViewTreeObserver;

import com.dorvovik.dorvovik.bolo_new.ui.go_live.openlive.activities.BaseActivity;

import timber.log.Timber;

/**
 * Waits for the first layout of the live screen's content: then the views have their sizes, so it
 * stops listening and tells the screen that it can set up the engine's views (onEngineReady).
 */
public class ContentLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    private final BaseActivity activity;
    private final View contentView;

    public ContentLayoutListener(BaseActivity activity, View contentView) {
        this.activity = activity;
        this.contentView = contentView;
    }

    @Override
    public void onGlobalLayout() {
        contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        Timber.tag("KichRuleAgoraBase2").d("content laid out %sx%s", contentView.getWidth(), contentView.getHeight());
        activity.onEngineReady();
    }
}
