/*
 * Binds a list of comments into RecyclerView rows, showing each as "username: text" with anchor
 * tags reduced to their text, plus avatar, date, like count and a pair of like/unlike icons.
 * Tapping an icon updates the model and the label at once, then posts the comment id to the like
 * endpoint and records the result in CacheUtils on success. Long-pressing a row selects it, but
 * only if the viewer wrote the comment or owns the video, and reports it through
 * CommentDeleteListener. commentAlreadySelected and the stored row views keep at most one
 * selection, until a tap on that row or a call to unSelected() clears it. isLoggedIn and
 * ShowLoginListener gate the like taps.
 */
package com.dorvovik.dorvovik.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dorvovik.dorvovik.ProfileActivity;
import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.Utils.DorvoVikUtils;
import com.dorvovik.dorvovik.Utils.CacheUtils;
import com.dorvovik.dorvovik.Utils.ClickSpan;
import com.dorvovik.dorvovik.Utils.UserUtils;
import com.dorvovik.dorvovik.activity.ChallengeActivity;
import com.dorvovik.dorvovik.data.Comment;
import com.dorvovik.dorvovik.data.Topic;
import com.dorvovik.dorvovik.full_screen_video.Like;
import com.bumptech.glide.Glide;

import io.paperdb.Paper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommentArrayAdapter extends RecyclerView.Adapter<CommentArrayAdapter.ViewHolder> {
    public static final String TAG = "CommentArrayAdapter";
    /**
     * The caller's list is kept as given, so changes made here, such as new like counts, show up
     * in the caller's list and the reverse.
     */
    private ArrayList<Comment> comments;
    private Context mContext;
    AlertDialog finalAlert;
    Dialog dialog1;
    ProgressDialog progressDialog;
    private int currentVideoPosition;
    /**
     * Read by the ViewHolder constructor, by onBindViewHolder and by deselection, so it should be
     * set before rows are bound. When true, rows get a black background and selected rows
     * github_black.
     */
    private boolean isWhite = false;
    private OnItemClickListener mListener;
    /**
     * Defaults to true. Like taps are redirected to onShowLogin only when this is false and a
     * ShowLoginListener is set; otherwise the like request goes out.
     */
    private boolean isLoggedIn = true;
    private CommentDeleteListener listener;
    private ShowLoginListener showLoginListener;
    private CommentReplyListener replyListener;
    Topic currentVideo;
    /**
     * Created lazily by the first like tap and reused by later ones.
     */
    private RequestQueue requestQueue;


    private WebView current_tv_caption_comment_1;
    /**
     * The row views of the current long-press selection, kept so unSelected() can reset them from
     * outside the holder.
     */
    private View current_itemView;
    private RelativeLayout current_rl_comment_layout;

    public void setWhite(boolean white) {
        isWhite = white;
    }

    public void setListener(CommentDeleteListener listener) {
        this.listener = listener;
    }

    public void setShowLoginListener(ShowLoginListener showLoginListener) {
        this.showLoginListener = showLoginListener;
    }

    public void setLoggedIn(boolean loggedIn) {
        isLoggedIn = loggedIn;
    }

    public void setReplyListener(CommentReplyListener replyListener) {
        this.replyListener = replyListener;
    }

    /**
     * Paper must be initialised before the book is read. A null or empty stored user_id leaves the
     * field null.
     */
    public CommentArrayAdapter(ArrayList<Comment> comments, Context context, Topic currentVideo) {
        this.comments = comments;
        mContext = context;
        this.currentVideo = currentVideo;
        Paper.init(mContext);
        String userId = Paper.book().read("user_id");
        if (userId != null && !userId.isEmpty()) {
            user_id = userId;
        }
    }
    /**
     * Minutes and seconds only, because whole hours are removed by the modulo: 3725 seconds gives
     * s = 5 and m = 62 % 60 = 2, so the result is "02:05".
     */
    public static String convertSecondsToHMmSs(long seconds) {
        long s = seconds % 60;
        long m = (seconds / 60) % 60;
        return String.format("%02d:%02d", m, s);
    }


    public interface CommentDeleteListener {
        /**
         * isSelf is true when the viewer wrote the comment and false when the viewer only owns the
         * video. The shown code ignores the returned value.
         */
        boolean onItemLongPressed(int index, String comment_id, boolean isSelf);

        void onItemClicked(int index, String comment_id);
    }

    public interface ShowLoginListener {
        void onShowLogin();
    }

    public interface CommentReplyListener {
        void onReplyClicked(String userName);
    }

    private MediaPlayer mediaPlayerAudio;
    private int currentPlayingPosition;
    private String user_id;

    public interface OnItemClickListener {
        void onItemClick1(int position);
    }

    public void setOnItemClicklistener(OnItemClickListener itemClickListener) {
        mListener = itemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot must be false, because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comment, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    private ClipboardManager myClipboard;
    private ClipData myClip;

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        final Comment comment = comments.get(position);
        // The same name is used in the visible text and, with a colon added, as the clickable span
        // below, so both must produce identical strings for the span to match.
        String uSerNameFromUserObject = UserUtils.getUSerNameFromUserObject(comment.getUserDetails());

        // Anchor tags are stripped to their text; the matches are made clickable below
        viewHolder.comment_text.setText(uSerNameFromUserObject + ": " + comment.getComment().replaceAll("<a[^>]*>(.*?)</a>", "$1"));

        // Replaces the constructor's click listener on each bind with one that delegates to the
        // holder's shared listener, so tapping a selected row still deselects it.
        viewHolder.itemView.setOnClickListener(view -> {
            viewHolder.onClickListener.onClick(view);
        });

        // Each anchor's inner text becomes a span. Text containing '#' opens ChallengeActivity
        // with every '#' removed, so "#dance" gives "dance". Any other text opens ProfileActivity
        // with '@' removed and trimmed, so "@someone" gives "someone".
        Matcher matcher = Pattern.compile("<a[^>]*>(.*?)</a>").matcher(comment.getComment());
        while (matcher.find()) {
            String text = matcher.group(1);
            DorvoVikUtils.clickifyWhite(viewHolder.comment_text, text, new ClickSpan.OnClickListener() {
                @Override
                public void onClick() {
                    if (text != null && text.contains("#")) {
                        mContext.startActivity(new Intent(mContext, ChallengeActivity.class).putExtra("hash", text.replace("#", "")));
                    } else {
                        mContext.startActivity(new Intent(mContext, ProfileActivity.class).putExtra("user_name", text.replace("@", "").trim()));
                    }
                }
            }, mContext);
        }
        viewHolder.comment_text.setLinksClickable(true);

        DorvoVikUtils.clickifyWhiteUser(viewHolder.comment_text, uSerNameFromUserObject + ":", new ClickSpan.OnClickListener() {
            @Override
            public void onClick() {
                // Unlike the mention spans, the name prefix passes the whole user details object
                // rather than a user name.
                mContext.startActivity(new Intent(mContext, ProfileActivity.class).putExtra("user", comment.getUserDetails()));
            }
        }, mContext);

        // An empty picture URL shows the placeholder. Any exception, such as missing user details,
        // is only logged and leaves the recycled image view unchanged.
        try {
            if (!comment.getUserDetails().getProfile_pic().isEmpty()) {
                Glide.with(mContext).load(comment.getUserDetails().getProfile_pic()).into(viewHolder.user_image);
            } else {
                viewHolder.user_image.setImageResource(R.drawable.ic_profile_red);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            // The literal "now" is shown as is; any other value gets " ago" appended.
            if (comment.getDate().equals("now")) {
                viewHolder.date.setText(comment.getDate());
            } else {
                viewHolder.date.setText(comment.getDate() + " ago");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Only a count of exactly 1 uses the singular string; 0 and every other count use the
            // plural. A non-numeric count throws, and the exception is caught and logged, so the
            // label keeps its old text.
            if (Integer.valueOf(comment.getLikes_count()) != 1)
                viewHolder.likes_count.setText(comment.getLikes_count() + " " + mContext.getResources().getString(R.string.likes));
            else
                viewHolder.likes_count.setText(comment.getLikes_count() + " " + mContext.getResources().getString(R.string.like));

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Exactly one of the two icons is visible: the filled one when liked, the outline one when
        // not.
        if (comment.isIs_liked()) {
            viewHolder.iv_not_like_post_1.setVisibility(View.GONE);
            viewHolder.iv_like_post_1.setVisibility(View.VISIBLE);
        } else {
            viewHolder.iv_not_like_post_1.setVisibility(View.VISIBLE);
            viewHolder.iv_like_post_1.setVisibility(View.GONE);
        }

        // A fresh Like is built on each bind, so it always wraps this holder's current pair of
        // icons.
        viewHolder.like = new Like(viewHolder.iv_like_post_1, viewHolder.iv_not_like_post_1);
        viewHolder.setReplyListener(comment);


        try {

            // The filled icon means "liked", so tapping it unlikes. With 5 likes, newCount becomes
            // 4 and the label reads "4 likes"; with 2 likes it becomes 1 and uses the singular
            // form.
            viewHolder.iv_like_post_1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isLoggedIn && showLoginListener != null) {
                        showLoginListener.onShowLogin();
                    } else {
                        comment.setIs_liked(false);
                        int newCount = Integer.valueOf(comment.getLikes_count()) - 1;
                        // Writes through the position captured at bind time, which is the same
                        // comment object as comment.
                        comments.get(position).setLikes_count(newCount);
                        if (newCount != 1)
                            viewHolder.likes_count.setText(newCount + " " + mContext.getResources().getString(R.string.likes));
                        else
                            viewHolder.likes_count.setText(newCount + " " + mContext.getResources().getString(R.string.like));

                        viewHolder.like.toggleLike();
                        // Like and unlike send the identical request, which carries only the
                        // comment id.
                        likeVideoComment(comment);

                    }

                }
            });
            // The mirror of the unlike path: 0 likes becomes 1 and is shown as "1 like".
            viewHolder.iv_not_like_post_1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isLoggedIn && showLoginListener != null) {
                        showLoginListener.onShowLogin();
                    } else {
                        comment.setIs_liked(true);
                        int newCount = Integer.valueOf(comment.getLikes_count()) + 1;
                        comments.get(position).setLikes_count(newCount);

                        if (newCount != 1)
                            viewHolder.likes_count.setText(newCount + " " + mContext.getResources().getString(R.string.likes));
                        else
                            viewHolder.likes_count.setText(newCount + " " + mContext.getResources().getString(R.string.like));

                        viewHolder.like.toggleLike();

                        likeVideoComment(comment);

                    }
                }
            });


            // Recycled rows may carry another comment's selection, so the background is reset from
            // the model's isSelected flag on every bind.
            viewHolder.itemView.setSelected(false);
            int backgroundColor = isWhite ? R.color.black : R.color.white;
            int userNameSpanColor = isWhite ? R.color.github_black : R.color.light_light_grey;
            if (comment.isSelected()) {
                viewHolder.rl_comment_layout.setBackgroundColor(mContext.getResources().getColor(userNameSpanColor));
            } else {
                viewHolder.rl_comment_layout.setBackgroundColor(mContext.getResources().getColor(backgroundColor));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void likeVideoComment(Comment comment) {

        // The application context keeps the long-lived queue from holding a reference to the
        // activity.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(mContext.getApplicationContext());
        }
        RequestQueue queue = requestQueue;
        StringRequest sr = new StringRequest(Request.Method.POST, "https://www.video-app.example/api/v1/like/", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The response body is ignored; any successful reply just records the comment id
                // in the cache.
                CacheUtils.updateLikedComment(mContext, comment.getId() + "");
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DorvoVikUtils.showVolleyError(error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Sent as the form-encoded POST body.
                Map<String, String> params = new HashMap<>();
                params.put("comment_id", comment.getId() + "");
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return CacheUtils.getAuthHeader(mContext);
            }
        };
        try {
            // A 10 second timeout with 0 retries, so the backoff multiplier of 2 never applies and
            // a timed-out like is sent only once.
            sr.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 2));
        } catch (Exception e) {
            e.printStackTrace();
        }
        queue.add(sr);
    }


    @Override
    public int getItemCount() {
        return comments.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        Like like;
        TextView comment_text;
        TextView likes_count;
        LinearLayout ll_comment_detail;
        ImageView user_image;
        ImageView iv_like_post_1;
        ImageView iv_not_like_post_1;
        TextView date;
        RelativeLayout rl_comment_layout;
        TextView tv_reply;


        public ViewHolder(View itemView) {
            super(itemView);

            likes_count = (TextView) itemView.findViewById(R.id.likes_count);

            comment_text = (TextView) itemView.findViewById(R.id.comment_text);
            iv_like_post_1 = (ImageView) itemView.findViewById(R.id.iv_like_post_1);
            iv_not_like_post_1 = (ImageView) itemView.findViewById(R.id.iv_not_like_post_1);
            user_image = (ImageView) itemView.findViewById(R.id.user_image);
            date = (TextView) itemView.findViewById(R.id.date);
            likes_count = (TextView) itemView.findViewById(R.id.likes_count);
            ll_comment_detail = (LinearLayout) itemView.findViewById(R.id.comment_detail_rl);
            rl_comment_layout = (RelativeLayout) itemView.findViewById(R.id.rl_comment_layout);
            tv_reply = (TextView) itemView.findViewById(R.id.tv_reply);

            itemView.setSelected(false);
            // The starting background comes from isWhite as it is when the holder is created;
            // binding sets it again later.
            int backgroundColor = isWhite ? R.color.black : R.color.white;
            rl_comment_layout.setBackgroundColor(mContext.getResources().getColor(backgroundColor));


            // Set on the text as well as the row, so long-pressing the comment text also starts a
            // selection.
            comment_text.setOnLongClickListener(onLongClickListener);
            itemView.setOnLongClickListener(onLongClickListener);
            itemView.setOnClickListener(onClickListener);


        }

        /**
         * Always returns true, consuming the long press even when the row is not selectable. -1 is
         * RecyclerView's no-position value for a row being removed. Only the comment's author or
         * the video's publisher can select, and a second selection is refused with a toast while
         * one is active.
         */
        View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (listener != null && getAdapterPosition() != -1) {
                    String self_id = CacheUtils.getUserIdFromCache(mContext);
                    String comment_publisher_id = comments.get(getAdapterPosition()).getUserDetails().getUser_id() + "";
                    String video_publisher_id = String.valueOf(currentVideo.getUser().getUser_id());
                    Log.d(TAG, "onLongClick: " + "self = " + self_id + ", " + "comment id = " + comment_publisher_id);


                    if (self_id.equals(comment_publisher_id) || self_id.equals(video_publisher_id)) {
                        if (!commentAlreadySelected) {
                            Log.d(TAG, "onLongClick: showing selected comment");
                            commentAlreadySelected = true;
                            itemView.setSelected(true);
                            rl_comment_layout.setBackgroundColor(mContext.getResources().getColor(R.color.light_pink));
                            current_itemView = itemView;
                            current_rl_comment_layout = rl_comment_layout;
                            boolean isUserSelfComment = self_id.equals(comment_publisher_id);
                            if (isUserSelfComment)
                                listener.onItemLongPressed(getAdapterPosition(), comments.get(getAdapterPosition()).getId() + "", true);
                            else
                                listener.onItemLongPressed(getAdapterPosition(), comments.get(getAdapterPosition()).getId() + "", false);

                        } else {
                            DorvoVikUtils.showToast(mContext, "You can only choose 1 comment at a time.");
                        }
                    }
                }
                return true;
            }
        };


        /**
         * Casting the context requires the adapter to be built with an Activity. Only a tap on the
         * selected row does anything: it clears the selection, restores the theme background and
         * reports onItemClicked with the comment id.
         */
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DorvoVikUtils.hideKeyboard((Activity) mContext);
                if (listener != null && getAdapterPosition() != -1) {

                    if (view.isSelected()) {
                        view.setSelected(false);
                        commentAlreadySelected = false;
                        int backgroundColor = isWhite ? R.color.black : R.color.white;
                        rl_comment_layout.setBackgroundColor(mContext.getResources().getColor(backgroundColor));
                        listener.onItemClicked(getAdapterPosition(), comments.get(getAdapterPosition()).getId() + "");
                    }
                }
            }
        };

        /**
         * The listener captures the bound comment, so each bind replaces it and the reply always
         * names the row's current author.
         */
        public void setReplyListener(Comment comment) {
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (replyListener != null && getAdapterPosition() != -1) {
                        replyListener.onReplyClicked(comment.getUserDetails().getUsername());
                    }
                }
            };

            tv_reply.setOnClickListener(onClickListener);
        }
    }

    /**
     * Shared by every row, so a selection in any row blocks long-press selection in all the
     * others.
     */
    public boolean commentAlreadySelected = false;

    /**
     * Does nothing if no row was ever selected. The stored views are not cleared, so later calls
     * reapply the default background to the last selected row.
     */
    public void unSelected() {
        if (current_itemView != null) {
            current_itemView.setSelected(false);
            commentAlreadySelected = false;
            int backgroundColor = isWhite ? R.color.black : R.color.white;
            current_rl_comment_layout.setBackgroundColor(mContext.getResources().getColor(backgroundColor));
        }

    }
}
