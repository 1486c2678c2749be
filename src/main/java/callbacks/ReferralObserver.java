package callbacks;

import android.app.AlertDialog;
import android.content.Intent;

import androidx.lifecycle.Observer;

import com.dorvovik.dorvovik.bolo_new.ui.refer.ReferAndEarnPage;
import com.dorvovik.dorvovik.following_for_you.TrendingFollowingPage;

import java.util.Date;

import io.paperdb.Paper;
import resource.Resource;

/**
 * The home screen's once-a-day referral popup: when the user's referral link has loaded, the
 * popup time (the given moment) is stored as "last_referral_popup_time" and a dialog invites the
 * user to refer friends; "Invite" opens refer and earn.
 */
public class ReferralObserver implements Observer<Resource<String>> {

    private final TrendingFollowingPage page;
    private final Date now;

    public ReferralObserver(TrendingFollowingPage page, Date now) {
        this.page = page;
        this.now = now;
    }

    @Override
    public void onChanged(Resource<String> resource) {
        if (resource == null || resource.status != Resource.Status.SUCCESS) {
            return;
        }
        String link = resource.data;
        if (link == null || link.isEmpty() || page.isFinishing()) {
            return;
        }
        Paper.book().write("last_referral_popup_time", "" + now.getTime());
        new AlertDialog.Builder(page)
                .setTitle("Refer & Earn")
                .setMessage("Invite your friends with your link and earn rewards when they join.")
                .setPositiveButton("Invite", (dialog, which) -> page.startActivity(new Intent(page, ReferAndEarnPage.class)))
                .setNegativeButton("Later", (dialog, which) -> dialog.dismiss())
                .show();
    }
}
