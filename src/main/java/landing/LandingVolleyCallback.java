package landing;

import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorvovik.dorvovik.Utils.DorvoVikUtils;
import com.dorvovik.dorvovik.Utils.Jarvis;
import com.dorvovik.dorvovik.landing.LandingPage;

import org.json.JSONArray;
import org.json.JSONObject;

import timber.log.Timber;
import models.Comment;
import models.Topic;

/**
 * Replies and failures of the landing screen's requests, by the number the screen gives:
 * 0 the linked topic (notification_topic) reply, 1 posted comment reply; as error listener 2
 * popular videos, 4 category videos.
 */
public class LandingVolleyCallback implements Response.Listener<String>, Response.ErrorListener {

    private static final String TAG = "popularVideoPl";

    private final LandingPage page;
    private final int action;

    public LandingVolleyCallback(LandingPage page, int action) {
        this.page = page;
        this.action = action;
    }

    @Override
    public void onResponse(String response) {
        if (action == 0) {
            showLinkedTopic(response);
        } else if (action == 1) {
            addPostedComment(response);
        } else {
            Timber.tag(TAG).d("response %d: %s", action, response);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        DorvoVikUtils.getVolleyError(error, TAG);
        if (action == 2 || action == 4) {
            page.requestInFlight = false;
            page.progressLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The topic of the link ({"result": [topic]}) goes first in the list and plays; the popular
     * feed is loaded after it. A notification about a comment opens the comment panel on it.
     */
    private void showLinkedTopic(String response) {
        Topic linked = null;
        try {
            JSONArray results = new JSONObject(DorvoVikUtils.getLanguageResponse(response)).getJSONArray("result");
            if (results.length() > 0) {
                linked = Topic.fromJson(results.getJSONObject(0), page.category);
            }
        } catch (Exception e) {
            Timber.tag(TAG).e("getParticularTopic %s", e.toString());
        }
        page.progressLayout.setVisibility(View.GONE);
        if (linked != null) {
            if (!page.videoIds.contains(linked.id)) {
                page.videoIds.add(0, linked.id);
                page.videoList.add(0, linked);
            }
            page.videoPosition = 0;
            page.currentVideo = linked;
            page.playerAdapter.setCurrentVideoId(PlayerAdapter.idOf(linked));
            page.playerAdapter.notifyDataSetChanged();
            if (page.commentId != null && !page.commentId.isEmpty()) {
                page.openComments(linked);
            }
        }
        page.fetchPopularVideos();
    }

    /**
     * The reply holds the new comment under "comment"; it goes to the top of the list and the
     * input is cleared for the next one.
     */
    private void addPostedComment(String response) {
        try {
            JSONObject json = new JSONObject(DorvoVikUtils.getLanguageResponse(response));
            Comment comment = CommentRepliesReader.parseComment(json.getJSONObject("comment"));
            page.commentList.add(0, comment);
            Jarvis.getInstance(page).setVb_commented("" + comment.id);
            page.incrementCommentCount();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (page.commentAdapter != null) {
            page.commentAdapter.notifyDataSetChanged();
        }
        page.replyPending = false;
        page.isReplying = false;
        page.commentInput.setText("");
        page.postingCommentText.setVisibility(View.GONE);
        page.suggestionsRecyclerView.setVisibility(View.GONE);
        CommentPages.showState(page);
    }
}
