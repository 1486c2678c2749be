/*
 * Plays a vertically paged feed of videos from followed accounts and hosts a comment panel and
 * share actions on top of it. onCreateView reads stored settings from Paper, wires the comment
 * input and refresh controls, then calls setRecyclerView, which fills topics page by page through
 * fetchVideoBytesFollowing. When a scroll settles on a new item, playVideo releases the old
 * ExoPlayer and builds a new one for current_topic. It plays either a cached HLS playlist, whose
 * segments DownloadTsReaderFiles fetches one by one, or the remote URL. The fragment is the
 * player's listener, so the state, error and playing callbacks drive the progress loop, play
 * logging, error fallbacks and auto-advance. Comments, hashtag and mention suggestions, and video
 * sharing through DwonloadVideoService all work on the shared current_topic and comments fields.
 */
package com.dorvovik.dorvovik.following_for_you;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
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
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.Utils.DorvoVikUtils;
import com.dorvovik.dorvovik.Utils.CacheUtils;
import com.dorvovik.dorvovik.Utils.CommentUtils;
import com.dorvovik.dorvovik.Utils.HelperMethods;
import com.dorvovik.dorvovik.Utils.Jarvis;
import com.dorvovik.dorvovik.Utils.JsonUtils;
import com.dorvovik.dorvovik.Utils.SendAndroidLogs;
import com.dorvovik.dorvovik.Utils.ShareUtils;
import com.dorvovik.dorvovik.Utils.TopicUtils;
import com.dorvovik.dorvovik.adapter.CommentArrayAdapter;
import com.dorvovik.dorvovik.adapter.HashAndSuggestionsAdapter;
import com.dorvovik.dorvovik.adapter.MentionAdapter;
import com.dorvovik.dorvovik.data.Category;
import com.dorvovik.dorvovik.data.Comment;
import com.dorvovik.dorvovik.data.Constants;
import com.dorvovik.dorvovik.data.Mention;
import com.dorvovik.dorvovik.data.Topic;
import com.dorvovik.dorvovik.data.User;
import com.dorvovik.dorvovik.full_screen_with_up_next.UpNextFragment;
import com.dorvovik.dorvovik.interfaces.ItemClickListener;
import com.dorvovik.dorvovik.interfaces.ServerAPI;
import com.dorvovik.dorvovik.login.LoginFragment;
import com.dorvovik.dorvovik.servies.CachingCategoryService;
import com.dorvovik.dorvovik.servies.DownloadVideosService;
import com.dorvovik.dorvovik.servies.DwonloadVideoService;
import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

import io.paperdb.Paper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * Besides being the ExoPlayer listener, it takes callbacks from PlayerAdapter (play, pause, share,
 * comments, seek), from the download service (progress, completion, error) and from
 * CommentArrayAdapter (reply, long press). Most of them act on whatever current_topic,
 * current_exoplayer and the current view holder hold at that moment.
 */
public class FollowingFragment extends Fragment implements Player.EventListener, PlayerAdapter.OnItemClickListener, DwonloadVideoService.OnProgressUpdateListener, CommentArrayAdapter.CommentReplyListener, CommentArrayAdapter.CommentDeleteListener {

    /**
     * Values stored in sharePlatform by the share buttons and read back in onComplete to pick the
     * receiving app's package once the download finishes.
     */
    public static final int PLATFORM_WHATSAPP = 0;
    public static final int PLATFORM_INSTAGRAM = 1;
    public static final int PLATFORM_TELEGRAM = 2;

    private static final String TAG = "FollowingFrag";

    /**
     * One flag guards the feed request, the hashtag request and the mention request together.
     * While any one of them is in flight, a new request of any kind is built but never enqueued.
     */
    private boolean isLoading;

    private RecyclerView for_you_rv;
    private PlayerAdapter playerAdapter;

    private ArrayList<Topic> topics;
    private ArrayList<String> categories_followed;
    private Context context;
    /**
     * previous_topic keeps the item being left when the scroll listener moves on, so setTimePlayed
     * can log the play time against it rather than against the new item.
     */
    private Topic current_topic;
    private Topic previous_topic;
    /**
     * The player for the item being shown; at most one exists. It is replaced on each playVideo or
     * setExoPlayerFromCdn call and set to null by releaseExoPlayer.
     */
    private ExoPlayer current_exoplayer;
    private int current_item_position;

    private int counter;

    private Button following;
    private Button trending;

    /**
     * Index into comments of the comment chosen by long press. The edit and delete paths both read
     * it, and deleteComment reads it again when the server replies.
     */
    private int current_position = 0;
    private boolean isReplying;
    private boolean isCommentSubmitting;

    private OnFragmentInteractionListener mListener;
    private boolean isScrolling;

    String androidId="";
    /**
     * Next feed page to request. It starts at 1, is bumped after each successful response and goes
     * back to 1 on pull-to-refresh.
     */
    private int topic_page;

    private String back_path;
    private Comment current_comment;
    private RelativeLayout ll_selected_comment;
    private Button iv_edit_comment;
    private Button iv_delete_selected_comment;
    private ImageView iv_close_selected_comment;

    private CommentArrayAdapter commentArrayAdapter;
    private RelativeLayout comment_rl;

    private String selected_language;
    private String selected_language_id;
    private ImageView iv_back_comment;
    EditText edit_title_et;
    private TextView text_duplicate;
    private TextView tv_posting_comment;
    private RelativeLayout user_comment;
    private ImageView submit;
    /**
     * Allows at most one error log upload per player instance; playVideo and setExoPlayerFromCdn
     * reset it whenever they build a player.
     */
    boolean isErrorSent = false;
    private String auth;
    private TextView be_the_first_to_comment;
    private TextView comment_text;
    private TextView tv_comment_count;
    private ProgressBar progressBar;
    /**
     * Page index for comment fetches, each 15 items long; the request offset is 15 times this
     * value.
     */
    private int comment_page;
    private RecyclerView comment_rv;
    private ArrayList<Comment> comments;
    /**
     * Becomes true on the first READY state of the current player and false again in
     * releaseExoPlayer. It gates the StartPlaying log and whether leaving an item records time
     * played.
     */
    private boolean isPlayed;

    /**
     * Total comment count from the server's "count" key, compared with comments.size() to decide
     * whether scrolling loads another page.
     */
    private int count_comment;
    /**
     * Ids of liked comments, loaded from the comma-joined "like_user" value; updateComment marks
     * each fetched comment liked when its id is in this list.
     */
    private ArrayList<String> users_comment_like;
    private boolean isDarkMode;
    /**
     * Drives every autoplay decision. A player only gets playWhenReady true while this is set, and
     * the progress loop pauses the player and stops itself once it goes false.
     */
    private boolean mIsVisibleToUser;
    private ClipData myClip;
    private ClipboardManager myClipboard;
    private boolean isLoggedIn;
    private TextView tv_retry;
    LinearLayout retry_ll;
    private ArrayList<Mention> mentions;
    private RecyclerView suggetions_rv;
    private HashAndSuggestionsAdapter hashAndSuggestionsAdapter;
    private ArrayList<String> hashes;
    private ArrayList<String> selected_text;
    private MentionAdapter mentionAdapter;
    private ProgressBar progress_loading;
    private Dialog dialog_download;
    private Dialog dialog_uploading;
    private ProgressBar progress_bar_uploading;
    private TextView progress_bar_uploading_precent;
    private String current_user_id;
    User current_user;
    private Dialog dialog_delete_comment;
    private Dialog dialog_edit_comment;
    private boolean isCommentVisible;
    private ArrayList<String> usersFollowed;
    private ImageView iv_user_profile_pic;
    /**
     * Runs the progress runnable; a Handler built without an explicit looper binds to the looper
     * of the thread that constructs the fragment.
     */
    Handler handler = new Handler();
    Dialog report_dialog;
    /**
     * The running segment task, the playlist line it will process and the reader over the cached
     * playlist file together form one cursor. readTsFileReader moves it forward and playVideo
     * closes it.
     */
    DownloadTsReaderFiles downloadTsFiles;
    String line;
    private BufferedReader reader;
    /**
     * Wall-clock start used for play logs; releaseExoPlayer and the first READY state reset it.
     */
    private long startTime;
    /**
     * Either "cache" or "cdn", appended to the "StartPlaying" event name so the log shows where
     * playback came from.
     */
    private String cdn_or_cache;
    int sharePlatform = 0;
    private AlertDialog alert;
    private boolean isPaused;
    GetStoragePermissionInterface getStoragePermissionInterface;
    private LoginFragment loginFragment;
    UpNextFragment upNextFragment;
    private String user_ip;
    boolean isCategoryFollowing = false;


    /**
     * Calls updateProgressBar, which posts this runnable again every 1000 ms while the fragment is
     * visible, giving a once-a-second progress loop.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
           updateProgressBar();
        }
    };
    private String vb_score;

    public void setmListener(OnFragmentInteractionListener mListener) {
        this.mListener = mListener;
    }
    public void setStorageInterface(GetStoragePermissionInterface getStoragePermissionInterface){
        this.getStoragePermissionInterface = getStoragePermissionInterface;
    }

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them. Login
     * state stays false until onCreateView reads the stored token.
     */
    public FollowingFragment() {
        // Required empty public constructor
        isLoggedIn = false;
    }

    RequestQueue requestQueue;
    private String from_home;
    private Button load_previous;
    private Button load_next;
    Switch night_mode;
    SwipeRefreshLayout swipe_refresh;

    /**
     * Everything later in the class depends on this method having run: it sets the context field,
     * the language id, the login flags and every view field before setRecyclerView builds the
     * feed.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_following, container, false);


        // Paper is initialised with the inflater's context, which is also stored in the context
        // field used by all network and UI code. onAttach does not set it.
        Paper.init(context = inflater.getContext());
        String dark_mode = Paper.book().read("dark_mode");
        // Dark mode is on only when the stored value is exactly "yes"; a missing value or any
        // other value means light styling.
        if (dark_mode != null && !dark_mode.isEmpty() && dark_mode.equals("yes")) {
            isDarkMode = true;
        } else {
            isDarkMode = false;
        }

        // A missing or empty stored language falls back to "Hindi", and the switch below turns the
        // name into the server's language id.
        String language = Paper.book().read("language");
        if (language != null && !language.isEmpty())
            selected_language = language;
        else {
            selected_language = "Hindi";
        }
        // Names must match the stored strings exactly, including the spelling "Gujrati". For
        // example "Tamil" gives "3", and any unknown name falls to the default "2".
        switch (selected_language) {
            case "Hindi":
                selected_language_id = "2";
                break;
            case "English":
                selected_language_id = "1";
                break;
            case "Tamil":
                selected_language_id = "3";
                break;
            case "Telugu":
                selected_language_id = "4";
                break;
            case "Bengali":
                selected_language_id = "5";
                break;
            case "Kannada":
                selected_language_id = "6";
                break;
            case "Malayalam":
                selected_language_id = "7";
                break;
            case "Gujrati":
                selected_language_id = "8";
                break;
            case "Marathi":
                selected_language_id = "9";
                break;
            case "Punjabi":
                selected_language_id = "10";
                break;
            case "Oriya":
                selected_language_id = "11";
                break;
            default:
                selected_language_id = "2";
        }
        // An absent id becomes "" rather than null, so the adapter and the mention filter can
        // compare against it without null checks.
        String user_id = Paper.book().read("user_id");
        if (user_id != null && !user_id.isEmpty())
            current_user_id = user_id;
        else
            current_user_id = "";
        for_you_rv = view.findViewById(R.id.for_you_rv);
        iv_user_profile_pic = view.findViewById(R.id.iv_user_profile_pic);
        String user_image = Paper.book().read("user_image");
        if (user_image != null && !user_image.isEmpty())
            Glide.with(context).load(user_image).into(iv_user_profile_pic);
        // Followed user ids are kept as one comma-joined string. updateUserFollowers writes it
        // with a trailing comma, and split drops trailing empty parts, so "a,b," reads back as [a,
        // b].
        String follow_user = Paper.book().read("follow_user");
        if (follow_user != null) {
            usersFollowed = new ArrayList<>(Arrays.asList(follow_user.split(",")));
        } else {
            usersFollowed = new ArrayList<>();
        }

        String like_user = Paper.book().read("like_user");
        if (like_user != null) {
            users_comment_like = new ArrayList<>(Arrays.asList(like_user.split(",")));
        } else {
            users_comment_like = new ArrayList<>();
        }
        // The user counts as logged in only with a non-empty access token and a guest_user value
        // other than "1". A guest holding a token is still treated as logged out.
        String auth = Paper.book().read("access_token");
        String guest_user = (String) Paper.book().read("guest_user");
        if (auth != null && !auth.isEmpty())
        {
            this.auth = auth;
            isLoggedIn = true;
            if (guest_user != null && !guest_user.isEmpty() && guest_user.equals("1")) {
                isLoggedIn = false;
            }
        }
        else{
            this.auth = "";
            isLoggedIn = false;

        }

        topic_page = 1;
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
        // The "posting" label stays hidden until the send button starts a submission; the
        // request's success or error handler hides it again.
        tv_posting_comment.setVisibility(View.GONE);

        iv_close_selected_comment = view.findViewById(R.id.iv_close_selected_comment);
        iv_delete_selected_comment = view.findViewById(R.id.iv_delete_comment);
        iv_edit_comment = view.findViewById(R.id.iv_edit_comment);
        ll_selected_comment = view.findViewById(R.id.ll_selected_comment);
        // A logged-in tap that is not already submitting shows the posting label, greys the send
        // icon and posts the comment; a logged-out tap asks the host to show login instead.
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isLoggedIn){
                    if (isCommentSubmitting)
                        return;
                    tv_posting_comment.setVisibility(View.VISIBLE);
                    submit.setImageResource(R.drawable.ic_send_grey);
                    addCommentToVB();
                }else{
                    showLogInDialog();
                }
            }
        });
        user_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isLoggedIn){
                    showLogInDialog();
                }

            }
        });
        // TYPE_NULL keeps the soft keyboard from editing the field for users who are not logged
        // in. setAuthLogin switches it back to text input after login.
        if(!isLoggedIn){
            edit_title_et.setInputType(InputType.TYPE_NULL);
        }

        edit_title_et.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isLoggedIn){
                    showLogInDialog();
                }
            }
        });
        // Every callback sends logged-out users to the login prompt. For logged-in users the last
        // space-separated token decides whether to look up hashtag or mention suggestions.
        edit_title_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
                if(!isLoggedIn){
                    showLogInDialog();
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                if (!isLoggedIn) {
                    showLogInDialog();
                } else {
                    // Skips exactly one change, the setText made by onReplyClicked, then clears
                    // the flag so the next keystroke is handled normally.
                    if (isReplying) {
                        isReplying = false;
                        return;
                    }
                    if (s.length() == 0)
                        suggetions_rv.setVisibility(View.GONE);
                    // Only the token after the last space counts. Typing "nice #fo" gives "#fo",
                    // which starts a hashtag search for "fo" unless "#fo" is already in
                    // selected_text.
                    String[] split = s.toString().split(" ");
                    if (hashes == null)
                        hashes = new ArrayList<>();
                    if (selected_text == null)
                        selected_text = new ArrayList<>();
                    if (split.length > 0) {
                        if (split[split.length - 1].startsWith("#") && !selected_text.contains(split[split.length - 1]))
                            searchHashWords(split[split.length - 1], edit_title_et, false);
                        if (split[split.length - 1].startsWith("@") && !selected_text.contains(split[split.length - 1])) {
                            if (mentions == null)
                                mentions = new ArrayList<>();
                            searcMentionWords(split[split.length - 1], edit_title_et, false);
                        }
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

                if (!isLoggedIn) {
                    showLogInDialog();
                } else {
                    // Walks the text word by word and keeps a running character offset to place
                    // spans on every picked token. For "hi #food" with "#food" picked, "hi" moves
                    // the offset to 3 and "#food" is styled over 3 to 8. The offset assumes words
                    // are separated by single spaces.
                    Spannable spannable = edit_title_et.getText();
                    if (spannable.length() == 0 && suggetions_rv.getVisibility() == View.VISIBLE)
                        suggetions_rv.setVisibility(View.GONE);
                    String[] split = edit_title_et.getText().toString().split(" ");
                    if (selected_text != null) {
                        Typeface typeface = ResourcesCompat.getFont(context, R.font.proxima_nova_bold);
                        int count = 0;
                        for (int i = 0; i < split.length; i++) {
                            if (selected_text.contains(split[i])) {
                                // Picked tokens are white in dark mode and red otherwise, and
                                // always get the bold typeface span.
                                if (isDarkMode) {
                                    spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.white)), count, count + split[i].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                } else {
                                    spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red)), count, count + split[i].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                }
                                spannable.setSpan(new DorvoVikUtils.CustomTypefaceSpan(typeface), count, count + split[i].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                            count = count + (split[i] + " ").length();
                        }
                    }
                    // Any suggestion list still showing is hidden after the edit; a list for the
                    // new token appears only when its network response arrives.
                    if (suggetions_rv.getVisibility() == View.VISIBLE)
                        suggetions_rv.setVisibility(View.GONE);
                }

            }
        });
        iv_back_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isCommentVisible();
            }
        });

        // Retry refetches only when the feed is empty, which is the only state in which the retry
        // row is shown.
        tv_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (topics != null && topics.size() == 0) {
                    fetchVideoBytesFollowing();
                }
            }
        });
        // Order matters here. The list is emptied and the page reset before notifying the adapter
        // and fetching, so the first page arrives into an empty list and the old player does not
        // keep playing. The spinner is dismissed at once, not when the request finishes.
        swipe_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                topics.clear();
                topic_page = 1;
                releaseExoPlayer();
                vb_score = "";
                playerAdapter.notifyDataSetChanged();
                fetchVideoBytesFollowing();
                swipe_refresh.setRefreshing(false);

            }
        });
        setRecyclerView();
        return view;
    }

    /**
     * Does not keep the context; the context field is taken from the inflater in onCreateView.
     */
    @Override
    public void onAttach(Context context) {

        super.onAttach(context);

        Log.d(TAG, "onAttach: ");

    }

    /**
     * Pauses playback and clears the host listener so later network callbacks cannot reach a
     * detached host.
     */
    @Override
    public void onDetach() {
        try {
            if(current_exoplayer!=null)
                current_exoplayer.setPlayWhenReady(false);
        }catch (Exception e){
            e.printStackTrace();
        }
        Log.d(TAG, "onDetach: ");
        super.onDetach();
        mListener = null;
    }

    /**
     * Appends the next feed page. Logged-out users get nothing. The vb_score of the last loaded
     * topic acts as a cursor next to the page number, so with page 2 and a last score of 0.87 the
     * query carries "&page=2&vb_score=0.87". A stored last_updated value is added when present.
     */
    public void fetchVideoBytesFollowing() {
        if (!isLoggedIn)
            return;
        String updated_query = "";
        if (topics != null && topics.size() > 0) {
            updated_query = "&vb_score=" + topics.get(topics.size() - 1).getVb_score();
        }

        // The queue is created once and shared with searchHashWords; the other requests in this
        // class create their own queues.
        if (this.requestQueue == null)
            this.requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        RequestQueue requestQueue = this.requestQueue;
        String last_updated = Paper.book().read("last_updated");
        String last_updated_update = "";
        if (last_updated != null && !last_updated.isEmpty()) {
            last_updated_update = "&last_updated=" + last_updated;
        }

        // A page of 0 is treated as the first page.
        if (topic_page == 0)
            topic_page = 1;
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                "https://www.shortvideo.example/api/v1/get_follow_post/?language_id=" + selected_language_id + "&page=" + topic_page + updated_query + last_updated_update,
                response -> {
                    Log.d(TAG, "onResponse video: " + response);
                    // The body goes through DorvoVikUtils.getLanguageResponse before parsing. A
                    // JSON error partway through keeps the topics already appended, and the rest
                    // of the handler still runs.
                    String language_body = DorvoVikUtils.getLanguageResponse(response);
                    try {
                        JSONObject jsonObject = new JSONObject(language_body);
                        JSONArray array = jsonObject.getJSONArray("results");
                        // A single empty Category is passed to every topic built from this page.
                        Category category = new Category();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject topic_json = array.getJSONObject(i);
                            Topic topic = HelperMethods.getVideoByteWithUser(topic_json, category);
                            topics.add(topic);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Only the first page, loaded while visible, marks the first topic as the
                    // adapter's current item so that item can start playing.
                    if (topic_page == 1 && mIsVisibleToUser) {
                        if (topics.size() > 0) {
                            playerAdapter.setCurrent_topic_id(topics.get(0).getId());
                        }
                    }
                    progress_loading.setVisibility(View.GONE);
                    playerAdapter.notifyDataSetChanged();
                    // The page number advances after any successful HTTP response, including one
                    // whose body failed to parse. isLoading is released here so the next fetch can
                    // be enqueued.
                    topic_page++;
                    isLoading = false;
                    if (mListener != null) {
                        mListener.removeUpNextFollowing();
                    }
                }, error -> {
            isLoading = false;
            if (topic_page == 1) {
                retry_ll.setVisibility(View.VISIBLE);
            }
            progress_loading.setVisibility(View.GONE);
            if (mListener != null) {
                mListener.removeUpNextFollowing();
            }
            DorvoVikUtils.showVolleyError(error);
        }) {
            // The token is read from storage when Volley asks for headers, so a login after the
            // request was built is still picked up. Without a token the request has no
            // Authorization header.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                String auth = Paper.book().read("access_token");
                Map<String, String> headers = new HashMap<>();
                if (auth != null && !auth.isEmpty()) {
                    Log.d(TAG, "getAuthHeader: ");
                    headers.put("Authorization", "Bearer " + auth);
                }
                return headers;
            }
        };
        // The request is enqueued only when no request sharing isLoading is in flight; otherwise
        // this call does nothing. The spinner shows only for the first page.
        if (!isLoading) {
            if (topic_page == 1 && progress_loading != null) {
                progress_loading.setVisibility(View.VISIBLE);
            }
            isLoading = true;
            retry_ll.setVisibility(View.GONE);
            try {
                // A 30 s timeout with 0 retries means a slow response fails once instead of being
                // sent again.
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 2.0f));
            } catch (Exception e) {
                e.printStackTrace();
            }
            requestQueue.add(stringRequest);
        }

    }

    /**
     * Builds the feed list once per view. An empty topic list gets a fresh adapter and a first
     * fetch. A list passed in through setTopics is reused and resumes at current_item_position.
     * The comment panel's height is fixed at half the screen height.
     */
    private void setRecyclerView() {
        Log.d(TAG, "setRecyclerView: ");
        comment_rl.getLayoutParams().height = (int) ((Constants.SCREEN_HEIGHT * 0.50));
        if (topics == null) {
            topics = new ArrayList<>();
            topic_page = 1;
        }
        if (topics.size() == 0) {
            playerAdapter = new PlayerAdapter(topics, context, current_user_id, isDarkMode, "",auth,usersFollowed,isLoggedIn );
            fetchVideoBytesFollowing();
        } else {
            if (current_topic == null) {
                if (topics != null && topics.size() > 0 && current_item_position < topics.size())
                    current_topic = topics.get(current_item_position);
            }
            progress_loading.setVisibility(View.GONE);
            // current_topic must be non-null here. The guard above fills it only when
            // current_item_position is within the list, so an out-of-range position with a
            // pre-filled list fails at getId().
            playerAdapter = new PlayerAdapter(topics, context, current_user_id, isDarkMode, current_topic.getId(),auth,usersFollowed,isLoggedIn);
        }


        for_you_rv.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        // PagerSnapHelper snaps each fling to exactly one full-height item, which is why the first
        // visible position can be treated as the item being watched.
        PagerSnapHelper pagerSnapHelper = new PagerSnapHelper();
        pagerSnapHelper.attachToRecyclerView(for_you_rv);
        for_you_rv.setAdapter(playerAdapter);
        // Dragging sets isScrolling for the prefetch check. When scrolling stops, the first
        // visible position becomes the current item and playback switches to it, unless it is the
        // same position as before.
        for_you_rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    isScrolling = true;

                }


                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int position = layoutManager.findFirstVisibleItemPosition();
                    Log.d(TAG, "onScrollStateChanged: " + position + " " + current_item_position);
                    if (position < 0) {
                        return;
                    }
                    if (position == current_item_position) {
                        return;
                    }
                    // previous_topic must be saved before current_topic changes, because playVideo
                    // calls setTimePlayed, which logs against previous_topic.
                    previous_topic = current_topic;
                    current_item_position = position;
                    current_topic = topics.get(current_item_position);
                    PlayerAdapter.ViewHolder holder = (PlayerAdapter.ViewHolder) for_you_rv.findViewHolderForLayoutPosition(position);
                    // A holder that is not yet laid out means no playback starts for that position
                    // here.
                    if (holder != null) {
                        Log.d(TAG, "onScrollStateChanged holder: " + holder.getCurrentPosition());
                        playerAdapter.setCurrent_view_holder(holder);
                        playVideo();
                    }

                }
            }


            // Prefetches once per drag when the view nears the end. With 10 items, first visible 7
            // and 1 child, 1 + 7 = 8 reaches 10 - 2, so the next page is requested. isScrolling is
            // also written by the comment list's listener.
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int visibleItemCount = linearLayoutManager.getChildCount();
                int totalItemCount = linearLayoutManager.getItemCount();
                int pastVisiblesItems = linearLayoutManager.findFirstVisibleItemPosition();
                if (isScrolling) {
                    if ((visibleItemCount + pastVisiblesItems) >= (totalItemCount - 2)) {
                        isScrolling = false;
                        fetchVideoBytesFollowing();
                    }
                }

            }
        });
        // Deleting asks for confirmation first. No only clears the selection; yes sends the delete
        // request, and the comment is removed from the list only when the server confirms.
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
                        if (dialog_delete_comment != null)
                            dialog_delete_comment.dismiss();
                        resetCommentFooterView();
                    }
                });
                yes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (dialog_delete_comment != null)
                            dialog_delete_comment.dismiss();
                        deleteComment();
                    }
                });
                dialog_delete_comment.show();
            }
        });
        // The edit dialog starts with the comment text with anchor tags stripped to their inner
        // text, so "<a href=x>#tag</a> hi" shows as "#tag hi". The caret is put at the end.
        iv_edit_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog_edit_comment = new Dialog(getActivity());
                dialog_edit_comment.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog_edit_comment.setContentView(R.layout.dialog_edit_comment);
                Button close = dialog_edit_comment.findViewById(R.id.close);
                Button no = dialog_edit_comment.findViewById(R.id.no);
                Button yes = dialog_edit_comment.findViewById(R.id.yes);
                EditText newTitle = dialog_edit_comment.findViewById(R.id.title);
                newTitle.setText((current_comment.getComment().replaceAll("<a[^>]*>(.*?)</a>", "$1")));
                newTitle.setSelection(newTitle.getText().length());
                newTitle.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

                    }

                    // Same last-token lookup as the main input, but isFromEdit is true, so
                    // suggestions appear as a popup anchored to the dialog's field.
                    @Override
                    public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                        String[] split = s.toString().split(" ");
                        if (hashes == null)
                            hashes = new ArrayList<>();
                        if (selected_text == null)
                            selected_text = new ArrayList<>();
                        if (split.length > 0) {
                            if (split[split.length - 1].startsWith("#") && !selected_text.contains(split[split.length - 1])) {

                                searchHashWords(split[split.length - 1], newTitle, true);
                            }
                            if (split[split.length - 1].startsWith("@") && !selected_text.contains(split[split.length - 1])) {
                                searcMentionWords(split[split.length - 1], newTitle, true);
                            }
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                    }
                });
                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (dialog_edit_comment != null)
                            dialog_edit_comment.dismiss();
                        resetCommentFooterView();
                    }
                });
                no.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (dialog_edit_comment != null)
                            dialog_edit_comment.dismiss();
                        resetCommentFooterView();
                    }
                });
                // The local list is updated and redrawn before the server call. If the edit
                // request fails, only a Volley error shows and the new text stays in the list.
                yes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (dialog_edit_comment != null)
                            dialog_edit_comment.dismiss();
                        comments.get(current_position).setComment(newTitle.getText().toString());
                        commentArrayAdapter.notifyItemChanged(current_position);
                        editCommentTitle(comments.get(current_position).getId(), newTitle.getText().toString());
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
        playerAdapter.setOnItemClickListener(this);
        sharePlatform = 0;
    }

    /**
     * True only when a player exists, its state is BUFFERING or READY and playWhenReady is set.
     * Any exception while reading the player counts as not playing.
     */
    private boolean isPlaying() {
        boolean isPlaying = false;
        try {
            if (current_exoplayer != null) {
                int playbackState = current_exoplayer.getPlaybackState();
                if (playbackState == ExoPlayer.STATE_ENDED || playbackState == ExoPlayer.STATE_IDLE) {
                    isPlaying = false;
                } else {
                    isPlaying = current_exoplayer.getPlayWhenReady();
                }
            }

        } catch (Exception e) {

        }
        return isPlaying;

    }

    /**
     * Toggles playback, but resumes only while visible. The play or pause icon is not changed
     * here; onIsPlayingChanged updates it. Callers must make sure current_exoplayer is non-null.
     */
    private void changePlayAndPauseIcon() {
        if (isPlaying()) {
            current_exoplayer.setPlayWhenReady(false);
        } else {
            if (mIsVisibleToUser)
                current_exoplayer.setPlayWhenReady(true);
        }

    }

    /**
     * Runs once a second. It pauses and stops when the fragment is hidden; otherwise it updates
     * the current holder's seek bar in milliseconds and its time label in seconds, then posts
     * itself again.
     */
    private void updateProgressBar() {

        if(!mIsVisibleToUser && current_exoplayer!=null){
            handler.removeCallbacks(runnable);
            current_exoplayer.setPlayWhenReady(false);
            return;
        }

        if (current_exoplayer != null) {
            if (playerAdapter != null) {
                playerAdapter.getCurrent_view_holder().getProgress_video().setMax((int) current_exoplayer.getDuration());
                playerAdapter.getCurrent_view_holder().getProgress_video().setProgress((int)current_exoplayer.getCurrentPosition());
                try {
                    if(playerAdapter.getCurrent_view_holder().getSimpleExoPlayer().getVisibility()==View.GONE){
                        playerAdapter.getCurrent_view_holder().hideVideoImage();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

                // The label shows the remaining time. A 95000 ms duration at position 30000 ms
                // gives 95 - 30 = 65 s, shown as "01:05". When the difference is 0 the label uses
                // the total minutes with the position's seconds, so 95 s at the end reads "01:35".
                long totaldurationInSeconds = current_exoplayer.getDuration() / 1000;
                long remainingDurationInSeconds = current_exoplayer.getCurrentPosition() / 1000;
                int totalDurationDiff = Math.abs((int)(totaldurationInSeconds - remainingDurationInSeconds));
                if (totalDurationDiff == 1511828489) {
                    handler.postDelayed(runnable, 1000);
                } else {
                    if (totalDurationDiff == 0) {
                        if (totaldurationInSeconds / 60 > 0)
                            playerAdapter.getCurrent_view_holder().getTv_duration().setText(String.format("%02d:%02d", (int) (totaldurationInSeconds / 60), (int)(remainingDurationInSeconds % 60)));
                        else
                            playerAdapter.getCurrent_view_holder().getTv_duration().setText(String.format("%02d:%02d", 0, (int)(remainingDurationInSeconds % 60)));
                    } else {
                        if ((totalDurationDiff / 60) > 0)
                            playerAdapter.getCurrent_view_holder().getTv_duration().setText(String.format("%02d:%02d", (totalDurationDiff / 60), (totalDurationDiff % 60)));
                        else
                            playerAdapter.getCurrent_view_holder().getTv_duration().setText(String.format("%02d:%02d", 0, (totalDurationDiff % 60)));
                    }
                    handler.postDelayed(runnable, 1000);
                }

            }
        }

    }

    /**
     * Hides an open comment panel and restores the item's overlay, returning true only in that
     * case. When the panel is already hidden and a video has started, it logs the time played and
     * returns false.
     */
    public boolean isCommentVisible() {
        if (user_comment.getVisibility() == View.VISIBLE) {
            isCommentVisible = false;

            user_comment.setVisibility(View.GONE);
            comment_rl.setVisibility(View.GONE);
            playerAdapter.getCurrent_view_holder().showLayout();
            return !isCommentVisible;
        } else {
            if (isPlayed) {
               setTimePlayed();
            }
        }
        return false;
    }

    /**
     * Logs how long the item being left was watched. It uses the player's position when a player
     * exists and wall-clock time since startTime otherwise. A failure reading the network leaves
     * the speed as "", and a null previous_topic makes the save fail inside the catch, so nothing
     * is recorded.
     */
    private void setTimePlayed() {
        String connectionSpeed="";
        try {
            ConnectivityManager manager = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();
            connectionSpeed = DorvoVikUtils.getConnectionSpeed(networkInfo.getType(), networkInfo.getSubtype());
        }catch (Exception e){
            e.printStackTrace();
        }
        try {
            long currentTimeMillis = System.currentTimeMillis() - startTime;
            if (current_exoplayer != null) {
                currentTimeMillis = current_exoplayer.getCurrentPosition();
            }
            Log.d(TAG, "recordTimePlayed: playtime = " + currentTimeMillis + ", topic = " + previous_topic.getTitle());
            JSONArray jsonArray = new JSONArray();
            CacheUtils.saveVideoPlayPauseAndStopTime(context, previous_topic.getId(), currentTimeMillis + "", "TimePlayed",connectionSpeed,jsonArray);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rewinds, pauses and releases the player, then resets the timing fields, so the next player's
     * first READY state logs StartPlaying and marks the video seen again.
     */
    public void releaseExoPlayer() {
        try {
            if (current_exoplayer != null) {
                current_exoplayer.seekTo(0);
                current_exoplayer.setPlayWhenReady(false);
                current_exoplayer.release();
                current_exoplayer = null;
            }
            startTime = System.currentTimeMillis();
            isPlayed=false;
        }catch (Exception e){
            e.printStackTrace();
        }

    }
    Call<ResponseBody> call;
    boolean nextVideo=false;

    /**
     * Called when a video ends. At the last item, or with an invalid position, it does nothing.
     * Otherwise it stops the current player and, unless comments are open, moves to the next item,
     * scrolls there and rebinds it; it does not call playVideo itself.
     */
    public void nextVideo(){
        try {
            if (topics == null || current_item_position < 0 || current_item_position >= topics.size() - 1) //If player at last video stop nextvideo call
            {
                return;
            }
            if (current_exoplayer != null) {
                current_exoplayer.seekTo(0);
                current_exoplayer.setPlayWhenReady(false);
            }
            if (!isCommentVisible) {
                ++current_item_position;
                current_topic = topics.get(current_item_position);
                playerAdapter.setCurrent_topic_id(topics.get(current_item_position).getId());
                for_you_rv.scrollToPosition(current_item_position);
                playerAdapter.notifyItemChanged(current_item_position);
                current_exoplayer.setPlayWhenReady(false);

            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Moves the playlist cursor to the next line containing ".ts", skipping tag lines, and starts
     * a task for it. For "#EXTM3U", "#EXTINF:4.0," and "seg0.ts" it stops at "seg0.ts". At the end
     * of the file line is null, and the new task reports nothing, which ends the chain.
     */
    public void readTsFileReader() {
        // A segment download still running for the previous video is cancelled; the previous task
        // is cancelled too, so only one task follows the cursor.
        if (call != null && call.isExecuted() && nextVideo) {
            call.cancel();
        }
        if (downloadTsFiles != null) {
            downloadTsFiles.cancel(true);
        }
        try {
            line = reader.readLine();
        } catch (IOException e) {
            e.printStackTrace();
        }
        while (line != null) {
            if (line.contains(".ts")) {
                break;

            } else {
                try {
                    Log.d(TAG, "readTsFileReader: " + line);
                    line = reader.readLine();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        downloadTsFiles = new DownloadTsReaderFiles();
        downloadTsFiles.execute();

    }

    ServerAPI api;

    /**
     * Fetches the segment named by line into the cache, then reports through publishProgress. True
     * moves to the next segment and false switches playback to the remote URL. The download runs
     * through Retrofit's async callback, so doInBackground returns before the file is written.
     */
    private class DownloadTsReaderFiles extends AsyncTask<Void, Boolean, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            if (isPaused) {
                return false;
            }
            try {
                if (line != null) {


                    if (line.contains(".ts")) {
                        // mydir is normally set by playVideo; this recreates it if the task runs
                        // first.
                        if (mydir == null) {
                            File file = Environment.getExternalStorageDirectory();
                            mydir = new File(file.getAbsolutePath() + "/dorvovik/.content");
                            if (!mydir.exists()) {
                                mydir.mkdirs();
                                mydir.setWritable(true, true);
                                mydir.setReadable(true, true);
                            }
                        }
                        File ts_localfile;
                        // Topics whose CDN path contains "transcoder/lambda/et/" keep segments
                        // directly under mydir; all others use the "hls2000k" subfolder.
                        if(current_topic!=null && current_topic.getVideo_cdn()!=null && current_topic.getVideo_cdn().contains("transcoder/lambda/et/")){
                            ts_localfile = new File(mydir, line);
                        }else {
                            ts_localfile = new File(mydir, "/hls2000k/" + line);
                        }
                        // The segment name comes from the playlist text. A name that resolves
                        // outside mydir, such as one containing "../", is not written, and
                        // playback falls back to the remote URL.
                        if (!isInsideDir(mydir, ts_localfile)) {
                            publishProgress(false);
                            return false;
                        }
                        // A segment already on disk needs no download, so the chain moves on to
                        // the next line at once.
                        if (ts_localfile.exists()) {
                            publishProgress(true);
                        } else {
                            if (api == null) {
                                api = ServerAPI.retrofit.create(ServerAPI.class);
                            }
                            if(current_topic!=null && current_topic.getVideo_cdn()!=null && current_topic.getVideo_cdn().contains("transcoder/lambda/et/")){
                                // The remote path is the playlist's folder with the transcoder URL
                                // prefix removed, then the segment name. For non-lambda topics it
                                // goes through "hls1000k/", while the local copy is saved under
                                // "hls2000k/".
                                call = api.downlload(back_path.replace("https://transcode.shortvideo.example/elastic-transcoder/", "") + line);
                            }else {
                                call = api.downlload(back_path.replace("https://transcode.shortvideo.example/elastic-transcoder/", "") + "hls1000k/" + line);
                            }

                            File finalTs_localfile = ts_localfile;
                            // The callback arrives after doInBackground has returned. It still
                            // reports through publishProgress, so onProgressUpdate on the main
                            // thread keeps the chain going or triggers the fallback.
                            call.enqueue(new Callback<ResponseBody>() {
                                @Override
                                public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                                    try {
                                        // An error status or an empty body counts as a failed
                                        // segment and sends playback to the remote URL.
                                        if (!response.isSuccessful() || response.body() == null) {
                                            publishProgress(false);
                                            return;
                                        }
                                        // The whole segment is read into memory and then written;
                                        // the stream is closed even when the write throws.
                                        byte[] bytes = response.body().bytes();
                                        FileOutputStream fos = new FileOutputStream(finalTs_localfile);
                                        try {
                                            IOUtils.write(bytes, fos);
                                        } finally {
                                            fos.close();
                                        }
                                        Log.d(TAG, "doInBackground: ");
                                        publishProgress(true);
                                    } catch (Exception e) {
                                        publishProgress(false);
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onFailure(Call<ResponseBody> call, Throwable t) {
                                    publishProgress(false);
                                }
                            });

                        }

                    }else{
                        publishProgress(true);
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }

            // The result is always false and onPostExecute ignores it; all outcomes go through
            // onProgressUpdate instead.
            return false;
        }

        @Override
        protected void onProgressUpdate(Boolean... values) {
            // values[0] true means the segment is present, so the next line is read and a new task
            // started. False cancels this task and rebuilds the player from current_topic's CDN
            // URL.
            if (values[0]) {
                Log.d(TAG, "doInBackground: " + line);

                readTsFileReader();
            } else {
                cancel(true);
                setExoPlayerFromCdn(current_topic.getVideo_cdn());

            }
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {

        }
    }


    /**
     * Canonical paths resolve ".." and symbolic links before the comparison. Adding the separator
     * keeps "/a/dir2/x" from passing as inside "/a/dir". The file has to be strictly below dir,
     * not dir itself.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        String path = file.getCanonicalPath();
        return path.startsWith(base + File.separator);
    }

    /**
     * Download service progress, 0 to 100, shown in the dialog that startVideoDownload creates; it
     * assumes those dialog views were set up first.
     */
    @Override
    public void onProgressUpdate(int percent) {
        progress_bar_uploading_precent.setText(percent + "%");
        progress_bar_uploading.setProgress(percent);

    }

    /**
     * Called by the download service when the file named vb_id is ready under "dorvovik/Videos".
     * From API 24 a content URI from FileProvider is required for sharing a file. The authority
     * string must match the provider declared in the manifest. sharePlatform 0, 1 and 2 select the
     * target package. Any other value leaves the package as "".
     */
    @Override
    public void onComplete(String vb_id) {
        File path = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/dorvovik/Videos");
        if (!path.exists()) {
            path.mkdirs();
        }
        File imagePath = new File(path, vb_id);
        try {
            Uri contentUri;
            if (Build.VERSION.SDK_INT >= 24) {
                contentUri = FileProvider.getUriForFile(context.getApplicationContext(), "com.dorvovik.dorvovik.fileprovider", imagePath);
            } else {
                contentUri = Uri.fromFile(imagePath);
            }
            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            shareIntent.setType("video/*");
            // The read grant lets the receiving app open the content URI that FileProvider issued.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
            String platform_id = "";
            if (sharePlatform == 0) {
                platform_id = "com.whatsapp";
            } else if (sharePlatform == 1) {
                platform_id = "com.instagram.android";
            } else if (sharePlatform == 2) {
                platform_id = "org.telegram.messenger";
            }
            // Setting the package sends the intent straight to that app instead of a chooser. If
            // startActivity fails, the catch below still dismisses the download dialog.
            shareIntent.setPackage(platform_id);
            startActivity(shareIntent);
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
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    @Override
    public void onReplyClicked(String user_name) {

        if(!isLoggedIn){
            showLogInDialog();
            return;
        }
        try {
            String reply_user_name = "@" + user_name + " ";
            isReplying = true;
            edit_title_et.setText(reply_user_name);
            edit_title_et.setSelection(edit_title_et.getText().length());
            edit_title_et.requestFocus();
            edit_title_et.getText().setSpan(
                    new ForegroundColorSpan(getResources().getColor(R.color.blue)),
                    0,
                    reply_user_name.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Records which comment was long-pressed for the edit and delete buttons and shows the
     * selection footer. INVISIBLE hides the edit button but keeps its space in the layout.
     * Returning false reports the press as not consumed.
     */
    @Override
    public boolean onItemLongPressed(int position, String originalcomment, boolean isEditVisible) {
        current_comment = comments.get(position);
        current_position = position;
        ll_selected_comment.setVisibility(View.VISIBLE);
        if (isEditVisible) {
            iv_edit_comment.setVisibility(View.VISIBLE);
        } else {
            iv_edit_comment.setVisibility(View.INVISIBLE);
        }

        return false;
    }

    /**
     * Supplies a list to resume from. It has to be called before setRecyclerView runs, and the
     * list is used by reference, so later fetches append to the caller's list.
     */
    public void setTopics(ArrayList<Topic> arrayList) {
        this.topics = arrayList;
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

    /**
     * BUFFERING disables seeking and shows the spinner, and hides the player view only at position
     * 0, so rebuffering mid-video keeps the picture. READY re-enables the controls, attaches the
     * player to the view and starts the progress loop. ENDED advances to the next item.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

        switch (playbackState) {
            case ExoPlayer.STATE_IDLE:
                break;
            case ExoPlayer.STATE_BUFFERING:
                playerAdapter.getCurrent_view_holder().getProgress_video().setEnabled(false);
                playerAdapter.getCurrent_view_holder().getProgress_bar().setVisibility(View.VISIBLE);
                if(current_exoplayer!=null && current_exoplayer.getCurrentPosition()==0){
                    playerAdapter.getCurrent_view_holder().hidePlayer();
                }
                break;
            case ExoPlayer.STATE_READY:
                playerAdapter.getCurrent_view_holder().getProgress_video().setEnabled(true);
                playerAdapter.getCurrent_view_holder().getProgress_bar().setVisibility(View.GONE);
                playerAdapter.getCurrent_view_holder().hideVideoImage();

                playerAdapter.getCurrent_view_holder().getSimpleExoPlayer().setPlayer(current_exoplayer);

                if(runnable==null)
                    runnable = new Runnable() {
                        @Override
                        public void run() {
                            updateProgressBar();
                        }
                    };
                handler.postDelayed(runnable, 0);
                // Only the first READY state per player logs StartPlaying, with the seconds since
                // releaseExoPlayer set startTime, and marks the topic seen. Then startTime
                // restarts, so later time-played logs measure from the start of playback.
                if (!isPlayed) {
                    try {
                        String connectionSpeed="";
                        try {
                            ConnectivityManager manager = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
                            NetworkInfo networkInfo = manager.getActiveNetworkInfo();
                            connectionSpeed = DorvoVikUtils.getConnectionSpeed(networkInfo.getType(), networkInfo.getSubtype());
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        long mills = System.currentTimeMillis();
                        mills = mills - startTime;
                        JSONArray jsonArray = new JSONArray();
                        CacheUtils.saveVideoPlayPauseAndStopTime(context, current_topic.getId(), DorvoVikUtils.getSecondsFromMilis(mills), "StartPlaying" + cdn_or_cache,connectionSpeed,jsonArray);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    TopicUtils.vbSeen(context, current_topic);
                    startTime = System.currentTimeMillis();
                    isPlayed = true;
                }

                break;
            case ExoPlayer.STATE_ENDED:
                nextVideo();
                break;
        }

    }


    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

    }

    /**
     * Recovers only while visible. A missing local file that is not a segment goes back to the CDN
     * playlist. A bad playlist header does the same. Segment errors either rebuild from the last
     * URI or retry. HTTP 404 or 403 switches to an alternate URL. Anything else retries the same
     * player.
     */
    @Override
    public void onPlayerError(ExoPlaybackException error) {

        String error_string = Log.getStackTraceString(error);
        Log.d(TAG, "onPlayerError: "+error_string);
        if(mIsVisibleToUser){

        //handle error from objects exo
        if (error_string.contains("ENOENT (No such file or directory)") && !error_string.contains(".ts")) {
            setExoPlayerFromCdn(current_topic.getVideo_cdn());
        } else {
            try {

                String error_message = "";
                if(current_topic!=null && current_topic.getId()!=null){
                    error_message = current_topic.getId();
                }
                // The text checked below is the topic id followed by the stack trace, and the same
                // text is uploaded once per player when isErrorSent allows it.
                error_message = error_message + Log.getStackTraceString(error);
                if(error_message.contains("#EXTM3U header")){
                    setExoPlayerFromCdn(current_topic.getVideo_cdn());
                }else if(error_message.contains(".ts")){
                    if(error_message.contains("0.0ts") && current_uri!=null){
                        try {
                            setExoPlayerFromCdn(current_uri.toString());
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    } else {
                        if(current_exoplayer!=null){
                            current_exoplayer.retry();
                        }
                    }
                } else if (error_message.contains("404") || error_message.contains("403")) {
                    // Which alternate is used depends on the current URI: one particular CDN host
                    // name leads to getQuestion_video, and any other URI leads to getBackup_url.
                    if (current_uri != null && current_uri.toString().contains("cloudfront.net")) {
                        setExoPlayerFromCdn(current_topic.getQuestion_video());
                    } else {
                        setExoPlayerFromCdn(current_topic.getBackup_url());
                    }
                } else {
                    if(current_exoplayer!=null){
                        current_exoplayer.retry();
                    }
                }
                if (!isErrorSent) {
                    isErrorSent = true;
                    SendAndroidLogs.sendLogs(context.getApplicationContext(), error_message, "video_error", androidId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        }
        Log.d(TAG, "onPlayerError: " + error_string);

    }

    @Override
    public void onPositionDiscontinuity(int reason) {

    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    @Override
    public void onSeekProcessed() {

    }

    @Override
    public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {

    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {

        if (isPlaying) {
            playerAdapter.getCurrent_view_holder().hideVideoImage();
            playerAdapter.getCurrent_view_holder().showPlayer();
            playerAdapter.getCurrent_view_holder().getIv_play_and_pause_icon().setImageResource(R.drawable.ic_pause);
        } else {
            playerAdapter.getCurrent_view_holder().getIv_play_and_pause_icon().setImageResource(R.drawable.ic_play_button_arrowhead);

        }
    }

    private MediaSource buildMediaSource(Uri uri) {

        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(context, "dorvovik");
        try {

            if (uri.toString().contains(".mp4") && uri.toString().contains("http")) {
                Log.d(TAG, "buildMediaSource: " + uri.toString());
                return new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
    }
    File mydir;
    Uri current_uri;
    /**
     * Replaces the current player with a new one for current_topic. It logs time played for the
     * item left, stops the segment chain and closes the reader, releases the old player, then
     * picks the source: the rewritten backup URL, a cached playlist with segment prefetch, or the
     * CDN URL. The player autoplays only while visible.
     */
    public void playVideo() {
        try {
            if(current_exoplayer!=null)
                current_exoplayer.setPlayWhenReady(false);
        }catch (Exception e){
            e.printStackTrace();
        }
        if (topics == null) {
            return;
        }
        if (topics.size() == 0) {
            return;
        }
        if (current_topic == null) {
            if (topics != null && topics.size() > 0 && current_item_position < topics.size())
                current_topic = topics.get(current_item_position);
        }
        if(isPlayed){
            setTimePlayed();
        }
        // Setting this before the cancel check makes sure any segment download still running for
        // the old video is cancelled.
        nextVideo=true;
        try {
            if (call != null && call.isExecuted() && nextVideo) {
                call.cancel();
            }
            if (downloadTsFiles != null) {
                downloadTsFiles.cancel(true);
            }
            IOUtils.closeQuietly(reader);
            line = null;
        }catch (Exception e){
            e.printStackTrace();
        }
        releaseExoPlayer();
        // The holder may still be unset when playback starts from onPlay or the first page, so it
        // is looked up by position; if it is not laid out yet, attaching the view below fails
        // inside the catch.
        if (playerAdapter.getCurrent_view_holder() == null) {
            PlayerAdapter.ViewHolder current_view_holder = (PlayerAdapter.ViewHolder) for_you_rv.findViewHolderForLayoutPosition(current_item_position);
            if (current_view_holder != null)
                playerAdapter.setCurrent_view_holder(current_view_holder);
        }
        try {
            long currentTimeMillis = System.currentTimeMillis();
            String connectionSpeed = "";
            try {
                ConnectivityManager manager = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
                NetworkInfo networkInfo = manager.getActiveNetworkInfo();
                connectionSpeed = DorvoVikUtils.getConnectionSpeed(networkInfo.getType(), networkInfo.getSubtype());
            } catch (Exception e) {
                e.printStackTrace();
            }
            JSONArray jsonArray = new JSONArray();
            // Records a "ClickOnPlay" event with the current epoch milliseconds for this topic and
            // the connection speed.
            CacheUtils.saveVideoPlayPauseAndStopTime(context, current_topic.getId(), currentTimeMillis + "", "ClickOnPlay", connectionSpeed, jsonArray);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Uri videouri;
        try {
            String[] split = current_topic.getVideo_cdn().split("/");
            back_path = "";
            String video_name = split[split.length - 1];
            for (int i = 0; i < split.length - 1; i++) {
                back_path = back_path + split[i] + "/";
            }
            video_name = split[split.length - 1];
            //if video not download already then video load from cdn;
            //1.check folder exist
            File file = Environment.getExternalStorageDirectory();
            mydir = new File(file.getAbsolutePath() + "/dorvovik/.content");
            if (!mydir.exists()) {
                mydir.mkdirs();
                mydir.setWritable(true, true);
                mydir.setReadable(true, true);
            }

            File output_file = new File(mydir, video_name);


            // Caps adaptive selection at 30,000,000 bits per second and 1098×1080 pixels without
            // forcing the lowest bitrate; setExoPlayerFromCdn uses the same caps.
            DefaultTrackSelector trackSelector = new DefaultTrackSelector();
            trackSelector.setParameters(
                    new DefaultTrackSelector.ParametersBuilder()
                            .setForceLowestBitrate(false)
                            .setMaxVideoBitrate(30 * 1000 * 1000)
                            .setMaxVideoSize(1098, 1080)
                            .build());
            isErrorSent = false;

            current_exoplayer = new SimpleExoPlayer.Builder(context).setTrackSelector(trackSelector).build();
            // A backup URL on the storage host is played from the CDN host instead, and the cache
            // is skipped.
            if (current_topic.getBackup_url().contains("storage.shortvideo.example")) {
                videouri = Uri.parse(current_topic.getBackup_url().replace("storage.shortvideo.example", "cdn.shortvideo.example"));
            } else {
                if (current_topic.getVideo_cdn().contains("transcoder/lambda/et/")) {
                    // The cache is used only when the local playlist exists and its first line is
                    // non-empty and does not contain "null". Then the player gets the file URI and
                    // readTsFileReader, continuing from that first line, starts fetching segments.
                    if (output_file.exists()) {
                        try {
                            FileInputStream fis = new FileInputStream(output_file);
                            reader = new BufferedReader(new InputStreamReader(fis));
                            line = reader.readLine();
                            if (line != null && !line.isEmpty() && !line.contains("null")) {
                                cdn_or_cache = "cache";
                                videouri = Uri.fromFile(output_file);
                                readTsFileReader();
                            }

                            else
                                videouri = Uri.parse(current_topic.getVideo_cdn());
                        } catch (FileNotFoundException e) {
                            videouri = Uri.parse(current_topic.getVideo_cdn());
                            e.printStackTrace();
                        }
                    }
                    else {
                        videouri = Uri.parse(current_topic.getVideo_cdn());
                        cdn_or_cache = "cdn";
                    }
                } else {
                    // For non-lambda paths the cache check looks for "hls2000k/<folder>.m3u8", but
                    // the URI played is still output_file, the playlist named after the URL's file
                    // name.
                    File ts_localfile = new File(mydir, "/hls2000k/" + split[split.length - 2] + ".m3u8");
                    if (ts_localfile.exists()) {
                        try {
                            FileInputStream fis = new FileInputStream(ts_localfile);
                            reader = new BufferedReader(new InputStreamReader(fis));
                            line = reader.readLine();
                            if (line != null && !line.isEmpty() && !line.contains("null")) {
                                cdn_or_cache = "cache";
                                videouri = Uri.fromFile(output_file);
                                readTsFileReader();
                            }
                            else
                                videouri = Uri.parse(current_topic.getVideo_cdn());
                        } catch (FileNotFoundException e) {
                            videouri = Uri.parse(current_topic.getVideo_cdn());
                            e.printStackTrace();
                        }
                    }
                    else {
                        videouri = Uri.parse(current_topic.getVideo_cdn());
                        cdn_or_cache = "cdn";
                    }


                }

            }
            current_uri = videouri;

            Log.d(TAG, "playVideo: " + videouri);
            MediaSource mediaSource = buildMediaSource(videouri);

            // The listener is added before prepare so the first state changes reach
            // onPlayerStateChanged. prepare resets the position and keeps the player's state.
            if (mIsVisibleToUser)
                current_exoplayer.setPlayWhenReady(true);

            current_exoplayer.addListener(this);
            playerAdapter.getCurrent_view_holder().getSimpleExoPlayer().setPlayer(current_exoplayer);
            current_exoplayer.prepare(mediaSource, true, false);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Item clicks with a hashtag are ignored in this feed.
     */
    @Override
    public void onItemClicked(int position, String hash_tag) {

    }

    /**
     * The host shows the login screen, removes its Up Next view after each feed response, and
     * receives the list and position when Up Next is requested.
     */
    public interface OnFragmentInteractionListener {
        void showLogin();

        void removeUpNextFollowing();

        void setUpNext(ArrayList<Topic> topics, int position);
    }

    /**
     * Reports a share to the server and does nothing with the response. Each call creates its own
     * request queue.
     */
    private void shareOnTimeLine(String share_media, Topic topic) {
        RequestQueue requestQueue = Volley.newRequestQueue(context);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.shortvideo.example/api/v1/shareontimeline/",
                response -> {
                },
                error -> {
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("topic_id", topic.getId());
                params.put("share_on", share_media);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                String auth = Paper.book().read("access_token");
                Map<String, String> headers = new HashMap<>();
                if (auth != null && !auth.isEmpty()) {
                    Log.d(TAG, "getAuthHeader: ");
                    headers.put("Authorization", "Bearer " + auth);
                }
                return headers;
            }
        };
        try {
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 2.0f));
        } catch (Exception e) {
            e.printStackTrace();
        }
        requestQueue.add(stringRequest);
    }

    @Override
    public void seekTo(long milis) {
        if (current_exoplayer != null) {
            current_exoplayer.seekTo(milis);
        }
    }

    /**
     * A tap on the video first closes an open comment panel; only when no panel is open does it
     * toggle playback.
     */
    @Override
    public void onPauseAndPlayPlayer() {
        if (user_comment.getVisibility() == View.VISIBLE) {
            isCommentVisible = false;
            user_comment.setVisibility(View.GONE);
            comment_rl.setVisibility(View.GONE);
            playerAdapter.getCurrent_view_holder().showLayout();
        }else{
            if(current_exoplayer!=null){
                changePlayAndPauseIcon();
            }
        }

    }

    /**
     * The adapter asks for playback; it starts only while the fragment is visible.
     */
    @Override
    public void onPlay() {
        if (mIsVisibleToUser) {
            playVideo();
        }
    }


    /**
     * The menu visibility callback is used as the visibility signal that gates all autoplay in
     * this class.
     */
    public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);
        mIsVisibleToUser = visible;
        if (visible) {

            onVisible();
        } else {
            onInVisible();
        }

    }

    /**
     * Nothing is paused here; the progress loop sees mIsVisibleToUser false on its next tick and
     * pauses the player.
     */
    private void onInVisible() {

    }

    /**
     * Resumes an existing paused player only; no player is built when none exists.
     */
    private void onVisible() {
        if (playerAdapter != null && !isPlaying()) {
            if (current_exoplayer != null && mIsVisibleToUser) {
                current_exoplayer.setPlayWhenReady(true);
            }
        }
    }

    /**
     * Builds the share sheet. Two app icons go through the storage permission and video download
     * path after setting sharePlatform. The copy button puts the video's page link on the
     * clipboard. The three social buttons report the share and open the link in the matching app.
     * Playback is paused before the sheet appears.
     */
    @Override
    public void onShare(Topic topic) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_share);


        Button facebook = dialog.findViewById(R.id.facebook);
        Button twitter = dialog.findViewById(R.id.twitter);
        Button linkedin = dialog.findViewById(R.id.linkedin);
        Button share_on_time_line = dialog.findViewById(R.id.share_on_time_line);
        ImageView insta = dialog.findViewById(R.id.iv_insta);
        insta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Jarvis.getInstance(context).setVb_share(topic.getId(), "Shared_on_instagram");
                sharePlatform = PLATFORM_INSTAGRAM;
                checkStoragePermissionAndDownloadVideo(topic);
            }
        });
        ImageView telegram = dialog.findViewById(R.id.iv_telegram);
        telegram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Jarvis.getInstance(context).setVb_share(topic.getId(), "Shared_on_telegram");
                sharePlatform = PLATFORM_TELEGRAM;
                checkStoragePermissionAndDownloadVideo(topic);
            }
        });
        // When the first platform's app is missing, its icon is removed and the second icon is
        // aligned to the left so no gap is left; either icon hides when its own app is absent.
        if (!DorvoVikUtils.isPackageInstalled("com.instagram.android", context.getPackageManager())) {
            insta.setVisibility(View.GONE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)
                    telegram.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            telegram.setLayoutParams(params); //causes layout update
        }

        if (!DorvoVikUtils.isPackageInstalled("org.telegram.messenger", context.getPackageManager())) {
            telegram.setVisibility(View.GONE);
        }

        share_on_time_line.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Jarvis.getInstance(context).setVb_share(topic.getId(), "copied_on_clipboard");
                myClipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                // The link is built from the owner's user id, the topic id and the slug; the three
                // social buttons below build the same link.
                final String shareLink = Uri.parse("https://www.shortvideo.example/video_bytes/" + topic.getUser().getUser_id() + "/" + topic.getId() + "/" + topic.getSlug()).toString();


                myClip = ClipData.newPlainText("text", shareLink);
                myClipboard.setPrimaryClip(myClip);
                dialog.dismiss();
                Toast.makeText(context, "Link Copied", Toast.LENGTH_SHORT).show();
            }
        });
        facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareOnTimeLine("facebook_share", topic);
                Jarvis.getInstance(context).setVb_share(topic.getId(), "Shared_on_fb");
                final String shareLink = Uri.parse("https://www.shortvideo.example/video_bytes/" + topic.getUser().getUser_id() + "/" + topic.getId() + "/" + topic.getSlug()).toString();
                ShareUtils.shareOnSocial(shareLink, context, "com.facebook.katana");
                dialog.dismiss();
            }
        });
        twitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareOnTimeLine("twitter_share", topic);
                Jarvis.getInstance(context).setVb_share(topic.getId(), "Shared_on_twitter");
                final String shareLink = Uri.parse("https://www.shortvideo.example/video_bytes/" + topic.getUser().getUser_id() + "/" + topic.getId() + "/" + topic.getSlug()).toString();
                ShareUtils.shareOnSocial(shareLink, context, "com.twitter.android");
                dialog.dismiss();
            }
        });
        linkedin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareOnTimeLine("linkedin_share", topic);
                Jarvis.getInstance(context).setVb_share(topic.getId(), "Shared_on_linkedin");
                final String shareLink = Uri.parse("https://www.shortvideo.example/video_bytes/" + topic.getUser().getUser_id() + "/" + topic.getId() + "/" + topic.getSlug()).toString();
                ShareUtils.shareOnSocial(shareLink, context, "com.linkedin.android");
                dialog.dismiss();
            }
        });



        if(current_exoplayer!=null){
            current_exoplayer.setPlayWhenReady(false);
        }

        dialog.show();

    }

    /**
     * Opens the comment panel for the given topic, which replaces the fragment's current_topic.
     * The list is cleared and the page reset to 0 before the first page is fetched. Each call
     * creates a new adapter.
     */
    @Override
    public void showComment(Topic current_topic) {
        this.current_topic = current_topic;
        isCommentVisible = true;
        user_comment.setVisibility(View.VISIBLE);
        comment_rl.setVisibility(View.VISIBLE);
        if (comments == null) {
            comments = new ArrayList<>();
        } else {
            comment_page = 0;
            comments.clear();
        }

        commentArrayAdapter = new CommentArrayAdapter(comments, context, current_topic);
        commentArrayAdapter.setReplyListener(this);
        commentArrayAdapter.setListener(this);
        if (isDarkMode)
            commentArrayAdapter.setWhite(true);
        comment_rv.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));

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
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int visibleItemCount = linearLayoutManager.getChildCount();
                int totalItemCount = linearLayoutManager.getItemCount();
                int pastVisiblesItems = linearLayoutManager.findFirstVisibleItemPosition();
                if (isScrolling) {
                    // Loads more only when the last item is fully reached and the server count
                    // exceeds what is loaded. For example, count 32 with 30 loaded fetches, and
                    // count 30 with 30 loaded does not. It reads the fragment's current_topic,
                    // which showComment set.
                    if ((visibleItemCount + pastVisiblesItems) == totalItemCount) {
                        isScrolling = false;
                        if (count_comment > comments.size())
                            fetchTopicComment(FollowingFragment.this.current_topic);

                    }
                }

            }
        });


        fetchTopicComment(current_topic);
    }

    /**
     * Appends one page of 15 comments at offset 15 × comment_page, so page 2 requests offset 30.
     * The server's total is saved in count_comment, and the page counter advances after each
     * successful response.
     */
    private void fetchTopicComment(Topic current_topic) {
        RequestQueue requestQueue = Volley.newRequestQueue(context);

        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                "https://www.shortvideo.example/api/v1/topics/ddwd/" + current_topic.getId() + "/comments?limit=15&offset=" + (15 * comment_page),
                response -> {

                    Log.d(TAG, "onResponse: " + response);
                    String languageResponse = DorvoVikUtils.getLanguageResponse(response);
                    try {
                        JSONObject jsonObject = new JSONObject(languageResponse);
                        count_comment = JsonUtils.getIntegerValueFromJsonKey(jsonObject, "count");
                        JSONArray jsonArray = jsonObject.getJSONArray("results");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject json = jsonArray.getJSONObject(i);
                            updateComment(json, current_topic);

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    comment_page++;
                    progressBar.setVisibility(View.GONE);
                    // An empty list after the response switches the header to "No Comments" and
                    // shows the "be the first" hint.
                    if (comments.size() == 0) {
                        be_the_first_to_comment.setVisibility(View.VISIBLE);
                        comment_text.setText("No Comments");
                    }

                }, error -> {
            progressBar.setVisibility(View.GONE);
            DorvoVikUtils.showVolleyError(error);
        });
        progressBar.setVisibility(View.VISIBLE);
        comment_text.setText("Comments");
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 2.0f));
        requestQueue.add(stringRequest);
    }

    /**
     * Builds one comment, links it to its topic, marks it liked when its id is in the stored like
     * list, and inserts it at the end. A failure skips that comment only.
     */
    private void updateComment(JSONObject json, Topic current_topic) {
        try {
            Comment comment = CommentUtils.getCommentFromJson(json);
            comment.setTopic_defined(current_topic);
            comment.setIs_liked(users_comment_like.contains(comment.getId() + ""));
            comments.add(comment);
            commentArrayAdapter.notifyItemInserted(comments.size() - 1);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    /**
     * Sets the first platform, reports the share to the server, then goes through the permission
     * check before downloading the video for sharing.
     */
    @Override
    public void whatsappShare(Topic topic) {

        try {
            Jarvis.getInstance(context).setVb_share(topic.getId(), "Shared_on_whatsapp");
        }catch (Exception e){
            e.printStackTrace();
        }
        sharePlatform = PLATFORM_WHATSAPP;
        shareOnTimeLine("whatsapp_share", topic);
        checkStoragePermissionAndDownloadVideo(topic);
    }
    /**
     * Only one share download runs at a time; a second request shows a toast instead. Before
     * starting, it stops the two caching services, registers this fragment as the static progress
     * listener and shows a non-cancellable progress dialog. The host activity must be a
     * ForYouActivity for the casts to work.
     */
    public void startVideoDownload(Topic topic){
        if (!DorvoVikUtils.isMyServiceRunning(DwonloadVideoService.class, (ForYouActivity)context)) {
            try{
                if (DorvoVikUtils.isMyServiceRunning(DownloadVideosService.class, (ForYouActivity) context)) {
                    DownloadVideosService.downloadVideosService.stopSelf();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            try {
                if (DorvoVikUtils.isMyServiceRunning(CachingCategoryService.class, (ForYouActivity) context)) {
                    CachingCategoryService.cachingCategoryService.stopSelf();
                }
            }catch (Exception e){
                e.printStackTrace();
            }



            Context context_app = context.getApplicationContext();
            Intent intent = new Intent(context_app, DwonloadVideoService.class);
            if (topic != null)
                intent.putExtra("topic", topic);
            intent.putExtra("platform", sharePlatform);
            DwonloadVideoService.setOnProgressChangedListener(FollowingFragment.this);

            dialog_download = new Dialog(context);
            dialog_download.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog_download.setContentView(R.layout.dialog_download);
            dialog_download.setCancelable(false);
            progress_bar_uploading = dialog_download.findViewById(R.id.progress_bar_uploading);
            progress_bar_uploading_precent = dialog_download.findViewById(R.id.progress_bar_uploading_precent);
            dialog_download.show();
            if(current_exoplayer!=null)
                current_exoplayer.setPlayWhenReady(false);
            try {
                // A service start that throws IllegalStateException is only logged, so the dialog
                // shown above stays open with no service running.
                context_app.startService(intent);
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

    private void showLogInDialog() {

        if(mListener!=null){
            mListener.showLogin();
        }
    }

    /**
     * Stores the list joined with a trailing comma after each id, so [a, b] is saved as "a,b,",
     * the form onCreateView splits on load.
     */
    @Override
    public void updateUserFollowers(ArrayList<String> usersFollowed) {
        this.usersFollowed = usersFollowed;
        String following_user = "";
        for (String follower_id : usersFollowed) {
            following_user = following_user + follower_id + ",";
        }
        Paper.book().write("follow_user", following_user);

    }

    /**
     * Passes the whole list and the fragment's current_item_position; the position argument is not
     * used.
     */
    @Override
    public void showUpNext(int position) {
        if(mListener!=null){
            mListener.setUpNext(topics,current_item_position);
        }
    }

    /**
     * Pauses and asks for confirmation; only "yes" sends the report.
     */
    @Override
    public void reportVideo(Topic topic) {

        try {
            if (current_exoplayer != null)
                current_exoplayer.setPlayWhenReady(false);
            report_dialog = new Dialog(context);
            report_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            report_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            report_dialog.setContentView(R.layout.dialog_report_video);

            Button yes = report_dialog.findViewById(R.id.yes);
            Button no = report_dialog.findViewById(R.id.no);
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
     * Posts the report for the topic. Unlike the other requests it uses the auth field instead of
     * reading storage, and always sends an Authorization header, even with an empty token.
     */
    private void reportVideoToServer(Topic topic) {
        try {
            RequestQueue requestQueue = Volley.newRequestQueue(context);
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.shortvideo.example/api/v1/report/",
                    response -> {

                    },
                    error -> {
                        DorvoVikUtils.showVolleyError(error);
                    }) {
                @Nullable
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put("report_type", "report");
                    params.put("target_id", topic.getId() + "");
                    params.put("target_type", "topic");
                    return params;
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Authorization", "Bearer " + auth);
                    return headers;
                }
            };
            try {
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 2.0f));
            } catch (Exception e) {
                e.printStackTrace();
            }
            requestQueue.add(stringRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the text in the input as a comment on current_topic in the selected language.
     * isCommentSubmitting blocks a second submit until a success or error reply. On success the
     * new comment goes to the top of the list and the input is cleared. The timeout is 60 s with
     * no retry.
     */
    private void addCommentToVB() {
        if (isCommentSubmitting)
            return;
        isCommentSubmitting = true;
        RequestQueue requestQueue = Volley.newRequestQueue(context);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.shortvideo.example/api/v1/reply_on_topic",
                response -> {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        Comment comment = CommentUtils.getCommentFromJson(jsonObject.getJSONObject("comment"));
                        Jarvis.getInstance(context).setVb_commented(comment.getId()+"");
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

                },
                error -> {
                    tv_posting_comment.setVisibility(View.GONE);
                    isCommentSubmitting = false;
                    submit.setImageResource(R.drawable.ic_send);
                    if (error != null && error.networkResponse != null) {
                        String json = null;
                        try {
                            NetworkResponse response = error.networkResponse;
                            json = new String(response.data, "UTF-8");
                            try {
                                JSONObject jsonObject = new JSONObject(json);
                                String messageId = jsonObject.getString("message");
                                // The server's duplicate message shows a hint that hides itself
                                // after 1000 ms; other error bodies are only parsed and ignored.
                                if (messageId.equals("Already commented same comment")) {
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
                            // Couldn't properly decode data to string
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        Log.d(TAG, "onErrorResponse: no response");
                    }

                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // The body is read from the input field when Volley builds the request, not when
                // the button was tapped.
                Map<String, String> params = new HashMap<>();
                params.put("comment", edit_title_et.getText().toString());
                params.put("language_id", selected_language_id);
                params.put("topic_id", current_topic.getId());
                Log.d(TAG, "getParams: " + params);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                String auth = Paper.book().read("access_token");
                Map<String, String> headers = new HashMap<>();
                if (auth != null && !auth.isEmpty())
                    headers.put("Authorization", "Bearer " + auth);
                return headers;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 2.0f));
        requestQueue.add(stringRequest);
    }

    /**
     * Looks up hashtags for the typed word, sent without its '#', so "#fo" is sent as "fo". The
     * dialog gets a popup menu and the main input gets the suggestion list. Picking a tag replaces
     * the last word and records the tag as picked. Because of the shared isLoading flag, the
     * lookup is dropped while any other request is pending.
     */
    private void searchHashWords(String split_word, EditText title, boolean isFromEdit) {

        if (this.requestQueue == null)
            this.requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        RequestQueue requestQueue = this.requestQueue;

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.shortvideo.example/api/v1/hashtag_suggestion/",
                response -> {
                    if (hashes == null)
                        hashes = new ArrayList<>();
                    hashes.clear();

                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray jsonArray = jsonObject.getJSONArray("hash_data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject json = jsonArray.getJSONObject(i);

                            hashes.add(JsonUtils.getJsonValueFromKey(json, "hash_tag"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (isFromEdit) {
                        PopupMenu popup = new PopupMenu(context.getApplicationContext(), title);
                        for (String temphash : hashes) {
                            popup.getMenu().add(temphash);
                        }
                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            public boolean onMenuItemClick(MenuItem item) {
                                String[] split = title.getText().toString().split(" ");
                                String hash = "";
                                // Rebuilds the text from every word except the last, then appends
                                // the picked tag, so "hi #fo" plus "food" gives "hi #food". The
                                // popup path adds no trailing space and the list path below does.
                                for (int i = 0; i < split.length - 1; i++) {
                                    hash = hash + split[i] + " ";
                                }
                                hash = hash + "#" + item.toString();
                                if (selected_text == null)
                                    selected_text = new ArrayList<>();
                                selected_text.add("#" + item.toString());
                                title.setText(hash);
                                title.setSelection(title.getText().length());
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
                        hashAndSuggestionsAdapter.setItemClickListener(new ItemClickListener() {
                            @Override
                            public void onItemClick(int position) {
                                String[] split = title.getText().toString().split(" ");
                                String hash = "";
                                for (int i = 0; i < split.length - 1; i++) {
                                    hash = hash + split[i] + " ";
                                }
                                hash = hash + "#" + hashes.get(position);
                                if (selected_text == null)
                                    selected_text = new ArrayList<>();
                                selected_text.add("#" + hashes.get(position));
                                title.setText(hash + " ");
                                title.setSelection(title.getText().length());
                                hashes.clear();
                                suggetions_rv.setVisibility(View.GONE);
                            }
                        });
                    }
                    isLoading = false;
                },
                error -> {
                    isLoading = false;
                    DorvoVikUtils.showVolleyError(error);
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("term", split_word.replaceAll("#", ""));
                return params;
            }
        };
        if (!isLoading) {
            isLoading = true;
            try {
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 2.0f));
            } catch (Exception e) {
                e.printStackTrace();
            }
            requestQueue.add(stringRequest);
        }
    }

    /**
     * Same flow as searchHashWords for mentions: the term is sent without '@', and the current
     * user's own id is filtered out of the results. This request uses its own queue and sends the
     * stored token when there is one.
     */
    private void searcMentionWords(String split_word, EditText title, boolean isFromEdit) {

        RequestQueue requestQueue = Volley.newRequestQueue(context);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.shortvideo.example/api/v1/mention_suggestion/",
                response -> {
                    Log.d(TAG, "onResponse: " + response);
                    if (mentions == null)
                        mentions = new ArrayList<>();
                    mentions.clear();

                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray jsonArray = jsonObject.getJSONArray("mention_users");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject json = jsonArray.getJSONObject(i);
                            Mention mention = new Mention();
                            mention.setUser_name(JsonUtils.getJsonValueFromKey(json, "username"));
                            mention.setProfile_pic(JsonUtils.getJsonValueFromKey(json, "profile_pic"));
                            mention.setName(JsonUtils.getJsonValueFromKey(json, "name"));
                            if (!JsonUtils.getJsonValueFromKey(json, "id").equals(current_user_id)) {
                                mentions.add(mention);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (isFromEdit) {
                        PopupMenu popup = new PopupMenu(context.getApplicationContext(), title);
                        for (Mention mention : mentions) {
                            popup.getMenu().add(mention.getUser_name());
                        }
                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            public boolean onMenuItemClick(MenuItem item) {
                                String[] split = title.getText().toString().split(" ");
                                String hash = "";
                                for (int i = 0; i < split.length - 1; i++) {
                                    hash = hash + split[i] + " ";
                                }
                                hash = hash + "@" + item.toString();
                                if (selected_text == null)
                                    selected_text = new ArrayList<>();
                                selected_text.add("@" + item.toString());
                                title.setText(hash);
                                title.setSelection(title.getText().length());
                                mentions.clear();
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
                        mentionAdapter.setItemClickListener(new ItemClickListener() {
                            @Override
                            public void onItemClick(int position) {
                                String[] split = title.getText().toString().split(" ");
                                String hash = "";
                                for (int i = 0; i < split.length - 1; i++) {
                                    hash = hash + split[i] + " ";
                                }
                                hash = hash + "@" + mentions.get(position).getUser_name();
                                if (selected_text == null)
                                    selected_text = new ArrayList<>();
                                selected_text.add("@" + mentions.get(position).getUser_name());
                                title.setText(hash + " ");
                                title.setSelection(title.getText().length());
                                hashes.clear();
                                suggetions_rv.setVisibility(View.GONE);
                            }
                        });
                    }
                    isLoading = false;
                },
                error -> {
                    isLoading = false;
                    DorvoVikUtils.showVolleyError(error);
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("term", split_word.replaceAll("@", ""));
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                String auth = Paper.book().read("access_token");
                Map<String, String> headers = new HashMap<>();
                if (auth != null && !auth.isEmpty()) {
                    headers.put("Authorization", "Bearer " + auth);
                }
                return headers;
            }
        };
        if (!isLoading) {
            isLoading = true;
            requestQueue.add(stringRequest);
        }
    }

    /**
     * A non-empty token marks the user logged in and is passed to the adapter; an empty or null
     * token leaves the login state unchanged. Input is re-enabled either way, and any failure
     * doing so is caught.
     */
    public void setAuthLogin(String auth_login) {
        this.auth = auth_login;
        if (auth != null && !auth.isEmpty()) {
            isLoggedIn = true;
        }
        if(playerAdapter!=null)
            playerAdapter.setAuth(auth);
        try {
            edit_title_et.setInputType(InputType.TYPE_CLASS_TEXT);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Starts loading only when a list exists and is still empty.
     */
    public void fetchVideos() {

        if (topics != null && topics.size() == 0)
            fetchVideoBytesFollowing();
    }

    public void pausePlayer(){
        if(current_exoplayer!=null)
        current_exoplayer.setPlayWhenReady(false);
    }


    /**
     * Marks the fragment hidden as well as pausing, so the progress loop stops and later play
     * requests wait until it is visible again.
     */
    public void onPausePlayerWithSetDetails() {
        mIsVisibleToUser = false;
        if (current_exoplayer != null) {
            current_exoplayer.setPlayWhenReady(false);
        }
    }

    /**
     * Marks the fragment visible without resuming or building a player.
     */
    public void setVisibleOnly() {
        mIsVisibleToUser = true;
    }

    /**
     * Jumps to a valid position that differs from the current one, pauses the current player and
     * rebinds that item. Playback of the new item is not started here.
     */
    public void setCurrentTopic(int current_item_position) {
        if(topics==null)
            return;
        if (current_item_position >= 0 && current_item_position < topics.size() && current_item_position != this.current_item_position) {
            this.current_item_position = current_item_position;
            if(current_exoplayer!=null)
                current_exoplayer.setPlayWhenReady(false);
            playerAdapter.setCurrent_topic_id(topics.get(this.current_item_position).getId());
            current_topic = topics.get(this.current_item_position);
            playerAdapter.notifyItemChanged(this.current_item_position);
            for_you_rv.scrollToPosition(this.current_item_position);
        }
    }

    /**
     * Returns null when no player exists.
     */
    public ExoPlayer getExoplayer() {
        if (current_exoplayer != null) {
            return current_exoplayer;
        }
        return null;
    }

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
     * Sends the edited text for the comment id; a success needs no local change because the list
     * was updated before the call.
     */
    private void editCommentTitle(int comment_id, String comment) {
        RequestQueue requestQueue = Volley.newRequestQueue(context.getApplicationContext());

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.shortvideo.example/api/v1/editComment/",
                response -> {

                },
                error -> {
                    DorvoVikUtils.showVolleyError(error);
                }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                String auth = Paper.book().read("access_token");
                Map<String, String> headers = new HashMap<>();
                if (auth != null && !auth.isEmpty()) {
                    Log.d(TAG, "getAuthHeader: ");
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
        try {
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 2.0f));
        } catch (Exception e) {
            e.printStackTrace();
        }
        requestQueue.add(stringRequest);
    }

    /**
     * Deletes the comment at current_position. The success handler reads current_position again,
     * so the selection must not change while the request is in flight. A stored topic count of
     * "12" is shown as "11", and a failure updating that label is caught so the footer still
     * resets.
     */
    private void deleteComment() {
        RequestQueue requestQueue = Volley.newRequestQueue(context.getApplicationContext());

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.shortvideo.example/api/v1/reply_delete/",
                response -> {
                    Jarvis.getInstance(context.getApplicationContext()).setVb_uncommented(comments.get(current_position).getId()+"");
                    comments.remove(current_position);
                    commentArrayAdapter.notifyItemRemoved(current_position);
                    try {
                        tv_comment_count.setText((Integer.parseInt(current_topic.getComment_count()) - 1) + "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    resetCommentFooterView();
                },
                error -> {
                    DorvoVikUtils.showVolleyError(error);
                }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                String auth = Paper.book().read("access_token");
                Map<String, String> headers = new HashMap<>();
                if (auth != null && !auth.isEmpty()) {
                    Log.d(TAG, "getAuthHeader: ");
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
        try {
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 2.0f));
        } catch (Exception e) {
            e.printStackTrace();
        }
        requestQueue.add(stringRequest);
    }

    /**
     * Rebuilds the player for a remote URL, used by every fallback. The player is not attached to
     * the view here; the READY branch of onPlayerStateChanged attaches it.
     */
    private void setExoPlayerFromCdn(String url) {
        isErrorSent=false;
        releaseExoPlayer();
        Uri videouri = Uri.parse(url);
        current_uri = videouri;
        DefaultTrackSelector trackSelector = new DefaultTrackSelector();
        trackSelector.setParameters(
                new DefaultTrackSelector.ParametersBuilder()
                        .setForceLowestBitrate(false)
                        .setMaxVideoBitrate(30 * 1000 * 1000)
                        .setMaxVideoSize(1098, 1080)
                        .build());
        current_exoplayer = new SimpleExoPlayer.Builder(context).setTrackSelector(trackSelector).build();
        cdn_or_cache = "cdn";
        MediaSource mediaSource = buildMediaSource(videouri);

        if (mIsVisibleToUser)
            current_exoplayer.setPlayWhenReady(true);

        current_exoplayer.addListener(this);
        current_exoplayer.prepare(mediaSource, true, false);
    }

    /**
     * Without write permission, the host is asked to request it through the interface, with false
     * as the second argument; with permission, the download starts at once.
     */
    private void checkStoragePermissionAndDownloadVideo(Topic topic) {

        if (ContextCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (getStoragePermissionInterface != null)
                getStoragePermissionInterface.getStoragePermission(topic,false);
        } else {
            startVideoDownload(topic);
        }

    }

}
