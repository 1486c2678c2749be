/*
 * Routes a tapped notification to the screen it concerns. On creation it first stores the
 * display's pixel size in the shared AppConstants fields. It then reads the "type", "id",
 * "notification_id" and optional "sub_type" extras and builds an Intent for the matching activity.
 * It starts that activity and finishes itself. Named types and numeric codes can pick the same
 * target, e.g. "video_bytes" and "0" both open LandingPage. Without a "type" extra nothing is
 * started, and this activity stays open on its blank layout.
 */
package com.dorvovik.dorvovik;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;

import androidx.appcompat.app.AppCompatActivity;

import com.dorvovik.dorvovik.bolo_new.ui.chat.activity.ChatPage;
import com.dorvovik.dorvovik.bolo_new.ui.go_live.openlive.activities.LivePage;
import com.dorvovik.dorvovik.following_for_you.TrendingFollowingPage;
import com.dorvovik.dorvovik.landing.LandingPage;
import com.dorvovik.dorvovik.upload_video.UploadVideoPage;

import config.AppConstants;

public class BlankNotificationPage extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blank_notification);

        try {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            // getMetrics fills displayMetrics in place. If anything here throws, the exception is
            // only printed: AppConstants keeps its previous screen size and routing still goes
            // ahead.
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            AppConstants.screenHeight = displayMetrics.heightPixels;
            AppConstants.screenWidth = displayMetrics.widthPixels;

        } catch (Exception e) {
            e.printStackTrace();
        }
        if (getIntent()!=null) {
            if (getIntent().hasExtra("type")) {

                String type = getIntent().getStringExtra("type");
                String id = getIntent().getStringExtra("id");
                String notification_id = getIntent().getStringExtra("notification_id");
                // Defaults to empty so that an absent "sub_type" extra never matches "live" below.
                String sub_type = "";
                if (getIntent().hasExtra("sub_type")) {
                    sub_type = getIntent().getStringExtra("sub_type");
                }

                Intent i = null;

                if (type.equals("video_bytes") || type.equals("0")) {
                    i = new Intent(getApplicationContext(), LandingPage.class);
                    i.putExtra("id", id);
                    i.putExtra("notification_id", notification_id);
                    i.putExtra("from_home", "yes");
                } else if (type.equals("chat")) {
                    i = new Intent(getApplicationContext(), ChatPage.class);
                    i.putExtra("chat_id", id);
                } else if (type.equals("user_share") || type.equals("1")) {
                    i = new Intent(getApplicationContext(), ProfilePage.class);
                    i.putExtra("user_id_following", id);
                    i.putExtra("notification_id", notification_id);

                } else if (type.equals("announcement") || type.equals("4")) {

                    // An announcement with sub_type "live" opens LivePage, passing id as "liveId".
                    // Any other announcement is routed by the text of id instead.
                    if (sub_type != null && sub_type.equals("live")) {
                        i = new Intent(getApplicationContext(), LivePage.class);
                        i.putExtra("liveId", id);
                    } else {

                        // Matching is case-insensitive, so ids such as "App_Update" or "RATING"
                        // open the store listing through an ACTION_VIEW intent. A null id falls to
                        // TrendingFollowingPage.
                        if (id != null && (id.toLowerCase().contains("update") || id.toLowerCase().contains("rating"))) {
                            boolean isDebugBuild = AppConstants.isDebugBuild;
                            i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.dorvovik.dorvovik"));
                        } else {
                            i = new Intent(getApplicationContext(), TrendingFollowingPage.class);
                            i.putExtra("notification_id", notification_id);

                        }
                    }
                } else if (type.equals("5")) {
                    // For type "5" the id extra carries hashtag data and is forwarded under
                    // "trending_hashtags_list".
                    i = new Intent(BlankNotificationPage.this, UploadVideoPage.class);
                    i.putExtra("trending_hashtags_list", id);
                } else if (type.equals("live-session")) {
                    i = new Intent(getApplicationContext(), LivePage.class);
                    i.putExtra("liveId", id);
                } else {
                    // Any unrecognised type gets the same LandingPage intent as "video_bytes".
                    i = new Intent(getApplicationContext(), LandingPage.class);
                    i.putExtra("id", id);
                    i.putExtra("notification_id", notification_id);
                    i.putExtra("from_home", "yes");
                }
                startActivity(i);
                // Finishing removes this pass-through page, so pressing back from the opened
                // screen does not return to it.
                finish();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
