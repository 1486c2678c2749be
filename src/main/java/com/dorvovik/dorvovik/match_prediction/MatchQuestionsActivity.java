/*
 * Shows one prediction poll for a cricket match, lets the user pick a choice and posts it, and
 * allows submission only inside a time window. It starts either from an intent carrying a
 * serialized match (and optionally a poll and a list position) or from a deep-link URL, from which
 * only the poll id is cut. onCreate compares the time left before the match start with the match's
 * lead hours, then sets the save button's text and the shared hasEnded lock, builds the adapter
 * and fetches the poll. The fetch callback rebuilds the match, fills the choice list, marks any
 * earlier vote and may start a countdown to the poll's own activation time. MyCounter updates the
 * button every second and, when it finishes, unlocks the choices and sets the text to "Submit",
 * which is the only state the click handler checks before posting.
 */
package com.dorvovik.dorvovik.match_prediction;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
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
import com.dorvovik.dorvovik.adapter.ChoicesArrayAdapter;
import com.dorvovik.dorvovik.data.ChoicesSinglePoll;
import com.dorvovik.dorvovik.data.SingleMatch;
import com.dorvovik.dorvovik.data.SinglePoll;
import com.bumptech.glide.Glide;

import io.paperdb.Paper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MatchQuestionsActivity extends AppCompatActivity {

    TextView team_1, team_2, question_lb, question_title, score;
    ProgressBar progress_bar;

    private SingleMatch singleMatch;
    private SinglePoll singlePoll;
    Button save;
    String poll_id;
    ImageView team_1_image, team_2_image;
    ArrayList<ChoicesSinglePoll> choicesSinglePolles;
    RecyclerView choices_rv;
    ChoicesArrayAdapter choicesArrayAdapter;
    /**
     * True while the choices must stay locked, either because the window has not opened yet or
     * because it has closed. The adapter only learns of a change through setHasEnded, so every
     * assignment here is followed by that call before it matters.
     */
    boolean hasEnded = false;

    /**
     * startDate is overwritten: first with the match start in onCreate, then with the poll's
     * activation time in the fetch callback. onTick always counts down to whichever value it holds
     * last.
     */
    Date startDate, currentDate;
    MyCounter myCounter;
    CountDownTimer countDownTimer;
    LayoutInflater inflater1;
    Toast toast;
    /**
     * List position from the caller, 0 when absent, handed back unchanged in the result intent
     * after a successful submit.
     */
    int position =0;
    /**
     * Created lazily by getSharedRequestQueue and stopped in onDestroy.
     */
    private RequestQueue requestQueue;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_match_questions);
        // Paper must be initialised before getHeaders reads the stored access token from its
        // default book.
        Paper.init(this);
        initializeView();
        save = findViewById(R.id.save);
        choicesSinglePolles = new ArrayList<>();
        if (getIntent() != null) {
            if (getIntent().hasExtra("single_match")) {
                if (getIntent().hasExtra("single_poll")) {
                    singlePoll = (SinglePoll) getIntent().getSerializableExtra("single_poll");
                    poll_id = singlePoll.getId();
                }
                if (getIntent().hasExtra("position")) {
                    position = getIntent().getIntExtra("position", 0);
                }

                singleMatch = (SingleMatch) getIntent().getSerializableExtra("single_match");
                if (getSupportActionBar() != null)
                    getSupportActionBar().setTitle(singleMatch.getMatch_name());

                try {
                    // The server time is normalised and then parsed back in the device's default
                    // zone, which yields the same instant.
                    String  modifiedDate = convertToNewFormat(singleMatch.getMatch_datetime());
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    startDate = simpleDateFormat.parse(modifiedDate);
                    // This local shadows the currentDate field, so the field stays unset here and
                    // is first written by the fetch callback or by onTick.
                    Date currentDate = new Date();
                    if (currentDate.before(startDate)) {
                        hasEnded = false;
                        // With a lead of 2 hours: 1 h 30 m to the start gives 0 (open), 5 h gives
                        // 1, and 30 h gives 3.
                        switch (returnDateDiff(startDate, currentDate)) {
                            case 0:
                                // The button text doubles as state: the click listener submits
                                // only when it reads exactly "Submit".
                                save.setText("Submit");
                                break;
                            case 1:
                                hasEnded = true;
                                // While this counter runs, hasEnded stays true so the adapter
                                // keeps the choices locked. MyCounter.onFinish clears it.
                                // It runs until the window opens, the lead hours before the start.
                                // Converting to whole seconds first drops any sub-second part, so
                                // 90,500 ms left becomes a 90,000 ms countdown.
                                myCounter = new MyCounter(
                                        TimeUnit.MILLISECONDS.toSeconds(startDate.getTime()-currentDate.getTime()-TimeUnit.HOURS.toMillis(singleMatch.getPrediction_start_hour()))*1000, 1000);
                                myCounter.start();
                                break;
                            case 2:
                                hasEnded = true;
                                // Reached only when less than one whole second remains, because
                                // returnDateDiff needs a positive whole-second gap.
                                save.setText("Prediction Window Has Closed");
                                save.setTextColor(Color.parseColor("#000000"));
                                save.setBackgroundColor(Color.parseColor("#e6e6e6"));
                                break;
                            case 3:
                                hasEnded = true;
                                // No counter runs in this case, so the text is set once and never
                                // updates. With 50 hours to the start, returnDate gives "2 days",
                                // counted to the match start rather than to the window.
                                save.setText("Prediction window opens in " + returnDate(startDate, currentDate));
                                save.setTextColor(Color.parseColor("#000000"));
                                save.setBackgroundColor(Color.parseColor("#e6e6e6"));
                                break;
                        }

                    } else {
                        hasEnded = true;
                        save.setText("Prediction Window Has Closed");
                        save.setTextColor(Color.parseColor("#000000"));
                        save.setBackgroundColor(Color.parseColor("#e6e6e6"));
                    }
                } catch (ParseException e) {
                    // On a parse failure hasEnded stays false and the button keeps its current
                    // text, but the poll is still fetched below.
                    e.printStackTrace();
                }
                // The adapter must exist before the fetch, because the response callback writes to
                // it.
                initializeRecycler();
                getChoicesOfPolls();
            } else if(getIntent().getAction()!=null){
                  Uri data = getIntent().getData();
                  // The poll id is the first path segment after the fixed prefix, so
                  // ".../predict/42/x" yields "42". singleMatch and singlePoll stay null on this
                  // path until the response fills them.
                  poll_id = data.toString().replace("https://www.predictions.example/predict/","").split("/")[0];
                initializeRecycler();
                getChoicesOfPolls();
            }
        }


        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (save.getText().equals("Submit")) {
                    // An inactive poll is refused locally, without a request.
                    if (singlePoll.isIs_active()) {
                        saveResponse();
                    } else showToast("Poll Is Not Active");
                }
            }
        });
    }


    private void initializeView() {
        team_1 = findViewById(R.id.team_1);
        team_2 = findViewById(R.id.team_2);
        team_1_image = findViewById(R.id.team_1_image);
        team_2_image = findViewById(R.id.team_2_image);
        question_lb = findViewById(R.id.question_lb);
        question_title = findViewById(R.id.question_title);
        progress_bar = findViewById(R.id.progress_bar);
        choices_rv = findViewById(R.id.choices_rv);
        score = findViewById(R.id.score);
    }


    /**
     * Called from the fetch callback after singleMatch has been replaced, so the header shows the
     * server's match data. The poll fields are filled only when a poll exists.
     */
    private void setMatchDetails() {
        team_1.setText(singleMatch.getTeam_1());
        team_2.setText(singleMatch.getTeam_2());
        Glide.with(this).load(singleMatch.getTeam_1_flag()).into(team_1_image);
        Glide.with(this).load(singleMatch.getTeam_2_flag()).into(team_2_image);
        if (singlePoll != null) {
            question_lb.setText("Prediction #" + singlePoll.getPosition());
            question_title.setText(singlePoll.getTitle());
            score.setText(singlePoll.getScore());
        }
    }


    private void initializeRecycler() {
        choices_rv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        choicesArrayAdapter = new ChoicesArrayAdapter(choicesSinglePolles, this);
        choices_rv.setAdapter(choicesArrayAdapter);
        // Runs after the date checks, so the adapter starts with the lock state they decided.
        choicesArrayAdapter.setHasEnded(hasEnded);
    }


    private void getChoicesOfPolls() {
        // Reuses the activity's single queue so that onDestroy can stop any request still pending.
        RequestQueue requestQueue = getSharedRequestQueue();
        requestQueue.add(new StringRequest(Request.Method.POST, "https://www.predictions.example/api/v1/get_single_poll/", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("response", response);
                try {
                    // All parsing shares one try block, so the first missing key abandons the
                    // rest. The list refresh, the header fill and the progress hide after the
                    // block still run.
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject pollsObject = jsonObject.getJSONObject("polls");
                    JSONArray jsonArray = pollsObject.getJSONArray("choices");
                    JSONObject votedonObject = pollsObject.getJSONObject("voted_on");
                    JSONObject matchObject = pollsObject.getJSONObject("cricketmatch");
                    // The match is always rebuilt from the response, replacing any match passed in
                    // the intent.
                    singleMatch = new SingleMatch();
                    singleMatch.setId(matchObject.getString("id"));
                    singleMatch.setMatch_name(matchObject.getString("match_name"));
                    singleMatch.setTeam_1(matchObject.getString("team_1"));
                    singleMatch.setTeam_1_flag(matchObject.getString("team_1_flag"));
                    singleMatch.setTeam_2(matchObject.getString("team_2"));
                    singleMatch.setTeam_2_flag(matchObject.getString("team_2_flag"));
                    singleMatch.setMatch_datetime(matchObject.getString("match_datetime"));
                    singleMatch.setCreated_at(matchObject.getString("created_at"));
                    singleMatch.setIs_active(matchObject.getBoolean("is_active"));
                    singleMatch.setPrediction_start_hour(matchObject.getInt("prediction_start_hour"));

                    // A poll passed in the intent is kept. Only the deep-link path builds one
                    // here, with its position fixed at "1".
                    if (singlePoll == null) {
                        singlePoll = new SinglePoll();
                        singlePoll.setId(pollsObject.getString("id"));
                        singlePoll.setTitle(pollsObject.getString("title"));
                        singlePoll.setIs_active(pollsObject.getBoolean("is_active"));
                        singlePoll.setScore(""+pollsObject.getInt("score"));
                        singlePoll.setPosition("1");
                    }
                    // Runs only if the match-level check left the choices unlocked. It counts down
                    // to the poll's own activation time, not to the lead window.
                    if (!hasEnded) {
                        try {
                            String  modifiedDate = convertToNewFormat(pollsObject.getString("activate_datetime"));
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            startDate = simpleDateFormat.parse(modifiedDate);
                            currentDate = new Date();
                            if (currentDate.before(startDate)) {
                                // Truncated to whole seconds, so less than one second left gives 0
                                // and falls through to the Submit branch.
                                long diff  = TimeUnit.MILLISECONDS.toSeconds(startDate.getTime()-currentDate.getTime());
                                if(diff>0) {
                                    hasEnded = true;
                                    choicesArrayAdapter.setHasEnded(hasEnded);
                                    myCounter = new MyCounter(diff*1000, 1000);
                                    myCounter.start();

                                }else
                                {
                                    // Cancels any counter already running before the button is
                                    // unlocked.
                                    if(myCounter!=null)
                                        myCounter.cancel();
                                    save.setText("Submit");
                                }
                            }



                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }

                    ChoicesSinglePoll votedOn = null;
                    // An object without "id" means the user has not voted yet. An id marks an
                    // earlier vote to pre-select.
                    if (votedonObject.has("id")) {
                        ChoicesSinglePoll choice = new ChoicesSinglePoll();
                        choice.setId("" + votedonObject.getInt("id"));
                        choice.setIs_correct_choice(votedonObject.getBoolean("is_correct_choice"));
                        choice.setTitle(votedonObject.getString("title"));
                        choice.setIs_active(votedonObject.getBoolean("is_active"));
                        choice.setPoll(votedonObject.getInt("poll"));
                        // The image is read only when present, since a missing "image" would
                        // throw JSONException and abort parsing of the remaining choices.
                        if (votedonObject.has("image"))
                            choice.setImage(votedonObject.getString("image"));
                        choice.setActivate_datetime(pollsObject.getString("activate_datetime"));

                        votedOn = choice;
                        singlePoll.setVoting_status(true);

                    } else {
                        singlePoll.setVoting_status(false);

                    }
                    // Rows are appended in server order, and the loop index i is the row position
                    // the adapter uses as its choice index.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject choicesJsonObject = jsonArray.getJSONObject(i);
                        ChoicesSinglePoll choicesSinglePoll = new ChoicesSinglePoll();
                        choicesSinglePoll.setId("" + choicesJsonObject.getInt("id"));
                        choicesSinglePoll.setIs_correct_choice(choicesJsonObject.getBoolean("is_correct_choice"));
                        choicesSinglePoll.setTitle(choicesJsonObject.getString("title"));
                        choicesSinglePoll.setIs_active(choicesJsonObject.getBoolean("is_active"));
                        choicesSinglePoll.setPoll(choicesJsonObject.getInt("poll"));
                        if (choicesJsonObject.has("image")) {
                            choicesSinglePoll.setImage(choicesJsonObject.getString("image"));
                            // org.json returns a JSON null as the string "null", so only a real
                            // image value turns on image mode, and it does so for the whole
                            // adapter.
                            if (!choicesSinglePoll.getImage().equals("null")) {
                                choicesArrayAdapter.setHasImage(true);
                            }
                        }
                        choicesSinglePoll.setActivate_datetime(pollsObject.getString("activate_datetime"));

                        if (votedOn != null) {
                            // Both ids come from "" + getInt, so string equality matches the same
                            // number. The matched index becomes the adapter's choice index, which
                            // saveResponse later reads.
                            if (choicesSinglePoll.getId().equals(votedOn.getId())) {
                                choicesSinglePoll.setIs_selected(true);
                                choicesArrayAdapter.setChoice_index(i);
                            } else {
                                choicesSinglePoll.setIs_selected(false);

                            }
                        }
                        choicesSinglePolles.add(choicesSinglePoll);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs even after a JSON failure, so rows parsed before the failure are still
                // shown.
                choicesArrayAdapter.notifyDataSetChanged();
                setMatchDetails();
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
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // Comes from the intent's poll or from the deep-link path.
                params.put("poll_id", poll_id);

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The Authorization header is sent only when a non-empty token is stored;
                // otherwise the request goes out without it.
                String tkn = Paper.book().read("access_token");
                Map<String, String> headers = new HashMap<String, String>();
                if(tkn!=null && !tkn.isEmpty()){
                    headers.put("Authorization", "Bearer " + tkn);
                }
                return headers;
            }
        });
    }

    /**
     * Builds a new Toast from the custom layout on each call, placed 200 pixels above the bottom.
     */
    private void showToast(String message) {
        inflater1 = getLayoutInflater();
        View view = inflater1.inflate(R.layout.custom_toast_layout, (ViewGroup) findViewById(R.id.toast_root));
        TextView textView = view.findViewById(R.id.text);
        textView.setText(message);
        toast = new Toast(this);
        toast.setGravity(Gravity.BOTTOM, 0, 200);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(view);
        toast.show();
    }

    private void saveResponse() {
        RequestQueue requestQueue = getSharedRequestQueue();
        requestQueue.add(new StringRequest(Request.Method.POST, "https://www.predictions.example/api/v1/predict/", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // The body is parsed only as a check. A reply that is not JSON skips setting
                    // the result and finishing, which leaves the screen open.
                    JSONObject jsonObject = new JSONObject(response);
                    // Returns the launching intent itself, with "position" added, so the caller
                    // can tell which list row was answered.
                    Intent data = getIntent();
                    data.putExtra("position", position);
                    setResult(RESULT_OK,data);
                    finish();

                } catch (JSONException e) {
                    e.printStackTrace();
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
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("poll_id", singlePoll.getId());
                // Sends the row at the adapter's current choice index, which is either the
                // pre-selected earlier vote or the index the adapter holds now.
                params.put("choice_id", choicesSinglePolles.get(choicesArrayAdapter.getChoice_index()).getId());
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                String tkn = Paper.book().read("access_token");
                Map<String, String> headers = new HashMap<String, String>();
                if(tkn!=null && !tkn.isEmpty()) {
                    headers.put("Authorization", "Bearer " + tkn);
                }
                return headers;
            }
        });
    }


    public  static String convertToNewFormat(String dateStr) throws ParseException {
        // Parse the ISO-like server time as IST and reformat it without the 'T' separator.
        TimeZone istTimeZone = TimeZone.getTimeZone("Asia/Kolkata");
        // The input must contain the literal 'T' between date and time, or parse throws
        // ParseException. The output formatter has no zone set, so it writes in the device's
        // default zone.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        formatter.setTimeZone(istTimeZone);
        Date date = formatter.parse(dateStr);
        return simpleDateFormat.format(date);
    }

    // 0: prediction open, 1: opens within a day, 2: already started, 3: opens later
    private int returnDateDiff(Date startDate, Date endDate) {
        // Hours are truncated. With a lead of 2: 1 h 59 m gives 1 and returns 0, exactly 2 h
        // returns 1, and 26 h returns 3. A gap under one whole second counts as started.
        long diffInHours = TimeUnit.MILLISECONDS.toHours(startDate.getTime() - endDate.getTime());
        long diff  = TimeUnit.MILLISECONDS.toSeconds(startDate.getTime()-endDate.getTime());
        if(diff >0) {
            if (diffInHours < singleMatch.getPrediction_start_hour())
                return 0;
            if (diffInHours < singleMatch.getPrediction_start_hour() + 24)
                return 1;
            return 3;
        }
        return 2;
    }
    /**
     * Counts down on the main thread with one-second ticks. Each tick reads the shared startDate,
     * and the finish unlocks the choices.
     */
    public class MyCounter extends CountDownTimer {
        public MyCounter(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Reopens the window: clears the lock and tells the old adapter before it is replaced.
            hasEnded = false;
            choicesArrayAdapter.setHasEnded(hasEnded);
            int selectedPosition = choicesArrayAdapter.getChoice_index();
            // A fresh adapter over the same list replaces the old one and carries over only the
            // selected index, so every row is rebound in its unlocked state.
            choicesArrayAdapter = new ChoicesArrayAdapter(choicesSinglePolles, MatchQuestionsActivity.this);
            choicesArrayAdapter.setChoice_index(selectedPosition);
            choices_rv.setAdapter(choicesArrayAdapter);
            save.setText("Submit");
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Refreshes the currentDate field so the label is computed from the real clock, not
            // from the timer's own millisUntilFinished.
            currentDate = new Date();
            save.setText("Prediction window opens in " + returnDate(startDate, currentDate));
        }
    }
    private String returnDate(Date startDate, Date endDate) {
        // All four units are truncated from the same gap. Each branch below picks the coarsest
        // unit that is still under its bound.
        long second = TimeUnit.MILLISECONDS.toSeconds(startDate.getTime() - endDate.getTime());
        long minute = TimeUnit.MILLISECONDS.toMinutes(startDate.getTime() - endDate.getTime());
        long hour = TimeUnit.MILLISECONDS.toHours(startDate.getTime() - endDate.getTime());
        long days = TimeUnit.MILLISECONDS.toDays(startDate.getTime() - endDate.getTime());

        if (second < 60) {
            return String.format("00:00:%02d", second % 60);
        } else if (minute < 60) {
            return String.format("00:%02d:%02d", minute, second % 60);
        } else if (hour < (singleMatch.getPrediction_start_hour() + 24)) {
            // The lead hours are subtracted so that the clock shows time until the window opens.
            // With a lead of 2 and 5 h 30 m 10 s left, the output is "03:30:10", matching the
            // counter length set in onCreate.
            return String.format("%02d:%02d:%02d", (hour - singleMatch.getPrediction_start_hour()) % 24, minute % 60, second % 60);
        } else if (days == 1) {
            // Reached at lead + 24 hours or more. For example, 30 hours left with a lead of 2
            // gives days = 1, hence "1 day".
            return days + " day";
        } else {
            return days + " days";
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item is reported as handled; only the home arrow triggers back navigation.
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
        // Cancelling stops onTick and onFinish from touching this activity's views after it is
        // destroyed.
        if (myCounter != null)
            myCounter.cancel();
        // Stopping the shared queue halts dispatch of any fetch or submit still pending.
        if (requestQueue != null)
            requestQueue.stop();
        super.onDestroy();
    }

    private RequestQueue getSharedRequestQueue() {
        // One queue per activity, shared by the fetch and the submit.
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(this);
        return requestQueue;
    }
}
