/*
 * One class serves three jobs on CurrentUserProfilePage, selected by code. Only code 0 acts in
 * onResponse, and only codes 1 and 2 act in onChanged. On a profile reply it parses the body and
 * sets page.essentials and page.liveSchedule. It then fills the header views, writes the Paper
 * cache and finally asks the page for its first video page.
 */
package listeners;

import android.view.View;

import androidx.lifecycle.Observer;

import com.android.volley.Response;
import com.bumptech.glide.Glide;
import com.dorvovik.dorvovik.CurrentUserProfilePage;
import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.Utils.DorvoVikUtils;

import org.json.JSONObject;

import io.paperdb.Paper;
import live.LiveSchedule;
import models.User;
import config.AppConstants;

/**
 * Data arriving on the own-profile page, by code:
 * <ol start="0">
 * <li>get_profile answered ({"results": [{"username", "userprofile": {...}, "scheduled_live"?}]}):
 * the profile fills the header (its counts open the followers and following lists) and is cached
 * for the next opening, the scheduled live (if any)
 * shows its countdown, and the first page of videos loads;</li>
 * <li>the stored avatar URL: shown until the profile arrives (a picture held in memory wins);</li>
 * <li>the session id: kept for the followers/following lists.</li>
 * </ol>
 */
public class ProfileDataCallback implements Response.Listener<String>, Observer<String> {

    private final CurrentUserProfilePage page;
    /**
     * Selects which callback does any work; an instance whose code matches no branch ignores every
     * call.
     */
    private final int code;

    public ProfileDataCallback(CurrentUserProfilePage page, int code) {
        this.page = page;
        this.code = code;
    }

    @Override
    public void onResponse(String response) {
        // Codes 1 and 2 are registered only as observers, so a Volley reply reaching them is
        // dropped here.
        if (code != 0) {
            return;
        }
        // Hidden before parsing so the loader also disappears when the body turns out to be
        // unreadable.
        page.loadingGif.setVisibility(View.GONE);
        User user;
        JSONObject first;
        // Covers the language unwrap, the User parse and the first result; an empty "results"
        // array makes getJSONObject(0) throw and lands in the catch.
        try {
            String body = DorvoVikUtils.getLanguageResponse(response);
            user = User.fromProfileResponse(body);
            first = new JSONObject(body).getJSONArray("results").getJSONObject(0);
        } catch (Exception e) {
            e.printStackTrace();
            // The error view shows only when no profile was shown before; a failed refresh over an
            // existing header only prints the stack trace.
            if (page.essentials == null) {
                page.errorContainer.setVisibility(View.VISIBLE);
            }
            return;
        }
        // Stored before the header is drawn; the header click listener reads essentials for the
        // full-screen picture, the editor and the Instagram link.
        page.essentials = user;
        page.errorContainer.setVisibility(View.GONE);
        showHeader(user);
        cache(user);
        // The top-level "scheduled_live" is preferred, and the one nested under "userprofile" is
        // read only when the top level has none.
        JSONObject scheduled = first.optJSONObject("scheduled_live");
        if (scheduled == null) {
            JSONObject profile = first.optJSONObject("userprofile");
            scheduled = profile == null ? null : profile.optJSONObject("scheduled_live");
        }
        page.liveSchedule = scheduled == null ? null : LiveSchedule.fromJson(scheduled);
        // The comparison with System.currentTimeMillis treats scheduledTime as epoch milliseconds.
        // A time already past, or a missing one, hides the item instead of counting down.
        if (page.liveSchedule != null && page.liveSchedule.scheduledTime != null
                && page.liveSchedule.scheduledTime > System.currentTimeMillis()) {
            page.item_scheduled.setVisibility(View.VISIBLE);
            page.tv_user_name.setText(user.getName());
            if (!user.profilePic.isEmpty()) {
                Glide.with(page).load(user.profilePic).into(page.iv_user);
            }
            // The previous timer is cancelled first, so a second profile reply does not leave two
            // countdowns running.
            if (page.countDownTimer != null) {
                page.countDownTimer.cancel();
            }
            page.startCountdown();
        } else {
            page.item_scheduled.setVisibility(View.GONE);
        }
        // Videos load only when the list is empty, so a refreshed profile does not fetch a page
        // that is already shown.
        if (page.videoItems == null || page.videoItems.isEmpty()) {
            page.loadNextPage();
        }
    }

    private void showHeader(User user) {
        page.display_name.setText(user.getName());
        page.usernameView.setText("@" + user.username);
        page.bio.setText(user.bio);
        page.viewsCountView.setText(user.viewCount);
        page.user_follower.setText(user.followerCount);
        page.tv_follower.setText(page.getResources().getString(
                "1".equals(user.followerCount) ? R.string.follower : R.string.followers));
        page.user_following.setText(user.followingCount);
        page.videos.setText(String.valueOf(user.videoCount));
        page.user_follower.setOnClickListener(v -> page.showFollowers());
        page.tv_follower.setOnClickListener(v -> page.showFollowers());
        page.user_following.setOnClickListener(v -> page.showFollowing());
        page.tv_following.setOnClickListener(v -> page.showFollowing());
        page.profile_pic_foreground.setVisibility(user.isLive ? View.VISIBLE : View.INVISIBLE);
        // A network picture is loaded only while AppConstants.profilePic is null, so a picture
        // already held in memory is not replaced; the cover follows the same rule with coverPic.
        if (AppConstants.profilePic == null && !user.profilePic.isEmpty()) {
            Glide.with(page).load(user.profilePic).into(page.profile_pic);
            Glide.with(page).load(user.profilePic).into(page.vb_user_pic);
        }
        if (AppConstants.coverPic == null && !user.coverPic.isEmpty()) {
            Glide.with(page).load(user.coverPic).into(page.coverPic);
        }
    }

    /**
     * The keys the page reads in onCreate to show the header at once next time, plus the stored
     * picture, name and username.
     */
    private void cache(User user) {
        // Paper needs init before book() is used. The id is written as a string through the "" +
        // concatenation.
        Paper.init(page);
        Paper.book().write("user_id", "" + user.id);
        Paper.book().write("total_views_user_cache", user.viewCount);
        Paper.book().write("follower_count_user_cache", user.followerCount);
        Paper.book().write("following_count_user_cache", user.followingCount);
        Paper.book().write("user_name_user_cache", "@" + user.username);
        Paper.book().write("name_user_cache", user.getName());
        Paper.book().write("vb_count_user_cache", user.videoCount);
        Paper.book().write("cover_pic", user.coverPic);
        Paper.book().write("user_image", user.profilePic);
        Paper.book().write("name", user.getName());
        Paper.book().write("username", user.username);
    }

    @Override
    public void onChanged(String value) {
        if (code == 1) {
            // This is the same in-memory rule as in showHeader, and an empty or null stored URL
            // leaves the views untouched.
            if (AppConstants.profilePic == null && value != null && !value.isEmpty()) {
                Glide.with(page).load(value).into(page.profile_pic);
                Glide.with(page).load(value).into(page.vb_user_pic);
            }
        } else if (code == 2) {
            // A null emission is skipped, so the last known session id stays in place.
            if (value != null) {
                page.sessionId = value;
            }
        }
    }
}
