/*
 * Shows a video's comments in a RecyclerView and handles their taps. Each holder binds one
 * models.Comment; long press, reply and like go to listener fields that the screen sets, and a
 * like is sent to the server through Volley. The login and super-user flags are public fields that
 * the screen must set before taps arrive. Selection is stored on the Comment objects themselves
 * (isSelected), so the caller's list is shared state. After a long press, clearSelection followed
 * by notifyDataSetChanged leaves exactly one comment marked. All like requests go through one
 * static queue.
 */
package adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.dorvovik.dorvovik.ProfilePage;
import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.Utils.CacheUtils;
import com.dorvovik.dorvovik.Utils.DorvoVikUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import config.AppConstants;
import models.Comment;
import models.Topic;

/**
 * The comments of one video: picture, name, text or GIF, date, likes and a reply button. Guests
 * who like, reply or long-press are sent to log in. A long press selects a comment of the user's
 * own (super users may select any) and reports it with whether it is the user's own; the screen
 * then offers edit and delete.
 */
public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.ViewHolder> {

    public interface LoginListener {
        void onLoginRequired();
    }

    public interface ReplyListener {
        void onReplyClicked(String username);
    }

    public interface SelectionListener {
        boolean onCommentSelected(int position, String commentId, boolean isMyComment);
    }

    /**
     * One queue for every adapter instance, created lazily on the application context so that it
     * does not hold an activity.
     */
    private static RequestQueue requestQueue;

    private final ArrayList<Comment> comments;
    private final Context context;
    private final String ownerId;
    /**
     * Both flags default to false. The click handlers read them at tap time, so a change takes
     * effect without rebinding.
     */
    public boolean isLoggedIn = false;
    public boolean isSuperUser = false;
    public LoginListener loginListener;
    public ReplyListener replyListener;
    public SelectionListener selectionListener;

    public CommentAdapter(ArrayList<Comment> comments, Context context, Topic topic) {
        // A null topic leaves ownerId empty, which bind treats as no creator to mark.
        this(comments, context, topic != null ? topic.userId : "");
    }

    /**
     * For a video that is not a models.Topic: its creator's user id, whose comments are marked.
     */
    public CommentAdapter(ArrayList<Comment> comments, Context context, String ownerId) {
        this.comments = comments;
        this.context = context;
        // Null is stored as "" so that bind can call isEmpty and equals on it without a null
        // check.
        this.ownerId = ownerId == null ? "" : ownerId;
    }

    /**
     * Unmarks the selected comment; the caller redraws the list.
     */
    public void clearSelection() {
        // Clears every comment, not just the last selected one, so any number of stale marks are
        // removed; the views change only after a notify.
        for (Comment comment : comments) {
            comment.isSelected = false;
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_comment, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.bind(comments.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return comments == null ? 0 : comments.size();
    }

    /**
     * Synchronized so that two first calls on different threads create only one queue.
     */
    private static synchronized RequestQueue queueOf(Context context) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }

    private boolean isOwn(Comment comment) {
        // Reads the signed-in user's id from the cache at call time; a null or empty id means no
        // comment counts as the user's own.
        String userId = CacheUtils.getUserIdFromCache(context);
        return userId != null && !userId.isEmpty() && userId.equals(comment.userId);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView picture;
        final TextView userName;
        final TextView commentText;
        final TextView dateText;
        final ImageView likeButton;
        final TextView likeCount;
        final TextView replyButton;
        final ImageView gifImage;
        /**
         * The comment bound last. The listeners are set once in the constructor and read this
         * field, so a recycled holder acts on its new comment.
         */
        private Comment comment;
        /**
         * Set while this holder's like request is pending; like taps made during that time are
         * ignored.
         */
        private boolean likeSending = false;

        ViewHolder(View itemView) {
            super(itemView);
            picture = itemView.findViewById(R.id.iv_user_pic);
            userName = itemView.findViewById(R.id.tv_username);
            commentText = itemView.findViewById(R.id.tv_comment);
            dateText = itemView.findViewById(R.id.tv_date);
            likeButton = itemView.findViewById(R.id.iv_like_comment);
            likeCount = itemView.findViewById(R.id.tv_like_count);
            replyButton = itemView.findViewById(R.id.tv_reply);
            gifImage = itemView.findViewById(R.id.iv_gif);

            itemView.setOnLongClickListener(view -> {
                // The position is read at tap time because rows may have moved since binding;
                // NO_POSITION means the row is being removed or the layout is pending.
                int position = getAdapterPosition();
                if (comment == null || position == RecyclerView.NO_POSITION) {
                    return false;
                }
                // A guest gets the login prompt, and the press is consumed even when no login
                // listener is set.
                if (!isLoggedIn) {
                    if (loginListener != null) {
                        loginListener.onLoginRequired();
                    }
                    return true;
                }
                boolean own = isOwn(comment);
                // Returning false leaves the long press unconsumed, so nothing is selected and no
                // callback runs.
                if (!own && !isSuperUser) {
                    return false;
                }
                clearSelection();
                comment.isSelected = true;
                // The whole list is redrawn because the previously selected row could be anywhere.
                notifyDataSetChanged();
                if (selectionListener != null) {
                    // The id is passed as a string; the listener's boolean result is ignored.
                    selectionListener.onCommentSelected(position, "" + comment.id, own);
                }
                return true;
            });
            replyButton.setOnClickListener(view -> {
                if (comment == null) {
                    return;
                }
                if (!isLoggedIn) {
                    if (loginListener != null) {
                        loginListener.onLoginRequired();
                    }
                    return;
                }
                if (replyListener != null) {
                    replyListener.onReplyClicked(comment.username);
                }
            });
            likeButton.setOnClickListener(view -> {
                if (comment == null) {
                    return;
                }
                if (!isLoggedIn) {
                    if (loginListener != null) {
                        loginListener.onLoginRequired();
                    }
                    return;
                }
                toggleLike(comment);
            });
            // One listener shared by the picture and the name; it opens the author's profile,
            // passing the id under the extra user_id_following.
            View.OnClickListener openProfile = view -> {
                if (comment != null && !comment.userId.isEmpty()) {
                    Intent intent = new Intent(context, ProfilePage.class);
                    intent.putExtra("user_id_following", comment.userId);
                    context.startActivity(intent);
                }
            };
            picture.setOnClickListener(openProfile);
            userName.setOnClickListener(openProfile);
        }

        void bind(Comment comment) {
            this.comment = comment;
            // A username shows as "@username"; an empty username falls back to the display name.
            String name = comment.username.isEmpty() ? comment.name : "@" + comment.username;
            // The video's creator gets a suffix, e.g. "@joe · Creator"; an empty ownerId skips the
            // check.
            if (!ownerId.isEmpty() && ownerId.equals(comment.userId)) {
                name = name + " · Creator";
            }
            userName.setText(name);
            dateText.setText(comment.date);
            // Set on every bind so that a recycled row does not keep another comment's selected
            // state.
            itemView.setActivated(comment.isSelected);
            String gifId = gifIdOf(comment);
            // A comment with a GIF shows only the image, otherwise only the text, with anchor tags
            // reduced to their inner text, e.g. <a href="x">@sam</a> becomes @sam.
            if (gifId.isEmpty()) {
                gifImage.setVisibility(View.GONE);
                commentText.setVisibility(View.VISIBLE);
                commentText.setText(comment.comment.replaceAll("<a[^>]*>(.*?)</a>", "$1"));
            } else {
                commentText.setVisibility(View.GONE);
                gifImage.setVisibility(View.VISIBLE);
                // Image load failures are only logged, so the rest of the row still binds.
                try {
                    Glide.with(context).asGif().load("https://media.giphy.com/media/" + gifId + "/giphy.gif").into(gifImage);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            showLike(comment);
            try {
                // An empty picture URL falls back to the default profile drawable.
                if (comment.profilePic.isEmpty()) {
                    Glide.with(context).load(R.drawable.ic_profile_red).into(picture);
                } else {
                    Glide.with(context).load(comment.profilePic).into(picture);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void showLike(Comment comment) {
            likeButton.setImageResource(comment.isLiked ? R.drawable.ic_like_red : R.drawable.ic_like_white);
            likeCount.setText(String.valueOf(comment.likesCount));
        }

        /**
         * The heart and count change at once; the server is told through like/ (which toggles)
         * and the stored list of liked comments follows when it answers.
         */
        private void toggleLike(Comment liked) {
            if (likeSending) {
                return;
            }
            likeSending = true;
            // The like state flips before the request is sent. The count is clamped at zero, e.g.
            // unliking at 0 likes gives -1, which is shown as 0.
            liked.isLiked = !liked.isLiked;
            liked.likesCount = Math.max(0, liked.likesCount + (liked.isLiked ? 1 : -1));
            showLike(liked);
            StringRequest request = new StringRequest(Request.Method.POST, AppConstants.baseUrl + "api/v1/" + "like/",
                    response -> {
                        // On success only the cached list of liked comments is updated, by comment
                        // id; the count is not read from the response.
                        CacheUtils.updateLikedComment(context, "" + liked.id);
                        likeSending = false;
                    },
                    error -> {
                        likeSending = false;
                        // On failure the same flip runs again, which restores the earlier state
                        // apart from the zero clamp.
                        liked.isLiked = !liked.isLiked;
                        liked.likesCount = Math.max(0, liked.likesCount + (liked.isLiked ? 1 : -1));
                        // Redraws only if this holder still shows the same comment; otherwise the
                        // next bind shows the restored values.
                        if (comment == liked) {
                            showLike(liked);
                        }
                        DorvoVikUtils.showVolleyError(error);
                    }) {
                @Override
                public Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    // Sent as the form field comment_id; the endpoint toggles, so the request
                    // carries no wanted state.
                    params.put("comment_id", "" + liked.id);
                    return params;
                }

                @Override
                public Map<String, String> getHeaders() {
                    return CacheUtils.getAuthHeader(context);
                }
            };
            // A 10-second timeout and zero retries, so Volley does not send the toggle a second
            // time, which would undo it.
            request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 2.0F));
            queueOf(context).add(request);
        }
    }

    /**
     * Reads the GIF id from the comment's JSON gifDetails; null, empty or unparsable details, or
     * details without an id, give "", which bind treats as a text comment.
     */
    private static String gifIdOf(Comment comment) {
        if (comment.gifDetails == null || comment.gifDetails.isEmpty()) {
            return "";
        }
        try {
            return new JSONObject(comment.gifDetails).optString("id", "");
        } catch (Exception e) {
            return "";
        }
    }
}
