package com.dorvovik.dorvovik.splash_screen;

import android.content.Intent;
import android.graphics.drawable.Drawable;

import androidx.vectordrawable.graphics.drawable.Animatable2Compat;

import com.dorvovik.dorvovik.bolo_new.ui.interest.InterestPage;
import com.dorvovik.dorvovik.following_for_you.TrendingFollowingPage;

import io.paperdb.Paper;

/**
 * Ends the splash: when the splash GIF has played, the next screen opens and the splash closes.
 * <ul>
 * <li>Onboarding not done yet ("on_boarding" not true): OnboardingPage.</li>
 * <li>No access token and no stored interests ("interest_ids"): InterestPage.</li>
 * <li>Otherwise the home feed, TrendingFollowingPage, with from_home "yes"; a push's "type" and
 * "liveId" are passed on.</li>
 * </ul>
 */
public class SplashAnimationCallback extends Animatable2Compat.AnimationCallback {

    private final SplashPage page;

    public SplashAnimationCallback(SplashPage page) {
        this.page = page;
    }

    @Override
    public void onAnimationEnd(Drawable drawable) {
        if (page.isFinishing()) {
            return;
        }
        Boolean onBoarding = Paper.book().read("on_boarding");
        String token = Paper.book().read("access_token");
        String interestIds = Paper.book().read("interest_ids");
        Intent intent;
        if (onBoarding == null || !onBoarding) {
            intent = new Intent(page, OnboardingPage.class);
        } else if ((token == null || token.isEmpty()) && (interestIds == null || interestIds.isEmpty())) {
            intent = new Intent(page, InterestPage.class);
        } else {
            intent = new Intent(page, TrendingFollowingPage.class).putExtra("from_home", "yes");
            if (page.notificationType != null && page.liveId != null) {
                intent.putExtra("type", page.notificationType).putExtra("liveId", page.liveId);
            }
        }
        page.startActivity(intent);
        page.finish();
    }
}
