package home;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.following_for_you.TrendingFollowingPage;
import com.google.android.material.tabs.TabLayout;

/**
 * The home screen's tabs: the selected tab's title is bold in the home colour at 19sp, the others
 * black at 14sp. Leaving the Clips tab (position 4) pauses its player; coming back plays the
 * current video again, or the first one when none has played yet.
 */
public class TabSelectedListener implements TabLayout.OnTabSelectedListener {

    public static final int CLIPS_TAB = 4;

    private final TrendingFollowingPage page;

    public TabSelectedListener(TrendingFollowingPage page) {
        this.page = page;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        style(tab, true);
        if (tab.getPosition() == CLIPS_TAB) {
            page.isPaused = false;
            if (page.currentVideo != null) {
                page.resumePlayback();
            } else if (page.trendingFragment != null) {
                page.trendingFragment.onFeedUpdated();
            }
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        style(tab, false);
        if (tab.getPosition() == CLIPS_TAB) {
            page.pausePlayer();
        }
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        if (tab.getPosition() != CLIPS_TAB) {
            page.refreshCurrentPage();
        }
    }

    private void style(TabLayout.Tab tab, boolean selected) {
        View view = tab.getCustomView();
        if (!(view instanceof TextView)) {
            return;
        }
        TextView title = (TextView) view;
        title.setTypeface(Typeface.create(title.getTypeface(), selected ? Typeface.BOLD : Typeface.NORMAL));
        title.setTextColor(page.getResources().getColor(selected ? R.color.home_tab_color : R.color.black));
        title.setTextSize(selected ? 19.0F : 14.0F);
    }
}
