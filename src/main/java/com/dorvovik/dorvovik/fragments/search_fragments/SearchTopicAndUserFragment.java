/*
 * Full-screen dialog that shows one search term across four tabbed result pages: all, video,
 * hashtag and user. onCreateView builds the tabs and the ViewPager, and PagerAdapter creates each
 * page fragment with the term set through setSearched_term. So the term must be set before the
 * pages are built. References to the created page fragments are kept, so a page change can pause
 * the video page's player. "See more" clicks from the all page also switch tabs through
 * seeMoreClicked.
 */
package com.dorvovik.dorvovik.fragments.search_fragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.Utils.HelperMethods;
import com.dorvovik.dorvovik.search.SearchedTextAdapter;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.tabs.TabLayout;

import io.paperdb.Paper;

/**
 A simple {@link Fragment} subclass.
 */
public class SearchTopicAndUserFragment extends BottomSheetDialogFragment implements SearchAllFragment.SeeMoreClickListener, SearchedTextAdapter.ItemClickListener {

    ViewPager viewPager;
    TabLayout tabLayout;
    Context context;

    // solr search
    String searched_term ="";
    /**
     * Each field holds the most recent instance getItem created for that position. It stays null
     * until the page is first built.
     */
    SearchAllFragment searchAllFragment;
    SearchVBFragment searchVBFragment;
    SearchUserFragment searchUserFragment;
    SearchHashtagFragment searchHashtagFragment;

    public void setSearched_term(String searched_term) {
        this.searched_term = searched_term;
    }

    /**
     *  To have a full screen dialog fragment
     * @param savedInstanceState
     * @return Dialog
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Returns a plain Dialog rather than a bottom-sheet one. With a transparent background, a
        // full-size window and adjust-pan input, the content fills the screen and the keyboard
        // pans it rather than resizing it.
        RelativeLayout root = new RelativeLayout(getActivity());
        root.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
        Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(root);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        return dialog;

    }

    public SearchTopicAndUserFragment() {
        // Required empty public constructor

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_search_topic_and_user, container, false);
        context = inflater.getContext();
        Paper.init(context);

        tabLayout = view.findViewById(R.id.tab_layout);
        viewPager = view.findViewById(R.id.view_pager_courses);
        // With four pages and a limit of 4, pages off screen are kept rather than destroyed. This
        // lets the page fields and each page's loaded results survive tab switches.
        viewPager.setOffscreenPageLimit(4);

        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);


        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.all)));
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.video_bytes)));

        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.hashtags)));
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.users)));


        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setupWithViewPager(viewPager);

        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.setVisibility(View.VISIBLE);

        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        // The tab mode is set several times above. The last call wins, so the tabs are laid out as
        // fixed.
        tabLayout.setTabMode(TabLayout.MODE_FIXED);

        // The tab count read here sizes the adapter, so getCount matches the number of tabs
        // created above.
        final PagerAdapter adapter = new PagerAdapter(getChildFragmentManager(),
                tabLayout.getTabCount());

        viewPager.setAdapter(adapter);
        HelperMethods.reduceMarginsInTabs(tabLayout, 10);
        // Swaps each tab's default label for a TextView so its color can be set directly. The
        // first tab starts red as the selected one, and the others keep the default text color
        // until first unselected.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                TextView tabTextView = new TextView(context);
                tab.setCustomView(tabTextView);

                tabTextView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                tabTextView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;

                tabTextView.setText(tab.getText());
                if (i == 0) {

                    tabTextView.setCompoundDrawablePadding(10);
                    tabTextView.setGravity(Gravity.CENTER_VERTICAL);
                    tabTextView.setTextColor(Color.parseColor("#b52828"));

                } else {


                    tabTextView.setCompoundDrawablePadding(10);
                    tabTextView.setGravity(Gravity.CENTER_VERTICAL);
                }
            }
        }


        // Selected tabs turn red and unselected ones grey. The custom TextView cast depends on the
        // loop above having given every tab a custom view.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                if (tab.getPosition() == 0) {
                    ((TextView)tab.getCustomView()).setTextColor(Color.parseColor("#b52828"));
                } else {
                    ((TextView)tab.getCustomView()).setTextColor(Color.parseColor("#b52828"));
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if (tab.getPosition() == 0) {
                    ((TextView)tab.getCustomView()).setTextColor(Color.parseColor("#c6c6c6"));

                } else {
                    ((TextView)tab.getCustomView()).setTextColor(Color.parseColor("#c6c6c6"));
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // The video page's player is paused whenever another page is selected, and only if
                // that page has been created.
                if (i!=1 && searchVBFragment != null)
                    searchVBFragment.pauseMediaPlayer();

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        return view;
    }

    @Override
    public void onItemClick(int position, int itemId) {
    }

    @Override
    public void loginDialog() {

    }

    /**
     *  Adapter for view pager
     */
    public class PagerAdapter extends FragmentStatePagerAdapter {

        int mNumOfTabs;

        public PagerAdapter(FragmentManager fm, int NumOfTabs) {
            super(fm);
            this.mNumOfTabs = NumOfTabs;
        }
        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0: return getResources().getString(R.string.all);
                case 1: return getResources().getString(R.string.videos);
                case 2: return getResources().getString(R.string.users);
                case 3: return getResources().getString(R.string.hashtags);
                default: return getResources().getString(R.string.all);
            }
        }
        @Override
        public Fragment getItem(int position) {

            switch (position) {

                case 0:
                    searchAllFragment = new SearchAllFragment();
                    searchAllFragment.setSearchTerm(searched_term);
                    searchAllFragment.setSeeMoreClickListener(SearchTopicAndUserFragment.this);
                    return searchAllFragment ;

                case 1:
                    searchVBFragment = new SearchVBFragment();
                    searchVBFragment.addSearchTerm(searched_term);
                    return searchVBFragment;

                case 2:
                    searchUserFragment = new SearchUserFragment();
                    searchUserFragment.addSearchTerm(searched_term);
                    return searchUserFragment;

                case 3:
                    searchHashtagFragment = new SearchHashtagFragment();
                    searchHashtagFragment.addSearchTerm(searched_term);
                    return searchHashtagFragment;
                default:
                    return new SearchAllFragment();
            }
        }

        @Override
        public int getCount() {
            return mNumOfTabs;
        }
    }

    /**
     * The item index is offset by one because tab 0 is the all page. For example, item 0 selects
     * tab 1 and item 2 selects tab 3. An index with no tab yields a null tab, and the exception
     * from select is caught and logged.
     */
    @Override
    public void seeMoreClicked(int item) {
        try {
            TabLayout.Tab tab = tabLayout.getTabAt(item + 1);
            tab.select();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Position 2 is the page getItem fills with SearchUserFragment.
     */
    public void setSearchUserFragment() {
        viewPager.setCurrentItem(2);
    }
}
