package analytics;

import android.content.Context;

import utils.AnalyticsTracker;

/**
 * The screen-state recorder seen from the landing screen: addAction records that a screen was
 * "STARTED" or "PAUSED", toString gives the stored JSON ("stored_user_actions"). It writes into
 * the one AnalyticsTracker record, so both views hold the same actions.
 */
public class UserActionLogger {

    private static UserActionLogger instance;
    private final AnalyticsTracker tracker;

    private UserActionLogger(AnalyticsTracker tracker) {
        this.tracker = tracker;
    }

    public static synchronized UserActionLogger getInstance(Context context) {
        AnalyticsTracker tracker = AnalyticsTracker.getInstance(context);
        if (instance == null || instance.tracker != tracker) {
            instance = new UserActionLogger(tracker);
        }
        return instance;
    }

    public void addAction(String screenName, String state) {
        tracker.logScreenState(screenName, state);
    }

    @Override
    public String toString() {
        return tracker.toString();
    }
}
