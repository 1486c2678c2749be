/*
 * Shows a vertically paged feed of popular short videos in the stored language, with a comment
 * panel, sharing, reporting and a download-then-share flow for the video on screen. onCreateView
 * reads settings and login state from Paper and wires the comment box; setRecyclerView then builds
 * the PlayerAdapter and calls fetchVideoBytes, which appends pages to topics and, through
 * extractM3U8, caches HLS playlists on external storage. When the pager settles on a new item,
 * current_item_position and current_topic change and the host listener (mListener) is asked to
 * play that position; the host owns the player and calls back into setExoplayer,
 * updateProgressBar, showPlayer and setBuffering. Comments for current_topic load 15 at a time,
 * and a # or @ word typed into a comment triggers a suggestion request whose chosen entries are
 * kept in selected_text for highlighting. Every network call goes through one lazily created
 * RequestQueue, and the feed and both suggestion searches share the isLoading flag.
 */
package com.dorvovik.dorvovik.following_for_you;

import android.Manifest;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.Utils.DorvoVikUtils;
import com.dorvovik.dorvovik.Utils.CommentUtils;
import com.dorvovik.dorvovik.Utils.HelperMethods;
import com.dorvovik.dorvovik.Utils.Jarvis;
import com.dorvovik.dorvovik.Utils.JsonUtils;
import com.dorvovik.dorvovik.Utils.ShareUtils;
import com.dorvovik.dorvovik.adapter.CommentArrayAdapter;
import com.dorvovik.dorvovik.adapter.HashAndSuggestionsAdapter;
import com.dorvovik.dorvovik.adapter.MentionAdapter;
import com.dorvovik.dorvovik.data.Category;
import com.dorvovik.dorvovik.data.Comment;
import com.dorvovik.dorvovik.data.Constants;
import com.dorvovik.dorvovik.data.Mention;
import com.dorvovik.dorvovik.data.Topic;
import com.dorvovik.dorvovik.interfaces.ItemClickListener;
import com.dorvovik.dorvovik.servies.CachingCategoryService;
import com.dorvovik.dorvovik.servies.DownloadVideosService;
import com.dorvovik.dorvovik.servies.DwonloadVideoService;
import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import io.paperdb.Paper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides being a Fragment, this class is the listener for the video adapter, the download service
 * and the comment adapter, so most public methods are callbacks driven from those objects rather
 * than from the host.
 */
public class TrendingFragment extends Fragment implements Player.EventListener, PlayerAdapter.OnItemClickListener
        , DwonloadVideoService.OnProgressUpdateListener, CommentArrayAdapter.CommentReplyListener, CommentArrayAdapter.CommentDeleteListener, CommentArrayAdapter.ShowLoginListener {

    private static final String TAG = "TrendingFrag";
    /**
     * The host that owns the player and the login screen; set through setmListener and cleared in
     * onDetach, which is why every call on it is null-checked.
     */
    private OnTrendingFragmentInteractionListener mListener;
    private RecyclerView for_you_rv;
    LinearLayout retry_ll;
    private TextView tv_retry;
    SwipeRefreshLayout swipe_refresh;

    private PlayerAdapter playerAdapter;
    /**
     * Feed list handed to PlayerAdapter by reference, so appending here and calling
     * notifyItemInserted is how new videos appear; it is cleared on pull-to-refresh and may be
     * preset through setTopics.
     */
    private ArrayList<Topic> topics;
    private Context context;
    /**
     * Query suffix built from the score of the last loaded topic, for example "&vb_score=87", so
     * the next page continues after what is already shown; empty when topics is empty.
     */
    private String vb_score;
    /**
     * Next feed page to request; starts at 1, rises by one after each successful response and is
     * set to 2 when setRecyclerView reuses preset topics.
     */
    private int topic_page = 1;
    /**
     * Video Comment Stuffs
     */
    private RelativeLayout user_comment;
    private RecyclerView comment_rv, suggetions_rv;
    private RelativeLayout comment_rl, ll_selected_comment;
    private ImageView iv_close_selected_comment;
    EditText edit_title_et;
    private Button iv_delete_selected_comment;
    private Button iv_edit_comment;
    private ClipboardManager myClipboard;
    private ClipData myClip;
    private TextView comment_text;
    private String from_home, selected_language, selected_language_id;
    private TextView text_duplicate;

    /**
     * Index in topics of the video on screen; the idle-scroll handler compares it with the first
     * visible position to detect a page change, and nextVideo advances it.
     */
    private int current_item_position;
    private Topic current_topic;
    private ProgressBar progressBar, progress_bar_uploading, progress_loading;
    private CommentArrayAdapter commentArrayAdapter;
    private ArrayList<Comment> comments;
    RequestQueue requestQueue;
    /**
     * Number of comment pages already loaded; the request offset is comment_page * 15, so after
     * two pages the next request starts at offset 30.
     */
    private int comment_page;
    /**
     * isLoading gates fetchVideoBytes and both suggestion searches at once, so a pending feed page
     * blocks suggestions and the reverse; isScrolling is set on a drag and consumed by the scroll
     * listeners; isCommentVisible stops nextVideo while the panel is open.
     */
    private boolean isLoading, isScrolling, isCommentVisible;
    /**
     * Dialog fields are kept so later callbacks can dismiss them; dialog_download in particular is
     * closed only by onComplete or onErrorDownload because it is not cancelable.
     */
    private Dialog dialog_download, dialog_delete_comment, dialog_edit_comment;
    Dialog report_dialog;
    private int counter;
    private TextView progress_bar_uploading_precent;
    private TextView tv_posting_comment, be_the_first_to_comment;
    private boolean isPlayed;

    private String current_user_id;
    /**
     * isCommentSubmitting is true while a posted comment awaits its response and blocks a second
     * submit.
     */
    private boolean isCommentSubmitting, isDarkMode;
    /**
     * Access token held for this screen; reportVideoToServer sends it directly, while the other
     * requests read the token again from Paper when their headers are built.
     */
    private String auth;

    /**
     * User ids parsed from the comma list stored under "follow_user" and handed to PlayerAdapter;
     * updateUserFollowers replaces it and writes it back.
     */
    private ArrayList<String> usersFollowed;
    private boolean isLoggedIn = false;
    private int current_position = 0;
    private Comment current_comment;
    /**
     * Ids of comments the user liked, compared as strings in updateComment to mark each loaded
     * comment.
     */
    private ArrayList<String> users_comment_like;
    private ImageView submit;
    private MentionAdapter mentionAdapter;
    private HashAndSuggestionsAdapter hashAndSuggestionsAdapter;
    private ArrayList<String> hashes;
    private ArrayList<String> selected_text;
    private ArrayList<Mention> mentions;
    /**
     * Set by onReplyClicked just before it fills the box, so the text change it causes does not
     * start a mention search.
     */
    private boolean isReplying;
    /**
     * Values stored in sharePlatform; startVideoDownload passes the value to the download service
     * and onComplete maps it to the target app package.
     */
    public static final int PLATFORM_WHATSAPP = 0, PLATFORM_INSTAGRAM = 1, PLATFORM_TELEGRAM = 2;
    private ImageView iv_user_profile_pic, iv_back_comment;
    private boolean isPaused;
    int sharePlatform = 0;
    /**
     * Total comment count reported by the server; further pages are fetched only while it exceeds
     * comments.size().
     */
    private int count_comment;

    /**
     * Calls the fragment makes on its host: playing a position, opening login, managing the
     * up-next list and controlling the shared player.
     */
    public interface OnTrendingFragmentInteractionListener {
        void setTopicAndPlayVideo(int current_position);
        void showLogin();
        void setUpNext(ArrayList<Topic> topics, int current_item_position);
        void removeUpNext();
        void releasePlayer();
        void pausePlayer();
        void changePlayAndPauseIcon();
        void seekTo(long currentPosition);
    }

    public TrendingFragment() {
        // Required empty public constructor
    }

    /**
     * Receives a storage permission request from checkStoragePermissionAndDownloadVideo when
     * writing to external storage is not yet granted.
     */
    GetStoragePermissionInterface getStoragePermissionInterface;

    @Override
    public void onShowLogin() {
        showLogInDialog();
    }

    /**
     * Points the current view holder's player view at the host's player; if no holder is current
     * yet the exception is logged and nothing changes.
     */
    public void setExoplayer(ExoPlayer player) {
        try {
            playerAdapter.getCurrent_view_holder().getSimpleExoPlayer().setPlayer(player);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills in the adapter's current view holder when it has none, using the holder laid out at
     * current_item_position; if that row is not laid out yet the lookup returns null and nothing
     * is set.
     */
    public void setViewHolder() {
        try {
            if (playerAdapter.getCurrent_view_holder() == null) {
                PlayerAdapter.ViewHolder holder = (PlayerAdapter.ViewHolder) for_you_rv
                        .findViewHolderForLayoutPosition(current_item_position);
                if (holder != null) {
                    playerAdapter.setCurrent_view_holder(holder);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setStorageInterface(GetStoragePermissionInterface getStoragePermissionInterface) {
        this.getStoragePermissionInterface = getStoragePermissionInterface;
    }

    public ArrayList<Topic> getTopics() {
        return topics;
    }

    /**
     * Must be set before the feed is shown, otherwise scroll-to-play, login prompts and player
     * control calls are all skipped by their null checks.
     */
    public void setmListener(OnTrendingFragmentInteractionListener mListener) {
        this.mListener = mListener;
    }

    /**
     * Reads language, theme, user, follow, like and login state from Paper, binds the views and
     * listeners, then hands off to setRecyclerView, which starts the first feed request.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_trending, container, false);

        // Paper.init must run before any Paper.book() read; the same expression also stores the
        // inflater's context in the context field used by every later request and adapter.
        Paper.init(context = inflater.getContext());
        String selected_l = (String) Paper.book().read("language");
        if (selected_l != null && !selected_l.isEmpty()) {
            selected_language = selected_l;
        } else {
            selected_language = "Hindi";
        }

        // Maps the stored language name to the numeric id the server expects, for example "Tamil"
        // gives "3"; any name not listed falls back to "2", the same id as Hindi.
        switch (selected_language) {
            case "Hindi": {
                selected_language_id = "2";
                break;
            }
            case "English": {
                selected_language_id = "1";
                break;
            }
            case "Tamil": {
                selected_language_id = "3";
                break;
            }
            case "Telugu": {
                selected_language_id = "4";
                break;
            }
            case "Bengali": {
                selected_language_id = "5";
                break;
            }
            case "Kannada": {
                selected_language_id = "6";
                break;
            }
            case "Malayalam": {
                selected_language_id = "7";
                break;
            }
            case "Gujrati": {
                selected_language_id = "8";
                break;
            }
            case "Marathi": {
                selected_language_id = "9";
                break;
            }
            case "Punjabi": {
                selected_language_id = "10";
                break;
            }
            case "Oriya": {
                selected_language_id = "11";
                break;
            }
            default: {
                selected_language_id = "2";
                break;
            }
        }

        String dark = (String) Paper.book().read("dark_mode");
        // Dark mode is on only when the stored value is exactly "yes"; any other value, including
        // a missing one, means light mode.
        if (dark != null && !dark.isEmpty() && dark.equals("yes")) {
            isDarkMode = true;
        } else {
            isDarkMode = false;
        }
        String user_id = (String) Paper.book().read("user_id");
        if (user_id != null && !user_id.isEmpty()) {
            current_user_id = user_id;
        } else {
            current_user_id = "";
        }
        for_you_rv = view.findViewById(R.id.for_you_rv);
        iv_user_profile_pic = view.findViewById(R.id.iv_user_profile_pic);

        String user_image = (String) Paper.book().read("user_image");
        if (user_image != null && !user_image.isEmpty()) {
            Glide.with(context).load(user_image).into(iv_user_profile_pic);
        }

        // The stored list is comma-terminated, as written by updateUserFollowers; String.split
        // drops trailing empty strings, so "a,b," becomes ["a", "b"].
        String follow_list = (String) Paper.book().read("follow_user");
        if (follow_list != null) {
            usersFollowed = new ArrayList<>(Arrays.asList(follow_list.split(",")));
        } else {
            usersFollowed = new ArrayList<>();
        }

        String like_list = (String) Paper.book().read("like_user");
        if (like_list != null) {
            users_comment_like = new ArrayList<>(Arrays.asList(like_list.split(",")));
        } else {
            users_comment_like = new ArrayList<>();
        }

        // A user counts as logged in only with a non-empty token and a guest_user flag other than
        // "1"; a guest token still leaves isLoggedIn false.
        String auth_s = (String) Paper.book().read("access_token");
        String guest = (String) Paper.book().read("guest_user");
        if (auth_s != null && !auth_s.isEmpty()) {
            auth = auth_s;
            isLoggedIn = true;
            if (guest != null && !guest.isEmpty() && guest.equals("1")) {
                isLoggedIn = false;
            }
        } else {
            auth = "";
            isLoggedIn = false;
        }

        Log.d(TAG, "onCreateView: ");

        swipe_refresh = view.findViewById(R.id.swipe_refresh);
        retry_ll = view.findViewById(R.id.retry_ll);
        tv_retry = view.findViewById(R.id.tv_retry);
        comment_rv = view.findViewById(R.id.comment_rv);
        comment_rl = view.findViewById(R.id.comment_rl);
        comment_text = view.findViewById(R.id.comment_text);
        user_comment = view.findViewById(R.id.user_comment);
        progressBar = view.findViewById(R.id.progress);
        be_the_first_to_comment = view.findViewById(R.id.be_the_first_to_comment);
        progress_loading = view.findViewById(R.id.progress_loading);
        iv_back_comment = view.findViewById(R.id.iv_back_comment);
        tv_posting_comment = view.findViewById(R.id.tv_posting_comment);
        edit_title_et = view.findViewById(R.id.edit_title_et);
        text_duplicate = view.findViewById(R.id.text_duplicate);
        suggetions_rv = view.findViewById(R.id.suggetions_rv);
        submit = view.findViewById(R.id.submit);
        tv_posting_comment.setVisibility(View.GONE);
        iv_close_selected_comment = view.findViewById(R.id.iv_close_selected_comment);
        iv_delete_selected_comment = view.findViewById(R.id.iv_delete_comment);
        iv_edit_comment = view.findViewById(R.id.iv_edit_comment);
        ll_selected_comment = view.findViewById(R.id.ll_selected_comment);

        // Logged-in users post only when no submission is pending; the grey icon and the posting
        // label stay until addCommentToVB's response or error restores them.
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLoggedIn) {
                    if (!isCommentSubmitting) {
                        tv_posting_comment.setVisibility(View.VISIBLE);
                        submit.setImageResource(R.drawable.ic_send_grey);
                        addCommentToVB();
                    }
                } else {
                    showLogInDialog();
                }
            }
        });

        // TYPE_NULL keeps the keyboard from opening for guests, so a tap reaches the login prompt
        // instead; setAuthLogin restores normal text input.
        if (!isLoggedIn) {
            edit_title_et.setInputType(InputType.TYPE_NULL);
        }

        user_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isLoggedIn) {
                    showLogInDialog();
                }
            }
        });

        edit_title_et.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isLoggedIn) {
                    showLogInDialog();
                }
            }
        });

        // Every callback below opens the login prompt for guests, so any attempt to type without a
        // session leads to login.
        edit_title_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
                if (!isLoggedIn) {
                    showLogInDialog();
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                if (!isLoggedIn) {
                    showLogInDialog();
                    return;
                }
                // A reply prefill sets isReplying; this skips the suggestion search once and
                // clears the flag so the next real keystroke is handled normally.
                if (isReplying) {
                    isReplying = false;
                    return;
                }
                if (s.length() == 0 ) {
                    suggetions_rv.setVisibility(View.GONE);
                }
                // Only the last space-separated word is examined, for example "nice #da" gives
                // "#da"; a word already in selected_text is not searched again, so a picked tag
                // does not reopen the list.
                String[] split_text = s.toString().split(" ");

                if (hashes == null) {
                    hashes = new ArrayList<>();
                }
                if (selected_text == null) {
                    selected_text = new ArrayList<>();
                }

                if (split_text.length > 0) {
                    if (split_text[split_text.length - 1].startsWith("#")
                            && !selected_text.contains(split_text[split_text.length - 1])) {
                        searchHashWords(split_text[split_text.length - 1], edit_title_et, false);
                    }
                    if (split_text[split_text.length - 1].startsWith("@")
                            && !selected_text.contains(split_text[split_text.length - 1])) {
                        if (mentions == null) {
                            mentions = new ArrayList<>();
                        }
                        searcMentionWords(split_text[split_text.length - 1], edit_title_et, false);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                Spannable sp = edit_title_et.getText();
                if (sp.length() == 0 && suggetions_rv.getVisibility() == View.VISIBLE) {
                    suggetions_rv.setVisibility(View.GONE);
                }
                String[] split_text;
                if ((split_text = edit_title_et.getText().toString().split(" ")) != null
                        && selected_text != null) {
                    Typeface customfont = ResourcesCompat.getFont(context, R.font.proxima_nova_bold);
                    int pos = 0;
                    // Offsets assume single-space separators: for "hi #fun ok" with "#fun" picked,
                    // "hi" advances pos to 3, so the span covers 3 to 7; a double space yields an
                    // empty word that still adds one, keeping offsets aligned.
                    for (int i = 0; i < split_text.length; i++) {
                        if (selected_text.contains(split_text[i])) {
                            if (isDarkMode) {
                                sp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.white)), pos, pos + split_text[i].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            } else {
                                sp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red)), pos, pos + split_text[i].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                            sp.setSpan(new DorvoVikUtils.CustomTypefaceSpan(customfont), pos, pos + split_text[i].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        pos += (split_text[i] + " ").length();
                    }
                }
                // The list is hidden after every edit; a suggestion response arriving later makes
                // it visible again, so it shows only for the word being typed.
                if (suggetions_rv.getVisibility() == View.VISIBLE) {
                    suggetions_rv.setVisibility(View.GONE);
                }
            }
        });

        tv_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fetchVideoBytes();
            }
        });

        // Pull-to-refresh empties the feed, restarts at page 1 with no score cursor, releases the
        // host's player and refetches; the spinner is stopped at once, while progress_loading
        // shows the first-page load.
        swipe_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                topics.clear();
                topic_page = 1;
                if (mListener != null) {
                    mListener.releasePlayer();
                }
                vb_score = "";
                playerAdapter.notifyDataSetChanged();
                fetchVideoBytes();
                swipe_refresh.setRefreshing(false);
            }
        });

        // The back arrow closes the comment panel through isCommentVisible, which also restores
        // the video overlay.
        iv_back_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isCommentVisible();
            }
        });

        setRecyclerView();
        return view;
    }

    /**
     * Builds the feed adapter and pager, and binds the comment footer actions; it runs from
     * onCreateView, so it is rebuilt each time the view is recreated.
     */
    private void setRecyclerView() {
        Log.d(TAG, "setRecyclerView: ");

        ViewGroup.LayoutParams params = comment_rl.getLayoutParams();
        // Sets the comment panel's height to half of Constants.SCREEN_HEIGHT in its existing
        // layout params, for example 1920 gives 960.
        params.height = (int) (Constants.SCREEN_HEIGHT * 0.5);
        if (topics == null) {
            topics = new ArrayList<>();
            topic_page = 1;
        }
        // With no topics, the adapter starts with no current topic id and the first page is
        // requested; with preset topics, page 1 is treated as already loaded and the current
        // topic's id is given to the adapter.
        if (topics.size() == 0) {
            playerAdapter = new PlayerAdapter(topics, context, current_user_id, isDarkMode, "", auth, usersFollowed, isLoggedIn);
            progress_loading.setVisibility(View.VISIBLE);
            fetchVideoBytes();
        } else {
            topic_page = 2;
            if (current_topic == null && topics != null && topics.size() > 0 && current_item_position < topics.size()) {
                current_topic = topics.get(current_item_position);
            }
            progress_loading.setVisibility(View.GONE);
            playerAdapter = new PlayerAdapter(topics, context, current_user_id, isDarkMode,
                    current_topic.getId(),
                    auth, usersFollowed, isLoggedIn);
        }
        for_you_rv.setLayoutManager(new LinearLayoutManager(context,
                LinearLayoutManager.VERTICAL,
                false));
        // PagerSnapHelper makes each fling settle on exactly one full-height video, which is what
        // lets the idle handler treat the first visible position as the current video.
        SnapHelper helper = new PagerSnapHelper();
        helper.attachToRecyclerView(for_you_rv);
        for_you_rv.setAdapter(playerAdapter);
        for_you_rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // A drag marks scrolling so onScrolled may prefetch; on idle, the first visible
                // position becomes current if it changed and the matching holder is made current
                // and played.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    isScrolling = true;
                } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {

                    int first = ((LinearLayoutManager) recyclerView.getLayoutManager())
                            .findFirstVisibleItemPosition();
                    Log.d(TAG, "onScrollStateChanged: " + first + " " + current_item_position);
                    // A negative position means no row is laid out, so there is nothing to switch
                    // to.
                    if (first < 0) {
                        return;

                    }
                    if (first == current_item_position) return;
                    current_item_position = first;
                    current_topic = topics.get(current_item_position);
                    // The holder can be null if the row is not laid out yet; then
                    // current_item_position and current_topic are still updated but playback is
                    // not started here.
                    PlayerAdapter.ViewHolder holder = (PlayerAdapter.ViewHolder) for_you_rv.findViewHolderForLayoutPosition(first);
                    if (holder != null) {
                        Log.d(TAG, "onScrollStateChanged holder: " +
                                holder.getCurrentPosition());
                        playerAdapter.setCurrent_view_holder(holder);
                        playVideo();
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Requests the next page when the last visible item is within two of the end, and
                // only after a drag; with 10 topics, 1 visible and first at 7, 1 + 7 = 8 >= 8, so
                // a fetch starts.
                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int visibleItemCount = manager.getChildCount();
                int totalItemCount = manager.getItemCount();
                int firstVisibleItemPosition = manager.findFirstVisibleItemPosition();
                if (isScrolling && !isLoading) {
                    if (visibleItemCount + firstVisibleItemPosition >= totalItemCount - 2) {
                        // Clearing isScrolling stops repeated requests from the many onScrolled
                        // calls of one drag; isLoading in fetchVideoBytes also guards against
                        // overlap.
                        isScrolling = false;
                        fetchVideoBytes();
                    }
                }
            }
        });

        // Delete asks for confirmation; "no" only clears the selection, and "yes" calls
        // deleteComment, which acts on current_position set by onItemLongPressed.
        iv_delete_selected_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog_delete_comment = new Dialog(getActivity());
                dialog_delete_comment.requestWindowFeature(Window.FEATURE_NO_TITLE);

                dialog_delete_comment.setContentView(R.layout.dialog_delete_comment);
                Button no = dialog_delete_comment.findViewById(R.id.no);
                Button yes = dialog_delete_comment.findViewById(R.id.yes);

                no.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (dialog_delete_comment != null) {
                            dialog_delete_comment.dismiss();
                        }
                        resetCommentFooterView();
                    }
                });

                yes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (dialog_delete_comment != null) {
                            dialog_delete_comment.dismiss();
                        }
                        deleteComment();
                    }
                });

                dialog_delete_comment.show();

            }
        });

        // Edit opens a dialog preloaded with the selected comment, with each anchor tag replaced
        // by its inner text, so "<a href=x>@bob</a> hi" shows as "@bob hi".
        iv_edit_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog_edit_comment = new Dialog(getActivity());
                dialog_edit_comment.requestWindowFeature(Window.FEATURE_NO_TITLE);

                dialog_edit_comment.setContentView(R.layout.dialog_edit_comment);

                Button close = (Button) dialog_edit_comment.findViewById(R.id.close);
                Button no = (Button) dialog_edit_comment.findViewById(R.id.no);
                Button yes = (Button) dialog_edit_comment.findViewById(R.id.yes);
                EditText title = (EditText) dialog_edit_comment.findViewById(R.id.title);

                title.setText(current_comment.getComment().replaceAll("<a[^>]*>(.*?)</a>", "$1"));
                title.setSelection(title.getText().length());
                // Inside the dialog, suggestions are shown as a popup menu anchored to the field
                // (is_from_edit_text is true) rather than in suggetions_rv.
                title.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                        String[] split_text = s.toString().split(" ");

                        if (hashes == null) {
                            hashes = new ArrayList<>();
                        }
                        if (selected_text == null) {
                            selected_text = new ArrayList<>();
                        }
                        if (split_text.length > 0) {
                            if (split_text[split_text.length - 1].startsWith("#")
                                    && !selected_text.contains(split_text[split_text.length - 1])) {
                                searchHashWords(split_text[split_text.length - 1], title, true);
                            }
                            if (split_text[split_text.length - 1].startsWith("@")
                                    && !selected_text.contains(split_text[split_text.length - 1])) {
                                searcMentionWords(split_text[split_text.length - 1], title, true);
                            }
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                    }
                });

                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialog_edit_comment != null) {
                            dialog_edit_comment.dismiss();
                        }
                        resetCommentFooterView();
                    }
                });

                no.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (dialog_edit_comment != null) {
                            dialog_edit_comment.dismiss();
                        }
                        resetCommentFooterView();
                    }
                });

                // The local comment is updated and redrawn before the server call;
                // editCommentTitle's error handler only reports the error and leaves the local
                // text as edited.
                yes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialog_edit_comment != null) {
                            dialog_edit_comment.dismiss();
                        }
                        comments.get(current_position).setComment(title.getText().toString());
                        commentArrayAdapter.notifyItemChanged(current_position);
                        editCommentTitle(comments.get(current_position).getId(), title.getText().toString());
                        resetCommentFooterView();
                    }
                });


                dialog_edit_comment.show();
            }
        });

        iv_close_selected_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetCommentFooterView();
            }
        });

        // Routes the adapter's item events (share, comments, play, report, follow and the rest) to
        // this fragment; sharePlatform starts at the first platform value.
        playerAdapter.setOnItemClickListener(this);
        sharePlatform = 0;
    }

    /**
     * Takes a comma-terminated id list, for example "12,15," becoming "12,15", fetches playlist
     * text for those topics and writes it under /dorvovik/.content on external storage, one file
     * per name taken from the video URL.
     */
    private void extractM3U8(String idLs) {
        if (idLs != null && idLs.length() > 0) {
            try {
                idLs = idLs.substring(0, idLs.length() - 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(context);
            }
            StringRequest request =
                    new StringRequest(Request.Method.GET,
                            "https://www.shortvideo.example/api/v1/get_m3u8_of_ids/?ids=" + idLs,
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    Log.d(TAG, "onResponse: " + response);

                                    try {
                                        // The response holds a "results" array; each entry carries
                                        // the video URL and one or three playlist texts, depending
                                        // on the URL.
                                        JSONObject resp = new JSONObject(response);
                                        JSONArray resp_array = resp.getJSONArray("results");
                                        File path = Environment.getExternalStorageDirectory();
                                        File folder = new File(path.getAbsolutePath() + "/dorvovik/.content");

                                        // The folder is created on first use and made readable and
                                        // writable for the owner only.
                                        if (!folder.exists()) {
                                            folder.mkdirs();
                                            folder.setWritable(true, true);
                                            folder.setReadable(true, true);
                                        }

                                        for (int i = 0; i < resp_array.length(); i++) {
                                            JSONObject obj = resp_array.getJSONObject(i);
                                            // URLs containing "transcoder/lambda/et/" get a single
                                            // playlist named after the URL's last segment; other
                                            // URLs also get hlsAudio/<dir>.m3u8 and
                                            // hls2000k/<dir>.m3u8, where <dir> is the
                                            // second-to-last segment, so ".../abc/master.m3u8"
                                            // gives master.m3u8, hlsAudio/abc.m3u8 and
                                            // hls2000k/abc.m3u8.
                                            if (JsonUtils.getJsonValueFromKey(obj, "question_video").contains("transcoder/lambda/et/")) {
                                                // Every backslash is removed before splitting on
                                                // "/", since the URL may still carry escaped
                                                // slashes.
                                                String[] url_ls = JsonUtils.getJsonValueFromKey(obj, "question_video").replaceAll("\\\\", "").split("/");
                                                File outputFile = new File(folder, "/" + url_ls[url_ls.length - 1]);

                                                if (!outputFile.exists()) {
                                                    outputFile.createNewFile();
                                                }
                                                try (FileOutputStream fos = new FileOutputStream(outputFile)) {

                                                    // Each of the four listed tokens is rewritten to
                                                    // "2000k", so the saved master playlist refers only
                                                    // to the variant written to the hls2000k folder.
                                                    fos.write(JsonUtils.getJsonValueFromKey(obj, "m3u8_content")
                                                            .replaceAll("0400k", "2000k")
                                                            .replaceAll("1500k", "2000k")
                                                            .replaceAll("0600k", "2000k")
                                                            .replaceAll("1000k", "2000k")
                                                            .getBytes());
                                                    fos.close();

                                                } catch (Exception e) {
                                                    Log.d(TAG, "doInBackground: " + Log.getStackTraceString(e));
                                                    e.printStackTrace();
                                                }
                                            } else {
                                                String[] url_ls = JsonUtils.getJsonValueFromKey(obj, "question_video").replaceAll("\\\\", "").split("/");

                                                File outputFile = new File(folder, "/" + url_ls[url_ls.length - 1]);
                                                File audioFolder = new File(folder, "/hlsAudio");

                                                if (!audioFolder.exists()) {
                                                    audioFolder.mkdirs();
                                                }
                                                File audioFile = new File(folder, "/hlsAudio/" + url_ls[url_ls.length - 2] + ".m3u8");

                                                File video_folder = new File(folder, "/hls2000k");

                                                if (!video_folder.exists()) {
                                                    video_folder.mkdirs();
                                                }
                                                File videoFile = new File(folder, "/hls2000k/" + url_ls[url_ls.length - 2] + ".m3u8");

                                                if (!outputFile.exists()) {
                                                    outputFile.createNewFile();
                                                }
                                                try (FileOutputStream fos = new FileOutputStream(outputFile)) {

                                                    fos.write(JsonUtils.getJsonValueFromKey(obj, "m3u8_content")
                                                            .replaceAll("0400k", "2000k")
                                                            .replaceAll("1500k", "2000k")
                                                            .replaceAll("0600k", "2000k")
                                                            .replaceAll("1000k", "2000k")
                                                            .getBytes());
                                                    fos.close();

                                                } catch (Exception e) {
                                                    Log.d(TAG, "doInBackground: " + Log.getStackTraceString(e));
                                                    e.printStackTrace();
                                                }

                                                if (!audioFile.exists()) {
                                                    audioFile.createNewFile();
                                                }
                                                // The audio and video variant playlists are written
                                                // separately, each in its own try block, so a
                                                // failure in one still lets the other be saved.
                                                try (FileOutputStream audiofos = new FileOutputStream(audioFile)) {

                                                    audiofos.write(JsonUtils.getJsonValueFromKey(obj, "audio_m3u8_content").getBytes());
                                                    audiofos.close();
                                                } catch (Exception e) {
                                                    Log.d(TAG, "doInBackground: " + Log.getStackTraceString(e));

                                                    e.printStackTrace();
                                                }
                                                if (!videoFile.exists()) {
                                                    videoFile.createNewFile();
                                                }
                                                try (FileOutputStream videofos = new FileOutputStream(videoFile)) {
                                                    videofos.write(JsonUtils.getJsonValueFromKey(obj, "video_m3u8_content").getBytes());
                                                    videofos.close();
                                                } catch (Exception e) {
                                                    Log.d(TAG, "doInBackground: " + Log.getStackTraceString(e));

                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    } catch (JSONException | IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }
                    });
            // Allows 60 seconds and no retries; an error response is ignored, so failed ids are
            // simply requested again with a later feed page if their files are still missing.
            request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 2.0f));

            requestQueue.add(request);
        }
    }

    /**
     * Requests the next feed page for the selected language; the query carries the page number,
     * the score of the last loaded topic and, when stored, last_updated; for Hindi, page 3 and a
     * last score of 87 this gives "language_id=2&page=3&vb_score=87".
     */
    public void fetchVideoBytes() {
        String URL = "";
        vb_score = "";
        if (topics != null && topics.size() > 0) {
            vb_score = "&" + "vb_score=" + topics.get(topics.size() - 1).getVb_score();
        }

        String last_updated = (String) Paper.book().read("last_updated");
        if (last_updated != null && !last_updated.isEmpty()) {
            URL = "&last_updated=" + last_updated;
        }

        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context);
        }

        // A page of 0 is treated as the first page.
        if (topic_page == 0) {
            topic_page = 1;
        }
        StringRequest request =
                new StringRequest(Request.Method.GET,
                        "https://www.shortvideo.example/api/v1/get_popular_video_bytes/?language_id=" + selected_language_id + "&page=" + topic_page + vb_score + URL,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                Log.d(TAG, "onResponse video: " + response);
                                String m3u8_ls = "";
                                // The raw response goes through DorvoVikUtils.getLanguageResponse
                                // before parsing, and a "topics" array is read from the result.
                                String filtered_response = DorvoVikUtils.getLanguageResponse(response);
                                try {
                                    JSONObject jsonObject = new JSONObject(filtered_response);
                                    JSONArray DataArray = jsonObject.getJSONArray("topics");
                                    // A single Category instance is passed to
                                    // HelperMethods.getVideoByteWithUser for every topic in the
                                    // page.
                                    Category category = new Category();

                                    for (int i = 0; i < DataArray.length(); i++) {
                                        JSONObject obj = DataArray.getJSONObject(i);
                                        Topic topic = HelperMethods.getVideoByteWithUser(obj, category);
                                        File path = Environment.getExternalStorageDirectory();
                                        File folder = new File(path.getAbsolutePath() + "/dorvovik/.content");
                                        if (!folder.exists()) {
                                            folder.mkdirs();
                                            folder.setWritable(true, true);
                                            folder.setReadable(true, true);
                                        }

                                        // A topic whose playlist file is not yet on disk has its
                                        // id added to m3u8_ls, so extractM3U8 downloads only the
                                        // missing ones.
                                        String[] url_ls = topic.getVideo_cdn().replaceAll("\\\\", "").split("/");
                                        File outputFile = new File(folder, "/" + url_ls[url_ls.length - 1]);
                                        if (!outputFile.exists()) {
                                            m3u8_ls += topic.getId() + ",";
                                        }
                                        topics.add(topic);
                                        // The first topic ever added becomes the adapter's current
                                        // topic, so the first video starts marked as current.
                                        if (topics.size() == 1) {
                                            playerAdapter.setCurrent_topic_id(topic.getId());
                                        }
                                        playerAdapter.notifyItemInserted(topics.size() - 1);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                extractM3U8(m3u8_ls);
                                // The page counter advances even if parsing failed, so a bad page
                                // is skipped rather than requested again.
                                topic_page++;
                                progress_loading.setVisibility(View.GONE);
                                isLoading = false;
                                if (mListener != null) {
                                    mListener.removeUpNext();
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        isLoading = false;
                        // The retry row appears only when the first page fails; a later failure
                        // just ends loading, and the next near-end scroll tries again.
                        if (topic_page == 1) {
                            retry_ll.setVisibility(View.VISIBLE);
                        }
                        progress_loading.setVisibility(View.GONE);
                        if (mListener != null) {
                            mListener.removeUpNext();
                        }

                        DorvoVikUtils.showVolleyError(error);
                    }
                }) {
            // The token is read from Paper each time headers are built, so a login after this
            // request was created is still used; with no token the request goes without an
            // Authorization header.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                String auth = "";
                String auth_s = (String) Paper.book().read("access_token");
                Map<String, String> headers = new HashMap<>();
                if (auth_s != null && !auth_s.isEmpty()) {
                    auth = auth_s;
                    headers.put("Authorization", "Bearer " + auth);
                }
                return headers;
            }
        };

        // The request is built every time but sent only when no load is pending; since isLoading
        // is shared, an active suggestion search also holds back a feed page.
        if (!isLoading) {
            if (topic_page == 1 && progress_loading != null) {
                progress_loading.setVisibility(View.VISIBLE);
            }
            isLoading = true;
            retry_ll.setVisibility(View.GONE);
            request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 2.0f));
            requestQueue.add(request);
        }
    }

    /**
     * Called by the host with milliseconds; sets the seek bar to the position and shows the
     * remaining time as mm:ss, so 95000 and 30000 give 65 seconds left and "01:05".
     */
    public void updateProgressBar(long duration, long currentPosition) {
        if (playerAdapter != null)
            try {
                playerAdapter.getCurrent_view_holder().getProgress_video().setMax((int) duration);
                playerAdapter.getCurrent_view_holder().getProgress_video().setProgress((int) currentPosition);
                long tot_dur_sec = duration / 1000;
                long current_dur_sec = (currentPosition / 1000);
                int diff = (int) (tot_dur_sec - current_dur_sec);
                // Once playback passes the first second, the player view is shown over the
                // thumbnail.
                if (current_dur_sec > 0) {
                    try {
                        playerAdapter.getCurrent_view_holder().showPlayer();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                int duration_f = Math.abs(diff);
                // When less than a second remains, the text shows total minutes with the current
                // seconds, so 95000 and 95000 give "01:35", the full length.
                if (duration_f == 0) {
                    playerAdapter.getCurrent_view_holder().getTv_duration().setText(String.format("%02d:%02d",
                            (int) (tot_dur_sec / 60),
                            (int) (current_dur_sec % 60)));
                } else {
                    playerAdapter.getCurrent_view_holder().getTv_duration().setText(String.format("%02d:%02d", duration_f / 60, (duration_f % 60)));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    /**
     * Returns false and does nothing when the panel is hidden; otherwise it hides the panel,
     * restores the video overlay and returns true, letting a caller know the panel was closed.
     */
    public boolean isCommentVisible() {
        try {
            if (user_comment.getVisibility() != View.VISIBLE) {
                return false;
            }
            isCommentVisible = false;
            user_comment.setVisibility(View.GONE);
            comment_rl.setVisibility(View.GONE);
            playerAdapter.getCurrent_view_holder().showLayout();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return !isCommentVisible;
    }

    /**
     * Called by DwonloadVideoService during a download; the two views exist only after
     * startVideoDownload has built dialog_download.
     */
    @Override
    public void onProgressUpdate(int progress) {
        progress_bar_uploading_precent.setText(progress + "%");
        progress_bar_uploading.setProgress(progress);
    }

    @Override
    public void onComplete(String fileName) {
        // The service is expected to have saved the video under /dorvovik/Videos using this file
        // name.
        File filePath = new File(Environment.getExternalStorageDirectory()
                .getAbsolutePath() + "/dorvovik/Videos");
        if (!filePath.exists()) filePath.mkdirs();
        final File file = new File(filePath, fileName);
        Uri uri;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(context.getApplicationContext(), "com.dorvovik.dorvovik.fileprovider",
                        file);
            } else {
                uri = Uri.fromFile(file);
            }

            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("video/*");
            // The read grant lets the receiving app open the content URI.
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            share.putExtra(Intent.EXTRA_STREAM, uri);
            String package_name = "";

            // The share intent is limited to the app matching sharePlatform: 0, 1 or 2 as in the
            // PLATFORM constants.
            if(sharePlatform == 0) {
                package_name = "com.whatsapp";
            } else if(sharePlatform == 1) {
                package_name = "com.instagram.android";
            } else if(sharePlatform == 2) {
                package_name = "org.telegram.messenger";
            }

            share.setPackage(package_name);
            startActivity(share);
            dialog_download.dismiss();
        } catch (Exception e) {
            dialog_download.dismiss();
            e.printStackTrace();
        }
    }

    @Override
    public void onErrorDownload() {
        try {
            dialog_download.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReplyClicked(String s) {
        if (!isLoggedIn) {
            showLogInDialog();
            return;
        }
        try {
            String at_user = "@" + s + " ";
            isReplying = true;
            edit_title_et.setText(at_user);
            edit_title_et.setSelection(edit_title_et.getText().length());
            edit_title_et.requestFocus();
            Spannable sp = edit_title_et.getText();
            sp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue)), 0, at_user.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onItemLongPressed(int position, String msg, boolean b) {
        current_comment = comments.get(position);
        current_position = position;
        ll_selected_comment.setVisibility(View.VISIBLE);
        if (b) {
            iv_edit_comment.setVisibility(View.VISIBLE);
        } else {
            iv_edit_comment.setVisibility(View.INVISIBLE);
        }
        return false;
    }

    @Override
    public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);
    }

    /**
     * Only the first list given is kept, and it must be set before onCreateView for
     * setRecyclerView to reuse it instead of loading page 1.
     */
    public void setTopics(ArrayList<Topic> topics) {
        if (this.topics == null) {
            this.topics = topics;
        }
    }

    /**
     * current_topic is filled only if still null; the host receives the position and does the
     * actual playback.
     */
    public void playVideo() {
        if (current_topic == null && topics != null && topics.size() > 0 && current_item_position < topics.size()) {
            current_topic = topics.get(current_item_position);
        }
        if (mListener != null) {
            mListener.setTopicAndPlayVideo(current_item_position);
        }
    }

    /**
     * Playing shows the player, hides the thumbnail and switches the button to the pause icon;
     * pausing only switches the icon back.
     */
    public void changeIcon(boolean isPlay) {
        if (isPlay) {
            playerAdapter.getCurrent_view_holder().showPlayer();
            playerAdapter.getCurrent_view_holder().hideVideoImage();
            playerAdapter.getCurrent_view_holder().getIv_play_and_pause_icon().setImageResource(R.drawable.ic_pause);
        } else {
            playerAdapter.getCurrent_view_holder().getIv_play_and_pause_icon().setImageResource(R.drawable.ic_play_button_arrowhead);
        }
    }

    /**
     * Posts the topic id and a share label; the response and any error are ignored, so the user's
     * share continues either way.
     */
    private void shareOnTimeLine(String share_on, Topic topic) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context);
        }
        StringRequest requestt =
                new StringRequest(Request.Method.POST, "https://www.shortvideo.example/api/v1/shareontimeline/", new
                        Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {

                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("topic_id", topic.getId());
                params.put("share_on", share_on);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                String auth = "";
                String auth_s = (String) Paper.book().read("access_token");
                Map<String, String> headers = new HashMap<String, String>();
                if (auth_s != null && !auth_s.isEmpty()) {
                    auth = auth_s;
                    headers.put("Authorization", "Bearer " + auth);
                }
                return headers;
            }
        };
        try {
            requestt.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 2.0f));
        } catch (Exception e) {
            e.printStackTrace();
        }
        /**** Add Request to RequestQueue in Volley ***/
        requestQueue.add(requestt);
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

    }

    @Override
    public void seekTo(long currentPosition) {
        if (mListener != null) {
            mListener.seekTo(currentPosition);
        }
    }

    @Override
    public void onPauseAndPlayPlayer() {
        if (user_comment.getVisibility() == View.VISIBLE) {
            isCommentVisible = false;
            user_comment.setVisibility(View.GONE);
            comment_rl.setVisibility(View.GONE);
            playerAdapter.getCurrent_view_holder().showLayout();
        } else {
            if (mListener != null) {
                mListener.changePlayAndPauseIcon();
            }
        }
    }

    @Override
    public void onPlay() {
        playVideo();
    }

    @Override
    public void onShare(Topic topic) {
        final Dialog shareDialog = new Dialog(context);
        shareDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        shareDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        shareDialog.setContentView(R.layout.dialog_share);
        Button facebook = shareDialog.findViewById(R.id.facebook);
        facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                shareOnTimeLine("facebook_share", topic);
                Jarvis.getInstance(context).setVb_share(topic.getId(), "Shared_on_fb");

                ShareUtils.shareOnSocial("https://www.shortvideo.example/video_bytes/" +
                        topic.getUser().getUser_id() + "/" + topic.getId() + "/" +
                        topic.getSlug(), context, "com.facebook.katana");
                shareDialog.dismiss();
            }
        });

        Button twitter = shareDialog.findViewById(R.id.twitter);
        twitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareOnTimeLine("twitter_share", topic);
                Jarvis.getInstance(context).setVb_share(topic.getId(), "Shared_on_twitter");
                ShareUtils.shareOnSocial("https://www.shortvideo.example/video_bytes/" +
                        topic.getUser().getUser_id() + "/" + topic.getId() + "/" +
                        topic.getSlug(), context, "com.twitter.android");
                shareDialog.dismiss();
            }
        });

        Button linkdin = shareDialog.findViewById(R.id.linkedin);
        linkdin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                shareOnTimeLine("linkedin_share", topic);
                Jarvis.getInstance(context).setVb_share(topic.getId(), "Shared_on_linkedin");

                ShareUtils.shareOnSocial("https://www.shortvideo.example/video_bytes/" +
                        topic.getUser().getUser_id() + "/" + topic.getId() + "/" + topic.getSlug(),
                        context, "com.linkedin.android");
                shareDialog.dismiss();
            }
        });

        Button shareOnTimeLine = shareDialog.findViewById(R.id.share_on_time_line);
        shareOnTimeLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Jarvis.getInstance(context).setVb_share(topic.getId(), "copied_on_clipboard");
                myClipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                myClip = ClipData.newPlainText("text", "https://www.shortvideo.example/video_bytes/" + topic.getUser().getUser_id() + "/" + topic.getId() + "/" + topic.getSlug());
                myClipboard.setPrimaryClip(myClip);
                shareDialog.dismiss();
                Toast.makeText
                        (context, "Link Copied", Toast.LENGTH_SHORT).show();
            }
        });

        ImageView iv_insta = shareDialog.findViewById(R.id.iv_insta);
        iv_insta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Jarvis.getInstance(context).setVb_share(topic.getId(), "Shared_on_instagram");
                // These two options share the video file itself, so the platform is recorded first
                // and read later by onComplete.
                sharePlatform = PLATFORM_INSTAGRAM;
                checkStoragePermissionAndDownloadVideo(topic);
            }
        });

        ImageView iv_telegram = shareDialog.findViewById(R.id.iv_telegram);
        iv_telegram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Jarvis.getInstance(context).setVb_share(topic.getId(), "Shared_on_telegram");
                sharePlatform = PLATFORM_TELEGRAM;
                checkStoragePermissionAndDownloadVideo(topic);
            }
        });

        // When the first package is not installed its icon is hidden and the second icon is
        // aligned to the parent's left to fill the gap.
        if (!DorvoVikUtils.isPackageInstalled("com.instagram.android", context.getPackageManager())) {
            iv_insta.setVisibility(View.GONE);
            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) iv_telegram.getLayoutParams();
            param.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            iv_telegram.setLayoutParams(param);
        }

        if (!DorvoVikUtils.isPackageInstalled("org.telegram.messenger", context.getPackageManager())) {
            iv_telegram.setVisibility(View.GONE);
        }

        shareDialog.show();
        // The host's player is paused while the dialog is open.
        if (mListener != null) {
            mListener.pausePlayer();
        }
    }

    @Override
    public void showComment(Topic topic) {
        current_topic = topic;
        isCommentVisible = true;

        user_comment.setVisibility(View.VISIBLE);
        comment_rl.setVisibility(View.VISIBLE);
        if (comments == null) {
            comments = new ArrayList<>();
        } else {
            comments.clear();
            comment_page = 0;
        }
        commentArrayAdapter = new CommentArrayAdapter(comments, context, topic);
        commentArrayAdapter.setLoggedIn(isLoggedIn);
        commentArrayAdapter.setShowLoginListener(this);
        commentArrayAdapter.setReplyListener(this);
        commentArrayAdapter.setListener(this);
        if (isDarkMode) {
            commentArrayAdapter.setWhite(true);
        }
        comment_rv.setLayoutManager(new LinearLayoutManager(context,
                LinearLayoutManager.VERTICAL, false));
        comment_rv.setAdapter(commentArrayAdapter);
        comment_rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    isScrolling = true;
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int visibleItemCount = manager.getChildCount();
                int totalItemCount = manager.getItemCount();
                int firstVisibleItemPosition = manager.findFirstVisibleItemPosition();
                // The next page is requested only when the last item is fully reached after a drag
                // and the server count is larger than what is loaded.
                if (isScrolling && (visibleItemCount + firstVisibleItemPosition == totalItemCount)) {
                    isScrolling = false;
                    if (count_comment > comments.size()) {
                        fetchTopicComment(current_topic);
                    }
                }
            }
        });

        fetchTopicComment(topic);
    }

    private void fetchTopicComment(Topic topic) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context);
        }
        StringRequest request =
                new StringRequest(Request.Method.GET,
                        "https://www.shortvideo.example/api/v1/topics/ddwd/" + topic.getId() + "/comments" + "?limit=15" + "&offset=" + comment_page * 15,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                Log.d(TAG, "onResponse: " + response);
                                String filtered_response = DorvoVikUtils.getLanguageResponse(response);
                                try {
                                    JSONObject jsonObject = new JSONObject(filtered_response);
                                    // The server's total is saved for the scroll check in
                                    // showComment.
                                    count_comment = JsonUtils.getIntegerValueFromJsonKey(jsonObject, "count");
                                    JSONArray DataArray = jsonObject.getJSONArray("results");

                                    for (int i = 0; i < DataArray.length(); i++) {
                                        JSONObject obj = DataArray.getJSONObject(i);
                                        updateComment(obj, topic);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // The page counter advances even when parsing failed; the
                                // empty-state text is shown only when nothing is loaded.
                                comment_page++;
                                progressBar.setVisibility(View.GONE);
                                if (comments.size() == 0) {
                                    be_the_first_to_comment.setVisibility(View.VISIBLE);
                                    comment_text.setText("No Comments");
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressBar.setVisibility(View.GONE);
                        DorvoVikUtils.showVolleyError(error);
                    }
                });
        // The spinner and heading are set before the request is queued, and the response handlers
        // switch them back.
        progressBar.setVisibility(View.VISIBLE);
        comment_text.setText("Comments");
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 2.0f));
        requestQueue.add(request);
    }

    /**
     * Parses one comment, attaches the topic and marks it liked if its id is in
     * users_comment_like, then appends it; a bad entry is logged and skipped.
     */
    private void updateComment(JSONObject obj, final Topic topic) {
        try {
            Comment comment = CommentUtils.getCommentFromJson(obj);
            comment.setTopic_defined(topic);
            comment.setIs_liked(users_comment_like.contains("" + comment.getId()));
            comments.add(comment);
            commentArrayAdapter.notifyItemInserted(comments.size() - 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * These player listener callbacks do nothing in this class.
     */
    @Override
    public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {

    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {

    }

    @Override
    public void onPositionDiscontinuity(int reason) {

    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    @Override
    public void onTimelineChanged(Timeline timeline, int reason) {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }


    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

    }

    @Override
    public void onItemClicked(int position, String text) {
    }

    @Override
    public void whatsappShare(Topic topic) {
        try {
            Jarvis.getInstance(context).setVb_share(topic.getId(), "Shared_on_whatsapp");
        } catch (Exception e) {
            e.printStackTrace();
        }
        sharePlatform = PLATFORM_WHATSAPP;
        shareOnTimeLine("whatsapp_share", topic);
        checkStoragePermissionAndDownloadVideo(topic);
    }

    /**
     * Only one download-for-share can run; if none is running, the two other services are stopped,
     * the progress dialog is shown, the player is paused and the service is started with the topic
     * and platform.
     */
    public void startVideoDownload(Topic topic) {
        // The context must be a ForYouActivity; this first check is outside the try blocks, so
        // another host type would throw here.
        if (!DorvoVikUtils.isMyServiceRunning(DwonloadVideoService.class, (ForYouActivity) context)) {
            try {
                if (DorvoVikUtils.isMyServiceRunning(DownloadVideosService.class, (ForYouActivity) context)) {
                    // The running services are stopped through their static instance fields; a
                    // null instance is caught and logged.
                    DownloadVideosService.downloadVideosService.stopSelf();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (DorvoVikUtils.isMyServiceRunning(CachingCategoryService.class, (ForYouActivity) context)) {
                    CachingCategoryService.cachingCategoryService.stopSelf();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            Context appContext = context.getApplicationContext();
            Intent intent = new Intent(appContext, DwonloadVideoService.class);
            if (topic != null) {
                intent.putExtra("topic", topic);
            }
            intent.putExtra("platform", sharePlatform);
            // The listener is registered before the service starts, so progress and completion
            // come back to this fragment.
            DwonloadVideoService.setOnProgressChangedListener(this);
            dialog_download = new Dialog(context);
            dialog_download.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog_download.setContentView(R.layout.dialog_download);
            // The dialog cannot be dismissed by the user; it closes only in onComplete or
            // onErrorDownload.
            dialog_download.setCancelable(false);
            progress_bar_uploading = (ProgressBar) dialog_download.findViewById(R.id.progress_bar_uploading);
            progress_bar_uploading_precent = dialog_download.findViewById(R.id.progress_bar_uploading_precent);
            dialog_download.show();
            if (mListener != null) {
                mListener.pausePlayer();
            }
            try {
                appContext.startService(intent);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        } else {
            DorvoVikUtils.showToast(context, "Please wait another video is preparing for sharing.");
        }
    }

    @Override
    public void showLoggedIn() {
        showLogInDialog();
    }

    /**
     * Login is handled by the host; with no listener the call is ignored.
     */
    private void showLogInDialog() {
        if (mListener != null) {
            mListener.showLogin();
        }
    }

    @Override
    public void updateUserFollowers(ArrayList<String> usersFollowed) {
        this.usersFollowed = usersFollowed;
        String content = "";
        for (String s : usersFollowed) {
            content += s + ",";
        }
        Paper.book().write("follow_user", content);
    }

    @Override
    public void showUpNext(int position) {
        if (mListener != null) {
            mListener.setUpNext(topics, current_item_position);
        }
    }

    @Override
    public void reportVideo(Topic topic) {
        try {
            if (mListener != null) {
                mListener.pausePlayer();
            }
            report_dialog = new Dialog(context);
            report_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            report_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            report_dialog.setContentView(R.layout.dialog_report_video);
            Button yes = (Button) report_dialog.findViewById(R.id.yes);
            Button no = (Button) report_dialog.findViewById(R.id.no);
            yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    report_dialog.dismiss();
                    reportVideoToServer(topic);
                }
            });
            no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    report_dialog.dismiss();
                }
            });
            report_dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts a report for the topic id; unlike the other requests, the Authorization header always
     * uses the auth field, even when it is empty.
     */
    private void reportVideoToServer(Topic topic) {
        try {
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(context);
            }
            StringRequest sr = new StringRequest(Request.Method.POST,
                    "https://www.shortvideo.example/api/v1/report/",
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    DorvoVikUtils.showVolleyError(error);
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("report_type", "report");
                    params.put("target_id", topic.getId() + "");
                    params.put("target_type", "topic");
                    return params;
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("Authorization", "Bearer " + auth);
                    return params;
                }
            };
            try {
                sr.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 2.0f));
            } catch (Exception e) {
                e.printStackTrace();
            }
            /**** Add Request to RequestQueue in Volley ***/
            requestQueue.add(sr);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the text in the comment box for current_topic in the selected language; the early
     * return stops double submission, and both response paths clear the flag and restore the send
     * icon.
     */
    private void addCommentToVB() {
        if (isCommentSubmitting) return;
        isCommentSubmitting = true;
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context);
        }
        StringRequest request =
                new StringRequest(Request.Method.POST,
                        "https://www.shortvideo.example/api/v1/reply_on_topic", new
                        Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    JSONObject object = new JSONObject(response);
                                    Comment comment = CommentUtils.getCommentFromJson(object.getJSONObject("comment"));
                                    Jarvis.getInstance(context).setVb_commented("" + comment.getId());
                                    // The new comment goes to the top of the list and the whole
                                    // list is redrawn; the box is cleared and the empty-state text
                                    // hidden.
                                    comments.add(0, comment);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                commentArrayAdapter.notifyDataSetChanged();
                                be_the_first_to_comment.setVisibility(View.GONE);
                                comment_text.setText("Comments");
                                edit_title_et.setText("");
                                isCommentSubmitting = false;
                                tv_posting_comment.setVisibility(View.GONE);
                                submit.setImageResource(R.drawable.ic_send);

                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        tv_posting_comment.setVisibility(View.GONE);
                        isCommentSubmitting = false;
                        submit.setImageResource(R.drawable.ic_send);

                        try {
                            if (error != null && error.networkResponse != null) {
                                try {
                                    String responseBody =
                                            new String(error.networkResponse.data, "UTF-8");
                                    try {
                                        JSONObject jObj = new JSONObject(responseBody);
                                        String message = jObj.getString("message");
                                        if (message.equals("Already commented same comment")) {
                                            text_duplicate.setVisibility(View.VISIBLE);
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    text_duplicate.setVisibility(View.GONE);
                                                }
                                            }, 1000);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } catch (UnsupportedEncodingException e) {
                                }
                            } else {
                                Log.d(TAG, "onErrorResponse: no response");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // Parameters are built when the request is sent, so the box's text at that moment
                // is posted.
                params.put("comment", edit_title_et.getText().toString());
                params.put("language_id", selected_language_id);
                params.put("topic_id", current_topic.getId());
                Log.d(TAG, "getParams: " + params);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                String auth = "";
                String auth_s = (String) Paper.book().read("access_token");
                Map<String, String> headers = new HashMap<>();
                if (auth_s != null && !auth_s.isEmpty()) {
                    auth = auth_s;
                    headers.put("Authorization", "Bearer " + auth);
                }
                return headers;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 2.0f));
        requestQueue.add(request);
    }

    /**
     * Asks the server for hashtags matching the word without "#"; "#da" sends "da"; results
     * replace hashes and are shown as a popup for the edit dialog or in suggetions_rv for the main
     * box.
     */
    private void searchHashWords(final String split_word, EditText et_title
            , boolean is_from_edit_text) {

        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context);
        }
        StringRequest request =
                new StringRequest(Request.Method.POST,
                        "https://www.shortvideo.example/api/v1/hashtag_suggestion/",
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(final String response) {
                                if (hashes == null) {
                                    hashes = new ArrayList<>();
                                }
                                hashes.clear();
                                try {
                                    JSONObject object = new JSONObject(response);
                                    JSONArray hashes_array = object.getJSONArray("hash_data");
                                    for (int i = 0; i < hashes_array.length(); i++) {
                                        JSONObject obj = hashes_array.getJSONObject(i);
                                        hashes.add(JsonUtils.getJsonValueFromKey(obj, "hash_tag"));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                if (is_from_edit_text) {
                                    PopupMenu popup = new PopupMenu(context.getApplicationContext(), et_title);
                                    for (String hash : hashes) {
                                        popup.getMenu().add(hash);
                                    }

                                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                        @Override
                                        public boolean onMenuItemClick(MenuItem item) {
                                            // Picking an entry replaces the last word with the
                                            // chosen tag and records it in selected_text so it is
                                            // highlighted and not searched again.
                                            String[] split_text;
                                            split_text = et_title.getText().toString().split(" ");
                                            String text = "";
                                            for (int i = 0; i < split_text.length - 1; i++) {
                                                text += split_text[i] + " ";
                                            }
                                            text += "#" + item.toString();
                                            if (selected_text == null) {
                                                selected_text = new ArrayList<>();
                                            }
                                            selected_text.add("#" + item.toString());
                                            et_title.setText(text);
                                            et_title.setSelection(et_title.getText().toString().length());
                                            hashes.clear();
                                            popup.dismiss();
                                            return true;
                                        }
                                    });
                                    popup.show();
                                } else {
                                    suggetions_rv.setVisibility(View.VISIBLE);
                                    hashAndSuggestionsAdapter = new HashAndSuggestionsAdapter(hashes, context);
                                    suggetions_rv.setLayoutManager(new LinearLayoutManager(context));
                                    suggetions_rv.setHasFixedSize(true);
                                    suggetions_rv.setAdapter(hashAndSuggestionsAdapter);
                                    hashAndSuggestionsAdapter.setItemClickListener(
                                            new ItemClickListener() {
                                                @Override
                                                public void onItemClick(int position) {
                                                    String[] split_text;
                                                    split_text = et_title.getText().toString().split(" ");
                                                    String text = "";
                                                    // In the list variant a trailing space is added, so
                                                    // "love #da" with "dance" picked becomes "love
                                                    // #dance " and the next word starts clean.
                                                    for (int i = 0; i < split_text.length - 1; i++) {
                                                        text += split_text[i] + " ";
                                                    }
                                                    text += "#" + hashes.get(position);
                                                    if (selected_text == null) {
                                                        selected_text = new ArrayList<>();
                                                    }
                                                    selected_text.add("#" + hashes.get(position));
                                                    et_title.setText(text + " ");
                                                    et_title.setSelection(et_title.getText().toString().length());
                                                    hashes.clear();
                                                    suggetions_rv.setVisibility(View.GONE);
                                                }
                                            }
                                    );
                                }
                                // Both the success and error paths clear isLoading, releasing it
                                // for the feed and for the other search.
                                isLoading = false;
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        isLoading = false;
                        DorvoVikUtils.showVolleyError(error);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("term", split_word.replaceAll("#", ""));
                return params;
            }
        };
        // A search is sent only when nothing else holds isLoading, so fast typing drops searches
        // while one is pending.
        if (!isLoading) {
            isLoading = true;
            try {
                request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 2.0f));
            } catch (Exception e) {
                e.printStackTrace();
            }
            /**** Add Request to RequestQueue in Volley ***/
            requestQueue.add(request);
        }
    }

    /**
     * Works like searchHashWords for "@" words, filling mentions and leaving out the signed-in
     * user by id, so the user cannot mention themselves.
     */
    private void searcMentionWords(final String split_word, EditText et_title
            , boolean is_from_edit_text) {

        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context);
        }
        StringRequest request =
                new StringRequest(Request.Method.POST,
                        "https://www.shortvideo.example/api/v1/mention_suggestion/",
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(final String response) {
                                Log.d(TAG, "onResponse: " + response);
                                if (mentions == null) {
                                    mentions = new ArrayList<>();
                                }
                                mentions.clear();
                                try {
                                    JSONObject object = new JSONObject(response);
                                    JSONArray hashes_array = object.getJSONArray("mention_users");
                                    for (int i = 0; i < hashes_array.length(); i++) {
                                        JSONObject obj = hashes_array.getJSONObject(i);
                                        Mention mention = new Mention();
                                        mention.setUser_name(
                                                JsonUtils.getJsonValueFromKey(obj, "username"));
                                        mention.setProfile_pic(
                                                JsonUtils.getJsonValueFromKey(obj, "profile_pic"));
                                        mention.setName(JsonUtils.getJsonValueFromKey(obj, "name"));
                                        if (!JsonUtils.getJsonValueFromKey(obj, "id").equals(current_user_id)) {
                                            mentions.add(mention);
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                if (is_from_edit_text) {
                                    PopupMenu popup = new PopupMenu(context.getApplicationContext(), et_title);
                                    for (Mention mention : mentions) {
                                        popup.getMenu().add(mention.getUser_name());
                                    }

                                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                        @Override
                                        public boolean onMenuItemClick(MenuItem item) {
                                            String[] split_text;
                                            split_text = et_title.getText().toString().split(" ");
                                            String text = "";
                                            for (int i = 0; i < split_text.length - 1; i++) {
                                                text += split_text[i] + " ";
                                            }
                                            text += "@" + item.toString();
                                            if (selected_text == null) {
                                                selected_text = new ArrayList<>();
                                            }
                                            selected_text.add("@" + item.toString());
                                            et_title.setText(text);
                                            et_title.setSelection(et_title.getText().toString().length());
                                            hashes.clear();
                                            popup.dismiss();
                                            return true;
                                        }
                                    });
                                    popup.show();
                                } else {
                                    suggetions_rv.setVisibility(View.VISIBLE);
                                    mentionAdapter = new MentionAdapter(mentions, context);
                                    suggetions_rv.setLayoutManager(new LinearLayoutManager(context));
                                    suggetions_rv.setHasFixedSize(true);
                                    suggetions_rv.setAdapter(mentionAdapter);
                                    mentionAdapter.setItemClickListener(
                                            new ItemClickListener() {
                                                @Override
                                                public void onItemClick(int position) {
                                                    String[] split_text;
                                                    split_text = et_title.getText().toString().split(" ");
                                                    String text = "";
                                                    for (int i = 0; i < split_text.length - 1; i++) {
                                                        text += split_text[i] + " ";
                                                    }
                                                    text += "@" + mentions.get(position).getUser_name();
                                                    if (selected_text == null) {
                                                        selected_text = new ArrayList<>();
                                                    }
                                                    selected_text.add("@" + mentions.get(position).getUser_name());
                                                    et_title.setText(text + " ");
                                                    et_title.setSelection(et_title.getText().toString().length());
                                                    hashes.clear();
                                                    suggetions_rv.setVisibility(View.GONE);
                                                }
                                            }
                                    );
                                }
                                isLoading = false;
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        isLoading = false;
                        DorvoVikUtils.showVolleyError(error);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("term", split_word.replaceAll("@", ""));
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                String auth = "";
                String auth_s = (String) Paper.book().read("access_token");
                Map<String, String> headers = new HashMap<>();
                if (auth_s != null && !auth_s.isEmpty()) {
                    auth = auth_s;
                    headers.put("Authorization", "Bearer " + auth);
                }
                return headers;
            }
        };
        // No retry policy is set here, so Volley's default timeout and retry behaviour apply.
        if (!isLoading) {
            isLoading = true;
            /**** Add Request to RequestQueue in Volley ***/
            requestQueue.add(request);
        }
    }

    /**
     * Called after login; a non-empty token switches to logged-in, passes the token to the feed
     * adapter, re-enables typing and lets the comment adapter show logged-in actions; an empty
     * token does not switch back.
     */
    public void setAuthLogin(String auth) {
        this.auth = auth;
        if (auth != null && !auth.isEmpty()) {
            isLoggedIn = true;
        }
        if (playerAdapter != null) {
            playerAdapter.setAuth(auth);
        }

        try {
            edit_title_et.setInputType(InputType.TYPE_CLASS_TEXT);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (commentArrayAdapter != null) {
                commentArrayAdapter.setLoggedIn(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Jumps to a position chosen by the host; out-of-range or unchanged positions are ignored,
     * otherwise the host's player is released, the new topic is marked current in the adapter and
     * the list moves there.
     */
    public void setCurrentTopic(int current_item_position) {
        if (topics == null || current_item_position < 0 || current_item_position >= topics.size() ||
                current_item_position == this.current_item_position) {
            return;
        }
        this.current_item_position = current_item_position;
        current_topic = topics.get(current_item_position);
        if (mListener != null) {
            mListener.releasePlayer();
        }
        playerAdapter.setCurrent_topic_id(current_topic.getId());
        playerAdapter.notifyItemChanged(this.current_item_position);
        for_you_rv.scrollToPosition(this.current_item_position);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.d(TAG, "onAttach: ");
    }

    @Override
    public void onDetach() {
        Log.d(TAG, "onDetach: ");
        super.onDetach();
        mListener = null;
    }

    /**
     * Hides the selected-comment footer and clears the adapter's selection; errors from a missing
     * adapter are logged.
     */
    public void resetCommentFooterView() {
        try {
            ll_selected_comment.setVisibility(View.INVISIBLE);
            commentArrayAdapter.unSelected();
            commentArrayAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the edited text for one comment id; the local list was already updated by the edit
     * dialog, and success is not handled further.
     */
    private void editCommentTitle(final int comment_id, String comment) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        StringRequest stringRequestAc = new StringRequest(Request.Method.POST,
                "https://www.shortvideo.example/api/v1/editComment/",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DorvoVikUtils.showVolleyError(error);
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                String auth = "";
                String auth_s = (String) Paper.book().read("access_token");
                Map<String, String> headers = new HashMap<String, String>();
                if (auth_s != null && !auth_s.isEmpty()) {
                    auth = auth_s;
                    headers.put("Authorization", "Bearer " + auth);
                }
                return headers;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("comment_id", comment_id + "");
                params.put("comment_text", comment);
                return params;
            }
        };
        requestQueue.add(stringRequestAc);
    }

    /**
     * Deletes the comment at current_position on the server and removes it locally only after
     * success; current_position is read when the request is sent and again in the response, so it
     * must not change in between.
     */
    private void deleteComment() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        StringRequest stringRequestAc = new StringRequest(Request.Method.POST,
                "https://www.shortvideo.example/api/v1/reply_delete/",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Jarvis.getInstance(context.getApplicationContext()).setVb_uncommented("" + comments.get(current_position).getId());
                        comments.remove(current_position);
                        commentArrayAdapter.notifyItemRemoved(current_position);
                        resetCommentFooterView();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DorvoVikUtils.showVolleyError(error);
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                String auth = "";
                String auth_s = (String) Paper.book().read("access_token");
                Map<String, String> headers = new HashMap<String, String>();
                if (auth_s != null && !auth_s.isEmpty()) {
                    auth = auth_s;
                    headers.put("Authorization", "Bearer " + auth);
                }
                return headers;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("comment_id", comments.get(current_position).getId() + "");
                return params;
            }

        };

        requestQueue.add(stringRequestAc);
    }

    /**
     * Called by the host when playback is ready: the seek bar is enabled, the buffering spinner
     * hidden and the player attached to the current holder.
     */
    public void showPlayer(ExoPlayer player) {
        try {
            playerAdapter.getCurrent_view_holder().getProgress_video().setEnabled(true);
            playerAdapter.getCurrent_view_holder().getProgress_bar().setVisibility(View.GONE);
            playerAdapter.getCurrent_view_holder().getSimpleExoPlayer().setPlayer(player);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Disables seeking and shows the spinner while the host's player buffers.
     */
    public void setBuffering() {
        try {
            playerAdapter.getCurrent_view_holder().getProgress_video().setEnabled(false);
            playerAdapter.getCurrent_view_holder().getProgress_bar().setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Advances to the next video unless it is the last one or comments are open; with 5 topics at
     * position 4 nothing happens, and at 2 the position becomes 3, marked current and scrolled
     * into view.
     */
    public void nextVideo() {
        try {
            if (topics == null || current_item_position < 0 ||
                    current_item_position >= topics.size() - 1 || isCommentVisible) {
                return;
            }
            current_topic = topics.get(++current_item_position);
            playerAdapter.setCurrent_topic_id(topics.get(current_item_position).getId());
            for_you_rv.scrollToPosition(current_item_position);
            playerAdapter.notifyItemChanged(current_item_position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setVisibleOnly() {

    }

    public void setVisible() {

    }

    /**
     * Downloads right away when storage writing is allowed; otherwise the topic goes to the
     * permission interface, and nothing happens if none is set.
     */
    private void checkStoragePermissionAndDownloadVideo(Topic topic) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED) {
            if (getStoragePermissionInterface != null) {
                getStoragePermissionInterface.getStoragePermission(topic, true);
            }
        } else {
            startVideoDownload(topic);
        }
    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {

    }

    @Override
    public void onSeekProcessed() {

    }

    public void onPausePlayerWithSetDetails() {
    }

}
