package landing;

import android.view.View;

import com.dorvovik.dorvovik.Utils.DorvoVikUtils;
import com.dorvovik.dorvovik.Utils.JsonUtils;
import com.dorvovik.dorvovik.landing.LandingPage;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import models.Comment;

/**
 * Puts one page of comments into the landing screen's comment panel. A page reply is
 * {"count", "next", "previous", "results": [comment, ...]}; "next" and "previous" are the URLs of
 * the neighbouring pages (null at either end) and are kept as the tags of the load-more buttons,
 * which show only while there is such a page.
 */
public class CommentPages {

    /**
     * Adds the page's comments after the list (atTop false) or before it, in their order, then
     * updates the total, the buttons and the empty-state text.
     */
    public static void addPage(LandingPage page, String response, boolean atTop) {
        try {
            JSONObject json = new JSONObject(DorvoVikUtils.getLanguageResponse(response));
            page.commentTotal = JsonUtils.getIntegerValueFromJsonKey(json, "count");
            JSONArray results = json.getJSONArray("results");
            List<Comment> parsed = new ArrayList<>();
            for (int i = 0; i < results.length(); i++) {
                parsed.add(CommentRepliesReader.parseComment(results.getJSONObject(i)));
            }
            int insertAt = 0;
            for (Comment comment : parsed) {
                comment.isLiked = page.likedUserIds != null && page.likedUserIds.contains("" + comment.id);
                if (atTop) {
                    page.commentList.add(insertAt++, comment);
                } else {
                    page.commentList.add(comment);
                }
            }
            if (atTop) {
                setLink(page.loadPreviousButton, JsonUtils.getJsonValueFromKey(json, "previous"));
            } else {
                setLink(page.loadNextButton, JsonUtils.getJsonValueFromKey(json, "next"));
                if (page.loadPreviousButton.getTag() == null) {
                    setLink(page.loadPreviousButton, JsonUtils.getJsonValueFromKey(json, "previous"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            page.progressGif.setVisibility(View.GONE);
            return;
        }
        if (page.commentAdapter != null) {
            page.commentAdapter.notifyDataSetChanged();
        }
        showState(page);
    }

    /**
     * Hides the loader and shows "No Comments" with the first-comment hint when the list is empty.
     */
    public static void showState(LandingPage page) {
        page.progressGif.setVisibility(View.GONE);
        if (page.commentList.isEmpty()) {
            page.firstCommentText.setVisibility(View.VISIBLE);
            page.commentTitleText.setText("No Comments");
        } else {
            page.firstCommentText.setVisibility(View.GONE);
            page.commentTitleText.setText("Comments");
        }
    }

    private static void setLink(View button, String url) {
        boolean present = url != null && !url.isEmpty() && !url.equals("null");
        button.setTag(present ? url : null);
        button.setVisibility(present ? View.VISIBLE : View.GONE);
    }

    private CommentPages() {
    }
}
