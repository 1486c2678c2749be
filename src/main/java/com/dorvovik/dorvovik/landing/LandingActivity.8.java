package com.dorvovik.dorvovik.landing;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.dorvovik.dorvovik.Utils.CacheUtils;
import com.dorvovik.dorvovik.Utils.CommentUtils;
import com.dorvovik.dorvovik.Utils.Jarvis;
import com.dorvovik.dorvovik.Utils.JsonUtils;
import com.dorvovik.dorvovik.adapter.CommentArrayAdapter;
import com.dorvovik.dorvovik.data.Comment;
import com.dorvovik.dorvovik.data.Topic;
import com.dorvovik.dorvovik.full_screen_with_up_next.UpNextFragment;
import com.dorvovik.dorvovik.login.LoginFragment;
import com.dorvovik.dorvovik.servies.DwonloadVideoService;
import com.dorvovik.dorvovik.servies.UploadVideoService;
import com.dorvovik.dorvovik.vertical_player_recycler.PlayerAdapter;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

import io.paperdb.Paper;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts the vertical video player, its comment panel, report and login dialogs, and sharing of
 * downloaded videos. It receives callbacks from the player adapter, comment adapter, login
 * fragment and the download and upload services.
 */
public class LandingActivity extends AppCompatActivity implements UpNextFragment.VideoClickListener, PlayerAdapter.OnItemClickListener, DwonloadVideoService.OnProgressUpdateListener, CommentArrayAdapter.CommentDeleteListener, CommentArrayAdapter.CommentReplyListener, Player.EventListener, View.OnClickListener, LoginFragment.LoginFragmentListener, CommentArrayAdapter.ShowLoginListener, UploadVideoService.OnProgressUpdateListener{

    ProgressBar progress_bar_uploading;
    private TextView progress_bar_uploading_precent;
    Dialog report_dialog;


    private RelativeLayout download;
    private ExoPlayer current_exoplayer;

    private String TAG = "popularVideoPl";

    private Comment current_comment;
    private int current_position = 0;



    private TextView tv_comment_count;


    private Button iv_edit_comment;
    private RelativeLayout ll_selected_comment;

    private EditText edit_title_et;

    private ArrayList<String> users_like;

    private boolean isScrolling;


    private boolean isReplying;


    private String next;
    private String previous;
    private Topic current_topic;
    private int count_comment;
    private int page;

    private boolean isDarkMode;

    private RelativeLayout user_comment;
    private RelativeLayout comment_rl;
    private RecyclerView comment_rv;

    private boolean isCommentVisible;
    private ArrayList<Comment> comments;


    private CommentArrayAdapter commentArrayAdapter;

    private ProgressBar progressBar;


    private LoginFragment loginFragment;

    private boolean isLoggedIn;

    private String auth;
    private String comment_id;
    private Comment comment;

    private TextView be_the_first_to_comment;
    private TextView comment_text;

    int sharePlatform;
    CallbackManager callbackManager;

    LoginButton loginButton;

    GoogleSignInClient mGoogleSignInClient;
    Dialog dialog;
    private PlayerAdapter playerAdapter;

    File mydir;

    @Override
    public void showComment(Topic topic) {
        if(current_topic != null && topic.getId().equals(current_topic.getId())){
            comments = new ArrayList<>();
            page = 0;
            count_comment = 0;

        }
        // The topic is stored after the comparison above, so that check sees the previously shown
        // topic.
        current_topic = topic;
        isCommentVisible = true;
        user_comment.setVisibility(View.VISIBLE);
        comment_rl.setVisibility(View.VISIBLE);
            // A new adapter is built on each call over the current comments list, and the login
            // state and listeners are set on it before it is attached.
            commentArrayAdapter = new CommentArrayAdapter(comments, this, topic);
        commentArrayAdapter.setLoggedIn(isLoggedIn);
        commentArrayAdapter.setShowLoginListener(LandingActivity.this);
        commentArrayAdapter.setReplyListener(this);
        commentArrayAdapter.setListener(this);
        if(CacheUtils.isDarkMode(this)){
            commentArrayAdapter.setWhite(true);
        }

        comment_rv.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        comment_rv.setAdapter(commentArrayAdapter);



        // Each call adds another scroll listener to the same RecyclerView, and the earlier ones
        // stay attached.
        comment_rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if(newState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL)
                    isScrolling =true;
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Paging runs only when no single comment is targeted. When one is, the list is
                // not extended by scrolling.
                if(comment == null || comment_id.isEmpty()) {

                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int visible_item_count = linearLayoutManager.getChildCount();
                    int total_item_count = linearLayoutManager.getItemCount();
                    int first_item_count = linearLayoutManager.findFirstVisibleItemPosition();
                    // Load the next page once the user has scrolled to the end of the list
                    if (isScrolling && visible_item_count + first_item_count == total_item_count) {
                        isScrolling = false;
                        // Another page is requested only while the server's count is not below the
                        // loaded size. A count of 40 with 30 loaded fetches; a count of 30 with 31
                        // loaded does not.
                        if(count_comment > comments.size()-1)
                            fetchTopicComment(topic);
                    }
                }

            }
        });

        // A set comment_id loads that single comment. Otherwise the first page of the topic's
        // comments is fetched.
        if(comment_id != null && !comment_id.isEmpty())
            fetchTopicCuurentComment();
        else
            fetchTopicComment(topic);

    }



    @Override
    public void onPlay() {
        playVideo();
    }

    @Override
    public void onPausePlayer() {
        if(current_exoplayer != null){
            // Toggles playback by setting the opposite of isPlaying(). The icons are refreshed
            // afterwards so they follow the new state.
            current_exoplayer.setPlayWhenReady(!isPlaying());
            changePlayAndPauseIcon();
        }
    }

    /**
     * Must be called only while the adapter has a current view holder, since both branches
     * dereference it.
     */
    private void changePlayAndPauseIcon() {
        if(isPlaying()){
            playerAdapter.getCurrent_view_holder().getIcon_player().setVisibility(View.GONE);
            playerAdapter.getCurrent_view_holder().getPlay_and_pause_icon().setImageResource(R.drawable.ic_pause);
        }else{
            playerAdapter.getCurrent_view_holder().getIcon_player().setVisibility(View.VISIBLE);
            playerAdapter.getCurrent_view_holder().getPlay_and_pause_icon().setImageResource(R.drawable.ic_play_button_arrowhead);
        }
    }

    @Override
    public void seekTo(long seekTimeMs) {
        if(current_exoplayer != null){
            current_exoplayer.seekTo(seekTimeMs);
        }
    }

    @Override
    public void showLoggedIn() {
        showLogInDialog();
    }

    @Override
    public void reportVideo(Topic reported_topic) {
        try {
            // Playback is paused before the dialog opens. It is not resumed when the dialog is
            // dismissed.
            if (current_exoplayer != null) {
                current_exoplayer.setPlayWhenReady(false);
            }
            report_dialog = new Dialog(this);
            report_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            report_dialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));
            report_dialog.setContentView(R.layout.dialog_report_video);
            Button yes = report_dialog.findViewById(R.id.yes);
            Button no = report_dialog.findViewById(R.id.no);
            yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    report_dialog.dismiss();
                    // The dialog is dismissed before the request, so the server call is made even
                    // if the dialog view is gone.
                    reportVideoToServer(reported_topic);
                }
            });
            no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    report_dialog.dismiss();
                }
            });

            report_dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void reportVideoToServer(Topic reported_topic) {
        try {
            RequestQueue queue = Volley.newRequestQueue(this);
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.videoapp.example/api/v1/report/",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            showToast("Thank you for your feedback!");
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
                    // The id is sent as a string.
                    params.put("target_id", reported_topic.getId() + "");
                    params.put("target_type", "topic");
                    return params;
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<String, String>();
                    // Uses the auth field as it stands. The other requests here read the token
                    // from Paper and omit the header when it is empty.
                    headers.put("Authorization", "Bearer " + auth);
                    return headers;
                }
            };

            queue.add(stringRequest);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showLogInDialog() {
        // Playback is paused so the video does not run behind the login sheet.
        if (current_exoplayer != null) {
            current_exoplayer.setPlayWhenReady(false);

        }
        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
        //Facebook sign in
        callbackManager = CallbackManager.Factory.create();
        // These are the Facebook permissions asked for on login; the callbacks must be registered
        // with callbackManager before the button is used.
        loginButton.setReadPermissions(Arrays.asList("email", "public_profile"));

        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {

            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException error) {
            }
        });


        // Build a GoogleSignInClient with the options specified by gso.
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
        loginFragment = new LoginFragment();
        loginFragment.setLoginFragmentListener(this);
        // Each call builds and shows a new LoginFragment, registering this activity as its
        // listener.
        loginFragment.show(getSupportFragmentManager(), "dialog");
    }


    private void fetchTopicComment(Topic current_topic) {
        RequestQueue queue = Volley.newRequestQueue(this);
        // Offset is page * 15, matching limit=15. Page 0 asks for items 0 to 14, and page 2 for
        // offset 30.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, "https://www.videoapp.example/api/v1/topics/ddwd/" + current_topic.getId() + "/comments?limit=15&offset=" + (page * 15),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "onResponse: " + response);
                        String res = DorvoVikUtils.getLanguageResponse(response);
                        try {

                            JSONObject jsonObject = new JSONObject(res);
                            next = JsonUtils.getJsonValueFromKey(jsonObject, "next");
                            previous = JsonUtils.getJsonValueFromKey(jsonObject, "previous");
                            count_comment = JsonUtils.getIntegerValueFromJsonKey(jsonObject, "count");
                            JSONArray jsonArray = jsonObject.getJSONArray("results");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject kingKong = jsonArray.getJSONObject(i);

                                updateComment(kingKong, current_topic);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The page advances after every successful response, including one whose
                        // JSON failed to parse. That response then adds no comments.
                        page += 1;
                        progressBar.setVisibility(View.GONE);
                        // The empty-state label is set only on a successful response. On error the
                        // label stays at "Comments", set before the request.
                        if(comments.size() == 0){
                            Log.d(TAG, "onResponse: no comments");
                            be_the_first_to_comment.setVisibility(View.VISIBLE);
                            comment_text.setText("No Comments");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                DorvoVikUtils.getVolleyError(error, TAG);
            }
        });
        // The spinner is shown before the request is queued. Both response paths hide it again.
        progressBar.setVisibility(View.VISIBLE);
        comment_text.setText("Comments");
        // Volley grows the timeout by timeout * 2.0 on each retry, so the four attempts wait 15 s,
        // 45 s, 135 s and 405 s.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                15000,
                3,
                2.0F));
        queue.add(stringRequest);

    }

    private void updateComment(JSONObject jsonObject, Topic current_topic) {
        try {
            Comment comment = CommentUtils.getCommentFromJson(jsonObject);
            comment.setTopic_defined(current_topic);

            // Likes are matched by the comment id as a string, so users_like must hold ids in that
            // form.
            comment.setIs_liked(users_like.contains("" + comment.getId()));

            comments.add(comment);

            // The comment is appended before notifying, so the inserted index is the new last
            // position.
            commentArrayAdapter.notifyItemInserted(comments.size() - 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onProgressUpdate(int percentage) {
        progress_bar_uploading_precent.setText(percentage + "%");
        progress_bar_uploading.setProgress(percentage);
    }

    @Override
    public void onComplete(String videoPath) {
        // The directory is created on first use. The file is then resolved inside it by the name
        // the download service reports.
        File videoDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/dorvovik/Videos");
        if (!videoDir.exists()) {
            videoDir.mkdirs();
            mydir.setWritable(true,true);
            mydir.setReadable(true,true);
        }
        File file =  new File(videoDir, videoPath);
        Uri videoURI = null;
        if (Build.VERSION.SDK_INT >= 24){
            videoURI = FileProvider.getUriForFile(getApplicationContext(), "com.dorvovik.dorvovik.fileprovider", file);
        }
        else{
            videoURI = Uri.fromFile(file);
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        String type = "video/*";
        intent.setType(type);
        // The receiving app needs this grant to open the content URI. Without it the share target
        // cannot read the video.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(Intent.EXTRA_STREAM, videoURI);

        String packageName ;
        // The codes map to share targets: 0 is WhatsApp, 1 is Instagram, 2 is Telegram. Any other
        // value sets an empty package.
        if(sharePlatform == 0){
            packageName = "com.whatsapp";
        }else if (sharePlatform == 1){
            packageName = "com.instagram.android";
        }else if(sharePlatform == 2){
            packageName = "org.telegram.messenger";
        }else{
            packageName = "";
        }
        intent.setPackage(packageName);
        startActivity(intent);

        // The progress dialog and download overlay are closed only after the share intent has been
        // started.
        dialog.dismiss();
        download.setVisibility(View.GONE);    }

    @Override
    public void onErrorDownload() {
        // Dismissal is guarded because the dialog may no longer be attached when a download fails.
        try {
            dialog.dismiss();
            download.setVisibility(View.GONE);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean onItemLongPressed(int position, String type, boolean you) {
        current_comment = comments.get(position);
        current_position = position;
        ll_selected_comment.setVisibility(View.VISIBLE);
        if (you)
            iv_edit_comment.setVisibility(View.VISIBLE);
        else
            iv_edit_comment.setVisibility(View.INVISIBLE);
        return false;
    }

    @Override
    public void onReplyClicked(String name) {
        // Replying requires a login. Otherwise the login dialog is shown and nothing is filled in.
        if(!isLoggedIn){
            showLogInDialog();
            return;
        }
        Log.d(TAG, "onReplyClicked: " + name);
        // The reply starts with "@name " and the cursor is moved to its end so the user types
        // after the mention.
        String userId = "@" + name + " ";
        isReplying = true;
        edit_title_et.setText(userId);
        edit_title_et.setSelection(edit_title_et.getText().length());
        edit_title_et.requestFocus();
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text typed at either edge of the mention from taking the
        // blue color.
        edit_title_et.getText().setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue)), 0, userId.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(edit_title_et, InputMethodManager.SHOW_IMPLICIT);
    }

    @Override
    public void onShowLogin() {
        showLogInDialog();
    }


    private void shareOnTimeLine(String share, Topic topic) {
        RequestQueue queue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.videoapp.example/api/v1/shareontimeline/",
                new Response.Listener<String>() {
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
                Map<String, String> composition = new HashMap<>();
                composition.put("topic_id", topic.getId());
                composition.put("share_on", share);
                return composition;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The header is added only when a non-empty token is stored, so logged-out calls
                // go without Authorization.
                String auth = Paper.book().read("access_token");
                Map<String, String> params = new HashMap<String, String>();
                if (auth != null && !auth.isEmpty()) {
                    Log.d(TAG, "getAuthHeader: token present");
                    params.put("Authorization", "Bearer " + auth);
                }
                return params;
            }
        };
        queue.add(stringRequest);

    }

    private void resetCommentFooterView() {
        ll_selected_comment.setVisibility(View.INVISIBLE);
        // Clears the adapter's selection and redraws all rows so no comment stays highlighted.
        commentArrayAdapter.unSelected();
        commentArrayAdapter.notifyDataSetChanged();
    }

    /**
     * The response is ignored. The list is not updated from the server's reply here.
     */
    private void editCommentTitle(int id, String comment_text) {
        RequestQueue queue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.videoapp.example/api/v1/editComment/",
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
                String auth = Paper.book().read("access_token");
                Map<String, String> params = new HashMap<String, String>();
                if (auth != null && !auth.isEmpty()) {
                    Log.d(TAG, "getAuthHeader: token present");
                    params.put("Authorization", "Bearer " + auth);
                }
                return params;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> composition = new HashMap<>();
                composition.put("comment_id", "" + id);
                composition.put("comment_text", comment_text);
                return composition;
            }
        };
        queue.add(stringRequest);

    }

    private void deleteComment() {
        RequestQueue queue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.videoapp.example/api/v1/reply_delete/",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Runs when the response arrives, so current_position must still index the
                        // deleted comment at that time. The id is read before removal, because the
                        // removal shifts later items down.
                        Jarvis.getInstance(LandingActivity.this).setVb_uncommented("" + comments.get(current_position).getId());

                        comments.remove(current_position);
                        commentArrayAdapter.notifyItemRemoved(current_position);
                        try {
                            // Shows the topic's stored count minus one. If that count is not a
                            // number, the label is left unchanged.
                            tv_comment_count.setText("" + (Integer.parseInt(current_topic.getComment_count()) - 1));
                        } catch (Exception e) {
                            e.printStackTrace();

                        }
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
                String auth = Paper.book().read("access_token");
                Map<String, String> params = new HashMap<String, String>();
                if (auth != null && !auth.isEmpty()) {
                    Log.d(TAG, "getAuthHeader: token present");
                    params.put("Authorization", "Bearer " + auth);
                }
                return params;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> composition = new HashMap<>();
                // Read when Volley builds the request body, using the position selected by the
                // long press.
                composition.put("comment_id", "" + comments.get(current_position).getId());

                return composition;
            }
        };
        queue.add(stringRequest);

    }

}
