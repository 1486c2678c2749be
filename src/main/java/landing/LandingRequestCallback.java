package landing;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorvovik.dorvovik.Utils.DorvoVikUtils;
import com.dorvovik.dorvovik.landing.LandingPage;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

import timber.log.Timber;

/**
 * Replies and failures of the landing screen's requests, by the number the screen gives:
 * 2 a comment page that goes after the list, 3 one that goes before it (the "load previous"
 * button); as error listener 0 the linked topic, 1 posting a comment, 3 a previous comment page,
 * 4 hashtag suggestions, 6 mention suggestions.
 */
public class LandingRequestCallback implements Response.Listener<String>, Response.ErrorListener {

    private static final String TAG = "popularVideoPl";

    private final LandingPage page;
    private final int action;

    public LandingRequestCallback(LandingPage page, int action) {
        this.page = page;
        this.action = action;
    }

    @Override
    public void onResponse(String response) {
        if (action == 2) {
            CommentPages.addPage(page, response, false);
        } else if (action == 3) {
            CommentPages.addPage(page, response, true);
        } else {
            Timber.tag(TAG).d("response %d: %s", action, response);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        DorvoVikUtils.getVolleyError(error, TAG);
        switch (action) {
            case 0:
                // Without the linked topic the screen still gets the popular feed.
                page.progressLayout.setVisibility(View.GONE);
                page.fetchPopularVideos();
                break;
            case 1:
                page.replyPending = false;
                page.postingCommentText.setVisibility(View.GONE);
                if (isDuplicate(error)) {
                    page.duplicateText.setVisibility(View.VISIBLE);
                    new Handler(Looper.getMainLooper()).postDelayed(
                            () -> page.duplicateText.setVisibility(View.GONE), 1000L);
                }
                break;
            case 2:
            case 3:
                page.progressGif.setVisibility(View.GONE);
                break;
            case 4:
            case 6:
                page.requestInFlight = false;
                break;
            default:
                break;
        }
    }

    /**
     * The server refuses a comment the user already posted with the message "Already commented
     * same comment".
     */
    private static boolean isDuplicate(VolleyError error) {
        if (error == null || error.networkResponse == null || error.networkResponse.data == null) {
            return false;
        }
        try {
            String body = new String(error.networkResponse.data, StandardCharsets.UTF_8);
            return "Already commented same comment".equals(new JSONObject(body).optString("message"));
        } catch (Exception e) {
            return false;
        }
    }
}
