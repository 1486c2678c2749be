/*
 * Drives the Clips pager: a scroll that settles on a row calls selectItem, which stores the row's
 * view holder in the PlayerAdapter, makes the row the host page's currentVideo and calls
 * pageListener so the host's player starts it. The host activity, a TrendingFollowingPage, shares
 * its player, feedViewModel, awaitingGif and pending-download fields with this class. The comment
 * sheet follows one video at a time: openComments sets commentVideo, loadComments fills the list,
 * and postComment or deleteSelectedComment change it and the video's comment count. Sharing starts
 * the download service with this fragment as its static listener, and the service's callbacks
 * close the progress dialog and pass the file on.
 */
package com.dorvovik.dorvovik.following_for_you;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.Utils.DorvoVikUtils;
import com.dorvovik.dorvovik.servies.DwonloadVideoService;
import com.giphy.sdk.ui.views.GiphyDialogFragment;
import com.google.android.exoplayer2.SimpleExoPlayer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import landing.AdButtonTag;
import landing.CommentRepliesReader;
import landing.CommentActionClickListener;
import landing.CommentRequests;
import home.FeedItem;
import home.HomeCallbacks;
import home.PlayerAdapter;
import io.paperdb.Paper;
import utils.ShareUtils;
import adapters.CommentAdapter;
import models.GifItem;
import models.VideoByte;
import timber.log.Timber;
import utils.AnalyticsTracker;
import utils.AppUtils;
import utils.LanguageUtils;
import utils.StorageUtils;
import config.AppConstants;
import models.Comment;

/**
 * The home screen's Clips tab: a full-screen vertical pager over the feed videos (videos, the
 * home screen's own list). The page a swipe settles on becomes the current video and the home
 * screen plays it (its player lives in the home screen); the next feed page is asked for near the
 * end. The tab also holds the comment sheet of the current video (with GIF comments, and edit and
 * delete of one's own comments), shares a video to WhatsApp by downloading it first and reports a
 * video.
 */
public class ClipsFragment extends Fragment implements PlayerAdapter.Listener, DwonloadVideoService.DownloadListener {

    private static final String TAG = "TrendingLiveTest";

    /**
     * What the home screen does when the current Clips video changes.
     */
    public interface PageListener {
        /**
         * Called on every selection, including a selection of the same row again after a reload.
         */
        void resumePlayback();

        /**
         * Called only when position 0 becomes the current video.
         */
        void expandAppBar();
    }

    public PlayerAdapter playerAdapter;
    public ArrayList<FeedItem> videos;
    /**
     * Index in videos of the current video; selectItem sets it and reloadVideos puts it back to 0.
     */
    public int currentPosition = 0;
    public RecyclerView recyclerView;
    public PageListener pageListener;
    public HomeCallbacks callbacks;
    /**
     * The GIF picked for the next comment, shown in gifPreview until it is posted or dropped.
     */
    public GifItem selectedGif;
    /**
     * Set by openComments and cleared by closeOverlay; hasOpenOverlay reports it.
     */
    public boolean commentSheetOpen = false;
    /**
     * True while gifPreview shows selectedGif, so openComments does not load the same preview a
     * second time.
     */
    public boolean gifPreviewShown = false;
    public ImageView gifPreview;

    private String accessToken = "";
    /**
     * False until the first selectItem after creation or after reloadVideos; while false,
     * onFeedUpdated starts playback at item 0.
     */
    private boolean started = false;
    private View commentSheet;
    private EditText commentInput;
    private TextView noCommentsText;
    private View commentProgress;
    private final ArrayList<Comment> comments = new ArrayList<>();
    private CommentAdapter commentAdapter;
    /**
     * The video whose comments the sheet shows; loadComments drops any response that arrives once
     * this has changed to another video.
     */
    private VideoByte commentVideo;
    private View selectedCommentBar;
    private Comment selectedComment;
    /**
     * True while a comment POST is outstanding; both callbacks reset it, and postComment ignores
     * taps until then, so one comment is not sent twice.
     */
    private boolean postingComment = false;
    private Dialog downloadDialog;
    private ProgressBar downloadProgress;
    private TextView downloadPercent;
    /**
     * Static, so it is built once on the application context and shared by every instance instead
     * of keeping a reference to one activity.
     */
    private static RequestQueue requestQueue;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_clips, container, false);
        if (videos == null) {
            videos = new ArrayList<>();
        }
        // Paper must be initialised before book() is read; the guest flag "1" means the stored
        // token is not used to log in.
        Paper.init(requireContext());
        String token = Paper.book().read("access_token");
        String guest = Paper.book().read("guest_user");
        // A token passed to setAccessToken before the view was built is kept, because the stored
        // one is read only when the field is still empty.
        if (accessToken.isEmpty() && token != null && !token.isEmpty() && !"1".equals(guest)) {
            accessToken = token;
        }
        recyclerView = view.findViewById(R.id.rv_clips);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        // The snap helper makes each fling settle on exactly one full-screen row, so the first
        // completely visible row is the settled page.
        new PagerSnapHelper().attachToRecyclerView(recyclerView);
        playerAdapter = new PlayerAdapter(videos, requireContext(), this);
        playerAdapter.accessToken = accessToken;
        playerAdapter.isLoggedIn = !accessToken.isEmpty();
        recyclerView.setAdapter(playerAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView list, int newState) {
                if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                    return;
                }
                // findFirstCompletelyVisibleItemPosition returns -1 when no row is fully on
                // screen, which the position >= 0 check skips.
                int position = ((LinearLayoutManager) list.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
                if (position >= 0 && position != currentPosition) {
                    selectItem(position);
                }
            }
        });

        commentSheet = view.findViewById(R.id.rl_comment_sheet);
        RecyclerView commentList = view.findViewById(R.id.rv_comments);
        commentList.setLayoutManager(new LinearLayoutManager(getContext()));
        commentAdapter = new CommentAdapter(comments, requireContext(), "");
        commentList.setAdapter(commentAdapter);
        commentInput = view.findViewById(R.id.et_comment);
        noCommentsText = view.findViewById(R.id.tv_no_comments);
        commentProgress = view.findViewById(R.id.pb_comments);
        gifPreview = view.findViewById(R.id.iv_gif_preview);
        selectedCommentBar = view.findViewById(R.id.ll_selected_comment);
        // Closing the bar clears the highlighted comment in the adapter as well as the bar itself.
        view.findViewById(R.id.iv_close_selected_comment).setOnClickListener(v -> clearCommentSelection());
        view.findViewById(R.id.iv_edit_comment).setOnClickListener(v -> {
            Comment comment = selectedComment;
            if (comment != null) {
                // The edit dialog sends the new text through CommentRequests.edit on the same
                // comments list and adapter, and clears the selection when it is done.
                CommentActionClickListener.showEditDialog(requireContext(), comment,
                        text -> CommentRequests.edit(requireContext(), comments, commentAdapter, comment, text),
                        this::clearCommentSelection);
            }
        });
        view.findViewById(R.id.iv_delete_comment).setOnClickListener(v -> deleteSelectedComment());
        view.findViewById(R.id.iv_close_comments).setOnClickListener(v -> closeOverlay());
        view.findViewById(R.id.iv_send).setOnClickListener(v -> postComment());
        view.findViewById(R.id.iv_gif).setOnClickListener(v -> openGifPicker());
        // A tap on the preview drops the picked GIF, so the next post sends text only.
        gifPreview.setOnClickListener(v -> {
            selectedGif = null;
            gifPreviewShown = false;
            gifPreview.setVisibility(View.GONE);
        });
        commentSheet.setVisibility(View.GONE);
        gifPreview.setVisibility(View.GONE);

        // After the view is rebuilt, the old position is restored but kept inside the list, e.g.
        // currentPosition 7 with 5 videos selects 4; the post waits for the first layout so
        // selectItem can find the row's view holder.
        if (!videos.isEmpty()) {
            int position = Math.min(currentPosition, videos.size() - 1);
            recyclerView.post(() -> selectItem(position));
        }
        return view;
    }

    private TrendingFollowingPage page() {
        return getActivity() instanceof TrendingFollowingPage ? (TrendingFollowingPage) getActivity() : null;
    }

    /**
     * Volley's queue is created lazily on first use from whatever context is at hand, always
     * through its application context.
     */
    private static RequestQueue queue(Context context) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }

    /**
     * New feed items were added to videos: the pager shows them, and the first one starts playing
     * if nothing has played yet.
     */
    public void onFeedUpdated() {
        if (playerAdapter == null || recyclerView == null) {
            return;
        }
        // The whole list is redrawn because the number and place of the new items are not passed
        // in.
        playerAdapter.notifyDataSetChanged();
        if (!started && !videos.isEmpty()) {
            // Posted so the layout pass that creates the first row's holder runs before selectItem
            // looks it up.
            recyclerView.post(() -> selectItem(0));
        }
    }

    /**
     * Makes the item at position the current video: its row gets the player, the home screen
     * plays it, and within three items of the end the next feed page is requested.
     */
    public void selectItem(int position) {
        TrendingFollowingPage page = page();
        // Without the host page, or with a position outside videos, nothing changes, including
        // currentPosition.
        if (page == null || position < 0 || position >= videos.size()) {
            return;
        }
        started = true;
        currentPosition = position;
        // Returns null when the row is not laid out yet; both holders are then cleared so the
        // adapter does not keep a holder for another row.
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
        if (holder instanceof PlayerAdapter.VideoViewHolder) {
            playerAdapter.videoHolder = (PlayerAdapter.VideoViewHolder) holder;
            playerAdapter.adHolder = null;
        } else if (holder instanceof PlayerAdapter.AdViewHolder) {
            playerAdapter.adHolder = (PlayerAdapter.AdViewHolder) holder;
            playerAdapter.videoHolder = null;
        } else {
            playerAdapter.videoHolder = null;
            playerAdapter.adHolder = null;
        }
        // The previous current video is kept in lastVideo before being replaced.
        page.lastVideo = page.currentVideo;
        page.currentVideo = videos.get(position);
        if (position == 0 && pageListener != null) {
            pageListener.expandAppBar();
        }
        if (pageListener != null) {
            pageListener.resumePlayback();
        }
        // The next page is requested for each of the last three positions, e.g. with 10 videos
        // settling on 7, 8 or 9 calls loadFeed(false).
        if (position >= videos.size() - 3 && page.feedViewModel != null) {
            page.feedViewModel.loadFeed(false);
        }
    }

    /**
     * Moves the pager on to the next video, if there is one.
     */
    public void playNext() {
        int next = currentPosition + 1;
        if (recyclerView == null || next >= videos.size()) {
            return;
        }
        // scrollToPosition only jumps the list, so selectItem is posted to run after the new row
        // has been laid out and has a holder.
        recyclerView.scrollToPosition(next);
        recyclerView.post(() -> selectItem(next));
    }

    public void setAccessToken(String token) {
        // A null token is stored as "", so the isEmpty checks used for login state elsewhere in
        // the class hold.
        accessToken = token == null ? "" : token;
        // The adapters exist only once the view has been built; before that only the field changes
        // and onCreateView hands it on.
        if (playerAdapter != null) {
            playerAdapter.accessToken = accessToken;
            playerAdapter.isLoggedIn = !accessToken.isEmpty();
        }
        if (commentAdapter != null) {
            commentAdapter.isLoggedIn = !accessToken.isEmpty();
        }
    }

    /**
     * Starts the feed over from its first page.
     */
    public void reloadVideos() {
        // videos is the list the adapter shows, so clearing it and notifying empties the pager
        // before the first page comes back.
        videos.clear();
        currentPosition = 0;
        started = false;
        if (playerAdapter != null) {
            // The stored holders belong to rows that no longer exist, so they are dropped before
            // the redraw.
            playerAdapter.videoHolder = null;
            playerAdapter.adHolder = null;
            playerAdapter.notifyDataSetChanged();
        }
        TrendingFollowingPage page = page();
        if (page != null && page.feedViewModel != null) {
            page.feedViewModel.loadFeed(true);
        }
    }

    /**
     * Counts an ad's call-to-action button down while the ad plays: its tag's durationMs is the
     * delay, e.g. 5000 ms at second 3 shows "00:02"; at zero or past it the button is enabled and
     * shows its label.
     */
    public void updateCtaButton(Button button, long currentSeconds) {
        AdButtonTag tag = (AdButtonTag) button.getTag();
        if (tag == null || tag.durationMs <= 0L) {
            return;
        }
        // Whole seconds are used, so durationMs / 1000 cuts off milliseconds, e.g. 90000 ms at
        // second 10 leaves 80 and shows "01:20", and 5500 ms counts down as 5 seconds.
        int remaining = (int) (tag.durationMs / 1000L - currentSeconds);
        if (remaining > 0) {
            button.setText(String.format("%02d:%02d", remaining / 60, remaining % 60));
        } else {
            button.setEnabled(true);
            button.setText(tag.label);
        }
    }

    public boolean hasOpenOverlay() {
        return commentSheetOpen;
    }

    /**
     * Closes the comment sheet and drops a GIF that was not posted.
     */
    public void closeOverlay() {
        commentSheetOpen = false;
        if (commentSheet != null) {
            commentSheet.setVisibility(View.GONE);
        }
        // The picked GIF is dropped here as well, so reopening the sheet does not bring back an
        // unsent GIF.
        selectedGif = null;
        gifPreviewShown = false;
        if (gifPreview != null) {
            gifPreview.setVisibility(View.GONE);
        }
        if (getActivity() != null) {
            DorvoVikUtils.hideKeyboard(getActivity());
        }
    }

    /**
     * Opens the comment sheet on the current video (ads have none).
     */
    public void openCommentSheet() {
        // Only a VideoByte row has comments; for an ad row this does nothing.
        if (currentPosition < videos.size() && videos.get(currentPosition) instanceof VideoByte) {
            openComments((VideoByte) videos.get(currentPosition));
        }
    }

    /**
     * Shows the picked GIF above the comment input until it is posted; a tap on it drops it.
     */
    public void showGifPreview() {
        if (selectedGif == null || gifPreview == null) {
            return;
        }
        gifPreview.setVisibility(View.VISIBLE);
        gifPreviewShown = true;
        try {
            // The preview image is loaded by the GIF's id; a load that throws is printed and the
            // preview stays visible but empty.
            Glide.with(this).asGif().load("https://media.giphy.com/media/" + selectedGif.id + "/giphy.gif").into(gifPreview);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openComments(VideoByte video) {
        if (commentSheet == null) {
            return;
        }
        // commentVideo is switched first, so a comment response still arriving for the previous
        // video is ignored by loadComments.
        commentVideo = video;
        commentSheetOpen = true;
        commentSheet.setVisibility(View.VISIBLE);
        comments.clear();
        // A new adapter is made for each video because the owner's userId is passed to its
        // constructor.
        commentAdapter = new CommentAdapter(comments, requireContext(), video.userId);
        commentAdapter.isLoggedIn = !accessToken.isEmpty();
        commentAdapter.loginListener = this::onLoginRequired;
        commentAdapter.isSuperUser = AnalyticsTracker.isSuperUser(requireContext());
        commentAdapter.selectionListener = this::onCommentSelected;
        // Runs after the new adapter is in place, because clearCommentSelection calls the
        // adapter's clearSelection and redraw.
        clearCommentSelection();
        commentAdapter.replyListener = username -> {
            // A reply puts "@name " into the input and moves the cursor to its end so typing
            // continues after the mention.
            commentInput.setText("@" + username + " ");
            commentInput.setSelection(commentInput.getText().length());
            commentInput.requestFocus();
        };
        ((RecyclerView) commentSheet.findViewById(R.id.rv_comments)).setAdapter(commentAdapter);
        // A GIF picked while the sheet was closed appears as soon as the sheet opens.
        if (selectedGif != null && !gifPreviewShown) {
            showGifPreview();
        }
        loadComments(video);
    }

    /**
     * A long-pressed comment (one's own; any, for a super user): the bar above the list offers
     * delete, and edit for one's own, as the player's comment panel does.
     */
    private boolean onCommentSelected(int position, String commentId, boolean isMyComment) {
        // The comment is taken from the list by the position the adapter passes, so the list and
        // the adapter must hold the same items.
        selectedComment = comments.get(position);
        selectedCommentBar.setVisibility(View.VISIBLE);
        // INVISIBLE keeps the edit button's space, so the delete button stays in place whether or
        // not edit is offered.
        selectedCommentBar.findViewById(R.id.iv_edit_comment).setVisibility(isMyComment ? View.VISIBLE : View.INVISIBLE);
        return false;
    }

    private void clearCommentSelection() {
        selectedComment = null;
        selectedCommentBar.setVisibility(View.GONE);
        commentAdapter.clearSelection();
        commentAdapter.notifyDataSetChanged();
    }

    /**
     * Deletes the selected comment at the server, then from the sheet; the video's count drops.
     */
    private void deleteSelectedComment() {
        // The comment and video are captured at tap time, so the delete callback still works on
        // them if the selection or sheet changes before the server answers.
        Comment comment = selectedComment;
        VideoByte video = commentVideo;
        if (comment == null) {
            return;
        }
        CommentRequests.delete(requireContext(), comment, () -> {
            comments.remove(comment);
            try {
                // commentCount is a string; it is lowered by one but never below zero, e.g. "0"
                // stays "0", and a non-numeric value is left unchanged.
                video.commentCount = String.valueOf(Math.max(0L, Long.parseLong(video.commentCount) - 1));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            // The pager row for the video is redrawn to show the new count; -1, when the video is
            // no longer in videos, skips it.
            int index = videos.indexOf(video);
            if (index >= 0 && playerAdapter != null) {
                playerAdapter.notifyItemChanged(index);
            }
            noCommentsText.setVisibility(comments.isEmpty() ? View.VISIBLE : View.GONE);
            clearCommentSelection();
        });
    }

    /**
     * The first 15 comments of the video ({"count", "results": [comment, ...]}).
     */
    private void loadComments(VideoByte video) {
        // The list is not cleared here; openComments clears it before calling this.
        commentProgress.setVisibility(View.VISIBLE);
        noCommentsText.setVisibility(View.GONE);
        String url = AppConstants.baseUrl + "api/v1/" + "topics/ddwd/" + video.id + "/comments?limit=15&offset=0";
        StringRequest request = new StringRequest(Request.Method.GET, url,
                response -> {
                    // A response for a video other than the sheet's current one, or one arriving
                    // after the fragment is detached, is dropped.
                    if (video != commentVideo || getContext() == null) {
                        return;
                    }
                    String likedComments = Paper.book().read("like_user");
                    try {
                        JSONArray results = new JSONObject(DorvoVikUtils.getLanguageResponse(response)).getJSONArray("results");
                        for (int i = 0; i < results.length(); i++) {
                            Comment comment = CommentRepliesReader.parseComment(results.getJSONObject(i));
                            // Liked ids are one comma-separated string; an id counts only when
                            // followed by a comma, e.g. stored "12,45," marks 45 liked but not 4
                            // or 2.
                            comment.isLiked = likedComments != null && ("," + likedComments).contains("," + comment.id + ",");
                            comments.add(comment);
                        }
                    } catch (Exception e) {
                        Timber.tag(TAG).e("comments %s", e.toString());
                    }
                    commentAdapter.notifyDataSetChanged();
                    commentProgress.setVisibility(View.GONE);
                    noCommentsText.setVisibility(comments.isEmpty() ? View.VISIBLE : View.GONE);
                },
                error -> {
                    // On failure only the progress is hidden; the empty-list text stays hidden as
                    // well.
                    DorvoVikUtils.getVolleyError(error, TAG);
                    if (commentProgress != null) {
                        commentProgress.setVisibility(View.GONE);
                    }
                });
        // 15-second timeout, up to 3 retries, each retry's timeout doubled.
        request.setRetryPolicy(new DefaultRetryPolicy(15000, 3, 2.0F));
        queue(requireContext()).add(request);
    }

    private void openGifPicker() {
        TrendingFollowingPage page = page();
        if (page == null) {
            return;
        }
        // A guest is sent to login instead of the picker.
        if (accessToken.isEmpty()) {
            onLoginRequired();
            return;
        }
        // The host page is the GIF selection listener, and awaitingGif tells it that the pick
        // belongs to this comment sheet.
        page.awaitingGif = true;
        GiphyDialogFragment dialog = GiphyDialogFragment.Companion.newInstance();
        dialog.setGifSelectionListener(page);
        dialog.show(page.getSupportFragmentManager(), "gifs_dialog");
    }

    /**
     * Posts the typed text, or the picked GIF, as a comment on the sheet's video (reply_on_topic,
     * the new comment comes back under "comment"). A refused login (401) starts the app over.
     */
    private void postComment() {
        if (commentVideo == null || postingComment) {
            return;
        }
        if (accessToken.isEmpty()) {
            onLoginRequired();
            return;
        }
        // Text and GIF are captured here, so getParams sends the values as they were at the tap
        // even if the input changes before the request is built.
        String text = commentInput.getText().toString().trim();
        GifItem gif = selectedGif;
        if (text.isEmpty() && gif == null) {
            return;
        }
        postingComment = true;
        VideoByte video = commentVideo;
        // The application context is kept for the callbacks and getParams, which can run after the
        // fragment has left its activity.
        Context context = requireContext().getApplicationContext();
        StringRequest request = new StringRequest(Request.Method.POST, AppConstants.baseUrl + "api/v1/" + "reply_on_topic",
                response -> {
                    postingComment = false;
                    try {
                        Comment comment = CommentRepliesReader.parseComment(
                                new JSONObject(DorvoVikUtils.getLanguageResponse(response)).getJSONObject("comment"));
                        // The new comment goes to the top of the list; a reply that cannot be
                        // parsed adds nothing, but the count below still rises.
                        comments.add(0, comment);
                        commentAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        Timber.tag(TAG).e("comment reply %s", e.toString());
                    }
                    try {
                        // Same string count as on delete, raised by one; a non-numeric value is
                        // left as it is.
                        video.commentCount = String.valueOf(Long.parseLong(video.commentCount) + 1);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    int index = videos.indexOf(video);
                    if (index >= 0 && playerAdapter != null) {
                        playerAdapter.notifyItemChanged(index);
                    }
                    // The input and the picked GIF are cleared only after a successful post, so a
                    // failed post keeps them for another try.
                    commentInput.setText("");
                    selectedGif = null;
                    gifPreviewShown = false;
                    gifPreview.setVisibility(View.GONE);
                    noCommentsText.setVisibility(View.GONE);
                },
                error -> {
                    postingComment = false;
                    DorvoVikUtils.getVolleyError(error, TAG);
                    // A 401 with host callbacks restarts the app; any other failure shows a short
                    // message if the fragment is still attached.
                    if (error.networkResponse != null && error.networkResponse.statusCode == 401 && callbacks != null) {
                        callbacks.restartApp();
                    } else if (getContext() != null) {
                        Toast.makeText(getContext(), "Could not post the comment", Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // A GIF-only comment sends the two-character string "" as its text, because the
                // text is empty.
                params.put("comment", gif != null && text.isEmpty() ? "\"\"" : text);
                params.put("language_id", LanguageUtils.getCurrentLanguageId(context));
                params.put("topic_id", video.id);
                params.put("gify_details", gif != null ? gif.toString() : "{}");
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                // accessToken is read when Volley asks for the headers, not at the tap.
                headers.put("Authorization", "Bearer " + accessToken);
                return headers;
            }
        };
        // 60-second timeout and no retries, so a slow POST is not sent a second time and the
        // comment is not posted twice.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 2.0F));
        queue(context).add(request);
    }

    /**
     * Downloads the video to share it to WhatsApp; only one share download runs at a time.
     */
    public void downloadVideo(VideoByte video) {
        Context context = getContext();
        if (context == null || video == null) {
            return;
        }
        // The service is checked by class, so any running share download blocks a second one.
        if (AppUtils.isServiceRunning(DwonloadVideoService.class, context)) {
            Toast.makeText(context, "Please wait another video is preparing for sharing.", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(context.getApplicationContext(), DwonloadVideoService.class);
        intent.putExtra("topic", video);
        intent.putExtra("platform", ShareUtils.PLATFORM_WHATSAPP);
        intent.putExtra("package_name", "com.whatsapp");
        // The service reports progress, readiness and failure to this static listener, so the
        // latest caller gets the callbacks.
        DwonloadVideoService.listener = this;
        downloadDialog = new Dialog(context);
        downloadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        downloadDialog.setContentView(R.layout.dialog_download);
        // The dialog cannot be cancelled; only onDownloadReady, onDownloadFailed or a failed start
        // closes it.
        downloadDialog.setCancelable(false);
        downloadProgress = downloadDialog.findViewById(R.id.progress_bar_uploading);
        downloadPercent = downloadDialog.findViewById(R.id.progress_bar_uploading_precent);
        downloadDialog.show();
        try {
            context.getApplicationContext().startService(intent);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            downloadDialog.dismiss();
        }
    }

    @Override
    public void onDownloadProgress(int percentage) {
        if (downloadProgress != null) {
            downloadProgress.setProgress(percentage);
        }
        if (downloadPercent != null) {
            // The percentage is shown as given, e.g. 42 becomes "42%"; no range check is made.
            downloadPercent.setText(percentage + "%");
        }
    }

    @Override
    public void onDownloadReady(String fileName) {
        // The dialog closes even if the fragment has been detached; sharing then stops because
        // there is no context.
        dismissDownloadDialog();
        Context context = getContext();
        if (context == null) {
            return;
        }
        // The file is looked for in the app's storage folder under /dorvovik/Videos by the name
        // the service reports.
        File file = new File(StorageUtils.getStorageDir(context).getAbsolutePath() + "/dorvovik/Videos", fileName);
        Uri uri = Build.VERSION.SDK_INT >= 24
                ? FileProvider.getUriForFile(context.getApplicationContext(), "com.dorvovik.dorvovik.fileprovider", file)
                : Uri.fromFile(file);
        ShareUtils.shareVideo(context, uri, ShareUtils.PLATFORM_WHATSAPP, "com.whatsapp");
    }

    @Override
    public void onDownloadFailed() {
        dismissDownloadDialog();
        if (getContext() != null) {
            Toast.makeText(getContext(), "Could not download the video", Toast.LENGTH_SHORT).show();
        }
    }

    private void dismissDownloadDialog() {
        try {
            if (downloadDialog != null) {
                downloadDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCommentClicked(VideoByte video) {
        openComments(video);
    }

    /**
     * Sharing needs the video on the device: without storage permission it is asked for first,
     * and the home screen starts the download when it is granted (request 10101).
     */
    @Override
    public void onShareClicked(VideoByte video) {
        TrendingFollowingPage page = page();
        if (page == null) {
            return;
        }
        // The pending video and flag are left on the host page, so the download can start from the
        // permission result.
        if (ContextCompat.checkSelfPermission(page, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            page.pendingDownloadVideo = video;
            page.pendingPermissionAction = true;
            ActivityCompat.requestPermissions(page, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 10101);
        } else {
            downloadVideo(video);
        }
    }

    /**
     * As the player does: the video pauses and the report dialog asks before sending.
     */
    @Override
    public void onReportClicked(VideoByte video) {
        TrendingFollowingPage page = page();
        if (page == null) {
            return;
        }
        // Pausing goes through playWhenReady so the player keeps its position for when the dialog
        // closes.
        if (page.player != null) {
            ((SimpleExoPlayer) page.player).setPlayWhenReady(false);
        }
        new dialogs.ReportDialog(page, video.id, accessToken, "video").show();
    }

    @Override
    public void onLoginRequired() {
        if (callbacks != null) {
            callbacks.openLogin();
        }
    }

    /**
     * The seek is passed straight to the host's player; nothing happens when the host page or its
     * player is absent.
     */
    @Override
    public void onSeek(long positionMs) {
        TrendingFollowingPage page = page();
        if (page != null && page.player != null) {
            ((SimpleExoPlayer) page.player).seekTo(positionMs);
        }
    }

    @Override
    public void onTogglePlay() {
        TrendingFollowingPage page = page();
        if (page != null && page.player != null) {
            SimpleExoPlayer player = (SimpleExoPlayer) page.player;
            // Flips playWhenReady, so a playing video pauses and a paused one resumes from the
            // same position.
            player.setPlayWhenReady(!player.getPlayWhenReady());
        }
    }
}
