package com.dorvovik.dorvovik.landing;

import android.app.Dialog;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;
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
import com.dorvovik.dorvovik.Utils.HelperMethods;
import com.dorvovik.dorvovik.adapter.CommentArrayAdapter;
import com.dorvovik.dorvovik.data.Category;
import com.dorvovik.dorvovik.data.Comment;
import com.dorvovik.dorvovik.data.Constants;
import com.dorvovik.dorvovik.data.Mention;
import com.dorvovik.dorvovik.data.Topic;
import com.dorvovik.dorvovik.full_screen_with_up_next.UpNextFragment;
import com.dorvovik.dorvovik.login.LoginFragment;
import com.dorvovik.dorvovik.servies.DwonloadVideoService;
import com.dorvovik.dorvovik.servies.UploadVideoService;
import com.dorvovik.dorvovik.vertical_player_recycler.PlayerAdapter;
import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.Player;

import io.paperdb.Paper;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LandingActivity extends AppCompatActivity implements UpNextFragment.VideoClickListener,
        PlayerAdapter.OnItemClickListener, DwonloadVideoService.OnProgressUpdateListener, CommentArrayAdapter.CommentDeleteListener,
        CommentArrayAdapter.CommentReplyListener, Player.EventListener, View.OnClickListener, LoginFragment.LoginFragmentListener,
        CommentArrayAdapter.ShowLoginListener, UploadVideoService.OnProgressUpdateListener {

    private String TAG = "popularVideoPl";
    ArrayList<Topic> topics;
    String user_id = "";
    private RecyclerView suggetions_rv, player_rv;
    private PlayerAdapter playerAdapter;
    private int current_position = 0;
    private CommentArrayAdapter commentArrayAdapter;
    private RelativeLayout comment_rl;
    private ImageView iv_back_comment;
    private boolean isLoading = false;
    private Button load_previous, load_next;
    private ArrayList<Comment> comments;
    private ArrayList<String> hashes, selected_text;
    private Dialog dialog_edit_comment, dialog_delete_comment;
    Button close;
    private Button iv_edit_comment;
    private EditText edit_title_et;
    private Button iv_delete_selected_comment;
    private ImageView iv_close_selected_comment;
    private String comment_id;
    private Comment current_comment;
    private ImageView iv_user_profile_pic;
    private RelativeLayout user_comment;
    private Topic current_topic, previous_topic;
    private ImageView submit;
    private boolean isScrolling;
    private TextView tv_posting_comment;
    private int current_item_position;
    private boolean isCommentSubmitting;
    private int page_no;
    private boolean isLoggedIn;
    private boolean isReplying;
    private boolean isCommentVisible;
    private Category category;
    private boolean isDarkMode;
    private ArrayList<Mention> mentions;
    UpNextFragment upNextFragment;


    /**
     * Sizes the comment panel and wires every click, scroll and text listener. All the views used
     * here must already be bound.
     */
    private void setListener() {
        ViewGroup.LayoutParams params = comment_rl.getLayoutParams();
        // The comment panel takes half the screen, e.g. a 1920 px screen gives 960 px.
        double height = Constants.SCREEN_HEIGHT * 0.50;
        params.height = (int) height;

        iv_back_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The adapter's hidden layout is restored before the comment panel is closed.
                if (playerAdapter != null) {
                    playerAdapter.showLayout();
                }
                isCommentVisible = false;
                comment_rl.setVisibility(View.GONE);
                user_comment.setVisibility(View.GONE);
                DorvoVikUtils.hideKeyboard(LandingActivity.this);
            }
        });

        load_previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fetchPreviousComment();
            }
        });

        load_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fetchNextComment();
            }
        });

        iv_delete_selected_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A fresh dialog is built on every tap, so its buttons always bind to the current
                // comment.
                dialog_delete_comment = new Dialog(LandingActivity.this);
                dialog_delete_comment.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog_delete_comment.setContentView(R.layout.dialog_delete_comment);

                final Button no = dialog_delete_comment.findViewById(R.id.no);
                final Button yes = dialog_delete_comment.findViewById(R.id.yes);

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
                        // The dialog is dismissed before the delete request is started.
                        if (dialog_delete_comment != null) {
                            dialog_delete_comment.dismiss();
                        }
                        deleteComment();
                    }
                });
                dialog_delete_comment.show();
            }
        });


        iv_edit_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog_edit_comment = new Dialog(LandingActivity.this);
                dialog_edit_comment.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog_edit_comment.setContentView(R.layout.dialog_edit_comment);

                final Button close = dialog_edit_comment.findViewById(R.id.close);
                final Button no = dialog_edit_comment.findViewById(R.id.no);
                final Button yes = dialog_edit_comment.findViewById(R.id.yes);
                final EditText title = dialog_edit_comment.findViewById(R.id.title);
                // strip anchor tags, keeping their inner text
                String s = current_comment.getComment().replaceAll("<a[^>]*>(.*?)</a>", "$1");
                title.setText(s);
                // Places the cursor after the existing text so typing continues at the end.
                title.setSelection(title.getText().length());
                title.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                        String input = s.toString();
                        // Java's split drops trailing empty strings, so "#tag " still ends in
                        // "#tag", and input of only spaces gives zero tokens. The length check
                        // below guards that case.
                        String[] splitted_text = input.split(" ");
                        if (hashes == null) {
                            hashes = new ArrayList<>();
                        }
                        if (selected_text == null) {
                            selected_text = new ArrayList<>();
                        }

                        if (splitted_text.length > 0) {
                            if (splitted_text[splitted_text.length - 1].startsWith("#")) {
                                // Words already picked from the suggestion list are not searched
                                // again.
                                if (!selected_text.contains(splitted_text[splitted_text.length - 1])) {
                                    searchHashWords(splitted_text[splitted_text.length - 1], title, true);
                                }
                            }
                            if (splitted_text[splitted_text.length - 1].startsWith("@")) {
                                if (!selected_text.contains(splitted_text[splitted_text.length - 1])) {
                                    searcMentionWords(splitted_text[splitted_text.length - 1], title, true);
                                }
                            }
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });

                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (dialog_edit_comment != null) {
                            dialog_edit_comment.dismiss();
                        }
                        resetCommentFooterView();
                    }
                });

                no.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialog_edit_comment != null) {
                            dialog_edit_comment.dismiss();
                        }
                        resetCommentFooterView();

                    }
                });

                yes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (dialog_edit_comment != null) {
                            dialog_edit_comment.dismiss();
                        }
                        // The edit is shown in the list before the server call is made, using the
                        // entry at current_position.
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
            public void onClick(View v) {
                resetCommentFooterView();
            }
        });

        player_rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // isScrolling is set only on a user drag, so layout passes or programmatic scrolls
                // never trigger paging.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    isScrolling = true;
                } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {

                    LinearLayoutManager layoutManager =
                            (LinearLayoutManager) recyclerView.getLayoutManager();

                    int first_position = layoutManager.findFirstVisibleItemPosition();
                    Log.d(TAG, "onScrollStateChanged: " + first_position + " " + current_item_position);
                    // A negative position means no item is laid out yet.
                    if (first_position < 0) {
                        return;
                    }

                    // Settling back on the same item must not restart playback or clear its
                    // comments.
                    if (first_position == current_item_position) {
                        return;
                    }

                    // Comment state is reset and previous_topic is captured before current_topic
                    // is replaced. This way the old topic is still available while the new one
                    // starts.
                    comment_id = "";
                    previous_topic = current_topic;
                    current_item_position = first_position;
                    current_topic = topics.get(current_item_position);
                    if (comments != null) {
                        comments.clear();
                    }
                    Log.d(TAG, "onScrollStateChanged: " + first_position + " " + current_item_position);
                    // The holder can be null if the row is not laid out yet. In that case the
                    // position is recorded but nothing plays.
                    PlayerAdapter.ViewHolder holder = (PlayerAdapter.ViewHolder) player_rv.findViewHolderForLayoutPosition(first_position);
                    if (holder != null) {
                        playerAdapter.setCurrent_view_holder(holder);
                        Log.d(TAG, "onScrollStateChanged 1 : " + first_position + " " + current_item_position);
                        playVideo();
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager =
                        (LinearLayoutManager) recyclerView.getLayoutManager();

                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int pastVisibleItems = layoutManager.findFirstVisibleItemPosition();

                if (isScrolling) {
                    // load the next page when the user is near the end of the list
                    if (visibleItemCount + pastVisibleItems >= (totalItemCount - 2)) {
                        // Cleared here so that one drag triggers at most one fetch. The next drag
                        // sets it again.
                        isScrolling = false;

                        // With no category, a non-empty user_id selects that user's videos and an
                        // empty one selects the general feed.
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
            }


        });


        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isLoggedIn) {
                    // isCommentSubmitting prevents a second submit while one is posting. The grey
                    // send icon marks that state.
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

        user_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isLoggedIn) {
                    showLogInDialog();
                }
            }
        });
        // Logged-out users get no keyboard input. A tap on the field opens the login dialog
        // instead.
        if (!isLoggedIn) {
            edit_title_et.setInputType(InputType.TYPE_NULL);
        }
        edit_title_et.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isLoggedIn) {
                    showLogInDialog();
                }
            }
        });


        edit_title_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (!isLoggedIn) {
                    showLogInDialog();
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!isLoggedIn) {
                    showLogInDialog();
                    return;
                }

                // When isReplying is set, the next text change is skipped once and the flag is
                // cleared.
                if (isReplying) {
                    isReplying = false;
                    return;
                }

                if (s.length() == 0) {
                    suggetions_rv.setVisibility(View.GONE);
                }


                String input = s.toString();
                String[] splitted_text = input.split(" ");
                if (hashes == null) {
                    hashes = new ArrayList<>();
                }
                if (selected_text == null) {
                    selected_text = new ArrayList<>();
                }

                if (splitted_text.length > 0) {
                    if (splitted_text[splitted_text.length - 1].startsWith("#")) {
                        if (!selected_text.contains(splitted_text[splitted_text.length - 1])) {
                            searchHashWords(splitted_text[splitted_text.length - 1], edit_title_et, false);
                        }
                    }
                    if (splitted_text[splitted_text.length - 1].startsWith("@")) {
                        if (!selected_text.contains(splitted_text[splitted_text.length - 1])) {
                            if (mentions == null) {
                                mentions = new ArrayList<>();
                            }
                            searcMentionWords(splitted_text[splitted_text.length - 1], edit_title_et, false);
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                Spannable spanText = edit_title_et.getText();
                if (spanText.length() == 0) {
                    if (suggetions_rv.getVisibility() == View.VISIBLE) {
                        suggetions_rv.setVisibility(View.GONE);
                    }
                }

                String input = edit_title_et.getText().toString();
                String[] splitted_text = input.split(" ");
                // start is the character offset of token i: each token's length plus one for the
                // separating space. In "hi #tag", "#tag" spans 3 to 7.
                int start = 0;
                if (selected_text != null) {
                    Typeface myTypeface = ResourcesCompat.getFont(LandingActivity.this, R.font.proxima_nova_bold);

                    // highlight the already selected hashtags and mentions
                    for (int i = 0; i < splitted_text.length; i++) {
                        if (selected_text.contains(splitted_text[i])) {
                            if (CacheUtils.isDarkMode(LandingActivity.this)) {
                                spanText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.white)), start, start + splitted_text[i].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            } else {
                                spanText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red)), start, start + splitted_text[i].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                            spanText.setSpan(new DorvoVikUtils.CustomTypefaceSpan(myTypeface), start, start + splitted_text[i].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        start = start + splitted_text[i].length() + 1;
                    }
                }

                if (suggetions_rv.getVisibility() == View.VISIBLE) {
                    suggetions_rv.setVisibility(View.GONE);
                }

            }
        });
    }

    private void setPicWithGlide() {
        // A missing or empty stored image URL falls back to the default profile icon.
        String image_url = (String) Paper.book().read("user_image");
        try {
            if (image_url != null && !image_url.isEmpty()) {
                Glide.with(this).load(image_url).into(iv_user_profile_pic);
            } else {
                Glide.with(this).load(R.drawable.ic_profile_red).into(iv_user_profile_pic);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    public void get_category_video_bytes() {
        String url = "https://www.videoapp.example/api/v1/";
        int method = Request.Method.POST;
        // Category id "0" fetches popular videos and "-4" fetches recent ones, both by GET. "-1"
        // and "-2" delegate to the user feed. Any other id POSTs to the base URL with the category
        // in the body.
        if (category.getId().equals("0")) {
            url += "get_popular_video_bytes/?language_id=" + HelperMethods.getLangugaeID(this) + "&page=" + page_no;
            method = Request.Method.GET;
        } else if (category.getId().equals("-1") || category.getId().equals("-2")) {
            fetchVideoBytesUser();
            return;
        } else if (category.getId().equals("-4")) {
            url += "get_recent_videos/?language_id=" + HelperMethods.getLangugaeID(this) + "&page=" + page_no;
            method = Request.Method.GET;
        }

        // Each call builds its own request queue.
        RequestQueue queue = Volley.newRequestQueue(this);
        StringRequest request = new StringRequest(method, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The raw body goes through the language filter before it is parsed as JSON.
                String response1 = DorvoVikUtils.getLanguageResponse(response);
                try {
                    JSONObject jsonObject1 = new JSONObject(response1);
                    JSONArray results;
                    // Responses list videos under either "results" or "topics". If neither key is
                    // present a JSONException is thrown and nothing is appended.
                    if (jsonObject1.has("results")) {
                        results = jsonObject1.getJSONArray("results");
                    } else {
                        results = jsonObject1.getJSONArray("topics");

                    }
                    for (int i = 0; i < results.length(); i++) {
                        JSONObject jsonObject = results.getJSONObject(i);
                        Topic topic = HelperMethods.getVideoByteWithUser(jsonObject, category);
                        topics.add(topic);
                    }
                    // New topics are appended to the shared list, so the whole adapter is
                    // refreshed rather than a range.
                    playerAdapter.notifyDataSetChanged();
                    // Paging state in the up-next list is released whether the fragment is visible
                    // or not.
                    if (upNextFragment != null) {
                        if (upNextFragment.isVisible()) {

                        }
                        upNextFragment.setLoading(false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The page advances after any server response, including one whose JSON failed to
                // parse. It does not advance after a Volley error.
                page_no = page_no + 1;
                isLoading = false;
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                isLoading = false;
                if (upNextFragment != null) {
                    if (upNextFragment.isVisible()) {

                    }
                    upNextFragment.setLoading(false);
                }
                DorvoVikUtils.showVolleyError(error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();

                map.put("page", "" + page_no);
                map.put("category_id", category.getId());
                map.put("language_id", HelperMethods.getLangugaeID(LandingActivity.this));

                return map;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                String token = (String) Paper.book().read("access_token");
                // The bearer header is added only when a token is stored. Otherwise the request
                // goes out without authentication.
                if (token != null && !token.isEmpty()) {
                    Log.d(TAG, "getAuthHeader");
                    map.put("Authorization", "Bearer " + token);
                }
                return map;
            }
        };
        // While one page request is in flight, a new call builds a request but drops it. Both
        // listeners clear isLoading, so the next scroll can fetch again.
        if (!isLoading) {
            // Volley adds timeout × 2 to the timeout on each retry, so the four attempts wait 50
            // s, 150 s, 450 s and 1350 s before the error listener runs.
            request.setRetryPolicy(new DefaultRetryPolicy(
                    50000,
                    3,
                    2.0f));
            queue.add(request);
            isLoading = true;
        }
    }

}
