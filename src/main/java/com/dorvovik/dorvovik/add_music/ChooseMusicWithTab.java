/*
 * Activity where the user picks an audio track from a library tab or a local tab and returns it to
 * the caller as a result. The tab fragments report each choice through onMusicSelected, which
 * stores the item and its type. The Done button then dispatches on that type: library hands off to
 * the library fragment's download step, while local either opens AudioCropPage (when a "filename"
 * extra was supplied) or returns at once. The crop screen's result arrives in onActivityResult
 * under request code 100, and its volume and trimmed-path extras are forwarded together with the
 * chosen item.
 */
package com.dorvovik.dorvovik.add_music;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.video_edit.AudioCropPage;
import com.google.android.material.tabs.TabLayout;

import io.paperdb.Paper;

import utils.AppUtils;

import timber.log.Timber;

import models.MusicItem;

import music.LocalMusicFragment;
import music.TabSelectedListener;

public class ChooseMusicWithTab extends AppCompatActivity implements View.OnClickListener, MusicLibraryFragment.MusicSelectionListener {

    public TabLayout tabLayout;
    public ViewPager viewPager;
    public ImageView backButton, doneButton;
    /**
     * Written only by onMusicSelected, which also sets musicType. Both are read when Done is
     * pressed and when a result is built.
     */
    public MusicItem selectedMusic;
    public String musicType;

    /**
     * Filled by the pager adapter whether the fragment is newly created or restored, so Done can
     * reach the live library page.
     */
    public MusicLibraryFragment libraryFragment;
    public LocalMusicFragment localFragment;
    /**
     * Empty means no crop step: a local pick is returned directly. Otherwise it is passed on to
     * AudioCropPage.
     */
    public String fileName = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.LightTheme2020);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_choosemusic_withtab);
        Timber.tag("TabMusicAct").d("onCreate Music");
        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.view_pager_courses);
        backButton = findViewById(R.id.back_arrow);
        doneButton = findViewById(R.id.done);
        LinearLayout llHeading = findViewById(R.id.ll_heading);
        TextView title = findViewById(R.id.title);
        title.setText("Choose Audio");
        backButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        // With only two pages, a limit of 1 keeps both fragments alive, so neither is rebuilt when
        // switching tabs.
        viewPager.setOffscreenPageLimit(1);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);

        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.librarys)));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.local)));
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setupWithViewPager(viewPager);
        // The tab count at this point (two, from the tabs added above) becomes the adapter's page
        // count.
        MusicPagerAdapter adapter = new MusicPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
        // The adapter is set after setupWithViewPager, so the TabLayout rebuilds its tabs from the
        // adapter's page titles, which match the tabs added above.
        viewPager.setAdapter(adapter);
        // Spacing between the tabs of the tab strip
        View tabStrip = tabLayout.getChildAt(0);
        // The TabLayout's first child holds the tab views. Each gets 10 px of horizontal margin on
        // both sides, and requestLayout applies the change.
        if (tabStrip instanceof ViewGroup) {
            ViewGroup tabStripGroup = (ViewGroup) tabStrip;
            for (int j = 0; j < tabStripGroup.getChildCount(); j++) {
                View tabView = tabStripGroup.getChildAt(j);
                if (tabView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                    ((ViewGroup.MarginLayoutParams) tabView.getLayoutParams()).leftMargin = 10;
                    ((ViewGroup.MarginLayoutParams) tabView.getLayoutParams()).rightMargin = 10;
                }
            }
            tabLayout.requestLayout();
        }
        // Each tab gets a bold 16sp TextView. The colours show tab 0 as selected, gray for the
        // rest, matching the pager's starting page.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tabCurrent = tabLayout.getTabAt(i);
            if (tabCurrent != null) {
                TextView textView = new TextView(this);
                tabCurrent.setCustomView(textView);
                textView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                textView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                textView.setText(tabCurrent.getText());
                textView.setTypeface(null, Typeface.BOLD);
                textView.setTextSize(16);
                int textColor = 0;
                if (i == 0) {
                    textView.setTypeface(null, Typeface.BOLD);
                    textColor = (getResources().getColor(R.color.colorAccent));
                } else {
                    textColor = Color.parseColor("#c6c6c6");
                }
                textView.setTextColor(textColor);
            }
        }


        TabSelectedListener tabSelectedListener = new TabSelectedListener(this);
        tabLayout.addOnTabSelectedListener(tabSelectedListener);
        Paper.init(this);
        String dark_mode = Paper.book().read("dark_mode");
        try {
            // The title feature is requested before content is set, above. The try keeps onCreate
            // running if the window rejects the fullscreen flags.
            //Remove notification bar
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (null != getSupportActionBar())
            getSupportActionBar().hide();
        // The presence of this extra decides whether a local pick goes through the crop screen.
        if (getIntent() != null && getIntent().hasExtra("filename")) {
            fileName = getIntent().getStringExtra("filename");
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_arrow:
                onBackPressed();
                break;
            case R.id.done:
                if (selectedMusic != null) {
                    // musicType comes from the same onMusicSelected call that set selectedMusic.
                    if (musicType.equalsIgnoreCase("library")) {
                        // If the library fragment has not been instantiated yet, pressing Done
                        // does nothing.
                        if (libraryFragment != null) {
                            // Downloads the track if it is not stored yet, then crops or returns it
                            libraryFragment.startDownloadProcess();
                        }
                    } else if (musicType.equalsIgnoreCase("local")) {
                        if (!fileName.equals("")) {
                            openAudioCrop();
                        } else {
                            returnSelectedMusic();
                        }
                    }
                } else {
                    // With nothing selected, only a toast is shown and the activity stays open.
                    AppUtils.showToast(this, "Please Select Music To Proceed");
                }
                break;

        }

    }

    /**
     * Needs a non-null selectedMusic, since the log line reads its path. It returns the item and
     * its type with RESULT_OK and closes the activity.
     */
    public void returnSelectedMusic() {
        Timber.tag("TabMusicAct").d("current_music = " + selectedMusic + " " + selectedMusic.path);
        Intent intent = new Intent();
        intent.putExtra("music_item", selectedMusic);
        intent.putExtra("type", musicType);
        setResult(RESULT_OK, intent);
        finish();
    }

    public class MusicPagerAdapter extends FragmentStatePagerAdapter {
        public int tabCount;

        public MusicPagerAdapter(FragmentManager fm, int tabCount) {
            // Behavior 0 is BEHAVIOR_SET_USER_VISIBLE_HINT, the legacy lifecycle mode of
            // FragmentStatePagerAdapter.
            super(fm, 0);
            this.tabCount = tabCount;
        }

        @Override
        public int getCount() {
            return tabCount;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After a state restore the adapter can hand back saved fragments without calling
            // getItem, so capturing them here keeps the two fields pointing at the fragments
            // actually shown.
            Object item = super.instantiateItem(container, position);
            if (item instanceof MusicLibraryFragment) {
                libraryFragment = (MusicLibraryFragment) item;
            } else if (item instanceof LocalMusicFragment) {
                localFragment = (LocalMusicFragment) item;
            }
            return item;
        }

        @Override
        public Fragment getItem(final int pos) {
            // Fragments are created once and cached in the activity fields. A position beyond 1
            // returns null, which getCount never allows since the tab count is two.
            switch (pos) {
                case 0:
                    if (libraryFragment == null) {
                        Timber.tag("TabMusicAct").d("libraryFragment: ");
                        libraryFragment = new MusicLibraryFragment();
                    }
                    return libraryFragment;
                case 1:
                    if (localFragment == null) {
                        Timber.tag("TabMusicAct").d("localFragment: ");
                        localFragment = new LocalMusicFragment();
                    }
                    return localFragment;
            }
            return null;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return ChooseMusicWithTab.this.getString(R.string.librarys);
                case 1:
                    return ChooseMusicWithTab.this.getString(R.string.local);
            }
            return null;
        }
    }

    @Override
    public void onMusicSelected(MusicItem item, String type) {
        selectedMusic = item;
        if (selectedMusic != null) {
            musicType = type;
        } else {
            musicType = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 100 is the request code used by openAudioCrop. A cancelled crop leaves this screen open
        // with the selection kept.
        if (resultCode == RESULT_OK && requestCode == 100) {
            Intent intent = new Intent();
            if (data != null && data.hasExtra("audio_volume")) {
                // Both volumes are copied only when "audio_volume" is present. A missing
                // "video_volume" then defaults to 1.0.
                intent.putExtra("audio_volume", data.getFloatExtra("audio_volume", 1.0F));
                intent.putExtra("video_volume", data.getFloatExtra("video_volume", 1.0F));
            }
            if (data != null && data.hasExtra("audio_path_trim")) {
                intent.putExtra("audio_path_trim", data.getStringExtra("audio_path_trim"));
            }
            // The original item and type are sent back alongside any trimmed path, so the caller
            // gets both the source track and the crop output.
            intent.putExtra("type", musicType);
            intent.putExtra("music_item", selectedMusic);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    public void openAudioCrop() {
        Intent intent = new Intent(this, AudioCropPage.class);
        intent.putExtra("music_item", selectedMusic);
        intent.putExtra("type", musicType);
        intent.putExtra("filename", fileName);
        // The crop screen's answer comes back through onActivityResult, which forwards it to this
        // activity's caller.
        startActivityForResult(intent, 100);
    }
}
