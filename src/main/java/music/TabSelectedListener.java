package music;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.add_music.ChooseMusicWithTab;
import com.google.android.material.tabs.TabLayout;

/**
 * Tabs of the music picker: the selected tab's title turns the accent colour, the others grey
 * (#c6c6c6), and the pager shows the selected tab's page.
 */
public class TabSelectedListener implements TabLayout.OnTabSelectedListener {

    public final ChooseMusicWithTab page;

    public TabSelectedListener(ChooseMusicWithTab page) {
        this.page = page;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        color(tab, page.getResources().getColor(R.color.colorAccent));
        if (page.viewPager != null && page.viewPager.getCurrentItem() != tab.getPosition()) {
            page.viewPager.setCurrentItem(tab.getPosition());
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        color(tab, Color.parseColor("#c6c6c6"));
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    public static void color(TabLayout.Tab tab, int color) {
        View custom = tab.getCustomView();
        if (custom instanceof TextView) {
            ((TextView) custom).setTextColor(color);
        }
    }
}
