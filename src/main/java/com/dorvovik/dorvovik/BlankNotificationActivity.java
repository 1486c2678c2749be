/*
 * Routes a tapped notification to the screen it refers to. It first caches the display size in
 * Constants. It then reads the "type", "id" and "notification_id" extras and passes the
 * notification id to NotificationUtils.openNotification. It builds one Intent whose target and
 * extras depend on the type, starts it, and finishes itself. If there is no "type" extra, nothing
 * is routed and the blank layout stays on screen.
 */
package com.dorvovik.dorvovik;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;

import androidx.appcompat.app.AppCompatActivity;

import com.dorvovik.dorvovik.Utils.NotificationUtils;
import com.dorvovik.dorvovik.activity.ChallengeActivity;
import com.dorvovik.dorvovik.data.Constants;
import com.dorvovik.dorvovik.following_for_you.ForYouActivity;
import com.dorvovik.dorvovik.landing.LandingActivity;
import com.dorvovik.dorvovik.match_prediction.AllMatchQuestionActivity;
import com.dorvovik.dorvovik.particular_category.ParticularCategoryActivity;
import com.dorvovik.dorvovik.upload_video.UploadVideoActivity;

public class BlankNotificationActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blank_notification);


        try {
            // Pixel height and width go into static Constants fields for other screens; a failure
            // here is only printed, and routing still runs.
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            Constants.SCREEN_HEIGHT = displayMetrics.heightPixels;
            Constants.SCREEN_WIDTH = displayMetrics.widthPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Both the intent and its "type" extra must be present before any routing or finish
        // happens.
        if (getIntent()!=null && getIntent().hasExtra("type")) {
            String type = getIntent().getStringExtra("type");
            String id = getIntent().getStringExtra("id");
            String notification_id = getIntent().getStringExtra("notification_id");

            // Runs for every type, before the target screen is chosen.
            NotificationUtils.openNotification(notification_id, BlankNotificationActivity.this);


            // This is the fallback target for any type that none of the checks below match; it is
            // the same as the "video_bytes" target.
            Intent intent = new Intent(getApplicationContext(), LandingActivity.class);
            intent.putExtra("id", id);
            intent.putExtra("notification_id", notification_id);
            intent.putExtra("from_home", "yes");

            // The checks are separate ifs, not an else-if chain, and each one replaces the intent;
            // because every check compares against different literals, at most one of them
            // matches.
            if (type.equals("matches")) {
                intent = new Intent(getApplicationContext(), AllMatchQuestionActivity.class);
                intent.putExtra("id", id);
                intent.putExtra("notification_id", notification_id);
            }

            if (type.equals("video_bytes") || type.equals("0")) {
                intent = new Intent(getApplicationContext(), LandingActivity.class);
                intent.putExtra("id", id);
                intent.putExtra("notification_id", notification_id);
                intent.putExtra("from_home", "yes");
            }

            if (type.equals("user_share") || type.equals("1")) {
                intent = new Intent(getApplicationContext(), ProfileActivity.class);
                intent.putExtra("user_id_following", id);
                intent.putExtra("notification_id", notification_id);
            }

            if (type.equals("announcement") || type.equals("4")) {
                // The id is matched case-insensitively. For example, "App_Update" lowercases to
                // "app_update", which contains "update", so the store page opens.
                if (id != null && (id.toLowerCase().contains("update")||id.toLowerCase().contains("rating"))) {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.dorvovik.dorvovik"));
                } else if (id != null && id.toLowerCase().contains("winner")) {
                    // The winner page gets no extras.
                    intent = new Intent(getApplicationContext(), WinnerPageActivity.class);
                } else {
                    intent = new Intent(getApplicationContext(), ForYouActivity.class);
                    intent.putExtra("notification_id", notification_id);
                }
            }

            if (type.equals("category") || type.equals("2")) {
                intent = new Intent(getApplicationContext(), ParticularCategoryActivity.class);
                intent.putExtra("id", id);
                intent.putExtra("notification_id", notification_id);
            }

            if (type.equals("3")) {
                intent = new Intent(getApplicationContext(), ChallengeActivity.class);
                // For type "3" the id travels as the "hash" extra.
                intent.putExtra("hash", id);
                intent.putExtra("notification_id", notification_id);
            }

            if (type.equals("5")) {
                intent = new Intent(this, UploadVideoActivity.class);
                // Type "5" passes the id as "trending_hashtags_list" and adds no notification id.
                intent.putExtra("trending_hashtags_list", id);
            }
            startActivity(intent);

            // Finishing removes this screen from the back stack, so Back does not return to the
            // blank layout.
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
