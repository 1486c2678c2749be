package com.dorvovik.dorvovik.landing;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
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
import com.dorvovik.dorvovik.Utils.CommentUtils;
import com.dorvovik.dorvovik.Utils.HelperMethods;
import com.dorvovik.dorvovik.Utils.Jarvis;
import com.dorvovik.dorvovik.Utils.SendAndroidLogs;
import com.dorvovik.dorvovik.Utils.ShareUtils;
import com.dorvovik.dorvovik.adapter.CommentArrayAdapter;
import com.dorvovik.dorvovik.data.Category;
import com.dorvovik.dorvovik.data.Comment;
import com.dorvovik.dorvovik.data.Topic;
import com.dorvovik.dorvovik.following_for_you.ForYouActivity;
import com.dorvovik.dorvovik.full_screen_with_up_next.UpNextFragment;
import com.dorvovik.dorvovik.login.LoginFragment;
import com.dorvovik.dorvovik.servies.CachingCategoryService;
import com.dorvovik.dorvovik.servies.DownloadVideosService;
import com.dorvovik.dorvovik.servies.DwonloadVideoService;
import com.dorvovik.dorvovik.servies.UploadVideoService;
import com.dorvovik.dorvovik.vertical_player_recycler.PlayerAdapter;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;

import io.paperdb.Paper;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts the video player list, the comment list, the share dialog and the download-progress
 * dialog, and receives their callbacks through the listener interfaces it implements.
 */
public class LandingActivity extends AppCompatActivity implements  UpNextFragment.VideoClickListener,PlayerAdapter.OnItemClickListener, DwonloadVideoService.OnProgressUpdateListener, CommentArrayAdapter.CommentDeleteListener, CommentArrayAdapter.CommentReplyListener, Player.EventListener,View.OnClickListener, LoginFragment.LoginFragmentListener, CommentArrayAdapter.ShowLoginListener, UploadVideoService.OnProgressUpdateListener {

    ArrayList<Topic> topics;int sharePlatform;
    UpNextFragment upNextFragment;
    ProgressBar progress_bar_uploading;RelativeLayout progress_rl;
    private TextView progress_bar_uploading_precent;
    private ProgressBar progressBar;
    private Button load_next, load_previous;
    private boolean isLoadingComment;
    private boolean mIsVisibleToUser;
    private String prev_url;
    private String next_url;
    private String current_url;
    private ExoPlayer current_exoplayer;
    private Topic current_topic;
    private Category category;
    private PlayerAdapter playerAdapter;
    private CommentArrayAdapter commentArrayAdapter;
    private RecyclerView comment_rv;
    private ArrayList<Comment> comments;
    private ArrayList<String> users_like;
    ArrayList<String> ids;
    Dialog dialog;
    private ImageView iv_back_comment;
    private ClipData myClip;
    private ClipboardManager myClipboard;
    String androidId;
    private String TAG = "popularVideoPl";
    private String topic_id = "";
    private String comment_id;
    private int page;
    private int scroll_to;

    private int current_item_position;
    private boolean setLanguage;

    /**
     * Loads the topic to play first. With no current_topic it is fetched by topic_id; otherwise
     * the one already held is used. Both paths end in fetchVideoBytes().
     */
    private void getParticularTopic() {
        RequestQueue videoRequest = Volley.newRequestQueue(this);
        StringRequest videoByteRequest = new StringRequest(Request.Method.GET, "https://www.shortvideo.example/api/v1/notification_topic/?topic_id=" + topic_id, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Re-decode the body as UTF-8
                try {
                    // ISO-8859-1 maps each byte to one char, so encoding back with it recovers the
                    // raw body bytes before they are decoded as UTF-8. This matters when the
                    // response declares no charset and Volley decodes it as ISO-8859-1.
                    response = new String(response.getBytes("ISO-8859-1"), "UTF-8");
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    JSONArray results = new JSONObject(response.toString()).getJSONArray("result");
                    for (int i = 0; i < results.length(); i++) {
                        JSONObject topic = results.getJSONObject(i);
                        Topic vb = HelperMethods.getVideoByteWithUser(topic, new Category());
                        // Topics whose id is already in ids are skipped, so a repeated id in the
                        // result never adds a second player item.
                        if (!ids.contains(vb.getId())) {
                            ids.add(vb.getId());
                            topics.add(vb);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // On an empty result, topics.get(0) throws and is swallowed here. current_topic
                // then stays null, and neither the comment sheet nor the hidden details apply.
                try {
                    playerAdapter.setCurrent_position(topics.get(0).getId());
                    playerAdapter.notifyDataSetChanged();
                    current_topic = topics.get(0);
                    // Details are hidden only when the screen was opened for a specific comment,
                    // so the comment sheet is not covered.
                    if (current_topic != null&&comment_id!=null&&!comment_id.isEmpty()) {
                        playerAdapter.setHideDetails(true);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (current_topic != null&&comment_id!=null&&!comment_id.isEmpty()) showComment(current_topic);

                progress_rl.setVisibility(View.GONE);
                fetchVideoBytes();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.d(TAG, "onErrorResponse: error occured");

                // Any failure falls back to ProfileActivity with the same topic_id, whatever the
                // error type.
                startActivity(new Intent(LandingActivity.this, ProfileActivity.class).putExtra("topic_id", topic_id));

                try {
                    // Only errors that carry a response body are sent to SendAndroidLogs; the rest
                    // are logged locally.
                    if (volleyError != null && volleyError.networkResponse != null) {
                        try {
                            String res = new String(volleyError.networkResponse.data, "UTF-8");
                            SendAndroidLogs.sendLogs(getApplicationContext(), res, "api_error", androidId);
                            Log.e("error_message", "showVolleyError: " + res);
                        } catch (UnsupportedEncodingException e408) {
                        }
                    } else {
                        Log.d("error_message", "showVolleyError: no Response");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                String access_token = Paper.book().read("access_token");
                Map<String, String> params = new HashMap<>();
                // Without a stored token the request goes out with no Authorization header.
                if (access_token != null && !access_token.isEmpty()) {
                    Log.d(TAG, "getAuthHeader: token present");
                    params.put("Authorization", "Bearer " + access_token);
                }

                return params;
            }


        };
        if (current_topic == null) {
            // One attempt with a 60 000 ms timeout. With 0 retries the 2.0 backoff multiplier
            // never applies.
            videoByteRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 2.0F));
            videoRequest.add(videoByteRequest);
        } else {
            // The held topic gets an empty Category and becomes item 0, the position the adapter
            // is pointed at.
            Category abc = new Category();
            current_topic.setCategory(abc);
            topics.add(current_topic);//Adding first Element
            playerAdapter.setCurrent_position(topics.get(0).getId());
            playerAdapter.notifyDataSetChanged();
            fetchVideoBytes();
        }

    }
    /**
     * Loads one page of comments for topic_id. current_url and comment_id must be non-null here,
     * since isEmpty() is called on both.
     */
    private void fetchTopicCuurentComment() {
        // A non-empty current_url marks a request started and not yet answered. Together with
        // isLoadingComment it stops a second page request.
        if (!current_url.isEmpty()) {
            if (isLoadingComment) {
                return;
            }
        }
        if (current_topic == null) return;
        progressBar.setVisibility(View.VISIBLE);
        isLoadingComment = true;
        // The offset is derived from page with a fixed page size of 10, e.g. page 2 gives
        // limit=10&offset=20.
        current_url = "https://www.shortvideo.example/api/v1/topics/ddwd/" + topic_id + "/comments/?limit=10&offset=" + page * 10;
        // comment_id asks the server to include the targeted comment; an empty id sends no filter.
        if (!comment_id.isEmpty()) current_url += "&comment_id=" + comment_id;
        RequestQueue commentRequest = Volley.newRequestQueue(this);
        StringRequest commentByteRequest = new StringRequest(Request.Method.GET, current_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "onResponse comment: " + response);
                response = DorvoVikUtils.getLanguageResponse(response);
                try {
                    JSONObject results = new JSONObject(response);
                    if (!results.isNull("previous")) {
                        // Server pagination links are rewritten from http: to https: before they
                        // are stored.
                        prev_url = results.getString("previous").replace("http:", "https:");
                        load_previous.setVisibility(View.VISIBLE);
                    } else load_previous.setVisibility(View.GONE);
                    // next_url is kept only from the first response that has one. Once it is set,
                    // later responses hide load_next.
                    if (!results.isNull("next")&&next_url.isEmpty()) {
                        next_url = results.getString("next").replace("http:", "https:");
                        load_next.setVisibility(View.VISIBLE);
                    } else load_next.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    JSONArray comment_results = results.getJSONArray("results");
                    if (comment_results.length() > 0) {
                        for (int i = 0; i < comment_results.length(); i++) {
                            JSONObject comment = comment_results.getJSONObject(i);
                            Comment c = CommentUtils.getCommentFromJson(comment);
                            c.setTopic_defined(current_topic);
                            Log.d(TAG, "onResponse: "+c.getId()+" "+comment_id);
                            // The id is turned into a string to match comment_id. scroll_to is the
                            // index within this page's results, not within the whole comments
                            // list.
                            if (("" + c.getId()).equals(comment_id)) {
                                scroll_to = i;
                                c.setSelected(true);
                            } else c.setSelected(false);
                            // Like state comes only from users_like, not from the response.
                            if (users_like.contains("" + c.getId())) c.setIs_liked(true);
                            else c.setIs_liked(false);

                            comments.add(c);
                        }
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // These run even after a JSON error, so the next call asks for the following page
                // rather than retrying this one.
                isLoadingComment = false;
                current_url="";
                ++page;
                commentArrayAdapter.notifyDataSetChanged();
                // A selected comment that is neither first nor last scrolls one further. For
                // example, scroll_to 3 with 10 comments scrolls to position 4; scroll_to 0 stays
                // at 0.
                if (scroll_to > 0 && scroll_to < comments.size() - 1) comment_rv.scrollToPosition(scroll_to + 1);
                else comment_rv.scrollToPosition(scroll_to);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Only the flag is reset. page is not advanced and current_url is kept, so the
                // next call requests the same offset again.
                isLoadingComment = false;
                // Handle error
                progressBar.setVisibility(View.GONE);
                DorvoVikUtils.showVolleyError(volleyError);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                String access_token = Paper.book().read("access_token");
                Map<String, String> params = new HashMap<>();
                if (access_token != null && !access_token.isEmpty()) {
                    params.put("Authorization", "Bearer " + access_token);
                }
                return params;
            }
        };
        commentRequest.add(commentByteRequest);
    }

    /**
     * An empty topic list leaves this screen for ForYouActivity. The flags clear the task, so Back
     * cannot return here.
     */
    private void setViewPager() {
        if (topics.size() > 0) progress_rl.setVisibility(View.GONE);
        else {
            Intent intent = new Intent(LandingActivity.this, ForYouActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
        if (upNextFragment != null) {
            upNextFragment.isVisible();
            upNextFragment.setLoading(false);
        }
        if (setLanguage) {
            if (topics != null && topics.size() == 0) {
                Intent forYouIntent = new Intent(LandingActivity.this, ForYouActivity.class);
                forYouIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(forYouIntent);
                finish();
            }
        }

    }

    @Override
    public void onCross() {
        onBackPressed();
    }

    @Override
    public void showUpNext(int position) {
        // Must be stored before setUpNext() runs, which works from the current position.
        current_item_position = position;
        setUpNext();
    }

    /**
     * Kept as a field so both click listeners dismiss the dialog currently on screen.
     */
    private Dialog dialog_monetize;

    @Override
    public void onShowMonetize() {
        dialog_monetize = new Dialog(this);
        dialog_monetize.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_monetize.setContentView(R.layout.dialog_monetize);
        ImageView iv_back = dialog_monetize.findViewById(R.id.iv_back_comment);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog_monetize != null) dialog_monetize.dismiss();
            }
        });
        TextView okay = dialog_monetize.findViewById(R.id.okay);
        okay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (dialog_monetize != null) dialog_monetize.dismiss();
            }
        });
        dialog_monetize.show();
    }

    @Override
    public void onShare(Topic topic) {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The transparent window background lets the layout's own background shape show.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_share);
        Button insta = dialog.findViewById(R.id.facebook);
        insta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareOnTimeLine("facebook_share",topic);
                Jarvis.getInstance(LandingActivity.this).setVb_share(topic.getId(), "Shared_on_fb");
                // Share link format: /video_bytes/<user id>/<topic id>/<slug>. The last argument
                // is the package of the app to share into.
                ShareUtils.shareOnSocial("https://www.shortvideo.example/video_bytes/" + topic.getUser().getUser_id() + "/" + topic.getId() + "/" + topic.getSlug(), LandingActivity.this, "com.facebook.katana");
                dialog.dismiss();
            }
        });

        Button inst_story = dialog.findViewById(R.id.twitter);
        inst_story.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareOnTimeLine("twitter_share", topic);
                Jarvis.getInstance(LandingActivity.this).setVb_share(topic.getId(), "Shared_on_twitter");
                ShareUtils.shareOnSocial("https://www.shortvideo.example/video_bytes/" + topic.getUser().getUser_id() + "/" + topic.getId() + "/" + topic.getSlug(), LandingActivity.this, "com.twitter.android");
                dialog.dismiss();
            }
        });

        Button linkedIn = dialog.findViewById(R.id.linkedin);
        linkedIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareOnTimeLine("linkedin_share", topic);
                Jarvis.getInstance(LandingActivity.this).setVb_share(topic.getId(), "Shared_on_linkedin");
                ShareUtils.shareOnSocial("https://www.shortvideo.example/video_bytes/" + topic.getUser().getUser_id() + "/" + topic.getId() + "/" + topic.getSlug(), LandingActivity.this, "com.linkedin.android");
                dialog.dismiss();
            }
        });

        Button share = dialog.findViewById(R.id.share_on_time_line);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Jarvis.getInstance(LandingActivity.this).setVb_share(topic.getId(), "copied_on_clipboard");
                myClipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                myClip = ClipData.newPlainText("text", "https://www.shortvideo.example/video_bytes/" + topic.getUser().getUser_id() + "/" + topic.getId() + "/" + topic.getSlug());
                myClipboard.setPrimaryClip(myClip);
                dialog.dismiss();
                Toast.makeText(LandingActivity.this, "Link Copied", Toast.LENGTH_SHORT).show();
            }
        });

        ImageView iv_insta = dialog.findViewById(R.id.iv_insta);
        iv_insta.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Jarvis.getInstance(LandingActivity.this).setVb_share(topic.getId(), "Shared_on_instagram");
                // sharePlatform is 0 for WhatsApp, 1 for Instagram and 2 for Telegram. It must be
                // set before the download starts, because startVideoDownload passes it as
                // "platform".
                sharePlatform=1;
                checkStoragePermissionAndDownloadVideo(topic);
            }
        });
        ImageView iv_telegram = dialog.findViewById(R.id.iv_telegram);
        iv_telegram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Jarvis.getInstance(LandingActivity.this).setVb_share(topic.getId(), "Shared_on_telegram");
                sharePlatform=2;
                checkStoragePermissionAndDownloadVideo(topic);
            }
        });

        // When Instagram is absent, its icon is hidden and the Telegram icon moves to the left
        // edge to take its place.
        if(!DorvoVikUtils.isPackageInstalled("com.instagram.android", getPackageManager())) {
            iv_insta.setVisibility(View.GONE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) iv_telegram.getLayoutParams();
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            iv_telegram.setLayoutParams(layoutParams);
        }
        if(!DorvoVikUtils.isPackageInstalled("org.telegram.messenger", getPackageManager())) {
            iv_telegram.setVisibility(View.GONE);
        }
        // Playback is paused while the share dialog is open.
        if (current_exoplayer != null)
            current_exoplayer.setPlayWhenReady(false);
        dialog.show();
    }
    @Override
    public void whatsappShare(Topic topic) {
        if (current_exoplayer != null)
            current_exoplayer.setPlayWhenReady(false);
        try {
            Jarvis.getInstance(LandingActivity.this).setVb_share(topic.getId(), "Shared_on_whatsapp");
        }catch (Exception e){
            e.printStackTrace();
        }
        sharePlatform=0;
        shareOnTimeLine("whatsapp_share", topic);
        checkStoragePermissionAndDownloadVideo(topic);
    }

    /**
     * Only one DwonloadVideoService runs at a time; a second request only shows a toast. Any
     * running bulk download or category caching service is stopped first through its static
     * instance. Errors there, e.g. a null instance, are swallowed.
     */
    private void startVideoDownload(Topic topic){
        if (!DorvoVikUtils.isMyServiceRunning(DwonloadVideoService.class, this)) {
            try{
                if (DorvoVikUtils.isMyServiceRunning(DownloadVideosService.class,this)){
                    DownloadVideosService.downloadVideosService.stopSelf();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            try{
                if (DorvoVikUtils.isMyServiceRunning(CachingCategoryService.class,this)){
                    CachingCategoryService.cachingCategoryService.stopSelf();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            Context context = getApplicationContext();
            Intent intent = new Intent(context, DwonloadVideoService.class);
            // A null topic starts the service without a "topic" extra.
            if (topic != null) intent.putExtra("topic", topic);
            intent.putExtra("platform",sharePlatform);
            // The listener is registered before the service starts, so the first progress update
            // reaches this dialog.
            DwonloadVideoService.setOnProgressChangedListener(this);

            dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_download);
            // The dialog is not cancelable, so the user cannot dismiss it while the download runs.
            dialog.setCancelable(false);
            progress_bar_uploading = dialog.findViewById(R.id.progress_bar_uploading);
            progress_bar_uploading_precent = dialog.findViewById(R.id.progress_bar_uploading_precent);
            dialog.show();
            // The player is marked not visible and paused while the video is being prepared.
            mIsVisibleToUser=false;
            playerAdapter.pauseExoPlayer();
            try {
                // startService throws IllegalStateException when the app is not allowed to start a
                // background service.
                context.startService(intent);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        } else {
            showToast("Please wait another video is preparing for sharing.");
        }
    }

}
