/*
 * Shows a scrolling list of hashtag challenges whose rows are filled with videos later, and passes
 * campaign data to the list adapter. onCreateView reads the stored language and dark-mode choices,
 * builds the list with a fixed header row, and starts three request paths on one shared Volley
 * queue. getPopularHashTagVideos pages in hashtag rows, getPopularHashTag fills empty rows with
 * videos up to three ids at a time, and getCampaigns loads campaigns. Each page response starts a
 * video fill, and each successful fill starts the next one, until a call finds no empty rows. The
 * isLoading and isLoadingVideos flags stop requests of the same kind from overlapping, and
 * scrolling near the end or swipe-to-refresh starts paging again.
 */
package com.dorvovik.dorvovik.discover;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.Utils.DorvoVikUtils;
import com.dorvovik.dorvovik.Utils.HelperMethods;
import com.dorvovik.dorvovik.Utils.JsonUtils;
import com.dorvovik.dorvovik.activity.ChallengeActivity;
import com.dorvovik.dorvovik.adapter.ChallengeWithVideoBytesAdapter;
import com.dorvovik.dorvovik.data.Campaign.Campaign;
import com.dorvovik.dorvovik.data.Campaign.Winner;
import com.dorvovik.dorvovik.data.Challenge;
import com.dorvovik.dorvovik.data.ChallengeWithVideoBytes;
import com.dorvovik.dorvovik.data.Topic;
import com.dorvovik.dorvovik.data.User;
import com.dorvovik.dorvovik.interfaces.AdapterListener;

import io.paperdb.Paper;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HashFragment extends Fragment implements AdapterListener {
    RecyclerView hash_rv;
    ChallengeWithVideoBytesAdapter challengeWithVideoBytesAdapter;
    ProgressBar progress_loading;
    SwipeRefreshLayout swipe_refresh;
    /**
     * Backing list shared with the adapter. Index 0 is the header with id "-10" and a null video
     * list. Every hashtag row added by paging starts with an empty, non-null video list, which is
     * how getPopularHashTag tells unfilled rows apart from the header.
     */
    private ArrayList<ChallengeWithVideoBytes> challengeWithVideoBytes;
    private final String TAG = "HashFrag";
    /**
     * One-based number of the next discover page to request. It advances only after a successful
     * response and returns to 1 on creation and on refresh.
     */
    private int page = 1;
    /**
     * Set only when the user drags the list by touch, and cleared once a page load is triggered,
     * so a layout pass or a fling alone does not start paging.
     */
    private boolean isScrolling = false;
    /**
     * True while a discover page request is in flight. getPopularHashTagVideos returns early while
     * it is set.
     */
    private boolean isLoading = false;
    /**
     * True while a video-fill request is in flight, so the fill chain never runs two batches at
     * once.
     */
    private boolean isLoadingVideos = false;
    private boolean isDarkMode = true;
    Context context;
    String selected_language_id, selected_language;
    int count = 1;
    /**
     * Mirrors the last value given to setMenuVisibility. While it is false, getPopularHashTag does
     * nothing.
     */
    private boolean mIsVisibleToUser = true;
    /**
     * Counter used to cap how many hashtag ids go into one video-fill request. getPopularHashTag
     * resets it to 1 before every use.
     */
    private int upper_count = 4;
    ArrayList<Campaign> campaigns_list;
    /**
     * Created lazily by getRequestQueue and shared by all three request paths, so cancelAll(TAG)
     * on it can reach the tagged page request.
     */
    private RequestQueue requestQueue;

    /**
     * Builds the queue on first use from the context field. Calling it before onCreateView has set
     * that field would pass a null context to Volley.
     */
    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context);
        }
        return requestQueue;
    }

    public String sample_response = "{\"status\": \"success\", \"message\": [{\"banner_img_url\": \"https://images.pexels.com/photos/4021818/pexels-photo-4021818.jpeg?cs=srgb&dl=doctor-demonstrating-in-hand-useful-herb-4021818.jpg&fm=jpg\", \"hashtag_name\": \"foreveryoung\", \"is_active\": true, \"active_from\": \"2020-06-01T18:35:00\", \"active_till\": \"2020-06-12T00:00:00\", \"is_winner_declared\": false, \"winners\": []}, {\"banner_img_url\": \"https://images.pexels.com/photos/4021773/pexels-photo-4021773.jpeg?auto=compress&cs=tinysrgb&dpr=2&h=650&w=940\", \"hashtag_name\": \"frauds\", \"is_active\": true, \"active_from\": \"2020-06-01T00:00:00\", \"active_till\": \"2020-06-04T01:00:00\", \"is_winner_declared\": true, \"winners\": [{\"user\": {\"id\": 119, \"userprofile\": {\"id\": 116, \"follow_count\": 0, \"follower_count\": 2, \"bolo_score\": 110, \"slug\": \"9000000001\", \"view_count\": \"0\", \"own_vb_view_count\": \"0\", \"is_expert\": false, \"topic_count\": 0, \"comment_count\": 0, \"is_popular\": false, \"is_superstar\": false, \"is_business\": false, \"cover_pic\": \"\", \"profile_pic\": \"\", \"name\": \"Sample Alpha\", \"bio\": \"\", \"d_o_b\": \"\", \"gender\": \"\", \"about\": \"\", \"language\": \"2\", \"refrence\": \"0\", \"social_identifier\": \"\", \"mobile_no\": \"9000000001\", \"question_count\": 0, \"answer_count\": 0, \"share_count\": 0, \"like_count\": 0, \"vb_count\": 0, \"encashable_bolo_score\": 0, \"is_test_user\": false, \"linkedin_url\": \"\", \"twitter_id\": null, \"instagarm_id\": null, \"is_dark_mode_enabled\": false, \"total_vb_playtime\": 0, \"total_time_spent\": 0, \"state_name\": null, \"city_name\": null, \"paytm_number\": null, \"android_did\": null, \"is_guest_user\": false, \"user\": 119, \"sub_category\": [60, 66]}, \"username\": \"9000000001\", \"first_name\": \"\", \"last_name\": \"\", \"email\": \"\", \"is_active\": true}, \"rank\": 1, \"extra_text\": null, \"video\": 22695}, {\"user\": {\"id\": 713, \"userprofile\": {\"id\": 690, \"follow_count\": 0, \"follower_count\": 1, \"bolo_score\": 100, \"slug\": \"9000000002\", \"view_count\": \"0\", \"own_vb_view_count\": \"0\", \"is_expert\": false, \"topic_count\": 0, \"comment_count\": 0, \"is_popular\": false, \"is_superstar\": false, \"is_business\": false, \"cover_pic\": \"\", \"profile_pic\": \"\", \"name\": \"Sample Beta\", \"bio\": \"n\", \"d_o_b\": \"\", \"gender\": \"\", \"about\": \"n\", \"language\": \"2\", \"refrence\": \"0\", \"social_identifier\": \"\", \"mobile_no\": \"+919000000002\", \"question_count\": 0, \"answer_count\": 0, \"share_count\": 0, \"like_count\": 0, \"vb_count\": 0, \"encashable_bolo_score\": 0, \"is_test_user\": false, \"linkedin_url\": \"\", \"twitter_id\": null, \"instagarm_id\": null, \"is_dark_mode_enabled\": false, \"total_vb_playtime\": 0, \"total_time_spent\": 0, \"state_name\": null, \"city_name\": null, \"paytm_number\": null, \"android_did\": null, \"is_guest_user\": false, \"user\": 713, \"sub_category\": [60, 66]}, \"username\": \"9000000002\", \"first_name\": \"\", \"last_name\": \"\", \"email\": \"\", \"is_active\": true}, \"rank\": 2, \"extra_text\": \"2000 rs\", \"video\": 22694}, {\"user\": {\"id\": 716, \"userprofile\": {\"id\": 693, \"follow_count\": 0, \"follower_count\": 2, \"bolo_score\": 110, \"slug\": \"9000000003\", \"view_count\": \"0\", \"own_vb_view_count\": \"0\", \"is_expert\": false, \"topic_count\": 0, \"comment_count\": 0, \"is_popular\": false, \"is_superstar\": false, \"is_business\": false, \"cover_pic\": \"\", \"profile_pic\": \"\", \"name\": \"samplegamma\", \"bio\": \"gkslss\", \"d_o_b\": \"\", \"gender\": \"\", \"about\": \"hakys\\n\", \"language\": \"1\", \"refrence\": \"0\", \"social_identifier\": \"\", \"mobile_no\": \"9000000003\", \"question_count\": 0, \"answer_count\": 0, \"share_count\": 0, \"like_count\": 0, \"vb_count\": 0, \"encashable_bolo_score\": 0, \"is_test_user\": false, \"linkedin_url\": \"\", \"twitter_id\": null, \"instagarm_id\": null, \"is_dark_mode_enabled\": false, \"total_vb_playtime\": 0, \"total_time_spent\": 0, \"state_name\": null, \"city_name\": null, \"paytm_number\": null, \"android_did\": null, \"is_guest_user\": false, \"user\": 716, \"sub_category\": [71, 70, 63, 69, 65, 60, 66, 64, 62]}, \"username\": \"9000000003\", \"first_name\": \"\", \"last_name\": \"\", \"email\": \"\", \"is_active\": true}, \"rank\": 3, \"extra_text\": null, \"video\": 22693}], \"next_campaign_name\": \"Shoppingoffer\"}]}";
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v=inflater.inflate(R.layout.fragment_hash,container,false);
        // The assignment inside the call also stores the inflater's context in the field that the
        // queue, adapter and intents use later.
        Paper.init(context=inflater.getContext());

        // A missing or empty stored language falls back to Hindi.
        String temp_selected_language = Paper.book().read("language");
        if(temp_selected_language!=null && !temp_selected_language.isEmpty())
            selected_language = temp_selected_language;
        else
            selected_language = "Hindi";

        // Maps the display name to the id sent as language_id. Any unmatched name also maps to
        // "2", the same id as Hindi.
        switch (selected_language){
            case "English":selected_language_id="1";break;
            case "Hindi":selected_language_id="2";break;
            case "Tamil":selected_language_id="3";break;
            case "Telugu":selected_language_id="4";break;
            case "Bengali":selected_language_id="5";break;
            case "Kannada":selected_language_id="6";break;
            case "Malayalam":selected_language_id="7";break;
            case "Gujrati":selected_language_id="8";break;
            case "Marathi":selected_language_id="9";break;
            case "Punjabi":selected_language_id="10";break;
            case "Oriya":selected_language_id="11";break;
            default:selected_language_id="2";
        }

        // Only the stored value "yes" turns dark mode on. Any other value, or none at all, turns
        // it off, which overrides the field's initial true.
        String dark_mode_status = Paper.book().read("dark_mode");
        if (dark_mode_status!=null && !dark_mode_status.isEmpty())
        {
            if (dark_mode_status.equals("yes"))
                isDarkMode = true;
            else
                isDarkMode = false;
        }
        else {
            isDarkMode = false;
        }

        hash_rv = v.findViewById(R.id.hash_rv);
        progress_loading = v.findViewById(R.id.progress_loading);
        swipe_refresh = v.findViewById(R.id.swipe_refresh);
        // A new list is built on every view creation, so rows loaded before the view was last
        // destroyed are not kept.
        challengeWithVideoBytes=new ArrayList<>();

        // Header row for followed users, marked by the id "-10"
        Challenge challenge=new Challenge();
        challenge.setTitle(getResources().getString(R.string.following_boloinyans));
        challenge.setId("-10");
        challengeWithVideoBytes.add(0,new ChallengeWithVideoBytes(challenge,null));

        // The adapter receives this same list object, so later adds and removes here only need the
        // notify calls to show up.
        challengeWithVideoBytesAdapter=new ChallengeWithVideoBytesAdapter(challengeWithVideoBytes, context, isDarkMode);
        hash_rv.setLayoutManager(new LinearLayoutManager(context,RecyclerView.VERTICAL,false));
        hash_rv.setAdapter(challengeWithVideoBytesAdapter);
        challengeWithVideoBytesAdapter.setAdapterListener(this);
        // Endless paging works by asking for the next page once a touch-started scroll brings the
        // end of the list close to view.
        hash_rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Compares against the AbsListView touch-scroll constant, which has the same int
                // value as RecyclerView's dragging state.
                if (newState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    isScrolling = true;
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int visibleItemCount = linearLayoutManager.getChildCount();
                int totalItemCount = linearLayoutManager.getItemCount();
                int pastVisibleItems = linearLayoutManager.findFirstVisibleItemPosition();

                if (isScrolling) {
                    // Triggers when the item after the last visible one lies within two items of
                    // the end. With 13 items, 5 visible and the first at position 6, the sum is 11
                    // and 11 >= 13 - 2, so the next page is requested.
                    if ((visibleItemCount + pastVisibleItems) >= totalItemCount - 2) {
                        isScrolling = false;
                        getPopularHashTagVideos();
                    }
                }
            }
        });

        // This holds right after the header is added, so the first page is requested each time the
        // view is created.
        if (challengeWithVideoBytes!= null && challengeWithVideoBytes.size()==1){
            page = 1;
            count = 1;
            upper_count = 4;
            getPopularHashTagVideos();
        }

        swipe_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                count = 1;
                upper_count = 3;
                // Cancels only the tagged page request. isLoading is then cleared by hand, because
                // a cancelled request calls neither of its listeners.
                getRequestQueue().cancelAll(TAG);
                isLoading = false;
                // Clearing and re-adding the header keeps index 0 as the header, which the
                // video-fill logic skips because its video list is null.
                challengeWithVideoBytes.clear();
                Challenge challenge=new Challenge();
                challenge.setTitle(getResources().getString(R.string.following_boloinyans));
                challenge.setId("-10");
                challengeWithVideoBytes.add(0,new ChallengeWithVideoBytes(challenge,null));
                challengeWithVideoBytesAdapter.notifyDataSetChanged();
                getPopularHashTagVideos();
                // The spinner is dismissed at once, and progress_loading shows the page load that
                // has just started.
                swipe_refresh.setRefreshing(false);
            }
        });
        // The list is created before the request, so the response callback always has a list to
        // clear and fill.
        campaigns_list = new ArrayList<>();
        getCampaigns();
        return v;
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        mIsVisibleToUser=menuVisible;
        if (mIsVisibleToUser)
            getPopularHashTag();
    }

    private void getPopularHashTag(){
        try {
            // Stops when a batch is already loading or the page is hidden. Whichever later call
            // finds the flags clear picks up the remaining rows.
            if(isLoadingVideos||!mIsVisibleToUser)
                return;
            if (challengeWithVideoBytes==null)
                return;
            // A size of 1 means only the header is present, so there is nothing to fill yet.
            if (challengeWithVideoBytes.size()==1)
                return;
            // Collect up to three hashtags whose videos are not loaded yet
            String ids="";
            // Starting at 1 and breaking at 4 lets at most three ids into one request.
            upper_count = 1;
            for (int i=0;i<challengeWithVideoBytes.size();i++){
                if(upper_count==4)
                    break;
                // Only rows with an empty, non-null video list qualify. The header, with its null
                // list, and rows already filled are skipped.
                if (challengeWithVideoBytes.get(i).getVideo_bytes()!=null && challengeWithVideoBytes.get(i).getVideo_bytes().size()==0){
                    ids+=challengeWithVideoBytes.get(i).getChallenge().getId()+",";
                    upper_count++;
                }
            }
            if(ids.length()>0) {
                // Drops the trailing comma. For example, "12,15,20," becomes "12,15,20".
                ids = ids.substring(0, ids.length() - 1);
                RequestQueue requestQueue = getRequestQueue();
                String URL = "https://www.app.example/api/v1/get_popular_hash_tag/?hashtag_ids="+ids+"&language_id="+selected_language_id;
                StringRequest stringRequest = new StringRequest(Request.Method.GET, URL, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Volley decodes the body as ISO-8859-1; re-read it as UTF-8
                        try {
                            // Encoding back with ISO-8859-1 restores the raw bytes, and those
                            // bytes are then decoded as UTF-8. The caught IOException covers
                            // UnsupportedEncodingException, and in that case the response is left
                            // unchanged.
                            response = new String(response.getBytes("ISO-8859-1"), "UTF-8");
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Each result carries an id and a topics array of videos for one
                            // hashtag. Results are matched to rows by id, not by order.
                            JSONArray message = jsonObject.getJSONArray("results");
                            for (int i = 0; i < message.length(); i++) {
                                JSONObject jsonObjectISquare = message.getJSONObject(i);
                                JSONArray array_topic = jsonObjectISquare.getJSONArray("topics");
                                int indexOfChallengeWithVideoBytes = 0;
                                try {
                                    // Linear search for the row whose challenge id equals the
                                    // result's id. If none matches, the index ends at size, the
                                    // get below throws, and the inner catch skips that result.
                                    for (; indexOfChallengeWithVideoBytes < challengeWithVideoBytes.size()
                                            && !challengeWithVideoBytes.get(indexOfChallengeWithVideoBytes).getChallenge().getId().equals(JsonUtils.getJsonValueFromKey(jsonObjectISquare, "id"));
                                         indexOfChallengeWithVideoBytes++) {
                                    }
                                    for (int j = 0; j < array_topic.length(); j++) {
                                        JSONObject vbs_json = array_topic.getJSONObject(j);
                                        // The row's own video list is filled in place, so later
                                        // passes see it as non-empty and do not request it again.
                                        challengeWithVideoBytes.get(indexOfChallengeWithVideoBytes).getVideo_bytes().add(HelperMethods.getVideoByteWithUser(vbs_json, null));
                                    }
                                    // A hashtag that comes back with no videos is removed rather
                                    // than left empty, which stops it from being requested again
                                    // in the next batch.
                                    if (challengeWithVideoBytes.get(indexOfChallengeWithVideoBytes).getVideo_bytes().size() == 0) {
                                        challengeWithVideoBytes.remove(indexOfChallengeWithVideoBytes);
                                        challengeWithVideoBytesAdapter.notifyItemRemoved(indexOfChallengeWithVideoBytes);
                                    } else
                                        challengeWithVideoBytesAdapter.notifyItemChanged(indexOfChallengeWithVideoBytes);
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A reply without its results stops the chain, as an error does.
                            isLoadingVideos = false;
                            return;
                        }
                        // The flag is cleared before the recursive call, so the call passes its
                        // guard and requests the next batch of empty rows.
                        isLoadingVideos = false;
                        getPopularHashTag();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network error the flag is cleared but no new batch is started. The
                        // next setMenuVisibility(true) or page response starts one.
                        isLoadingVideos = false;
                        DorvoVikUtils.showVolleyError(error);
                    }
                });
                // Set before queuing, so a call made before the response arrives returns early.
                isLoadingVideos = true;
                // A 60 second timeout with zero retries, so the backoff multiplier has no effect.
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 2.0F));
                requestQueue.add(stringRequest);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(int position) {
        // Opens the challenge screen for the tapped row, passing that row's Challenge as the
        // "challenge" extra.
        Intent i = new Intent(context, ChallengeActivity.class);
        i.putExtra("challenge", challengeWithVideoBytes.get(position).getChallenge());
        startActivity(i);
    }

    private void getPopularHashTagVideos() {
        // Guards against overlapping page requests from repeated scroll triggers. A refresh cancels
        // the one in flight first.
        if (isLoading)
            return;
        RequestQueue requestQueue = getRequestQueue();
        // Each page asks for up to 12 hashtags, filtered by the selected language.
        String URL = "https://www.app.example/api/v1/get_hash_discover/?page="+page+"&language_id="+selected_language_id+"&page_size=12";

        StringRequest stringRequest = new StringRequest(Request.Method.GET, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                     JSONArray message = jsonObject.getJSONArray("results");
                    for (int i = 0; i < message.length(); i++) {
                        JSONObject jsonObjectHash = message.getJSONObject(i);
                        Challenge challenge = new Challenge();
                        // Views and video count are read from the outer result, while picture,
                        // hashtag and id come from the nested tongue_twister object.
                        challenge.setAll_seen(JsonUtils.getJsonValueFromKey(jsonObjectHash, "total_views"));
                        challenge.setVb_count(JsonUtils.getJsonValueFromKey(jsonObjectHash, "total_videos_count"));
                        JSONObject jsonObject_tongue_twister = jsonObjectHash.getJSONObject("tongue_twister");
                        challenge.setPic_url(JsonUtils.getJsonValueFromKey(jsonObject_tongue_twister, "picture"));
                        challenge.setTitle(JsonUtils.getJsonValueFromKey(jsonObject_tongue_twister, "hash_tag"));
                        ArrayList<Topic> mtopics = new ArrayList<>();
                        String description = "";
                        // Chooses the description field by language. Punjabi and Oriya use the
                        // English text, while Gujrati, Marathi, Malayalam and any unknown name
                        // fall to the Hindi text.
                        switch (selected_language) {
                            case "Hindi":
                                description = JsonUtils.getJsonValueFromKey(jsonObject_tongue_twister, "hi_descpription");
                                break;
                            case "Kannada":
                                description = JsonUtils.getJsonValueFromKey(jsonObject_tongue_twister, "ka_descpription");
                                break;
                            case "Bengali":
                                description = JsonUtils.getJsonValueFromKey(jsonObject_tongue_twister, "be_descpription");
                                break;
                            case "Tamil":
                                description = JsonUtils.getJsonValueFromKey(jsonObject_tongue_twister, "ta_descpription");
                                break;
                            case "Telugu":
                                description = JsonUtils.getJsonValueFromKey(jsonObject_tongue_twister, "te_descpription");
                                break;
                            case "English":
                                description = JsonUtils.getJsonValueFromKey(jsonObject_tongue_twister, "en_descpription");
                                break;
                            case "Punjabi":
                                description = JsonUtils.getJsonValueFromKey(jsonObject_tongue_twister, "en_descpription");
                                break;
                            case "Oriya":
                                description = JsonUtils.getJsonValueFromKey(jsonObject_tongue_twister, "en_descpription");
                                break;
                            default:
                                description = JsonUtils.getJsonValueFromKey(jsonObject_tongue_twister, "hi_descpription");
                        }
                        challenge.setId(JsonUtils.getJsonValueFromKey(jsonObject_tongue_twister, "id"));
                        challenge.setDescription(description);
                        // Hashtags with a video count of "0" are dropped. Kept rows get the empty
                        // mtopics list, which marks them for getPopularHashTag to fill.
                        if (!challenge.getVb_count().equals("0"))
                            challengeWithVideoBytes.add(new ChallengeWithVideoBytes(challenge, mtopics));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached even when parsing threw partway through, so rows already added stay, the
                // page number still advances, and the adapter is refreshed.
                isLoading = false;
                page++;
                challengeWithVideoBytesAdapter.notifyDataSetChanged();
                progress_loading.setVisibility(View.GONE);
                // Starts filling the newly added rows with videos, subject to the visibility and
                // in-flight guards.
                getPopularHashTag();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The page number is not advanced here, so the next near-end scroll asks for the
                // same page again.
                progress_loading.setVisibility(View.GONE);
                isLoading = false;
                DorvoVikUtils.showVolleyError(error);
            }
        });
        progress_loading.setVisibility(View.VISIBLE);
        isLoading = true;
        // The tag lets onRefresh cancel a page request still in flight. Neither the video-fill
        // request nor the campaign request is tagged.
        stringRequest.setTag(TAG);
        // Same policy as the video fill: one attempt with a 60 second timeout.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 2.0F));
        requestQueue.add(stringRequest);
    }

    /**
     * Loads campaigns once per view creation and hands the parsed list to the adapter. It does not
     * touch the challenge list or any loading flag.
     */
    private void getCampaigns(){
        Log.d(TAG, "getCampaigns: Testing");
        RequestQueue requestQueue = getRequestQueue();
        String URL = "https://www.app.example/api/v1/get_campaigns/";

        // A POST with no request parameters added. The reply's "message" array holds one object
        // per campaign.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Log.d(TAG, "onResponse: " + response);
                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray message = jsonObject.getJSONArray("message");
                            // Clearing before parsing keeps a repeated call from adding the same
                            // campaigns twice. If parsing then fails, the list may be left partly
                            // filled.
                            campaigns_list.clear();

                            for (int i = 0; i < message.length(); i++) {
                                JSONObject jsonObjectCampaign = message.getJSONObject(i);
                                Campaign campaign = new Campaign();
                                String banner_img_url = JsonUtils.getJsonValueFromKey(jsonObjectCampaign, "banner_img_url");
                                String hashtag_name = JsonUtils.getJsonValueFromKey(jsonObjectCampaign, "hashtag_name");
                                boolean is_active = JsonUtils.getBooleanValueFromJsonKey(jsonObjectCampaign, "is_active");
                                boolean is_winner_declared = JsonUtils.getBooleanValueFromJsonKey(jsonObjectCampaign, "is_winner_declared");
                                String next_campaign_name = JsonUtils.getStringValueFromJsonKey(jsonObjectCampaign, "next_campaign_name");

                                // Winners are read only when the campaign says they are declared.
                                // Otherwise the campaign's winner list is never set here.
                                if (is_winner_declared){
                                    ArrayList<Winner> mWinners = new ArrayList<>();
                                    JSONArray winner_array = jsonObjectCampaign.getJSONArray("winners");
                                    for (int j = 0; j < winner_array.length(); j++) {
                                        JSONObject jsonObjectWinner = winner_array.getJSONObject(j);
                                        Winner winner = new Winner();
                                        User user = HelperMethods.getUserFromJson(jsonObjectWinner.getJSONObject("user"), new ArrayList<>());
                                        Log.d(TAG, "getCampaigns: User = " + user.getName() + ", " + user.getProfile_pic());
                                        winner.setUser(HelperMethods.getUserFromJson(jsonObjectWinner.getJSONObject("user"), new ArrayList<>()));
                                        // Each winner's rank becomes its position, and its
                                        // optional extra text and video id are stored as strings.
                                        winner.setPosition(JsonUtils.getIntegerValueFromJsonKey(jsonObjectWinner, "rank"));
                                        winner.setExtraText(JsonUtils.getStringValueFromJsonKey(jsonObjectWinner, "extra_text"));
                                        winner.setVideo_id(JsonUtils.getStringValueFromJsonKey(jsonObjectWinner, "video"));
                                        mWinners.add(winner);
                                    }
                                    campaign.setWinner_list(mWinners);
                                }

                                campaign.setBanner_img_url(banner_img_url);
                                campaign.setHashtag_name(hashtag_name);
                                campaign.setIs_winner_announced(is_winner_declared);
                                campaign.setIs_active(is_active);
                                campaign.setNext_campaign_name(next_campaign_name);
                                campaigns_list.add(campaign);
                            }
                            // Reached only when the whole reply parsed. A JSONException skips
                            // this, and the adapter keeps whatever campaign list it had before.
                            challengeWithVideoBytesAdapter.setCampaignsList(campaigns_list);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors are only passed to DorvoVikUtils.getVolleyError with this fragment's tag,
                // and there is no retry.
                DorvoVikUtils.getVolleyError(error, TAG);
            }
        });
        requestQueue.add(stringRequest);
    }
}
