/*
 * Lets the user pick one video from the device's video library and pass it on to
 * ThumbnailActivity. getAllMedia reads MediaStore on a background thread and posts each row to the
 * UI thread, where temp collects every video with a non-zero duration and addVideo copies it into
 * videoItems, the list the grid shows, while counting it under its parent folder in folder_names.
 * Tapping a thumbnail runs a duration check, then toggles the selection and the Next bar. The
 * folder list filters temp back into videoItems. "More Videos ..." opens the system chooser, whose
 * result gets the same duration check in onActivityResult. isUploaded blocks new taps after Next
 * is pressed until onResume clears it.
 */
package com.dorvovik.dorvovik.upload_video;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.util.Log;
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.util.CognitoDeviceHelper;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.Utils.DorvoVikUtils;
import com.dorvovik.dorvovik.Utils.CacheUtils;
import com.dorvovik.dorvovik.Utils.Jarvis;
import com.dorvovik.dorvovik.interfaces.ItemClickListener;
import com.dorvovik.dorvovik.upload_video.adapter.GalleyAdapter;
import com.dorvovik.dorvovik.upload_video.adapter.MediaStoreAdapter;
import com.dorvovik.dorvovik.upload_video.adapter.MediaStoreArrayAdapter;
import com.dorvovik.dorvovik.upload_video.data.FolderData;
import com.dorvovik.dorvovik.upload_video.data.MediaQuery;
import com.dorvovik.dorvovik.upload_video.data.VideoItem;
import com.bumptech.glide.Glide;

import io.paperdb.Paper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Receives thumbnail taps from the grid adapter through onClickImage and folder row taps from
 * GalleyAdapter through onItemClick.
 */
public class VideoGalleryActivity extends AppCompatActivity implements MediaStoreArrayAdapter.OnClickThumbListener, ItemClickListener {
    /**
     * Request code used to match the chooser result in onActivityResult with the launch in
     * onItemClick.
     */
    private static final int REQUEST_TAKE_GALLERY_VIDEO = 1001;
    private static final String TAG = "VideoGalleryAct";
    private static final int MEDIASTORE_LOADER_ID = 0;


    private RecyclerView mThumbnailRecyclerView;
    private RecyclerView folder_name_rv;
    private TextView folder_name;
    private LinearLayout folder_rl, progress_ll, ll_bt_next;
    private ImageView goBack, iv_down_arrow;

    /**
     * Folder rows: "All" at index 0, one entry per parent directory in load order, and "More
     * Videos ..." last, once addLastFolder has run.
     */
    ArrayList<FolderData> folder_names;
    private VideoItem videoItem;
    private Button next;

    private GalleyAdapter galleyAdapter;
    ArrayList<String> list;
    boolean isScrolling;
    GridLayoutManager gridLayoutManager;
    /**
     * Every loaded video with a non-zero duration, in query order; folder filtering always
     * rebuilds videoItems from this list.
     */
    ArrayList<VideoItem> temp;
    /**
     * The same list instance given to mediaStoreArrayAdapter, so clearing or adding here and
     * calling notifyDataSetChanged changes the grid directly.
     */
    ArrayList<VideoItem> videoItems;
    String videoPath = "";
    String hash = "";
    String trendingHashtagsList;
    /**
     * True from the Next tap until onResume; while set, onClickImage ignores taps.
     */
    boolean isUploaded = false;
    boolean is_business = false;
    /**
     * Path of the video that passed the duration check, sent as both "filename" and
     * "storage_path".
     */
    String selectedVideoPath ="";
    String VideoPath ="";

    private MediaStoreAdapter mMediaStoreAdapter;
    MediaStoreArrayAdapter mediaStoreArrayAdapter;
    private View view_bt_next;
    private RelativeLayout folder_r;

    MediaQuery mediaQuery;
    int count =0;
    private int position = 0;

    public void setHash(String hash) {
        this.hash = hash;
    }

    public String getHash() {
        return this.hash;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Paper must be initialised before the stored "dark_mode" and "is_business" values are
        // read.
        Paper.init(this);
        String colorstring = Paper.book().read("dark_mode");

        // The theme is chosen before setContentView so the inflated layout picks it up.
        if (colorstring != null && !colorstring.isEmpty() && colorstring.equals("yes")) {
            setTheme(R.style.darkTheme);
        }else {
            setTheme(R.style.AppTheme);
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = this.getWindow();
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(ContextCompat.getColor(this, R.color.black));
            }
        }catch (Exception e){
            Log.e(TAG, "onCreate: ", e);
        }
        setContentView(R.layout.activity_video_gallery_2);

        // The hashtag extra is forwarded unchanged to ThumbnailActivity as "hash_tag".
        if (getIntent().hasExtra("hash")) {
            hash = getIntent().getStringExtra("hash");
        }

        if(getIntent()!=null) {
            if (getIntent().hasExtra("trending_hashtags_list")) {
                trendingHashtagsList = getIntent().getStringExtra("trending_hashtags_list");
            }
        }

        // Business accounts get a 5 minute limit instead of 2 in the duration checks.
        is_business = Paper.book().read("is_business", false);
        mThumbnailRecyclerView = (RecyclerView) findViewById(R.id.thumbnailRecyclerView);
        folder_name = (TextView) findViewById(R.id.folder_name);
        folder_rl = (LinearLayout) findViewById(R.id.folder_rl);
        folder_r = (RelativeLayout) findViewById(R.id.folder_r);
        goBack = (ImageView) findViewById(R.id.goBack);
        iv_down_arrow = (ImageView) findViewById(R.id.iv_down_arrow);
        progress_ll = (LinearLayout) findViewById(R.id.progress_ll);
        folder_name_rv = (RecyclerView) findViewById(R.id.folder_name_rv);
        next = (Button) findViewById(R.id.next);
        ll_bt_next = (LinearLayout) findViewById(R.id.ll_bt_next);
        view_bt_next = findViewById(R.id.view_bt_next);

        // Four thumbnails per grid row.
        gridLayoutManager = new GridLayoutManager(this,4);
        mThumbnailRecyclerView.setLayoutManager(gridLayoutManager);

        if(CacheUtils.isDarkMode(this)){
            Glide.with(this)
                    .load(getResources().getDrawable(R.drawable.ic_close_white_24dp))
                    .into(goBack);

            Glide.with(this)
                    .load(getResources().getDrawable(R.drawable.ic_keyboard_arrow_down_white))
                    .into(iv_down_arrow);
        }else {
            Glide.with(this)
                    .load(getResources().getDrawable(R.drawable.ic_close_black_24dp))
                    .into(goBack);

            Glide.with(this)
                    .load(getResources().getDrawable(R.drawable.ic_keyboard_arrow_down_black))
                    .into(iv_down_arrow);
        }

        // Starts loading right after the views are bound, because getAllMedia uses the grid, the
        // progress layout and the folder label.
        getAllMedia();


        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(Html.fromHtml("<small>Video duration should not be greater than 2 mins</small>"));
            getSupportActionBar().hide();
        }

        // Next stays disabled until a thumbnail passes the checks in onClickImage.
        next.setEnabled(false);


        // Toggles the folder panel. A new GalleyAdapter is built each time it opens, so it shows
        // the current folder_names counts and highlights selected_position.
        folder_r.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (folder_rl.getVisibility() == View.VISIBLE) {
                    folder_rl.setVisibility(View.GONE);
                } else {
                    folder_rl.setVisibility(View.VISIBLE);
                    galleyAdapter = new GalleyAdapter(folder_names, VideoGalleryActivity.this, selected_position);

                    folder_name_rv.setLayoutManager(new LinearLayoutManager(VideoGalleryActivity.this));
                    folder_name_rv.setAdapter(galleyAdapter);
                    galleyAdapter.setItemClickListener(VideoGalleryActivity.this);
                }
            }
        });

        goBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Acts only once a video is selected. isUploaded is set before launching so a later tap
        // cannot change the selection, and finish removes this screen from the back stack.
        view_bt_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoItem!=null) {
                    isUploaded = true;

                    // The "duration" extra here is the "mm:ss" text built while loading, and the
                    // height is fixed at 512.
                    Intent thumbnail = new Intent(VideoGalleryActivity.this, ThumbnailActivity.class)
                            .putExtra("filename", selectedVideoPath)
                            .putExtra("duration", videoItem.getDuration_seconds())
                            .putExtra("height", 512)
                            .putExtra("storage_path", selectedVideoPath)
                            .putExtra("trending_hashtags_list",trendingHashtagsList)
                            .putExtra("hash_tag", hash);
                    startActivity(thumbnail);
                    finish();
                }
            }
        });

        // Tapping outside the list inside the panel closes it.
        folder_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                folder_rl.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void onPause() {
        // Records the pause under this class's simple name; onResume records "STARTED" the same
        // way.
        Jarvis.getInstance(this).setTimeRecord(getClass().getSimpleName(), "PAUSED");

        super.onPause();
    }

    @Override
    public void onClickImage(VideoItem videoItem1) {
        if (isUploaded) {
            return;
        }
        // Turns the MediaStore DATA string into a path, then asks MediaPlayer for the real length
        // in milliseconds.
        VideoPath = DorvoVikUtils.getPath(Uri.parse(videoItem1.getDATA()), this);
        try {
            MediaPlayer mp = MediaPlayer.create(this, Uri.parse(VideoPath));
            int duration = mp.getDuration();
            mp.release();

            // Whole seconds split into minutes and leftover seconds, for example 125000 ms gives
            // 125 s, so 2 minutes and 5 seconds.
            int minutes = (duration / 1000) / 60;
            int seconds = (duration / 1000) % 60;
            // The limit is inclusive. With the 2 minute limit, 2:00 gives minutes 2 and seconds 0,
            // so both tests fail and it is accepted. 2:05 has minutes above 1 with seconds above
            // 0, so it is rejected, and so is 3:00. With the business limit the same holds around
            // 5:00.
            if (minutes > (is_business ? 5 : 2) || (minutes > (is_business ? 4 : 1) && seconds > 0)) {
                if (is_business) {
                    DorvoVikUtils.showToast(this, "Video duration should not be more than 5 mins");
                } else {
                    DorvoVikUtils.showToast(this, "Video duration should not be more than 2 mins");
                }
                isUploaded = false;

            } else if (minutes == 0 && seconds == 0) {
                DorvoVikUtils.showToast(this, "Sorry This Video Cannot Be Loaded");
                isUploaded = false;

            } else {
                selectedVideoPath = VideoPath;

                // current is set to the tapped id before the comparison, so tapping the already
                // selected thumbnail matches and clears the selection, while any other id selects
                // the new one.
                current = videoItem1.get_ID();


                if(mediaStoreArrayAdapter.getSelected_position().equals(current)){
                    current = "";
                    next.setBackground(getResources().getDrawable(R.drawable.border_curved_not_submit));
                    next.setTextColor(Color.parseColor("#000000"));
                    next.setEnabled(false);
                    videoItem = null;

                    disableNextButton();
                }else {
                    next.setBackground(getResources().getDrawable(R.drawable.border_curved_red));
                    next.setTextColor(Color.parseColor("#FFFFFF"));
                    next.setEnabled(true);
                    videoItem = videoItem1;

                    enableNextButton();
                }
                // The adapter highlights the row whose id equals current; an empty string leaves
                // nothing highlighted.
                mediaStoreArrayAdapter.setSelected_position(current);
                mediaStoreArrayAdapter.notifyDataSetChanged();


            }
        } catch (Exception e) {
            // Any failure, including MediaPlayer.create failing on the file, is reported to the
            // log endpoint with the stack trace, and the user just sees the toast.
            sendErrorLogs(Log.getStackTraceString(e), "upload_error_gallery");
            DorvoVikUtils.showToast(this, "Sorry This Video Cannot Be Loaded");
            isUploaded = false;
            e.printStackTrace();
        }

    }

    /**
     * Id of the selected thumbnail, or "" when none is selected.
     */
    private String current;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles the system chooser result with the same duration rule as onClickImage. On
        // success it skips the selection step and goes straight to ThumbnailActivity.
        if (resultCode == RESULT_OK && requestCode == REQUEST_TAKE_GALLERY_VIDEO) {
            VideoPath = DorvoVikUtils.getPath(data.getData(), this);
            if (VideoPath != null) {
                try {
                    MediaPlayer mp = MediaPlayer.create(this, Uri.parse(VideoPath));
                    int duration = mp.getDuration();
                    mp.release();

                    int minutes = (duration / 1000) / 60;
                    int seconds = (duration / 1000) % 60;
                    if (minutes > (is_business ? 5 : 2) || (minutes > (is_business ? 4 : 1) && seconds > 0)) {
                        if (is_business) {
                            DorvoVikUtils.showToast(this, "Video duration should not be more than 5 mins");
                        } else {
                            DorvoVikUtils.showToast(this, "Video duration should not be more than 2 mins");
                        }
                    } else if (minutes == 0 && seconds == 0) {
                        DorvoVikUtils.showToast(this, "Sorry This Video Cannot Be Loaded");
                    } else {
                        selectedVideoPath = VideoPath;

                        // The duration here is formatted from the MediaPlayer length, because a
                        // chooser result has no VideoItem.
                        Intent thumbnail = new Intent(this, ThumbnailActivity.class)
                                .putExtra("filename", selectedVideoPath)
                                .putExtra("duration", String.format("%02d:%02d", minutes, seconds))
                                .putExtra("height", 512)
                                .putExtra("storage_path", selectedVideoPath)
                                .putExtra("trending_hashtags_list", trendingHashtagsList)
                                .putExtra("hash_tag", hash);
                        startActivity(thumbnail);
                        finish();
                    }
                } catch (Exception e) {
                    sendErrorLogs(Log.getStackTraceString(e), "upload_error_gallery");
                    DorvoVikUtils.showToast(this, "Sorry This Video Cannot Be Loaded");
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onResume() {

        Jarvis.getInstance(this).setTimeRecord(getClass().getSimpleName(), "STARTED");

        super.onResume();

        // Reset after returning to this screen so thumbnails can be tapped again.
        isUploaded = false;
    }

    /**
     * Must run on the UI thread: it creates the lists and adapter here and only queries MediaStore
     * on the worker thread.
     */
    public void getAllMedia() {
        videoItems = new ArrayList<>();
        temp = new ArrayList<>();
        folder_names = new ArrayList<>();

        progress_ll.setVisibility(View.VISIBLE);

        mediaStoreArrayAdapter = new MediaStoreArrayAdapter(videoItems, this);
        mThumbnailRecyclerView.setAdapter(mediaStoreArrayAdapter);
        mediaStoreArrayAdapter.setmOnClickThumbListener(this);

        // Each runOnUiThread call from this thread is posted to the main thread queue in order. So
        // a row's temp.add runs before its addVideo, and addLastFolder runs after all of them.
        new Thread(new Runnable() { //run your loading in new thread
            @Override
            public void run() {
                String[] projection = {MediaStore.Video.Media._ID, MediaStore.Video.Media.ARTIST, MediaStore.Video.Media.TITLE, MediaStore.Video.Media.DATA, MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.DURATION};
                // Newest MediaStore ids first, so the grid shows recently added videos at the top.
                Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Video.Media._ID + " DESC");


                try {
                    // An empty result leaves the cursor with no row, so the first getString
                    // throws. The catch then still closes the cursor and posts addLastFolder,
                    // which hides the progress view.
                    cursor.moveToFirst();

                    do {
                        final VideoItem video = new VideoItem();
                        String vid_id = cursor.getString(0);
                        video.set_ID(vid_id);
                        video.setARTIST(MediaStore.Video.Thumbnails.getThumbnail(getContentResolver(), cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media._ID)), MediaStore.Video.Thumbnails.MINI_KIND, null));
                        video.setTITLE(cursor.getString(2));
                        video.setDATA(cursor.getString(3));
                        video.setDISPLAY_NAME(cursor.getString(4));
                        video.setDURATION(cursor.getString(5));
                        // DURATION is in milliseconds, for example 61000 gives 1 minute 1 second,
                        // shown as "01:01".
                        long duration_long = Long.parseLong(video.getDURATION());
                        int minutes = (int) ((duration_long / 1000) / 60);
                        int seconds = (int) ((duration_long / 1000) % 60);


                        String select_duration = String.format("%02d:%02d", minutes, seconds);
                        video.setDuration_seconds(select_duration);

                        // Rows shorter than one second never reach temp, so they are left out of
                        // the grid, the folder counts and the "All" count.
                        if (!select_duration.equals("00:00")) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    temp.add(video);
                                }
                            });
                        }


                        // Posted for every row, including skipped ones. addVideo then finds no
                        // temp entry at count, its lookup throws inside its own catch, and count
                        // stays equal to the number of videos shown.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                addVideo();
                            }
                        });
                    } while (cursor.moveToNext());

                    // Added only after the loop so the "All" count equals the final size of temp.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            addLastFolder();
                        }
                    });


                    cursor.close();

                } catch (Exception e) {
                    // The same cleanup as the normal path, so the progress view is hidden and the
                    // folder list still gets its fixed rows after a failure.
                    if (cursor != null) {
                        cursor.close();
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            addLastFolder();
                        }
                    });
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Adds the two fixed folder rows and hides the progress view. "All" goes to index 0 and "More
     * Videos ..." to the end, after the directory rows addVideo created.
     */
    private void addLastFolder() {
        progress_ll.setVisibility(View.INVISIBLE);
        FolderData add_folder = new FolderData();
        add_folder.setFolder_name("All");
        add_folder.setCount(temp.size());
        folder_names.add(0, add_folder);


        add_folder = new FolderData();
        add_folder.setFolder_name("More Videos ...");
        add_folder.setCount(0);
        folder_names.add(add_folder);
    }

    // Shows the next loaded video and counts it under its parent folder
    private void addVideo() {
        // temp.get(0) fails on an empty list before anything changes, and the catch absorbs that.
        try {
            String[] str = temp.get(0).getDATA().split("/");
            folder_name.setText("All");
            // count is the index of the next temp entry that has not yet been moved into
            // videoItems.
            VideoItem video = temp.get(count);
            videoItems.add(video);

            boolean folder_exists = false;
            // The second-to-last path segment is the parent directory, for example
            // "/storage/emulated/0/DCIM/Camera/a.mp4" gives "Camera". The first video in a
            // directory creates its row with its thumbnail as the image, and later ones increase
            // the count.
            String[] strings = video.getDATA().split("/");
            for (int i = 0; i < folder_names.size(); i++) {
                if (folder_names.get(i).getFolder_name().equals(strings[strings.length - 2])) {
                    folder_names.get(i).setCount(folder_names.get(i).getCount() + 1);
                    folder_exists = true;
                    break;
                }
            }
            if (!folder_exists) {
                FolderData add_folder = new FolderData();
                add_folder.setFolder_name(strings[strings.length - 2]);
                add_folder.setCount(1);
                add_folder.setImage_url(video.getARTIST());
                folder_names.add(add_folder);
            }

            // count advances only after a successful move, keeping it in step with temp.
            count = count + 1;
            mediaStoreArrayAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Index of the last chosen folder row, passed to GalleyAdapter to highlight it when the panel
     * reopens.
     */
    private int selected_position;

    @Override
    public void onItemClick(int position) {
        String folder_name_string = folder_names.get(position).getFolder_name();
        // The last row opens the system content chooser for any video type instead of filtering.
        // Its result arrives in onActivityResult under REQUEST_TAKE_GALLERY_VIDEO.
        if (folder_name_string.equals("More Videos ...")) {
            Intent intent = new Intent();
            intent.setType("video/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent, "Select Video"), REQUEST_TAKE_GALLERY_VIDEO);
            folder_rl.setVisibility(View.GONE);
        } else {
            selected_position = position;
            folder_name.setText(folder_names.get(position).getFolder_name());

            // videoItems is refilled from temp, so switching folders never reloads MediaStore.
            videoItems.clear();

            for (VideoItem video : temp) {
                if (folder_name_string.equals("All")) {
                    videoItems.add(video);
                } else {
                    // Slashes on both sides match a whole directory segment rather than the file
                    // name or a longer folder name, for example "/Camera/" inside ".../DCIM/Camera/a.mp4".
                    if (video.getDATA().contains("/" + folder_name.getText().toString() + "/")) {
                        videoItems.add(video);
                    }
                }
            }
            // Switching folders drops any selection: current, videoItem and the Next button are
            // reset as in the deselect branch of onClickImage.
            current = "";
            next.setBackground(getResources().getDrawable(R.drawable.border_curved_not_submit));
            next.setTextColor(Color.parseColor("#000000"));
            next.setEnabled(false);
            videoItem = null;

            mediaStoreArrayAdapter.setSelected_position(current);
            mediaStoreArrayAdapter.notifyDataSetChanged();

            folder_rl.setVisibility(View.GONE);
        }

    }

    /**
     * Posts an error report as form fields: error_log holds device details followed by the log
     * text, and log_type holds the category.
     */
    private void sendErrorLogs(String log,String type) {
        String app_version = "3.1.7";
        String device_version = "";
        try {
            device_version = "" + Build.VERSION.SDK_INT;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The device line comes from CognitoDeviceHelper.getDeviceName and the API level from
        // Build.VERSION.SDK_INT.
        String Device_details = "\nDevice name : " + CognitoDeviceHelper.getDeviceName() + "\nAndroid Version : " + device_version + "\nCurrent Apk Version : " + app_version + "\n";
        try {
            // A new queue per report, stopped in both the success and error listener once the
            // single request finishes.
            final RequestQueue queue = Volley.newRequestQueue(this.getApplicationContext());
            StringRequest sendLogs = new StringRequest(Request.Method.POST, "https://api.backend.example/api/v1/save_android_logs/", new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    queue.stop();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    queue.stop();
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // The stored access token, when present and non-empty, is sent as a Bearer
                    // Authorization header. Otherwise no headers are added.
                    Paper.init(VideoGalleryActivity.this.getApplicationContext());
                    String token = Paper.book().read("access_token");
                    Map<String, String> headers = new HashMap<>();
                    if (token != null && !token.isEmpty())
                        headers.put("Authorization", "Bearer " + token);
                    return headers;
                }

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> data = new HashMap<String, String>();
                    data.put("error_log", Device_details + log);
                    data.put("log_type", type);
                    return data;
                }
            };
            try {
                // 30 second timeout with zero retries, so each report is attempted once.
                sendLogs.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 2.0f));
                queue.add(sendLogs);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only recolours the bar around Next; the callers set the button's own background, text colour
     * and enabled state.
     */
    private void enableNextButton() {
        ll_bt_next.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
    }
    private void disableNextButton() {
        ll_bt_next.setBackgroundColor(getResources().getColor(R.color.very_dark_grey));

    }
}
