package share;

import com.android.volley.Response;

import timber.log.Timber;

/**
 * Listeners of the share-on-timeline report, whose reply the screens do not use.
 */
public class ShareResponseListeners {

    public static final Response.Listener<String> SHARE_ON_TIMELINE =
            response -> Timber.tag("shareOnTimeline").d("onResponse: %s", response);

    private ShareResponseListeners() {
    }
}
