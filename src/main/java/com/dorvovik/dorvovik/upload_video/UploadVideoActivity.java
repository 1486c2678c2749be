/*
 * Both optional extras are read into fields that default to empty strings, and the same values go
 * to both pages before the pager is built. The adapter returns the two fragment instances made in
 * onCreate and never creates its own. After the UI is set up, the four runtime permissions are
 * checked, and any not yet granted are asked for in a single request.
 */
package com.dorvovik.dorvovik.upload_video;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.upload_video.fragments.UploadGalleryFragment;
import com.dorvovik.dorvovik.upload_video.fragments.VideoFragment;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Where a video byte is made (the older screens' "add video"): two tabs, recording with the
 * camera (VideoFragment) and picking a video from the device (UploadGalleryFragment). Both go on
 * to ThumbnailActivity with the "hash_tag" and "trending_hashtags_list" extras this screen was
 * opened with (empty when absent). The camera, microphone and storage permissions are asked for
 * when missing.
 */
public class UploadVideoActivity extends AppCompatActivity {

    /**
     * Request code passed to requestPermissions, so a result callback can tell this request from
     * others.
     */
    public static final int PERMISSION_REQUEST = 2201;

    /**
     * Starts empty, so the fragments always receive a non-null string even when the extra is
     * absent.
     */
    public String hashTag = "";
    public String trendingHashtagsList = "";
    public VideoFragment videoFragment;
    public UploadGalleryFragment galleryFragment;
    public ViewPager viewPager;
    public TabLayout tabLayout;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_video);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        // Each extra replaces the empty default only when it is present.
        if (getIntent() != null) {
            if (getIntent().getStringExtra("hash_tag") != null) {
                hashTag = getIntent().getStringExtra("hash_tag");
            }
            if (getIntent().getStringExtra("trending_hashtags_list") != null) {
                trendingHashtagsList = getIntent().getStringExtra("trending_hashtags_list");
            }
        }

        // The setters run before the adapter is attached, so each fragment has its tags before it
        // is first shown.
        videoFragment = new VideoFragment();
        videoFragment.setHash(hashTag);
        videoFragment.setTrendingHashtagsList(trendingHashtagsList);
        galleryFragment = new UploadGalleryFragment();
        galleryFragment.setHash(hashTag);
        galleryFragment.setTrendingHashtagList(trendingHashtagsList);

        viewPager = findViewById(R.id.view_pager);
        tabLayout = findViewById(R.id.tab_layout);
        viewPager.setAdapter(new UploadPagerAdapter(getSupportFragmentManager()));
        tabLayout.setupWithViewPager(viewPager);
        findViewById(R.id.iv_back).setOnClickListener(v -> onBackPressed());

        // This runs on every onCreate, including recreation after rotation. Permissions already
        // granted are skipped, so a repeated prompt lists only what is still missing.
        requestMissingPermissions();
    }

    public void requestMissingPermissions() {
        String[] wanted = {
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        // Only ungranted permissions are collected. For example, if the camera was granted
        // earlier, the request holds the other three.
        List<String> missing = new ArrayList<>();
        for (String permission : wanted) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // When nothing is missing, requestPermissions is not called at all, so no dialog appears.
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), PERMISSION_REQUEST);
        }
    }

    /** Record and Gallery; the visible page is told through setUserVisibleHint, as both pages expect. */
    public class UploadPagerAdapter extends FragmentPagerAdapter {

        public UploadPagerAdapter(FragmentManager fm) {
            // With this flag, pages that are not current are not capped at STARTED by the adapter.
            super(fm, FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT);
        }

        @Override
        public Fragment getItem(int position) {
            // Every position other than 0 maps to the gallery; with getCount at 2, only 0 and 1
            // occur.
            return position == 0 ? videoFragment : galleryFragment;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // setupWithViewPager shows these titles on the tabs.
            return position == 0 ? getString(R.string.record) : getString(R.string.gallery);
        }
    }
}
