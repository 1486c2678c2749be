/*
 * Lets the user pick one or more device videos, either from a four-column grid filtered by folder
 * or from the system picker, while keeping their combined duration within a limit passed in the
 * launch intent. onCreate loads all videos on a background thread. Back on the UI thread it copies
 * them into displayedVideos, the list the grid adapter shares, and builds the folder list. Grid
 * taps go to toggleVideoSelection, which measures each clip with MediaPlayer, keeps selectedClips
 * and adapter.selectedPaths in step, and turns the next button on or off. A picker result adds one
 * more clip and hands the whole list back to the caller through setResult and finish.
 */
package com.dorvovik.dorvovik.upload_video;

import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvovik.dorvovik.R;

import io.paperdb.Paper;

import java.io.File;
import java.util.ArrayList;

import utils.AnalyticsTracker;
import utils.AppUtils;

import editor.VideoClip;

import adapters.FolderAdapter;
import adapters.MediaAdapter;

import models.Folder;
import models.VideoItem;

import listeners.OnItemClickListener;

import clicklisteners.ActionClickListener;
import clicklisteners.BackRotateClickListener;

public class VideoGalleryPage extends AppCompatActivity implements MediaAdapter.OnFolderClickListener, OnItemClickListener {

    /**
     * Value of the "hash" extra, returned to the caller as "hash_tag"; stays empty when the extra
     * is absent.
     */
    public String hash = "";
    public static final int REQUEST_NONE = 0;
    public RecyclerView thumbnailRecyclerView;
    public LinearLayout nextLayout;
    public TextView folderNameText;
    public RecyclerView folderRecyclerView;
    public MediaAdapter adapter;
    public Button nextButton;
    /**
     * Every video found on the device. The background load in onCreate replaces it as a whole, and
     * folder filtering reads from it.
     */
    public ArrayList<VideoItem> allVideos;
    public ArrayList<Folder> folders;
    /**
     * Index in folders of the last real folder chosen; the picker entry does not change it.
     */
    public int selectedPosition;
    public LinearLayout folderLayout;
    public FolderAdapter folderAdapter;
    /**
     * While true, grid taps are ignored. It is set when a picked clip is being returned and
     * cleared by onResume and by each rejected clip.
     */
    public boolean isProcessing = false;
    /**
     * Clips chosen so far, in tap order. Their durations are summed by getSelectedDuration for the
     * limit check, and each pairs with an entry in adapter.selectedPaths for the same video.
     */
    public ArrayList<VideoClip> selectedClips = new ArrayList<>();
    public int clipCount = 0;
    /**
     * The list object the grid adapter was built with. It is cleared and refilled in place rather
     * than replaced, so the adapter keeps showing the current folder.
     */
    public ArrayList<VideoItem> displayedVideos;
    /**
     * Maximum total duration in milliseconds. Without a "capture_limit" extra it stays 0, so any
     * clip with a positive duration is refused.
     */
    public long captureLimit;
    public String trendingHashtagsList;

    public LinearLayout progressLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme is set before setContentView, so the layout inflates with it.
        setTheme(R.style.LightTheme2020);
        // Paper must be initialised before Paper.book() is read further down.
        Paper.init(this);
        try {
            // setStatusBarColor only exists from API 21, hence the version check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = this.getWindow();
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
            }
        } catch (Exception e) {
            timber.log.Timber.tag("VideoGalleryAct").e("onCreate:  %s", e.toString());
        }

        setContentView(R.layout.activity_video_gallery_2);

        if (getIntent().hasExtra("hash")) {
            hash = getIntent().getStringExtra("hash");
        }

        if (getIntent().hasExtra("capture_limit")) {
            captureLimit = (int) getIntent().getLongExtra("capture_limit", 120000);
        }

        if (getIntent() != null) {
            if (getIntent().hasExtra("trending_hashtags_list")) {
                trendingHashtagsList = getIntent().getStringExtra("trending_hashtags_list");
            }
        }

        boolean isBusiness = Paper.book().read("is_business", false);

        thumbnailRecyclerView = (RecyclerView) findViewById(R.id.thumbnailRecyclerView);
        folderNameText = (TextView) findViewById(R.id.folder_name);
        folderLayout = (LinearLayout) findViewById(R.id.folder_rl);
        RelativeLayout folderR = (RelativeLayout) findViewById(R.id.folder_r);
        ImageView goBack = (ImageView) findViewById(R.id.goBack);
        ImageView addAd = (ImageView) findViewById(R.id.add_ad);

        progressLayout = (LinearLayout) findViewById(R.id.progress_ll);
        folderRecyclerView = (RecyclerView) findViewById(R.id.folder_name_rv);
        nextButton = (Button) findViewById(R.id.next);
        nextLayout = (LinearLayout) findViewById(R.id.ll_bt_next);
        View viewBtnNext = findViewById(R.id.view_bt_next);

        // Four thumbnails per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);
        thumbnailRecyclerView.setLayoutManager(gridLayoutManager);

        timber.log.Timber.tag("VideoGalleryAct").d("getAllMedia");

        displayedVideos = new ArrayList<>();
        allVideos = new ArrayList<>();
        folders = new ArrayList<>();
        // The progress layout stays visible until addFolderEntries hides it once the load has
        // finished.
        progressLayout.setVisibility(View.VISIBLE);

        adapter = new MediaAdapter(displayedVideos, this);
        thumbnailRecyclerView.setAdapter(adapter);
        adapter.clickListener = this;

        // Loads the device videos off the main thread, then fills the grid and the folder list
        Thread thread = new Thread(() -> {
            // The assignment runs on the worker thread before the UI runnable is posted, so that
            // runnable sees the loaded list.
            allVideos = AppUtils.getAllMediaVideos(this);

            runOnUiThread(() -> {
                // Items are copied into displayedVideos rather than assigned, because the adapter
                // holds a reference to that exact list.
                for (int i = 0; i < allVideos.size(); i++) {
                    displayedVideos.add(allVideos.get(i));
                }

                adapter.notifyDataSetChanged();
                // folders is replaced here. addFolderEntries then adds its two entries to this new
                // list before FolderAdapter is built on it.
                folders = AppUtils.getFolders(allVideos);
                addFolderEntries(this);
                folderAdapter = new FolderAdapter(folders, this, this);
                folderRecyclerView.setLayoutManager(new androidx.recyclerview.widget.LinearLayoutManager(this));
                folderRecyclerView.setAdapter(folderAdapter);
            });
        });

        thread.start();

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(Html.fromHtml("<small>Video duration should not be greater than 2 mins</small>"));
            getSupportActionBar().hide();
        }

        // Stays disabled until toggleVideoSelection adds the first clip.
        nextButton.setEnabled(false);

        // The folder header toggles the folder panel open and closed.
        folderR.setOnClickListener(view -> {
            if (folderLayout.getVisibility() == View.VISIBLE) {
                folderLayout.setVisibility(View.GONE);
            } else {
                folderLayout.setVisibility(View.VISIBLE);
            }
        });

        goBack.setOnClickListener(new BackRotateClickListener(VideoGalleryPage.this));

        viewBtnNext.setOnClickListener(new ActionClickListener(VideoGalleryPage.this));

        // A tap on the panel itself also toggles it, which hides it when it is showing.
        folderLayout.setOnClickListener(view -> {
            if (folderLayout.getVisibility() == View.VISIBLE) {
                folderLayout.setVisibility(View.GONE);
            } else {
                folderLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onFolderItemClick(int position) {
        timber.log.Timber.tag("VideoGalleryAct").d("onItemClick");

        String foldName = folders.get(position).name;

        // The picker entry opens the system video chooser under request 1001, which
        // onActivityResult handles. The panel is still hidden below.
        if (foldName.equals("More Videos ...")) {
            Intent intent = new Intent();
            intent.setType("video/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent, "Select Video"), 1001);
        } else {
            selectedPosition = position;
            folderNameText.setText(folders.get(position).name);
            displayedVideos.clear();

            try {
                // "All" keeps every video. Any other name keeps videos whose uri contains
                // "/name/". For example, folder "Camera" matches ".../DCIM/Camera/a.mp4" but not
                // ".../Camera2/a.mp4".
                for (VideoItem item : allVideos) {
                    if (foldName.equals("All")) {
                        displayedVideos.add(item);
                    } else if (item.uri.contains("/" + folderNameText.getText().toString() + "/")) {
                        displayedVideos.add(item);
                    }
                }
            } catch (Exception e) {
                // Any exception while filtering is only logged, and whatever was added so far is
                // shown.
                timber.log.Timber.tag("VideoGalleryAct").e("concurrent modification %s", e.toString());
            }

            // Changing folder drops the whole selection and returns the next button to its
            // disabled look.
            selectedClips = new ArrayList<>();
            nextButton.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.border_curved_not_submit, getTheme()));
            nextButton.setTextColor(Color.parseColor("#000000"));
            nextButton.setEnabled(false);
            adapter.selectedPaths = new ArrayList<>();
            adapter.notifyDataSetChanged();
        }
        folderLayout.setVisibility(View.GONE);
    }

    @Override
    public void toggleVideoSelection(VideoItem mediaItem) {
        timber.log.Timber.tag("VideoGalleryAct").d("onClickImage");

        // Taps are ignored while a picked clip is being returned.
        if (isProcessing)
            return;

        // The 200 MB limit (209715200 bytes) applies only when the resolved path exists as a file;
        // otherwise the duration checks still run.
        String selectedVideoPath = AppUtils.getPathFromUri(Uri.parse(mediaItem.uri), this);
        File file = new File(selectedVideoPath);
        if (file.exists()) {
            long fileSize = file.length();
            if (fileSize > (200 * 1024 * 1024)) {
                AppUtils.showToast(this, "File size should be less than 200MB");
                isProcessing = false;
                return;
            }
        }

        try {
            @SuppressWarnings("deprecation")
            MediaPlayer player = MediaPlayer.create(VideoGalleryPage.this,
                    Uri.parse(selectedVideoPath));
            // If MediaPlayer cannot open the raw path, it retries through getFileUri. If both
            // attempts give null, getDuration throws and the catch below shows the load error.
            if (player == null) {
                player = MediaPlayer.create(VideoGalleryPage.this, getFileUri(file));
            }

            long duration = player.getDuration();
            // The limit is only checked when this tap adds a clip. For
            // example, with a 120000 limit and 90000 already selected, a 40000 clip gives 130000
            // and is refused.
            long s = duration + getSelectedDuration();

            player.release();

            if (s > captureLimit && !adapter.selectedPaths.contains(mediaItem.imagePath)) {
                AppUtils.showToast(this, "Video duration should not be more than " + (captureLimit / 1000) + " seconds");
                isProcessing = false;
            } else {
                // A zero duration is refused whether the tap would add or remove.
                if (duration == 0) {
                    AppUtils.showToast(this, "Sorry This Video Cannot Be Loaded");
                    isProcessing = false;
                    return;
                }

                String imagePath = mediaItem.imagePath;
                VideoClip vc = new VideoClip();
                vc.durationMillis = duration;
                vc.filePath = selectedVideoPath;
                vc.speed = 0;
                vc.sourceType = 1;

                // Selection in the adapter is keyed by imagePath, while clips are matched by
                // resolved file path. Only the first clip with that path is removed.
                if (adapter.selectedPaths.contains(imagePath)) {
                    timber.log.Timber.tag("VideoGalleryAct").d("onClickImage removing item");

                    for (int i = 0; i < selectedClips.size(); i++) {
                        if (selectedClips.get(i).filePath.equals(selectedVideoPath)) {
                            selectedClips.remove(i);
                            break;
                        }
                    }

                    // Removing the last clip disables next and greys its layout again.
                    if (selectedClips.size() == 0) {
                        nextButton.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.border_curved_not_submit, getTheme()));
                        nextButton.setTextColor(Color.parseColor("#000000"));
                        nextButton.setEnabled(false);
                        nextLayout.setBackgroundColor(getResources().getColor(R.color.very_dark_grey));
                    }
                    adapter.selectedPaths.remove(imagePath);
                } else {
                    timber.log.Timber.tag("VideoGalleryAct").d("onClickImage adding item");
                    // Adding any clip enables next and switches it to the red style.
                    selectedClips.add(vc);

                    nextButton.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.border_curved_red, getTheme()));
                    nextButton.setTextColor(Color.parseColor("#FFFFFF"));
                    nextButton.setEnabled(true);
                    nextLayout.setBackgroundColor(getResources().getColor(R.color.leaderboard_tab_bg));
                    adapter.selectedPaths.add(imagePath);
                }

                // Redraws the grid so selection marks match adapter.selectedPaths.
                adapter.notifyDataSetChanged();
            }

        } catch (Exception e) {
            AppUtils.showToast(this, "Sorry This Video Cannot Be Loaded");
            isProcessing = false;
            e.printStackTrace();
        }

    }


    public final Uri getFileUri(File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(getApplicationContext(),
                    "com.dorvovik.dorvovik.fileprovider", file);
        } else {
            return Uri.fromFile(file);
        }

    }

    /**
     * Sums durationMillis over selectedClips and returns 0 when none are selected. For example,
     * clips of 30000 and 45000 give 75000.
     */
    public final long getSelectedDuration() {
        long duration = 0;
        for (VideoClip vc :
                selectedClips) {
            duration += vc.durationMillis;
        }
        return duration;
    }

    // Puts an "All" entry first and the entry that opens the system picker last
    public static void addFolderEntries(VideoGalleryPage page) {
        timber.log.Timber.tag("VideoGalleryAct").d("addLastFolder");
        // Called after the background load, so this is where the progress layout goes away.
        page.progressLayout.setVisibility(View.INVISIBLE);

        Folder f1 = new Folder();
        f1.name = "All";
        // The "All" count is the total number of loaded videos.
        f1.videoCount = page.allVideos.size();
        // Inserted at index 0, which shifts every real folder down by one.
        page.folders.add(0, f1);

        f1 = new Folder();
        f1.name = "More Videos ...";
        f1.videoCount = 0;
        // Appended last; onFolderItemClick recognises it by its name, not by its position.
        page.folders.add(f1);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        timber.log.Timber.tag("VideoGalleryAct").d("onActivityResult");

        // Cancelled or failed results are ignored.
        if (resultCode == RESULT_OK) {
            // Returned to the caller as the "height" extra.
            final int newSize = 512;

            if (requestCode == 1001) {
                Uri selectedVideoUri = data.getData();

                String selectedVideoPath = AppUtils.getPathFromUri(selectedVideoUri, this);
                // Gives up silently when the URI cannot be turned into a path.
                if (selectedVideoPath == null) {
                    return;
                }

                File file = new File(selectedVideoPath);
                if (file.exists()) {
                    long fileSize = file.length();
                    if (fileSize > (200 * 1024 * 1024)) {
                        AppUtils.showToast(this, "File size should be less than 200MB");
                        isProcessing = false;
                        return;
                    }
                }
                try {
                    @SuppressWarnings("deprecation")
                    MediaPlayer player = MediaPlayer.create(VideoGalleryPage.this,
                            Uri.parse(selectedVideoPath));
                    if (player == null) {
                        player = MediaPlayer.create(VideoGalleryPage.this, getFileUri(file));
                    }

                    long duration = player.getDuration();
                    long s = duration + getSelectedDuration();

                    player.release();
                    // A picked clip is always new, so the limit applies with no exception for
                    // already selected items. For example, with a 120000 limit, 60000 already
                    // selected and a 70000 clip, the total is 130000 and the clip is refused.
                    if (s > captureLimit) {
                        AppUtils.showToast(this, "Video duration should not be more than " + (captureLimit / 1000) + " seconds");
                        isProcessing = false;
                        return;
                    }

                    if (duration == 0) {
                        AppUtils.showToast(this, "Sorry This Video Cannot Be Loaded");
                        isProcessing = false;
                        return;
                    }

                    VideoClip picked = new VideoClip();
                    picked.durationMillis = duration;
                    picked.filePath = selectedVideoPath;
                    picked.sourceType = 1;
                    // The picked clip is added to the current grid selection, and the whole list
                    // is returned. isProcessing blocks further taps until the screen closes.
                    selectedClips.add(picked);
                    isProcessing = true;
                    setResult(RESULT_OK, new Intent()
                            .putExtra("clips", selectedClips)
                            .putExtra("height", newSize)
                            .putExtra("trending_hashtags_list", trendingHashtagsList)
                            .putExtra("hash_tag", hash));
                    finish();
                    return;
                } catch (Exception e) {
                    AppUtils.showToast(this, "Sorry This Video Cannot Be Loaded");
                    isProcessing = false;
                    e.printStackTrace();
                    return;
                }
            } else if (requestCode == 1234) {
                // Closes with RESULT_OK and no extras.
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    @Override
    public void onPause() {
        AnalyticsTracker.getInstance(this).trackScreenState(getClass().getSimpleName(), "PAUSED");

        super.onPause();
    }

    @Override
    public void onResume() {
        AnalyticsTracker.getInstance(this).trackScreenState(getClass().getSimpleName(), "STARTED");

        super.onResume();
        // Re-enables taps whenever the screen comes back into view.
        isProcessing = false;
    }
}
