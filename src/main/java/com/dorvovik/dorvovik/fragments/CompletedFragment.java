/*
 * Lists matches from the match list endpoint whose start time has passed, and opens
 * AllMatchQuestionActivity for a tapped match. onCreateView builds a fresh list and adapter and
 * calls getMatchesList, which queues an authorised GET on a lazily created queue and appends each
 * qualifying match as it is parsed. isloading is true from queueing until either callback runs,
 * and pull-to-refresh only rebuilds and reloads while it is false. Match times are read as
 * Asia/Kolkata by convertToNewFormat and then compared with the current time.
 */
package com.dorvovik.dorvovik.fragments;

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

public class CompletedFragment extends Fragment implements SingleMatchAdapterArray.OnItemClickListener{
    private Context context;

    RecyclerView matches_rv;
    ProgressBar progress_bar;
    SwipeRefreshLayout pullToRefresh;

    LinearLayoutManager linearLayoutManager;

    private SingleMatchAdapterArray singleMatchAdapterArray;
    private ArrayList<SingleMatch> singleMatches;

    Toast toast;

    /**
     * Guards pull-to-refresh against starting a second load while one is in flight.
     */
    boolean isloading = false;

    private RequestQueue requestQueue;

    public CompletedFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_completed,container,false);

        context = inflater.getContext();

        matches_rv = view.findViewById(R.id.matches_rv);
        progress_bar = view.findViewById(R.id.progress_bar);
        pullToRefresh = view.findViewById(R.id.pullToRefresh);

        initializeRecycler();

        getMatchesList();


        pullToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // While a load is running the swipe does nothing, but the spinner still ends at
                // once; otherwise the list is rebuilt empty before reloading, so old items are not
                // duplicated.
                if(!isloading){
                    initializeRecycler();
                    getMatchesList();
                }
                pullToRefresh.setRefreshing(false);
            }
        });



        return view;
    }

    /**
     * Creates a new list and adapter each time, which drops the previous items; the item animator
     * is off so inserts appear without animation.
     */
    private void initializeRecycler(){
        linearLayoutManager = new LinearLayoutManager(context,LinearLayoutManager.VERTICAL,false);
        matches_rv.setLayoutManager(linearLayoutManager);
        singleMatches = new ArrayList<>();

        matches_rv.setItemAnimator(null);

        singleMatchAdapterArray = new SingleMatchAdapterArray(singleMatches,context);
        matches_rv.setAdapter(singleMatchAdapterArray);
        singleMatchAdapterArray.setOnItemClicklistener(this);
    }


    private void getMatchesList(){

        // One request queue is shared by all calls of this fragment.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }

        StringRequest stringRequest = new StringRequest(Request.Method.GET, "https://www.video-app.example/api/v1/get_match_list/",new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                JSONArray jsonArray = null;
                try {
                    // A missing key or wrong type anywhere throws JSONException, which ends the
                    // whole loop but keeps the matches added so far.
                    jsonArray = new JSONArray(response);

                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        SingleMatch singleMatch = new SingleMatch();
                        singleMatch.setId(jsonObject.getString("id"));
                        singleMatch.setMatch_name(jsonObject.getString("match_name"));
                        singleMatch.setTeam_1(jsonObject.getString("team_1"));
                        singleMatch.setTeam_1_flag(jsonObject.getString("team_1_flag"));
                        singleMatch.setTeam_2(jsonObject.getString("team_2"));
                        singleMatch.setTeam_2_flag(jsonObject.getString("team_2_flag"));
                        singleMatch.setMatch_datetime(jsonObject.getString("match_datetime"));
                        singleMatch.setCreated_at(jsonObject.getString("created_at"));
                        singleMatch.setIs_active(jsonObject.getBoolean("is_active"));
                        singleMatch.setPrediction_start_hour(jsonObject.getInt("prediction_start_hour"));
                        // The adapter holds a single value, so after the loop it keeps the last
                        // parsed match's prediction_start_hour.
                        singleMatchAdapterArray.setPrediction_start_time(jsonObject.getInt("prediction_start_hour"));

                        String strDate = singleMatch.getMatch_datetime();
                        try {

                            String output = "";
                            // convertToNewFormat turns the Kolkata time into text in the device's
                            // zone, and parsing that text in the device's zone gives back the same
                            // instant; for example, 20:00 in Kolkata reads as 14:30 on a UTC
                            // device.
                            output = convertToNewFormat(strDate);
                            Date dateobj = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(output);

                            Date currdate = new Date();

                            // Only matches that have already started are listed
                            if (currdate.before(dateobj)) {
                            } else {
                                singleMatches.add(singleMatch);
                                singleMatchAdapterArray.notifyItemInserted(singleMatches.size() - 1);
                            }

                        } catch (ParseException e) {
                            // A date that does not parse skips only this match; the loop goes on.
                            e.printStackTrace();
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Runs after success and after a JSON failure alike, so the loader hides and
                // isloading resets.
                progress_bar.setVisibility(View.GONE);
                isloading = false;
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress_bar.setVisibility(View.GONE);
                isloading = false;
                DorvoVikUtils.showVolleyError(error);
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The Bearer header is only sent when a non-empty access_token is stored.
                String x = (String)Paper.book().read("access_token");
                Map<String, String> headers = new HashMap<>();
                if (x != null && !x.isEmpty()) {
                    headers.put("Authorization", "Bearer " + x);
                }

                return headers;
            }

        };



        // isloading is set before queuing, so a swipe right after this call is ignored.
        progress_bar.setVisibility(View.VISIBLE);

        isloading = true;
        requestQueue.add(stringRequest);

    }

    /**
     * Needs an attached activity to find toast_root; without one no toast is shown. A toast still
     * showing is cancelled first.
     */
    private void showToast(String message){
        if(getActivity()!=null){
            View layout = getLayoutInflater().inflate(R.layout.custom_toast_layout, (ViewGroup) getActivity().findViewById(R.id.toast_root));
            TextView text = (TextView) layout.findViewById(R.id.text);
            text.setText(message);
            if(toast!=null) {
                toast.cancel();
            }
            toast = new Toast(context);
            toast.setGravity(Gravity.BOTTOM, 0,200);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(layout);
            toast.show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Nulling the queue means a later getMatchesList builds a new one instead of using the
        // stopped queue.
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
    }

    @Override
    public void onItemClick1(int position) {
        SingleMatch singleMatch = singleMatches.get(position);
        Intent intent = new Intent(context, AllMatchQuestionActivity.class);
        // The whole SingleMatch is passed as the single_match extra.
        intent.putExtra("single_match",singleMatch);
        context.startActivity(intent);
    }

    /**
     * Parses a T-separated time as Asia/Kolkata and formats it with a space in the device's
     * default zone; text that does not match the pattern throws ParseException.
     */
    public static String convertToNewFormat(String dateStr) throws ParseException {

        String dtStart = dateStr;
        TimeZone tz = TimeZone.getTimeZone("Asia/Kolkata");
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(tz);
        Date date = format.parse(dtStart);
        return format1.format(date);
    }


}
