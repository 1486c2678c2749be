package landing;

import android.view.View;

import com.android.volley.Response;
import com.dorvovik.dorvovik.Utils.DorvoVikUtils;
import com.dorvovik.dorvovik.Utils.JsonUtils;
import com.dorvovik.dorvovik.landing.LandingPage;

import org.json.JSONArray;
import org.json.JSONObject;

import models.Topic;

/**
 * Reply to one page of a topic's comments (15 per page): the comments are appended to the panel,
 * the total is kept, and the page number moves on, so the next load asks for the following page.
 * An empty topic shows "No Comments".
 */
public class CommentsResponseListener implements Response.Listener<String> {

    private final LandingPage page;
    private final Topic topic;

    public CommentsResponseListener(LandingPage page, Topic topic) {
        this.page = page;
        this.topic = topic;
    }

    @Override
    public void onResponse(String response) {
        try {
            JSONObject json = new JSONObject(DorvoVikUtils.getLanguageResponse(response));
            page.commentTotal = JsonUtils.getIntegerValueFromJsonKey(json, "count");
            JSONArray results = json.getJSONArray("results");
            for (int i = 0; i < results.length(); i++) {
                page.addCommentFromJson(results.getJSONObject(i), topic);
            }
        } catch (Exception e) {
            e.printStackTrace();
            page.progressGif.setVisibility(View.GONE);
            return;
        }
        page.commentPage++;
        CommentPages.showState(page);
    }
}
