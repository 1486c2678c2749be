/*
 * Hosts two tabs, Upcoming and Completed, in a ViewPager linked to a TabLayout, plus buttons that
 * open the terms, rules and leaderboard screens. Each page is one fragment instance created once
 * in onCreate and handed out by the inner PagerAdapter. Each tab shows a custom TextView whose
 * colour and icon switch between a red selected style and a grey unselected style in the tab
 * listener. setUpTabLayout has to run before that listener is attached, because the listener casts
 * each tab's custom view to a TextView.
 */
package com.dorvovik.dorvovik.match_prediction;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.fragments.CompletedFragment;
import com.dorvovik.dorvovik.fragments.UpcomingFragment;
import com.google.android.material.tabs.TabLayout;

import io.paperdb.Paper;

public class AllMatchesOnlyActivity extends AppCompatActivity {
    TextView rules,terms_of_service;
    ViewPager viewPager;
    TabLayout tabLayout;
    Button leader_board;
    /**
     * Created once per activity, and PagerAdapter.getItem returns these same instances instead of
     * building new ones.
     */
    UpcomingFragment upcomingFragment;
    CompletedFragment completedFragment;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_matches_only);
        Paper.init(this);
        upcomingFragment = new UpcomingFragment();
        completedFragment = new CompletedFragment();
        initializeView();
        terms_of_service.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AllMatchesOnlyActivity.this, TermsOfContestActivity.class));
            }
        });
        rules.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AllMatchesOnlyActivity.this, RulesAndScoringActivity.class));
            }
        });
        leader_board.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AllMatchesOnlyActivity.this, LeaderBoardActivity.class));
            }
        });
        // Creates the tabs and their custom TextViews, which the listener below depends on.
        setUpTabLayout();
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Keeps the pager in step with the tab, then restyles the TextView that
                // setUpTabLayout set as the tab's custom view.
                viewPager.setCurrentItem(tab.getPosition());
                View view = tab.getCustomView();
                TextView textView = (TextView) view;
                textView.setTextColor(Color.parseColor("#B52828"));
                // Tab 0 (Upcoming) uses the hourglass icon; every other tab uses the tick icon.
                if(tab.getPosition()==0){
                    textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.hourglass_red,0,0,0);
                } else {
                    textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tick_red,0,0,0);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View view = tab.getCustomView();
                TextView textView = (TextView) view;
                // Unselected tabs get grey text and the grey version of their icon.
                textView.setTextColor(Color.parseColor("#c6c6c6"));
                if (tab.getPosition() == 0) {
                    textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.hourglass_grey, 0, 0, 0);
                } else {
                    textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tick_grey, 0, 0, 0);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        
    }

    private void initializeView() {
        terms_of_service = findViewById(R.id.terms_of_service);
        rules = findViewById(R.id.rules);
        leader_board = findViewById(R.id.leader_board);
        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.view_pager_courses);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }
    private void setUpTabLayout() {
        // A limit of 3 is above the two pages here, so both fragments stay alive when switching
        // tabs.
        viewPager.setOffscreenPageLimit(3);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.addTab(tabLayout.newTab().setText("Upcoming"));
        tabLayout.addTab(tabLayout.newTab().setText("Completed"));
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.setVisibility(View.VISIBLE);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        // The page count is fixed from the two tabs added above.
        final PagerAdapter adapter = new PagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(adapter);
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                // Each tab gets its own TextView; the width and height are set only after
                // setCustomView, because the view has no layout params until the tab has taken it.
                TextView textView = new TextView(this);
                tab.setCustomView(textView);
                textView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                textView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                textView.setText(tab.getText());
                // The first tab starts in the selected red style; the others start with the grey
                // tick icon.
                if (i == 0) {
                    textView.setTextColor(Color.parseColor("#B52828"));
                    textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.hourglass_red, 0, 0, 0);
                } else {
                    textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tick_grey, 0, 0, 0);
                }

            }
        }

    }
    /**
     * Maps position 0 to the Upcoming fragment and every other position to the Completed fragment.
     */
    public class PagerAdapter extends FragmentStatePagerAdapter {
        int mNumOfTabs;
        public PagerAdapter(FragmentManager fm, int NumOfTabs) {
            super(fm);
            this.mNumOfTabs = NumOfTabs;
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
               return upcomingFragment;
            } else {
                return completedFragment;
            }
        }

        @Override
        public int getCount() {
            return mNumOfTabs;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The titles match the labels given to the two tabs in setUpTabLayout.
            if(position == 0) {
                return "Upcoming";
            } else {
                return "Completed";
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
