package analytics;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.HashMap;
import java.util.Map;

import core.UserProfileInfo;
import timber.log.Timber;
import models.Topic;

/**
 * Product analytics of user actions (profile views, follows, comments, redemptions, recharges)
 * and a keyboard helper. Each log method sends one named event with its properties to the event
 * tracker in mixpanel, which writes it to the app log under the tag "AnalyticsHelper".
 */
public class AnalyticsHelper {

    /** Event tracker the log methods send to; screens may also send their own events to it. */
    public final EventTracker mixpanel = new EventTracker();

    /**
     * Takes a named event with its properties and writes both to the app log.
     */
    public static class EventTracker {
        public void track(String eventName, Map<String, ?> properties) {
            Timber.tag("AnalyticsHelper").i("event %s %s", eventName, properties);
        }
    }

    /**
     * Hides the soft keyboard of the activity's window: from the focused view, or from the window
     * itself when nothing has focus.
     */
    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager inputManager =
                (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * The user's badge as a type, in the order profiles show the badges: "Verified",
     * "Super Star", "Red Tick", otherwise "Normal".
     */
    public String getUserType(UserProfileInfo user) {
        if (user.isVerified) {
            return "Verified";
        }
        if (user.isSuperStar) {
            return "Super Star";
        }
        if (user.isRedTick) {
            return "Red Tick";
        }
        return "Normal";
    }

    /** "User Followed" with the followed user's id, username, name and type. */
    public void trackUserFollowed(UserProfileInfo user) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("User Id", user.id);
        properties.put("Username", user.username);
        properties.put("Name", user.getName());
        properties.put("User Type", getUserType(user));
        mixpanel.track("User Followed", properties);
    }

    /** "Comment Posted" on the video with its id, as a GIF or a text comment. */
    public void logComment(Topic topic, boolean isGif) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("Topic Id", topic.id);
        properties.put("Comment Type", isGif ? "GIF" : "Text");
        mixpanel.track("Comment Posted", properties);
    }

    /** "Redemptions Clicked", when the user opens the redemptions list. */
    public void logRedemptionsClick() {
        mixpanel.track("Redemptions Clicked", new HashMap<String, Object>());
    }

    /** "Recharge Pending" for a purchase the store has not completed yet. */
    public void logRechargePending(String skuId, String orderId, String channel) {
        mixpanel.track("Recharge Pending", rechargeProperties(skuId, orderId, channel));
    }

    /** "Recharge Success" for a completed purchase. */
    public void rechargeSuccess(Context context, String skuId, String orderId, String channel) {
        mixpanel.track("Recharge Success", rechargeProperties(skuId, orderId, channel));
    }

    /** "Recharge Failure" when a purchase through the channel failed or was cancelled. */
    public void logRechargeFailure(String channel) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("Channel", channel);
        mixpanel.track("Recharge Failure", properties);
    }

    private static Map<String, Object> rechargeProperties(String skuId, String orderId, String channel) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("Sku Id", skuId);
        properties.put("Order Id", orderId);
        properties.put("Channel", channel);
        return properties;
    }
}
