/*
 * Sends deletes and edits of a comment to the server and updates the caller's list only after the
 * server replies. deleteSelected adds the landing screen's bookkeeping on top of delete, and
 * loadLinkedPage fetches a neighbouring comment page. All requests go through one lazily created
 * static Volley queue. Delete and edit carry CacheUtils' auth header and use a 30-second timeout
 * with no retries.
 */
package landing;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dorvovik.dorvovik.Utils.CacheUtils;
import com.dorvovik.dorvovik.Utils.DorvoVikUtils;
import com.dorvovik.dorvovik.Utils.Jarvis;
import com.dorvovik.dorvovik.landing.LandingPage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import config.AppConstants;
import models.Comment;
import models.Topic;

/**
 * Changes to one's own comments: deleting one (reply_delete/) and editing its text (editComment/),
 * for the landing screen and the home's comment sheet. The list shows the change when the server
 * accepts it.
 */
public class CommentRequests {

    /**
     * The selection is captured now, so the callback removes this comment even if another comment
     * is selected before the reply.
     */
    public static void deleteSelected(LandingPage page) {
        Comment selected = page.selectedComment;
        if (selected == null) {
            return;
        }
        delete(page, selected, () -> {
                    // Looked up again when the reply arrives, since adding a page at the top
                    // shifts positions; if the comment is gone, the remaining steps still run.
                    int index = page.commentList.indexOf(selected);
                    if (index >= 0) {
                        page.commentList.remove(index);
                        page.commentAdapter.notifyItemRemoved(index);
                    }
                    Jarvis.getInstance(page).setVb_uncommented("" + selected.id);
                    // Clamped so the total never drops below zero.
                    page.commentTotal = Math.max(0, page.commentTotal - 1);
                    FeedItem video = page.currentVideo;
                    if (video instanceof Topic) {
                        Topic topic = (Topic) video;
                        try {
                            // commentCount is text: "5" becomes "4", "0" stays "0", and
                            // non-numeric text throws, leaving both count fields unchanged.
                            topic.commentCount = "" + Math.max(0, Integer.parseInt(topic.commentCount) - 1);
                            topic.commentCountDisplay = Topic.formatCount(topic.commentCount);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                    // Cleared so a later edit or delete cannot act on the removed comment.
                    page.selectedComment = null;
                    page.hideCommentPanel();
                    CommentPages.showState(page);
                });
    }

    /** Deletes one's own comment at the server; deleted runs when it is gone there. */
    public static void delete(Context context, Comment selected, Runnable deleted) {
        // deleted runs on any successful reply, whatever its body; on failure only showVolleyError
        // runs and the list stays as it was.
        StringRequest request = new StringRequest(Request.Method.POST, AppConstants.baseUrl + "api/v1/" + "reply_delete/",
                response -> deleted.run(),
                DorvoVikUtils::showVolleyError) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("comment_id", "" + selected.id);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                return CacheUtils.getAuthHeader(context);
            }
        };
        // No retries, so Volley does not post a slow delete a second time.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 2.0F));
        queue(context).add(request);
    }

    /** The comment's new text at the server, then in the list (comments, shown by adapter). */
    public static void edit(Context page, List<Comment> comments, RecyclerView.Adapter<?> adapter, Comment comment, String text) {
        StringRequest request = new StringRequest(Request.Method.POST, AppConstants.baseUrl + "api/v1/" + "editComment/",
                response -> {
                    // Both fields take the typed text; the reply body is not read.
                    comment.comment = text;
                    comment.commentHtml = text;
                    int index = comments.indexOf(comment);
                    if (index >= 0) {
                        // A comment no longer in the list still gets the new text, but no row is
                        // redrawn.
                        adapter.notifyItemChanged(index);
                    }
                },
                error -> {
                    DorvoVikUtils.showVolleyError(error);
                    Toast.makeText(page, "Could not edit the comment", Toast.LENGTH_SHORT).show();
                }) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("comment_id", "" + comment.id);
                params.put("comment_text", text);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                return CacheUtils.getAuthHeader(page);
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 2.0F));
        queue(page).add(request);
    }

    /**
     * Fetches the comment page at url (a "next" or "previous" link) into the panel, before the
     * list for the previous page.
     */
    public static void loadLinkedPage(LandingPage page, String url, boolean previous) {
        page.progressGif.setVisibility(View.VISIBLE);
        // One callback type serves as both the success and the error listener, with 3 passed for a
        // previous page and 2 for a next one.
        Request<String> request = new CommentsRequest(page, Request.Method.GET, url,
                new LandingRequestCallback(page, previous ? 3 : 2), new LandingRequestCallback(page, previous ? 3 : 2));
        // Unlike the POSTs above, this GET retries up to three times, each attempt waiting longer
        // than the last.
        request.setRetryPolicy(new DefaultRetryPolicy(15000, 3, 2.0F));
        queue(page).add(request);
    }

    private static RequestQueue requestQueue;

    /**
     * synchronized so concurrent first calls build only one queue; the application context keeps
     * the static queue from holding an activity.
     */
    private static synchronized RequestQueue queue(Context context) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }

    private CommentRequests() {
    }
}
