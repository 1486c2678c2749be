/*
 * Shows up to three campaign winners passed in the launching Intent, with a name, a video link and
 * an optional prize text on each row. onCreate applies the theme from the stored dark_mode flag
 * before inflating the layout, sends a one-off click report through app_update, and fills each row
 * in its own try block. It then hides the prize column when no winner has prize text. Tapping a
 * name opens that user's profile, a video link opens LandingActivity, the banner reopens the
 * current hashtag's challenge, and the hash button goes to the next campaign's challenge or to
 * discovery.
 */
package com.dorvovik.dorvovik;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dorvovik.dorvovik.Utils.DorvoVikUtils;
import com.dorvovik.dorvovik.activity.ChallengeActivity;
import com.dorvovik.dorvovik.data.Campaign.Campaign;
import com.dorvovik.dorvovik.data.Campaign.Winner;
import com.dorvovik.dorvovik.discover.DiscoverActivity;
import com.dorvovik.dorvovik.landing.LandingActivity;
import com.bumptech.glide.Glide;

import io.paperdb.Paper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class WinnerPageActivity extends AppCompatActivity {

    Button hash;
    TextView name,link;
    String hashtag;
    ImageView back,iv_banner;
    Campaign campaign;
    /**
     * Filled from the "winners_list" extra. Rows one to three show elements 0 to 2, and
     * checkExtraText scans the whole list.
     */
    ArrayList<Winner> winnersList;
    public static final String TAG = "WinnerPageAct";
    TextView name1,name2,name3,link1,link2,link3,winning_prize,winning_prize1,winning_prize2,winning_prize3,tv_activity_title,tv_hashtag_beer;
    /**
     * Overwritten in onCreate from the stored flag; only the exact value "yes" turns dark mode on.
     */
    boolean isDarkMode =true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paper has to be initialised with a context before its book can be read.
        Paper.init(this);
        String dark_mode = Paper.book().read("dark_mode");
        if(dark_mode!=null && !dark_mode.isEmpty() && dark_mode.equals("yes")){
            isDarkMode = true;
        }else{
            isDarkMode = false;
        }

        // The theme must be set before setContentView so the inflated views pick it up.
        if(isDarkMode){
            setTheme(R.style.darkTheme);
        }else{
            setTheme(R.style.AppTheme);
        }
        setContentView(R.layout.activity_winner_campaign);
        if(getSupportActionBar()!=null ) {
            getSupportActionBar().hide();
        }

        // Both extras are cast from Serializable, and the hashtag is read from the campaign only
        // when a campaign was passed.
        winnersList = (ArrayList<Winner>) getIntent().getSerializableExtra("winners_list");
        campaign = (Campaign) getIntent().getSerializableExtra("campaign");
        if(campaign!=null) {
            hashtag = campaign.getHashtag_name();
        }

        // The report is queued before any views are looked up and does not touch the UI.
        app_update();
        // Referencing Views
        hash = findViewById(R.id.hash);
        name = findViewById(R.id.name);
        back = findViewById(R.id.back);
        name1 = findViewById(R.id.name1);
        name2 = findViewById(R.id.name2);
        name3 = findViewById(R.id.name3);
        link = findViewById(R.id.link);
        link1 = findViewById(R.id.link1);
        link2 = findViewById(R.id.link2);
        link3 = findViewById(R.id.link3);
        iv_banner = findViewById(R.id.lockdown);

        winning_prize = findViewById(R.id.winning_prize);
        winning_prize1 = findViewById(R.id.winning_prize1);
        winning_prize2 = findViewById(R.id.winning_prize2);
        winning_prize3 = findViewById(R.id.winning_prize3);
        tv_activity_title = findViewById(R.id.tv_activity_title);
        tv_hashtag_beer = findViewById(R.id.tv_hashtag_beer);

        // In dark mode every name, link and prize cell, headers included, gets the white outline;
        // the light theme keeps the layout's own backgrounds.
        if(isDarkMode) {
            name.setBackgroundResource(R.drawable.border_outline_white);
            name1.setBackgroundResource(R.drawable.border_outline_white);
            name2.setBackgroundResource(R.drawable.border_outline_white);
            name3.setBackgroundResource(R.drawable.border_outline_white);
            link.setBackgroundResource(R.drawable.border_outline_white);
            link1.setBackgroundResource(R.drawable.border_outline_white);
            link2.setBackgroundResource(R.drawable.border_outline_white);
            link3.setBackgroundResource(R.drawable.border_outline_white);
            winning_prize.setBackgroundResource(R.drawable.border_outline_white);
            winning_prize1.setBackgroundResource(R.drawable.border_outline_white);
            winning_prize2.setBackgroundResource(R.drawable.border_outline_white);
            winning_prize3.setBackgroundResource(R.drawable.border_outline_white);
        }

        tv_activity_title.setText("#"+hashtag+" Winners");
        tv_hashtag_beer.setText("#"+hashtag+" ");
        Glide.with(this).load(campaign.getBanner_img_url()).into(iv_banner);
        hash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // This local variable shadows the hashtag field. After trimming, an empty value or
                // the literal text "null" means there is no next campaign, so discovery opens
                // instead; for example, " null " goes to DiscoverActivity.
                String hashtag = campaign.getNext_campaign_name().trim();
                if(hashtag.isEmpty() || hashtag.equals("null")){
                    startActivity(new Intent(WinnerPageActivity.this, DiscoverActivity.class));
                }else{
                    startActivity(new Intent(WinnerPageActivity.this, ChallengeActivity.class).putExtra("hash",hashtag));
                }
            }
        });

        iv_banner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the current campaign's hashtag field, not the next campaign's name.
                startActivity(new Intent(WinnerPageActivity.this, ChallengeActivity.class).putExtra("hash",hashtag));
            }
        });


        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Each row is filled independently, so a failure in one, such as a list with only two
        // winners, leaves the other rows intact.
        setFirstRow();
        setSecondRow();
        setThirdRow();
        checkExtraText();
    }

    /**
     * Hides the prize column when none of the winners has extra text.
     */

    private void checkExtraText() {
        // Returns at the first winner whose trimmed extra text is neither empty nor "null". The
        // column is hidden only when no winner qualifies, which includes an empty list. For
        // example, texts "null" and "  " hide it, while "null" and "500" keep it.
        for(int i=0;i<winnersList.size();i++){
            String text = winnersList.get(i).getExtraText().trim();
            if(!text.equals("") && !text.equals("null")){
                return;
            }
        }
        hideLastColumn();

    }

    private void setFirstRow(){

        try {
            // With no winner at this index, get throws IndexOutOfBoundsException; the catch logs
            // it and the row keeps its layout defaults.
            Winner w = winnersList.get(0);

            name1.setText(w.getUser().getName());
            Log.d(TAG, "setThirdRow: name = " + w.getUser().getName());
            link1.setText("Video");
            // The literal string "null" marks a missing prize and is shown as "-". The comparison
            // here is exact, with no trimming.
            if (w.getExtraText().equals("null")) {
                winning_prize1.setText("-");
            } else {
                winning_prize1.setText(w.getExtraText());
            }
            name1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener captures this row's Winner, so each tap opens the profile of
                    // that row's user.
                    startActivity(new Intent(WinnerPageActivity.this, ProfileActivity.class).putExtra("user", w.getUser()));
                }
            });


            link1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // LandingActivity receives the winner's video id under the "id" key.
                    Intent intent_landing = new Intent(getApplicationContext(), LandingActivity.class);
                    intent_landing.putExtra("id", w.getVideo_id());
                    startActivity(intent_landing);
                }
            });
        }catch (Exception e){

            Log.e(TAG, "setFirstRow: ",e );
        }
    }

    private void setSecondRow(){
        try {
            // Same pattern as the first row, but for the second winner; errors here are logged at
            // debug level with only the message.
            Winner w = winnersList.get(1);
            Log.d(TAG, "SECOND : name = " + w.getUser());
            name2.setText(w.getUser().getName());
            link2.setText("Video");
            if (w.getExtraText().equals("null")) {
                winning_prize2.setText("-");
            } else {
                winning_prize2.setText(w.getExtraText());
            }
            name2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(WinnerPageActivity.this, ProfileActivity.class).putExtra("user", w.getUser()));
                }
            });

            link2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent_landing = new Intent(getApplicationContext(), LandingActivity.class);
                    intent_landing.putExtra("id", w.getVideo_id());
                    startActivity(intent_landing);
                }
            });
        }catch (Exception e){
            Log.d(TAG, "setSecondRow: "+e.getMessage());
        }

    }


    private void setThirdRow(){
        try {
            // Third winner, handled the same way as the first row.
            Winner w = winnersList.get(2);
            Log.d(TAG, "setThirdRow: name = " + w.getUser().getName());
            name3.setText(w.getUser().getName());
            link3.setText("Video");
            if (w.getExtraText().equals("null")) {
                winning_prize3.setText("-");
            } else {
                winning_prize3.setText(w.getExtraText());
            }
            name3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(WinnerPageActivity.this, ProfileActivity.class).putExtra("user", w.getUser()));
                }
            });

            link3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent_landing = new Intent(getApplicationContext(), LandingActivity.class);
                    intent_landing.putExtra("id", w.getVideo_id());
                    startActivity(intent_landing);
                }
            });
        }catch (Exception e){
            Log.e(TAG, "setThirdRow: ", e);
        }
    }

    private void hideLastColumn() {
        // GONE removes the header and the three prize cells from the layout, so they take no
        // space.
        winning_prize.setVisibility(View.GONE);
        winning_prize1.setVisibility(View.GONE);
        winning_prize2.setVisibility(View.GONE);
        winning_prize3.setVisibility(View.GONE);
    }

    private void app_update(){
        try{
            // A queue is built just for this request and stopped in both callbacks once the single
            // request finishes.
            RequestQueue queue = Volley.newRequestQueue(this);
            StringRequest stringRequest = new StringRequest(
                    Request.Method.POST,
                    "https://www.app-server.example/api/v1/save_banner_response/",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            queue.stop();
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            DorvoVikUtils.showVolleyError(error);
                            queue.stop();
                        }
                    }
            ) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // Adds the bearer header only when a non-empty token is stored.
                    String token = Paper.book().read("access_token");
                    Map<String, String> headers = new HashMap<>();
                    if (token != null && !token.isEmpty()) {
                        headers.put("Authorization", "Bearer "+token);
                    }
                    return headers;
                }
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    // The body is fixed: the term plus a response_type of click, whatever campaign
                    // is shown.
                    Map<String, String> params = new HashMap<>();
                    params.put("term","lockdownandchill");
                    params.put("response_type","click");

                    return params;
                }
            };
            queue.add(stringRequest);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
