/*
 * Loads the match list from the server, keeps only matches whose start time is still ahead, and
 * shows them in a vertical list; tapping a row opens the question screen for that match.
 * onCreateView binds the views, builds the list and adapter through initializeRecycler, then
 * starts getMatchesList, whose response handler appends rows to the list given to the adapter.
 * isloading keeps pull-to-refresh from starting a second load while one is in flight, and the
 * Volley queue is kept until onDestroy stops it.
 */
package com.dorvovik.dorvovik.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.Utils.DorvoVikUtils;
import com.dorvovik.dorvovik.adapter.SingleMatchAdapterArray;
import com.dorvovik.dorvovik.data.SingleMatch;
import com.dorvovik.dorvovik.match_prediction.AllMatchQuestionActivity;

import io.paperdb.Paper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpcomingFragment extends Fragment implements SingleMatchAdapterArray.OnItemClickListener {
    RecyclerView matches_rv;
    ProgressBar progress_bar;
    LinearLayoutManager linearLayoutManager;
    private ArrayList<SingleMatch> singleMatches;
    private SingleMatchAdapterArray singleMatchAdapterArray;
    /**
     * Raised after each successful response, even one that failed to parse, and reset to 0 on
     * refresh.
     */
    int topic_page = 0;
    /**
     * True from the moment a request is queued until its success or error handler runs; onRefresh
     * skips reloading while it is set.
     */
    boolean isloading = false;
    private Context context;
    /**
     * While true, getMatchesList builds its request but does not queue it; refresh resets it to
     * false.
     */
    boolean no_more_result_for_topic = false;
    int currentItems = 0;
    int totalItems = 0;
    int scrolledItems = 0;
    Toast toast;
    boolean isScrolling = false;
    SwipeRefreshLayout pullToRefresh;
    private RequestQueue requestQueue;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_upcoming, container, false);
        context = inflater.getContext();
        matches_rv = (RecyclerView) v.findViewById(R.id.matches_rv);
        progress_bar = (ProgressBar) v.findViewById(R.id.progress_bar);
        pullToRefresh = (SwipeRefreshLayout) v.findViewById(R.id.pullToRefresh);
        initializeRecycler();
        getMatchesList();
        pullToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh during an in-flight load is ignored, so two responses cannot append to
                // the list at once; the swipe spinner is dismissed right away either way, and the
                // progress bar shows the actual loading.
                if (!isloading) {
                    topic_page = 0;
                    no_more_result_for_topic = false;
                    // A new list and adapter replace the old ones, which drops all current rows
                    // before the reload appends fresh ones.
                    initializeRecycler();
                    getMatchesList();
                }
                pullToRefresh.setRefreshing(false);
            }
        });
        return v;
    }

    private void initializeRecycler() {
        linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        matches_rv.setLayoutManager(linearLayoutManager);
        singleMatches = new ArrayList<>();
        // With no item animator, the one-by-one insertions made while parsing appear without
        // per-row animation.
        matches_rv.setItemAnimator(null);
        singleMatchAdapterArray = new SingleMatchAdapterArray(singleMatches, context);
        matches_rv.setAdapter(singleMatchAdapterArray);
        singleMatchAdapterArray.setOnItemClicklistener(this);
    }

    private void getMatchesList() {
        // Created on first use and reused by later refreshes; onDestroy nulls it, so a later call
        // builds a new queue.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context);
        }
        StringRequest stringRequest = new StringRequest(Request.Method.GET, "https://www.videoapp.example/api/v1/get_match_list/", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONArray mainArray = new JSONArray(response);
                    // getString, getBoolean and getInt throw JSONException on a missing key,
                    // caught outside the loop, so parsing stops at that element and rows added
                    // before it remain.
                    for (int i = 0; i < mainArray.length(); ++i) {
                        JSONObject matchObject = mainArray.getJSONObject(i);
                        SingleMatch singleMatch = new SingleMatch();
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
                        // The adapter takes one prediction start hour, so each element overwrites
                        // it and the value from the last element in the array is what remains.
                        singleMatchAdapterArray.setPrediction_start_time(matchObject.getInt("prediction_start_hour"));
                        try {
                            // Converts the server time to a device-local timestamp: a value ending
                            // in T18:30:00 read as Asia/Kolkata becomes 13:00:00 on a device set
                            // to UTC, and parsing that string in the default zone gives the same
                            // instant for the comparison with now.
                            String formattedTime = convertToNewFormat(singleMatch.getMatch_datetime());
                            @SuppressLint("SimpleDateFormat") SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            Date matchDate = simpleDateFormat.parse(formattedTime);
                            Date currenttime = new Date();
                            // Only matches that have not started are shown; a match at or before
                            // the current time is skipped, and one with an unparsable time is
                            // skipped through the ParseException catch.
                            if (currenttime.before(matchDate)) {
                                singleMatches.add(singleMatch);
                                singleMatchAdapterArray.notifyItemInserted(singleMatches.size() - 1);
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs even after a JSONException, so the loading flag and spinner are cleared
                // whatever the body contained.
                topic_page++;
                isloading = false;
                progress_bar.setVisibility(View.GONE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                isloading = false;
                progress_bar.setVisibility(View.GONE);
                DorvoVikUtils.showVolleyError(error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The token is read from Paper each time Volley builds the headers; with no stored
                // token the request goes out without an Authorization header.
                String auth = Paper.book().read("access_token");
                Map<String, String> headers = new HashMap<>();
                if (auth != null && !auth.isEmpty()) {
                    headers.put("Authorization", "Bearer " + auth);
                }
                return headers;
            }
        };
        if (!no_more_result_for_topic) {
            progress_bar.setVisibility(View.VISIBLE);
            isloading = true;
            requestQueue.add(stringRequest);
        }
    }

    @Override
    public void onDestroy() {
        // Stops the queue's dispatchers and drops the reference, so getMatchesList would build a
        // new queue if called again.
        super.onDestroy();
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
    }

    private void showToast(String text) {
        if (getActivity() != null) {
            @SuppressLint("ShowToast") final View toastLayout = getLayoutInflater().inflate(R.layout.custom_toast_layout,
                    getActivity().findViewById(R.id.toast_root));

            TextView toastMessage = (TextView) toastLayout.findViewById(R.id.text);
            toastMessage.setText(text);

            // Cancelling the previous toast makes rapid calls replace the message instead of
            // queuing several toasts.
            if (toast != null)
                toast.cancel();
            toast = new Toast(context);
            toast.setGravity(Gravity.BOTTOM, 0, 200);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(toastLayout);
            toast.show();
        }
    }

    @Override
    public void onItemClick1(int pos) {
        // pos indexes singleMatches, which holds only the upcoming matches that were shown, in the
        // order they were added.
        SingleMatch singleMatch = singleMatches.get(pos);
        // putExtra accepts SingleMatch only as Serializable or Parcelable; the opened activity
        // gets it under the key single_match.
        context.startActivity(new Intent(context, AllMatchQuestionActivity.class).putExtra("single_match", singleMatch));
    }


    /**
     * Parses dateStr as yyyy-MM-dd'T'HH:mm:ss in Asia/Kolkata time and formats the same instant as
     * yyyy-MM-dd HH:mm:ss in the device's default zone; DateFormat.parse ignores text after the
     * seconds, so a trailing fraction or zone suffix still parses, while a string not starting
     * with this pattern throws ParseException.
     */
    public static String convertToNewFormat(String dateStr) throws ParseException {
        TimeZone utc = TimeZone.getTimeZone("Asia/Kolkata");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        sdf.setTimeZone(utc);
        Date convertedDate = sdf.parse(dateStr);
        return sdf2.format(convertedDate);
    }
}
