/*
 * Loads the leaderboard with one authenticated GET and ranks the entries in the order the server
 * returns them. The signed-in user, matched by the user_id stored in Paper, is taken out of the
 * list and shown in the header views; everyone else goes to the RecyclerView adapter. If the user
 * is not in the results, the header shows zero counts, plus the stored name and a "-" rank when a
 * name is stored. The request queue is stopped and cleared when the activity is destroyed.
 */
package com.dorvovik.dorvovik.match_prediction;

import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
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
import com.dorvovik.dorvovik.adapter.LeaderBoardArrayAdpater;
import com.dorvovik.dorvovik.data.LeaderBoardUser;

import io.paperdb.Paper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeaderBoardActivity extends AppCompatActivity {
    RecyclerView leader_board_rv;
    /**
     * Shared by reference with the adapter; rows are added during parsing and the adapter is told
     * once, after the loop.
     */
    private ArrayList<LeaderBoardUser> leaderBoardUsers;
    LeaderBoardArrayAdpater leaderBoardArrayAdpater;
    /**
     * Stays null until a result row matches the stored user id, and the fallback header after the
     * loop depends on that.
     */
    LeaderBoardUser currentLoginUser;
    TextView score, user_name, prediction, answers, rank;
    ProgressBar progress_bar;
    Toast toast;
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leader_board);
        Paper.init(this);
        leader_board_rv = findViewById(R.id.leader_board_rv);
        score = findViewById(R.id.score);
        user_name = findViewById(R.id.user_name);
        prediction = findViewById(R.id.prediction);
        answers = findViewById(R.id.answers);
        rank = findViewById(R.id.rank);
        progress_bar = findViewById(R.id.progress_bar);
        leader_board_rv.setLayoutManager(new LinearLayoutManager(this));
        leaderBoardUsers = new ArrayList<>();
        leaderBoardArrayAdpater = new LeaderBoardArrayAdpater(leaderBoardUsers, this);
        leader_board_rv.setAdapter(leaderBoardArrayAdpater);
        getLeaderBoard();
    }

    private void getLeaderBoard() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        // Read once before the request is built, and declared final so the response callback can
        // use it.
        final String userID = Paper.book().read("user_id");
        StringRequest stringRequest = new StringRequest(Request.Method.GET, "https://www.app.example/api/v1/leaderboard_view/", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("response", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Ranks come from comparing each row with the one before it, so they are only
                    // meaningful in the order the server returns the results.
                    JSONArray jsonArray = jsonObject.getJSONArray("results");
                    int prev_score = 0;
                    int current_rank = 1;
                    int position = 1;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                        // The id and name come from the nested user.userprofile object, while the
                        // counts and score come from the outer entry.
                        JSONObject jsonObject2 = jsonObject1.getJSONObject("user");
                        JSONObject jsonObject3 = jsonObject2.getJSONObject("userprofile");
                        LeaderBoardUser leaderBoardUser = new LeaderBoardUser();
                        // Converted to a string so it can be compared with the stored user_id
                        // string.
                        leaderBoardUser.setUser_id(jsonObject3.getInt("user") + "");
                        leaderBoardUser.setUsername(jsonObject3.getString("name"));
                        leaderBoardUser.setCorrect_prediction_count(jsonObject1.getInt("correct_prediction_count") + "");
                        leaderBoardUser.setTotal_score(jsonObject1.getInt("total_score") + "");
                        leaderBoardUser.setTotal_prediction_count(jsonObject1.getInt("total_prediction_count") + "");
                        // Users with equal scores share a rank; the next distinct score takes its list position
                        if (i > 0) {
                            // Scores 50, 50, 40, 40, 30 give positions 1 to 5 and ranks 1, 1, 3,
                            // 3, 5, because the rank only jumps to the position when the score
                            // differs from the previous row.
                            position = position + 1;
                            if (prev_score != jsonObject1.getInt("total_score"))
                                current_rank = position;
                            leaderBoardUser.setCurrent_rank(current_rank);
                        } else {
                            leaderBoardUser.setCurrent_rank(current_rank);
                        }

                        // Saved for the next row's comparison, whether or not this row ends up in
                        // the list.
                        prev_score = jsonObject1.getInt("total_score");
                        // The matching user fills the header and is left out of the list; with no
                        // stored id, every row is listed.
                        if (userID != null && !userID.isEmpty()) {
                            if (userID.equals(leaderBoardUser.getUser_id())) {
                                currentLoginUser = leaderBoardUser;
                                setCurrentUSerDetails();
                            } else {
                                leaderBoardUsers.add(leaderBoardUser);
                            }
                        } else {
                            leaderBoardUsers.add(leaderBoardUser);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after a parse failure as well, so the list shows whatever rows were parsed
                // before the error.
                leaderBoardArrayAdpater.notifyDataSetChanged();
                if (currentLoginUser == null) {
                    String name = Paper.book().read("name");
                    if (name != null && !name.isEmpty()) {
                        // The rank and name are set only when a name is stored; the three counts
                        // are always reset to zero.
                        rank.setText("-");
                        user_name.setText(name);
                    }
                    answers.setText("0");
                    prediction.setText("0");
                    score.setText("0");
                }
                progress_bar.setVisibility(View.GONE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress_bar.setVisibility(View.GONE);
                DorvoVikUtils.showVolleyError(error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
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

    private void setCurrentUSerDetails() {
        user_name.setText(currentLoginUser.getUsername());
        answers.setText(currentLoginUser.getCorrect_prediction_count());
        prediction.setText(currentLoginUser.getTotal_prediction_count());
        score.setText(currentLoginUser.getTotal_score());
        // The integer rank is turned into text before it is set on the view.
        rank.setText(currentLoginUser.getCurrent_rank() + "");
    }


    /**
     * Shows the custom toast layout as it is inflated, without setting any message text.
     */
    private void showToast() {
        LayoutInflater layoutInflater = getLayoutInflater();
        View layout = layoutInflater.inflate(R.layout.custom_toast_layout,(ViewGroup)findViewById(R.id.toast_root));
        toast = new Toast(this);
        toast.setGravity(Gravity.BOTTOM,0,200);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (requestQueue != null) {
            // The queue is stopped and the field cleared before super.onDestroy, so a later
            // getLeaderBoard call would build a fresh queue.
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroy();
    }
}
