package com.dorvovik.dorvovik.landing;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Handler;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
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
import com.dorvovik.dorvovik.ProfileActivity;
import com.dorvovik.dorvovik.Utils.DorvoVikUtils;
import com.dorvovik.dorvovik.Utils.CacheUtils;
import com.dorvovik.dorvovik.Utils.HelperMethods;
import com.dorvovik.dorvovik.Utils.Jarvis;
import com.dorvovik.dorvovik.Utils.JsonUtils;
import com.dorvovik.dorvovik.adapter.CommentArrayAdapter;
import com.dorvovik.dorvovik.data.Category;
import com.dorvovik.dorvovik.data.Comment;
import com.dorvovik.dorvovik.data.Topic;
import com.dorvovik.dorvovik.full_screen_with_up_next.UpNextFragment;
import com.dorvovik.dorvovik.login.LoginFragment;
import com.dorvovik.dorvovik.servies.DwonloadVideoService;
import com.dorvovik.dorvovik.servies.UploadVideoService;
import com.dorvovik.dorvovik.vertical_player_recycler.PlayerAdapter;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;

import io.paperdb.Paper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.ResponseBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * Full-screen vertical video player screen; it also receives callbacks from the up-next list, the
 * player, the comment adapter, login, and the download and upload services.
 */
public class LandingActivity extends AppCompatActivity implements UpNextFragment.VideoClickListener,
        PlayerAdapter.OnItemClickListener, DwonloadVideoService.OnProgressUpdateListener, CommentArrayAdapter.CommentDeleteListener, CommentArrayAdapter.CommentReplyListener, Player.EventListener, View.OnClickListener , LoginFragment.LoginFragmentListener, CommentArrayAdapter.ShowLoginListener , UploadVideoService.OnProgressUpdateListener {
    ArrayList<Topic> topics;
    UpNextFragment upNextFragment;
    private boolean mIsVisibleToUser;
    private ExoPlayer current_exoplayer;
    private Topic current_topic;
    private Topic previous_topic;
    private boolean isScrolling;
    private RecyclerView player_rv;
    private ArrayList<Comment> comments;
    private CommentArrayAdapter commentArrayAdapter;
    private EditText edit_title_et;
    private PlayerAdapter playerAdapter;
    private String auth;
    String language = "Hindi";
    private String TAG = "popularVideoPl";
    String user_id = "";
    private int current_item_position;
    int topic_page = 1;
    private boolean isLoggedIn;
    private RelativeLayout download_progress;

    Uri current_uri;
    File video_localfile_ts;
    private BufferedReader reader;
    String line;


    RelativeLayout progress_rl;
    private String cdn;
    Call<ResponseBody> call;
    private boolean isPaused;
    DownloadTsReaderFiles downloadTsFiles;
    Button close;
    TextView upper_title;
    ImageView vb_image;
    ProgressBar progress_uploading;
    Handler handler_close;
    Runnable runnable_close;

    @Override
    protected void onPause() {
        mIsVisibleToUser = false;
        // Paper is initialised before the Jarvis time record is saved to local storage.
        Paper.init(this);
        Jarvis.getInstance(this).setTimeRecord(this.getClass().getSimpleName(), "PAUSED");
        CacheUtils.saveLocalJarvis(this);
        // This marks a real pause, so that onResume knows to resume reading the cached ts file.
        isPaused = true;
        if(current_exoplayer!=null){
            current_exoplayer.setPlayWhenReady(false);
        }
        // The ts download task is cancelled so it does not keep running while the screen is not
        // visible. Any failure is logged and ignored.
        try{
            if(downloadTsFiles!=null) {
                downloadTsFiles.cancel(true);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        try {
            if (call != null) {
                // Only a call that has already been executed is cancelled.
                if (call.isExecuted()) {
                    call.cancel();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // Removes the pending close action so that it cannot run while the activity is paused.
        if (handler_close!=null && runnable_close!=null) {
            handler_close.removeCallbacks(runnable_close);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The player is released after super.onDestroy. A failure during release is logged and
        // does not stop the listener from being cleared.
        super.onDestroy();

        try{
            if (current_exoplayer!=null){
                this.current_exoplayer.setPlayWhenReady(false);
                releaseExoPlayer();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // Unregisters this activity from upload progress updates, matching the registration in
        // onResume.
        UploadVideoService.setOnProgressLandingangedListener(null);
    }


    @Override
    protected void onResume() {
        Jarvis.getInstance(this).setTimeRecord(this.getClass().getSimpleName(), "STARTED");
        mIsVisibleToUser = true;

        // A stored token counts as logged in unless guest_user is exactly "1". Guests still get
        // auth set to the token, but the adapters are not switched to logged-in mode.
        String token = (String) Paper.book().read("access_token");
        String guest_user = (String) Paper.book().read("guest_user");
        if(token!=null && !token.isEmpty()){
            this.auth = token;
            isLoggedIn = true;
            if(guest_user!=null && !guest_user.isEmpty()){
                if(guest_user.equals("1")) {
                    isLoggedIn =false;
                }
            }

            if(isLoggedIn){
                if(playerAdapter!=null){
                    playerAdapter.setAuth(auth);
                }

                try{
                    edit_title_et.setInputType(InputType.TYPE_CLASS_TEXT);
                }catch (Exception e){
                    e.printStackTrace();
                }

                try{
                    if (commentArrayAdapter!=null) {
                        commentArrayAdapter.setLoggedIn(true);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

        }else {
            this.auth = "";
            isLoggedIn = false;
        }

        // This runs only when returning from a pause and the cdn string contains "cache". The
        // first line of the local ts file is re-read, and reading continues only if that line is
        // non-empty and does not contain "null".
        if(isPaused) {
            if(current_uri!=null ){
                if(cdn.contains("cache") ){

                    try {

                        FileInputStream fis = new FileInputStream(video_localfile_ts);
                        reader = new BufferedReader(new InputStreamReader(fis));
                        line = reader.readLine();
                        if(line!=null && !line.isEmpty()) {
                            if (!line.contains("null")) {
                                readTsFileReader();
                            }
                        }




                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        }
        // The flag is cleared so that a later resume without a pause does not re-read the file.
        isPaused = false;


        // Registers for upload progress on every resume; onDestroy clears it again with null.
        UploadVideoService.setOnProgressLandingangedListener(this);
        try{
            if(DorvoVikUtils.isMyServiceRunning(UploadVideoService.class,LandingActivity.this)) {

                if (download_progress!=null) {
                    download_progress.setVisibility(View.VISIBLE);
                }



                // A stored error message takes precedence: it is shown with the close button, and
                // the progress bar is left as it was.
                if (UploadVideoService.last_error_message!=null && !UploadVideoService.last_error_message.isEmpty()){
                    if (upper_title!=null) {
                        upper_title.setText(UploadVideoService.last_error_message);
                    }

                    if (close!=null) {
                        close.setVisibility(View.VISIBLE);
                    }
                }else {
                    if (upper_title!=null) {
                        upper_title.setText(UploadVideoService.last_message);
                    }

                    if (progress_uploading!=null) {
                        progress_uploading.setProgress(UploadVideoService.last_progress);
                    }
                }

                if (vb_image!=null && UploadVideoService.image_path!=null) {
                    vb_image.setImageURI(Uri.parse(UploadVideoService.image_path));
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        super.onResume();
    }

    @Override
    public void onVideoClick(int position) {
        try {
            // The topic is selected first, then the old playback is paused. The adapter is told
            // the new topic id and the row is refreshed before scrolling to it. A bad position is
            // logged and ignored.
            this.current_topic = topics.get(position);
            if(current_exoplayer !=null){
                current_exoplayer.setPlayWhenReady(false);
            }
            playerAdapter.setCurrent_position(topics.get(position).getId());
            playerAdapter.notifyItemChanged(position);
            player_rv.scrollToPosition(position);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    public void getUserDetails() {
        RequestQueue requestQueue = Volley.newRequestQueue(this);

        // A POST with a bearer token only when one is stored. The raw body passes through
        // getLanguageResponse before it is parsed.
        final StringRequest jsonObjectRequest = new StringRequest(Request.Method.POST, "https://www.videoapp.example/api/v1/get_user_follow_and_like_list/",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String userProfileResponse) {
                        Log.d(TAG, "onResponse: user profile " + userProfileResponse);
                        String response = DorvoVikUtils.getLanguageResponse(userProfileResponse);

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONObject user = jsonObject.getJSONObject("user");
                            JSONObject userprofile = user.getJSONObject("userprofile");

                            DorvoVikUtils.saveListToKey(LandingActivity.this,"follow_user",jsonObject,"all_follow");
                            DorvoVikUtils.saveListToKey(LandingActivity.this,"follower_user",jsonObject,"all_follower");
                            DorvoVikUtils.saveListToKey(LandingActivity.this,"like_user",jsonObject,"comment_like");
                            DorvoVikUtils.saveListToKey(LandingActivity.this,"like_topic",jsonObject,"topic_like");
                            // block_hashes is optional in the response; the four lists above are
                            // saved unconditionally.
                            if(jsonObject.has("block_hashes")) {
                                DorvoVikUtils.saveListToKey(LandingActivity.this, "block_hashes", jsonObject, "block_hashes");
                            }


                            // The numeric user id is stored as a string.
                            Paper.book().write("user_id",  "" + userprofile.getInt("user"));
                            Paper.book().write("name",  userprofile.getString("name"));
                            Paper.book().write("user_image",  userprofile.getString("profile_pic"));
                            String dob = JsonUtils.getJsonValueFromKey(userprofile,"d_o_b");
                            String gender = JsonUtils.getJsonValueFromKey(userprofile,"gender");
                            Paper.book().write("d_o_b",  dob);
                            Paper.book().write("mobile_no",  JsonUtils.getJsonValueFromKey(userprofile,"mobile_no"));
                            Paper.book().write("gender",  gender);
                            boolean isBusiness = JsonUtils.getBooleanValueFromJsonKey(userprofile,"is_business");
                            Paper.book().write("is_business",  isBusiness);
                            String username = JsonUtils.getStringValueFromJsonKey(user,"username");
                            Paper.book().write("username",  username);
                            // getString throws if mobile_no or paytm_number is absent. That skips
                            // every write after it, including the bolo score and the language.
                            Paper.book().write("user_phone_no",  userprofile.getString("mobile_no"));
                            Paper.book().write("user_paytm_no",  userprofile.getString("paytm_number"));
                            String user_bolo_actions = JsonUtils.getJsonValueFromKey(userprofile,"bolo_score");
                            Paper.book().write("user_bolo_actions",user_bolo_actions);
                            String language_id = JsonUtils.getStringValueFromJsonKey(userprofile,"language");
                            // Maps the profile language id to a name. Any other value, including
                            // "2" or an empty one, falls back to Hindi. Only the field is set
                            // here; nothing is persisted.
                            switch (language_id) {
                                case "1":
                                    LandingActivity.this.language = "English";
                                    break;

                                case "3":
                                    LandingActivity.this.language = "Tamil";
                                    break;

                                case "4":
                                    LandingActivity.this.language = "Telugu";
                                    break;

                                case "5":
                                    LandingActivity.this.language = "Bengali";
                                    break;

                                case "6":
                                    LandingActivity.this.language = "Kannada";
                                    break;

                                case "7":
                                    LandingActivity.this.language = "Malayalam";
                                    break;

                                case "8":
                                    LandingActivity.this.language = "Gujrati";
                                    break;

                                case "9":
                                    LandingActivity.this.language = "Marathi";
                                    break;

                                case "10":
                                    LandingActivity.this.language = "Punjabi";
                                    break;

                                case "11":
                                    LandingActivity.this.language = "Oriya";
                                    break;
                                default:
                                    LandingActivity.this.language = "Hindi";
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DorvoVikUtils.showVolleyError(error);
            }
        }) {
            /** Passing some request headers* */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                String token = (String) Paper.book().read("access_token");
                Map<String, String> headers = new HashMap<>();
                if(token!=null && !token.isEmpty()) {
                    Log.d(TAG, "getAuthHeader: token present");
                    headers.put("Authorization", "Bearer " + token);
                }

                return headers;
            }
        };
        // 30 s timeout with zero retries, so the backoff multiplier has no effect.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30000,
                0,
                2.0F));

        requestQueue.add(jsonObjectRequest);

    }

    private void fetchVideoBytesUser() {
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        // The page size is fixed at 15. topic_page starts at 1 and is advanced only by a
        // successful non-empty response.
        String url = "https://www.videoapp.example/api/v1/get_vb_list/?user_id="+ user_id + "&page=" + topic_page + "&limit=15";

        final StringRequest jsonObjectRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String popularviodetopics) {
                        String response = DorvoVikUtils.getLanguageResponse(popularviodetopics);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray all_topics = jsonObject.getJSONArray("results");
                            // One empty Category is shared by every topic built from this page.
                            Category category  = new Category();
                            for (int j = 0; j < all_topics.length(); j++) {
                                JSONObject all_topics_one = all_topics.getJSONObject(j);
                                Topic t = HelperMethods.getVideoByteWithUser(all_topics_one,category);
                                topics.add(t);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // This checks the whole accumulated list, not just this page. An empty
                        // list, including a page-1 parse failure, sends the user to
                        // ProfileActivity for the same user_id and closes this screen.
                        if (topics.size() > 0) {
                            playerAdapter.notifyDataSetChanged();
                            // The scroll listener is attached only while the first page is being
                            // handled. topic_page is 2 afterwards, so later pages do not stack
                            // duplicate listeners.
                            if (topic_page == 1) {
                                player_rv.addOnScrollListener(new RecyclerView.OnScrollListener() {

                                    @Override
                                    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                                        super.onScrollStateChanged(recyclerView, newState);
                                        if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                                            isScrolling = true;
                                        } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {

                                            LinearLayoutManager linearLayoutManager = ((LinearLayoutManager) recyclerView.getLayoutManager());
                                            int first_position = linearLayoutManager.findFirstVisibleItemPosition();
                                            Log.d(TAG, "onScrollStateChanged: " + first_position + " " + current_item_position);
                                            // A negative position means nothing is visible. The
                                            // same position means the snap settled on the item
                                            // already playing, so playback is left alone.
                                            if (first_position < 0) {
                                                return;
                                            } else if (first_position == current_item_position) {
                                                return;
                                            }
                                            // The previous topic must be captured before
                                            // current_topic is overwritten.
                                            previous_topic = current_topic;
                                            current_item_position = first_position;
                                            current_topic = topics.get(current_item_position);
                                            if (comments != null)
                                                comments.clear();

                                            PlayerAdapter.ViewHolder viewHolder = (PlayerAdapter.ViewHolder)
                                                    player_rv.findViewHolderForLayoutPosition(first_position);
                                            // The view holder is null if the row is not laid out
                                            // yet; in that case no video is started.
                                            if (viewHolder != null) {
                                                playerAdapter.setCurrent_view_holder(viewHolder);
                                                playVideo();
                                            }
                                        }
                                    }

                                    @Override
                                    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                                        super.onScrolled(recyclerView, dx, dy);
                                        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                                        int currentItems = linearLayoutManager.getChildCount();
                                        int totalItems = linearLayoutManager.getItemCount();
                                        int scrollOutItems = linearLayoutManager.findFirstVisibleItemPosition();
                                        // The end of the list is reached when the visible children
                                        // plus the first visible index equal the item count. For
                                        // example, 1 child + index 14 == 15 items loads the next
                                        // page. This only fires after a user drag, because
                                        // isScrolling is set on DRAGGING and cleared here.
                                        if (isScrolling && (currentItems + scrollOutItems == totalItems)) {
                                            isScrolling = false;
                                            if (category == null) {
                                                if (user_id != null && !user_id.isEmpty()) {
                                                    fetchVideoBytesUser();
                                                } else {
                                                    fetchVideoBytes();
                                                }
                                            } else {
                                                get_category_video_bytes();
                                            }
                                        }
                                    }
                                });

                                if (upNextFragment!=null) {
                                    upNextFragment.isVisible();
                                    upNextFragment.setLoading(false);
                                }

                                // On the first page, current_item_position is still its initial 0,
                                // so the first topic becomes current.
                                current_topic = topics.get(current_item_position);

                            }
                            progress_rl.setVisibility(View.GONE);
                            // The page advances only after a non-empty list. On error it stays the
                            // same, so the next scroll to the end requests that page again.
                            topic_page++;
                        }else{
                            Intent intent = new Intent(LandingActivity.this, ProfileActivity.class);
                            intent.putExtra("user_id_following",user_id);
                            startActivity(intent);
                            finish();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DorvoVikUtils.showVolleyError(error);
                if (upNextFragment!=null) {
                    upNextFragment.isVisible();
                    upNextFragment.setLoading(false);
                }

                // Failures hide the loading overlay and stop the up-next spinner, but they keep
                // the current list.
                progress_rl.setVisibility(View.GONE);
            }
        }) {
            /** Passing some request headers* */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                String token = (String) Paper.book().read("access_token");
                Map<String, String> headers = new HashMap<>();
                if(token!=null && !token.isEmpty()) {
                    headers.put("Authorization", "Bearer " + token);
                }

                return headers;
            }
        };

        // 15 s timeout, 3 retries and a backoff multiplier of 2. Volley grows the timeout by
        // timeout × 2 on each retry, so the attempts wait 15 s, 45 s, 135 s and 405 s.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(15000,
                3,
                2));

        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Replaces the configuration locale in place and calls onConfigurationChanged directly, so the
     * activity is not recreated.
     */
    private void setLocale(String localeName) {
        Locale myLocale = new Locale(localeName);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);
        onConfigurationChanged(conf);
    }

}
