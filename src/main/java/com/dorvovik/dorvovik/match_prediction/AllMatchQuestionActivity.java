/*
 * Shows one match's header and its list of polls. The match id comes from a serialized SingleMatch
 * extra, a plain "id" extra, or the link in the intent data. getMatchesList posts that id to the
 * single-match endpoint, parses the match and its polls into the shared singlePolls list and the
 * adapter, then fills in the team names and flags. Tapping a poll opens MatchQuestionsActivity for
 * a result under request code 201, and a RESULT_OK reply marks that poll as voted and redraws its
 * row. One lazily created Volley queue carries the requests and is stopped in onDestroy.
 */
package com.dorvovik.dorvovik.match_prediction;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.Utils.DorvoVikUtils;
import com.dorvovik.dorvovik.adapter.SinglePollArrayAdapter;
import com.dorvovik.dorvovik.data.SingleMatch;
import com.dorvovik.dorvovik.data.SinglePoll;
import com.bumptech.glide.Glide;

import io.paperdb.Paper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the adapter's click listener, so onItemClick1 receives the position of each
 * tapped poll row.
 */
public class AllMatchQuestionActivity extends AppCompatActivity implements SinglePollArrayAdapter.OnItemClickListener {
    TextView team_1, team_2, score;
    ProgressBar progress_bar;
    ImageView team_1_image, team_2_image;
    Button leader_board;
    RecyclerView question_rv;
    SinglePollArrayAdapter singlePollArrayAdapter;
    ArrayList<SinglePoll> singlePolls;
    /**
     * getParams reads this field when Volley sends the request, not when it is queued, so the
     * server receives whatever value it holds at send time.
     */
    String match_id = "";
    /**
     * Starts as the intent's copy, if there is one, and is replaced by the server's copy once a
     * response parses; it is passed on to MatchQuestionsActivity and to the adapter.
     */
    SingleMatch singleMatch;
    RequestQueue requestQueue;
    Toast toast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_match_question);
        // Must run before any Paper.book() read, including the token read in getHeaders.
        Paper.init(this);
        // Created before initializeRecycler so the adapter and the response handler share this one
        // list instance, and notifyItemInserted reflects rows added to it.
        singlePolls = new ArrayList<>();
        initializeView();
        initializeRecycler();
        if(getIntent()!=null){
            if(getIntent().hasExtra("single_match")){
                // The title comes from the extra straight away, before any network reply.
                singleMatch = (SingleMatch) getIntent().getSerializableExtra("single_match");
                if(getSupportActionBar()!=null){
                    getSupportActionBar().setTitle(singleMatch.getMatch_name());
                }
                match_id = singleMatch.getId();
                getMatchesList();
            }
            if(getIntent().hasExtra("id")){
                match_id = getIntent().getStringExtra("id");
                getMatchesList();
            }
            if(getIntent().getAction()!=null){
                // The id is the first path segment after the fixed match prefix, so a link ending
                // in the prefix plus "42/details" gives "42".
                match_id = getIntent().getData().toString().replace("https://www.app.example/match/","").split("/")[0];
                getMatchesList();
            }
        }
        leader_board.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the leaderboard only when an active network reports itself connected;
                // otherwise shows the custom toast.
                if(amIConnect()){
                    startActivity(new Intent(AllMatchQuestionActivity.this,LeaderBoardActivity.class));
                } else {
                    showToast(getResources().getString(R.string.oops_seems_your_internet_connection_is_too_slow_please_wait_for_a_moment_and_retry_enjoying_your_favorite_app));
                }

            }
        });



    }
    private void initializeView() {
        team_1 = findViewById(R.id.team_1);
        team_2 = findViewById(R.id.team_2);
        team_1_image = findViewById(R.id.team_1_image);
        team_2_image = findViewById(R.id.team_2_image);
        progress_bar = findViewById(R.id.progress_bar);
        leader_board = findViewById(R.id.leader_board);
        question_rv = findViewById(R.id.question_rv);
        score = findViewById(R.id.score);
    }

    private void initializeRecycler() {
        // Vertical, not reversed, so polls appear top to bottom in the order they are parsed.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        question_rv.setLayoutManager(linearLayoutManager);
        singlePollArrayAdapter = new SinglePollArrayAdapter(singlePolls, this);
        singlePollArrayAdapter.setOnItemClicklistener(this);
        question_rv.setAdapter(singlePollArrayAdapter);
    }

    private void setMatchDetails() {
        team_1.setText(singleMatch.getTeam_1());
        team_2.setText(singleMatch.getTeam_2());
        // Glide loads each flag image asynchronously into its ImageView.
        Glide.with(this).load(singleMatch.getTeam_1_flag()).into(team_1_image);
        Glide.with(this).load(singleMatch.getTeam_2_flag()).into(team_2_image);
    }

    private void getMatchesList() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        // A form POST carrying match_id; Volley delivers the listener callbacks on the main
        // thread, so views can be touched directly.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.app.example/api/v1/get_single_match/", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A missing "cricketmatch" key, or any missing field below, throws
                    // JSONException and skips the rest of the parse, including all polls.
                    JSONObject jsonObject1 = jsonObject.getJSONObject("cricketmatch");
                    SingleMatch singleMatch = new SingleMatch();

                    singleMatch.setId(jsonObject1.getString("id"));
                    singleMatch.setMatch_name(jsonObject1.getString("match_name"));
                    singleMatch.setTeam_1(jsonObject1.getString("team_1"));
                    singleMatch.setTeam_1_flag(jsonObject1.getString("team_1_flag"));
                    singleMatch.setTeam_2(jsonObject1.getString("team_2"));
                    singleMatch.setTeam_2_flag(jsonObject1.getString("team_2_flag"));
                    singleMatch.setMatch_datetime(jsonObject1.getString("match_datetime"));
                    singleMatch.setCreated_at(jsonObject1.getString("created_at"));
                    singleMatch.setIs_active(jsonObject1.getBoolean("is_active"));
                    singleMatch.setPrediction_start_hour(jsonObject1.getInt("prediction_start_hour"));
                    // Replaces the activity field with the server's values, so the header and the
                    // adapter use these rather than the intent's copy.
                    AllMatchQuestionActivity.this.singleMatch = singleMatch;

                    JSONArray jsonArray = jsonObject.getJSONArray("polls");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                        SinglePoll singlePoll = new SinglePoll();
                        singlePoll.setId(jsonObject2.getString("id"));
                        singlePoll.setTitle(jsonObject2.getString("title"));
                        singlePoll.setIs_active(jsonObject2.getBoolean("is_active"));
                        singlePoll.setVoting_status(jsonObject2.getBoolean("voting_status"));
                        // The integer score is stored as a string by appending an empty string.
                        singlePoll.setScore(jsonObject2.getInt("score") + "");
                        // A one-based position taken from the list size before the add, so the
                        // first poll gets "1" and the third gets "3"; polls added by an earlier
                        // response push these numbers higher.
                        singlePoll.setPosition(singlePolls.size()+1 + "");
                        singlePolls.add(singlePoll);
                        // Notifies for each row as it is added, so the RecyclerView animates
                        // individual insertions instead of a full refresh.
                        singlePollArrayAdapter.notifyItemInserted(singlePolls.size() - 1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after a parse failure too, so the header and adapter get whatever
                // singleMatch holds at that point, if it holds one.
                progress_bar.setVisibility(View.GONE);
                if (singleMatch != null) {
                    setMatchDetails();
                    // Gives the adapter the match, which it holds alongside the polls.
                    singlePollArrayAdapter.setSingleMatch(singleMatch);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or HTTP error, only the spinner is hidden; DorvoVikUtils reports
                // the error and the list stays as it was.
                progress_bar.setVisibility(View.GONE);
                DorvoVikUtils.showVolleyError(error);
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("match_id", match_id);
                return map;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The stored access token is sent as "Bearer <token>"; with no token or an empty
                // one, no Authorization header is sent at all.
                String token = Paper.book().read("access_token");
                Map<String, String> map = new HashMap<>();
                if (token != null && !token.isEmpty()) {
                    map.put("Authorization", "Bearer " + token);
                }
                return map;
            }
        };
        requestQueue.add(stringRequest);
    }

    private void showToast(String message) {
        LayoutInflater layoutInflater = getLayoutInflater();
        // Inflates the custom toast layout, puts the message in its text view, and shows it
        // briefly near the bottom, offset 200 pixels upward.
        View layout = layoutInflater.inflate(R.layout.custom_toast_layout,(ViewGroup)findViewById(R.id.toast_root));
        TextView textView = layout.findViewById(R.id.text);
        textView.setText(message);
        toast = new Toast(this);
        toast.setGravity(Gravity.BOTTOM,0,200);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The action bar's up arrow acts as back; returning true consumes every menu selection,
        // not only home.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    private boolean amIConnect() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no network, which counts as not
        // connected.
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return (activeNetworkInfo != null && activeNetworkInfo.isConnected());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            // Code 201 matches the request started in onItemClick1; the row position comes back in
            // the result, with 0 as the default.
            if(requestCode==201 && resultCode==RESULT_OK){
                int position = data.getIntExtra("position",0);
                singlePolls.get(position).setVoting_status(true);
                singlePollArrayAdapter.notifyItemChanged(position);
            }
        } catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void onItemClick1(int position) {
        // Sends the match, the tapped poll and its position, and MatchQuestionsActivity returns
        // that position in its result.
        startActivityForResult(new Intent(this,MatchQuestionsActivity.class)
                .putExtra("single_match",singleMatch).putExtra("single_poll",singlePolls.get(position)).putExtra("position",position),201);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatcher threads when the activity is destroyed.
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }
}
