package com.dorvovik.dorvovik.landing;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.Utils.DorvoVikUtils;
import com.dorvovik.dorvovik.Utils.CacheUtils;
import com.dorvovik.dorvovik.Utils.CommentUtils;
import com.dorvovik.dorvovik.Utils.HelperMethods;
import com.dorvovik.dorvovik.Utils.Jarvis;
import com.dorvovik.dorvovik.Utils.JsonUtils;
import com.dorvovik.dorvovik.adapter.CommentArrayAdapter;
import com.dorvovik.dorvovik.adapter.HashAndSuggestionsAdapter;
import com.dorvovik.dorvovik.adapter.MentionAdapter;
import com.dorvovik.dorvovik.data.Category;
import com.dorvovik.dorvovik.data.Comment;
import com.dorvovik.dorvovik.data.Mention;
import com.dorvovik.dorvovik.data.Topic;
import com.dorvovik.dorvovik.following_for_you.ForYouActivity;
import com.dorvovik.dorvovik.full_screen_with_up_next.UpNextFragment;
import com.dorvovik.dorvovik.interfaces.ItemClickListener;
import com.dorvovik.dorvovik.login.LoginFragment;
import com.dorvovik.dorvovik.servies.DwonloadVideoService;
import com.dorvovik.dorvovik.servies.UploadVideoService;
import com.dorvovik.dorvovik.vertical_player_recycler.PlayerAdapter;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;

import io.paperdb.Paper;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen that plays a vertical list of popular video topics, loaded page by page, with a comment
 * panel and hashtag and mention suggestions for the comment input.
 */
public class LandingActivity extends AppCompatActivity implements UpNextFragment.VideoClickListener, PlayerAdapter.OnItemClickListener, DwonloadVideoService.OnProgressUpdateListener,
        CommentArrayAdapter.CommentDeleteListener, CommentArrayAdapter.CommentReplyListener, Player.EventListener, View.OnClickListener,
        LoginFragment.LoginFragmentListener, CommentArrayAdapter.ShowLoginListener, UploadVideoService.OnProgressUpdateListener {

    RelativeLayout progress_rl;
    private Category category;
    private Topic current_topic;
    private ExoPlayer current_exoplayer;
    private String TAG = "popularVideoPl";

    private ArrayList<String> hashes;
    private HashAndSuggestionsAdapter hashAndSuggestionsAdapter;
    private RecyclerView suggetions_rv;

    private ArrayList<Mention> mentions;
    private MentionAdapter mentionAdapter;
    ArrayList<Topic> topics;
    UpNextFragment upNextFragment;
    /**
     * Next page to fetch; starts at 1 and is advanced only after a successful response.
     */
    int topic_page = 1;
    /**
     * Shared by fetchVideoBytes, searchHashWords and searcMentionWords; true while any one of
     * their requests is pending.
     */
    private boolean isLoading = false;
    private String comment_id;

    private PlayerAdapter playerAdapter;
    private RelativeLayout ll_selected_comment;
    private TextView be_the_first_to_comment;
    private TextView text_duplicate;


    private TextView comment_text;
    private CommentArrayAdapter commentArrayAdapter;
    private EditText edit_title_et;
    private ImageView submit;
    private RelativeLayout user_comment;
    private RelativeLayout comment_rl;
    private TextView tv_posting_comment;
    private boolean isCommentSubmitting;

    /**
     * Ids of the topics already in topics, kept in step with it to skip repeats across pages.
     */
    ArrayList<String> ids;
    private ArrayList<Comment> comments;

    /**
     * Every hashtag and mention picked from a suggestion, in the order chosen; created on the
     * first pick.
     */
    private ArrayList<String> selected_text;
    private boolean isCommentVisible;
    private int current_item_position;
    private String from_home;
    private boolean isPlayed;


    private void addCommentToVB() {

        // Guards against a second tap while a post is pending; the flag is cleared in both the
        // success and the error listener, so every exit path must reset it.
        if (isCommentSubmitting)
            return;
        else isCommentSubmitting = true;
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.videoapp.example/api/v1/reply_on_topic",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            Comment comment = CommentUtils.getCommentFromJson(jsonObject.getJSONObject("comment"));
                            Jarvis.getInstance(LandingActivity.this).setVb_commented("" + comment.getId());
                            // The new comment goes to index 0 so it shows at the top of the list.
                            comments.add(0, comment);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Runs even if parsing failed, so the input is cleared and the send icon
                        // restored either way.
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
                            String json_string = new String(error.networkResponse.data, "UTF-8");
                            try {
                                JSONObject jsonObject = new JSONObject(json_string);
                                String message = jsonObject.getString("message");
                                // The server reports a repeated comment only through this message
                                // text; the notice is shown for 1000 ms and then hidden.
                                if (message.equals("Already commented same comment")) {
                                    text_duplicate.setVisibility(View.VISIBLE);
                                    Handler handler = new Handler();
                                    handler.postDelayed(new Runnable() {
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
                // Volley calls this when it builds the request body, so the comment text is read
                // from the field at send time, not when addCommentToVB was called.
                HashMap<String, String> map = new HashMap<>();
                map.put("comment", edit_title_et.getText().toString());
                map.put("language_id", HelperMethods.getLangugaeID(LandingActivity.this));
                map.put("topic_id", current_topic.getId());
                Log.d(TAG, "getParams: " + map);
                return map;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                String accessToken = Paper.book().read("access_token");
                Map<String, String> map = new HashMap<String, String>();
                // The Authorization header is added only for a non-null, non-empty token;
                // otherwise the request goes out with no headers.
                if (accessToken != null && !accessToken.isEmpty()) {
                    map.put("Authorization", "Bearer " + accessToken);

                }
                return map;
            }
        };


        // A 60 s timeout with 0 retries means a timed-out comment is never resent by Volley.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                0,
                2.0F));
        requestQueue.add(stringRequest);
    }

    /**
     * With isFromEdit the suggestions appear in a popup anchored to the field; otherwise they fill
     * suggetions_rv.
     */
    private void searchHashWords(String split_word, EditText title, boolean isFromEdit) {
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.videoapp.example/api/v1/hashtag_suggestion/",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The list is reused across searches and cleared first, so an adapter
                        // holding it shows only the latest results.
                        if (hashes == null)
                            hashes = new ArrayList<>();
                        hashes.clear();

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray jsonArray = jsonObject.getJSONArray("hash_data");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                hashes.add(JsonUtils.getJsonValueFromKey(jsonObject1, "hash_tag"));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if (isFromEdit) {
                            PopupMenu popup = new PopupMenu(LandingActivity.this, title);
                            for (String s : hashes) {
                                popup.getMenu().add(s);
                            }
                            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                @Override
                                public boolean onMenuItemClick(MenuItem item) {
                                    // Keeps every word but the last and replaces the last with the
                                    // chosen tag, e.g. "hello #da" plus "dance" gives "hello
                                    // #dance".
                                    String[] s = title.getText().toString().split(" ");
                                    String send_string = "";
                                    for (int y = 0; y < s.length - 1; y++)
                                        send_string += s[y] + " ";
                                    send_string += "#" + item.toString();
                                    if (selected_text == null)
                                        selected_text = new ArrayList<>();

                                    selected_text.add("#" + item.toString());

                                    title.setText(send_string);
                                    title.setSelection(title.getText().toString().length());
                                    hashes.clear();
                                    popup.dismiss();
                                    return true;
                                }
                            });

                            //Showing the popup menu

                            popup.show();
                        } else {
                            suggetions_rv.setVisibility(View.VISIBLE);
                            hashAndSuggestionsAdapter = new HashAndSuggestionsAdapter(hashes, LandingActivity.this);
                            suggetions_rv.setLayoutManager(new LinearLayoutManager(LandingActivity.this));
                            suggetions_rv.setHasFixedSize(true);
                            suggetions_rv.setAdapter(hashAndSuggestionsAdapter);
                            hashAndSuggestionsAdapter.setItemClickListener(new ItemClickListener() {
                                @Override
                                public void onItemClick(int position) {

                                    String[] s = title.getText().toString().split(" ");
                                    String send_string = "";
                                    for (int y = 0; y < s.length - 1; y++)
                                        send_string += s[y] + " ";
                                    send_string += "#" + hashes.get(position);
                                    if (selected_text == null)
                                        selected_text = new ArrayList<>();

                                    selected_text.add("#" + hashes.get(position));

                                    // Unlike the popup path, a trailing space is added here, e.g.
                                    // "hello #dance ", so the next word starts cleanly.
                                    title.setText(send_string + " ");
                                    title.setSelection(title.getText().toString().length());
                                    hashes.clear();
                                    suggetions_rv.setVisibility(View.GONE);

                                }
                            });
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
                HashMap<String, String> map = new HashMap<>();
                // Every '#' is stripped from the word before it is sent, e.g. "#da" becomes the
                // term "da".
                map.put("term", split_word.replaceAll("#", ""));

                return map;
            }
        };

        // The request is only sent when no other search or page load is in flight; otherwise this
        // keystroke's lookup is dropped.
        if (!isLoading) {
            isLoading = true;
            try {

                // A 30 s timeout with no retries, so a slow suggestion lookup fails once instead
                // of piling up.
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                        30000,
                        0,
                        2.0F));
            } catch (Exception e) {
                e.printStackTrace();
            }
            requestQueue.add(stringRequest);
        }
    }

    private void searcMentionWords(String split_word, EditText title, boolean isFromEdit) {
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.videoapp.example/api/v1/mention_suggestion/",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "onResponse: " + response);
                        if (mentions == null)
                            mentions = new ArrayList<>();
                        mentions.clear();

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray jsonArray = jsonObject.getJSONArray("mention_users");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                Mention mention = new Mention();
                                mention.setUser_name(JsonUtils.getJsonValueFromKey(jsonObject1, "username"));
                                mention.setProfile_pic(JsonUtils.getJsonValueFromKey(jsonObject1, "profile_pic"));
                                mention.setName(JsonUtils.getJsonValueFromKey(jsonObject1, "name"));
                                // The signed-in user's own id is left out, so users are never
                                // offered a mention of themselves.
                                if (!JsonUtils.getJsonValueFromKey(jsonObject1, "id").equals(CacheUtils.getUserIdFromCache(LandingActivity.this))) {
                                    mentions.add(mention);
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if (isFromEdit) {
                            PopupMenu popup = new PopupMenu(LandingActivity.this, title);
                            for (Mention s : mentions) {
                                popup.getMenu().add(s.getUser_name());
                            }
                            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                @Override
                                public boolean onMenuItemClick(MenuItem item) {
                                    // Same word replacement as the hashtag popup; the menu item
                                    // title is the username, so it is used directly after '@'.
                                    String[] s = title.getText().toString().split(" ");
                                    String send_string = "";
                                    for (int y = 0; y < s.length - 1; y++)
                                        send_string += s[y] + " ";
                                    send_string += "@" + item.toString();
                                    if (selected_text == null)
                                        selected_text = new ArrayList<>();

                                    selected_text.add("@" + item.toString());

                                    title.setText(send_string);
                                    title.setSelection(title.getText().toString().length());
                                    hashes.clear();
                                    popup.dismiss();
                                    return true;
                                }
                            });

                            //Showing the popup menu

                            popup.show();

                        } else {
                            suggetions_rv.setVisibility(View.VISIBLE);
                            mentionAdapter = new MentionAdapter(mentions, LandingActivity.this);
                            suggetions_rv.setLayoutManager(new LinearLayoutManager(LandingActivity.this));
                            suggetions_rv.setHasFixedSize(true);
                            suggetions_rv.setAdapter(mentionAdapter);
                            mentionAdapter.setItemClickListener(new ItemClickListener() {
                                @Override
                                public void onItemClick(int position) {

                                    String[] s = title.getText().toString().split(" ");
                                    String send_string = "";
                                    for (int y = 0; y < s.length - 1; y++)
                                        send_string += s[y] + " ";
                                    send_string += "@" + mentions.get(position).getUser_name();
                                    if (selected_text == null)
                                        selected_text = new ArrayList<>();

                                    selected_text.add("@" + mentions.get(position).getUser_name());

                                    title.setText(send_string + " ");
                                    title.setSelection(title.getText().toString().length());
                                    hashes.clear();
                                    suggetions_rv.setVisibility(View.GONE);

                                }
                            });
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
                HashMap<String, String> map = new HashMap<>();
                // Every '@' is stripped from the word before it is sent as the search term.
                map.put("term", split_word.replaceAll("@", ""));
                return map;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                String token = Paper.book().read("access_token");
                Map<String, String> headers = new HashMap<String, String>();
                if (token != null && !token.isEmpty()) {
                    Log.d(TAG, "getAuthHeader: token set");
                    headers.put("Authorization", "Bearer " + token);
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
     * The fragment receives the same topics list, so later pages appended by fetchVideoBytes are
     * visible to it without calling setTopics again.
     */
    public void setUpNext() {

        upNextFragment = new UpNextFragment();
        upNextFragment.setActivity(this);
        upNextFragment.setVideoClickListener(this);
        upNextFragment.setTopics(topics);
        upNextFragment.setCurrentPlaying(current_item_position);
        upNextFragment.show(getSupportFragmentManager(), "dialog");
    }

    public void goBack() {
        onBackPressed();
    }


    @Override
    public void onBackPressed() {
        // When comment_id is set, back finishes this screen at once, without closing the comment
        // panel or recording play time.
        if (comment_id != null && !comment_id.isEmpty()) {
            try {
                if (current_exoplayer != null) {
                    current_exoplayer.addListener(null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            finish();
            return;
        } else {
            try {
                ll_selected_comment.setVisibility(View.INVISIBLE);
                // While the comment panel is open, back only closes it and restores the player
                // layout; the activity stays open.
                if (user_comment.getVisibility() == View.VISIBLE) {
                    if (playerAdapter != null)
                        playerAdapter.showLayout();

                    isCommentVisible = false;
                    user_comment.setVisibility(View.GONE);

                    comment_rl.setVisibility(View.GONE);


                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A non-empty from_home restarts ForYouActivity in a fresh task, clearing this one,
            // before finishing.
            if (from_home != null && !from_home.isEmpty()) {
                Intent intent = new Intent(LandingActivity.this, ForYouActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
            // Play time is only recorded if a video was played on this screen.
            if (isPlayed) {
                try {
                    // Stays empty when the active network cannot be read, e.g. no connection; the
                    // play time is still recorded with "".
                    String connectionSpeed = "";
                    try {
                        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
                        connectionSpeed = DorvoVikUtils.getConnectionSpeed(activeNetwork.getType(), activeNetwork.getSubtype());

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    recordTimePlayed(connectionSpeed);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            finish();
        }
    }


    public void fetchVideoBytes() {
        // The page number and the user's language id are passed as query parameters; the first
        // call uses page 1.
        String URL = "https://www.videoapp.example/api/v1/get_popular_video_bytes/?language_id=" + HelperMethods.getLangugaeID(this) + "&page=" + topic_page;
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "onResponse video: " + response);
                        // The raw body is passed through getLanguageResponse before it is parsed
                        // as JSON.
                        response = DorvoVikUtils.getLanguageResponse(response);

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray jsonArray = jsonObject.getJSONArray("topics");
                            Category category = new Category();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                Topic topic = HelperMethods.getVideoByteWithUser(jsonObject1, category);
                                // ids mirrors the ids in topics so a topic returned again on a
                                // later page is skipped rather than added twice.
                                if (!ids.contains(topic.getId())) {
                                    ids.add(topic.getId());
                                    topics.add(topic);
                                    // On the first page, the first topic becomes the current one
                                    // and the adapter is told which id is playing.
                                    if (topic_page == 1) {
                                        current_topic = topics.get(0);
                                        playerAdapter.setCurrent_position(topics.get(0).getId());
                                    }
                                    playerAdapter.notifyItemInserted(topics.size() - 1);
                                }


                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // The page counter advances only after a successful response; a failed
                        // page is requested again with the same number on the next call.
                        topic_page++;
                        isLoading = false;
                        progress_rl.setVisibility(View.GONE);
                        if (topic_page == 1) {
                            playVideo();
                        }
                        // The Up Next sheet's loading state is cleared on both success and error
                        // so it can request the next page again.
                        if (upNextFragment != null) {
                            upNextFragment.isVisible();
                            upNextFragment.setLoading(false);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // If the very first page fails with nothing loaded, there is nothing to play, so
                // the screen is replaced by ForYouActivity.
                if (topic_page == 1 && topics != null && topics.size() == 0) {
                    startActivity(new Intent(LandingActivity.this, ForYouActivity.class));
                    finish();
                }
                isLoading = false;
                progress_rl.setVisibility(View.GONE);
                if (upNextFragment != null) {
                    upNextFragment.isVisible();
                    upNextFragment.setLoading(false);
                }
                DorvoVikUtils.showVolleyError(error);

            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                String token = Paper.book().read("access_token");
                Map<String, String> headers = new HashMap<String, String>();
                if (token != null && !token.isEmpty()) {
                    Log.d(TAG, "getAuthHeader: token set");
                    headers.put("Authorization", "Bearer " + token);
                }
                return headers;
            }
        };

        // isLoading is shared with the hashtag and mention searches, so only one of these requests
        // is in flight at a time; a call made while another is loading is dropped, not queued, and
        // the flag is cleared in both listeners.
        if (!isLoading) {
            isLoading = true;
            // Up to 3 retries with a backoff multiplier of 2.0 make each attempt's timeout grow by
            // twice itself: 15 s, then 45 s, 135 s and 405 s.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    15000,
                    3,
                    2.0F));
            requestQueue.add(stringRequest);
        }
    }
}
