/*
 * Shows the device's videos in a four-column grid and starts the thumbnail step for the one
 * picked. Loading is deferred: the MediaStore loader starts only when the fragment becomes visible
 * while resumed, and its cursor, newest first, goes to the adapter. On a click the path is
 * resolved, duration and height are read, and videos under 45 seconds or over 2 minutes are
 * rejected with a toast. An accepted video opens ThumbnailActivity with the path, formatted
 * duration, height, an output name and the hashtag values set earlier, then the host activity is
 * finished.
 */
package com.dorvovik.dorvovik.upload_video.fragments;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.Utils.DorvoVikUtils;
import com.dorvovik.dorvovik.interfaces.FragmentListners;
import com.dorvovik.dorvovik.upload_video.ThumbnailActivity;
import com.dorvovik.dorvovik.upload_video.UploadVideoActivity;
import com.dorvovik.dorvovik.upload_video.adapter.MediaStoreAdapter;

import java.util.Date;

public class UploadGalleryFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>,
        MediaStoreAdapter.OnClickThumbListener{


    private static final String TAG = "UploadGallery";

    private static final int MEDIASTORE_LOADER_ID = 0;

    private RecyclerView mThumbnailRecyclerView;
    private MediaStoreAdapter mMediaStoreAdapter;

    /**
     * Last value passed to setUserVisibleHint.
     */
    boolean mIsVisibleToUser = false;
    Context context;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        mIsVisibleToUser = isVisibleToUser;

        // Before resume the visibility is only recorded; no loader starts until a later call
        // arrives while resumed.
        if (isResumed()) { // fragment have created
            if (mIsVisibleToUser) {
                onVisible();
            } else {
                onInVisible();
            }
        }
    }

    public void onInVisible() {

    }

    private void onVisible() {
        try {
            // initLoader reuses an existing loader with this id, so repeated visibility changes do
            // not rerun the query; results arrive in onLoadFinished.
            getLoaderManager().initLoader(MEDIASTORE_LOADER_ID, null, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    FragmentListners.onFragmentClickItemListener callback;

    public void setCallback(FragmentListners.onFragmentClickItemListener callback) {
        this.callback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_upload_gallery, container, false);
        context = inflater.getContext();
        mThumbnailRecyclerView = (RecyclerView) view.findViewById(R.id.thumbnailRecyclerView);

        // Four thumbnails per row.
        GridLayoutManager layoutManager = new GridLayoutManager(context, 4);
        mThumbnailRecyclerView.setLayoutManager(layoutManager);

        // The inflater's context is cast to UploadVideoActivity, so this fragment must be hosted
        // by that activity or the cast throws.
        mMediaStoreAdapter = new MediaStoreAdapter((UploadVideoActivity) context);
        mMediaStoreAdapter.setmOnClickThumbListener(this);
        mThumbnailRecyclerView.setAdapter(mMediaStoreAdapter);

        return view;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        final String[] PROJECTION = {
                MediaStore.Files.FileColumns._ID,
                MediaStore.Files.FileColumns.DATE_ADDED,
                MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.MEDIA_TYPE};

        // Limits the files table to video rows; the value is written into the clause, so no
        // selection arguments are passed.
        String selectionClause = MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;

        // Sorted by DATE_ADDED descending, so the newest videos come first.
        return new CursorLoader(context, MediaStore.Files.getContentUri("external"),
                PROJECTION, selectionClause, null, MediaStore.Files.FileColumns.DATE_ADDED + " DESC");
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
        // Each new load result replaces the adapter's cursor.
        mMediaStoreAdapter.changeCursor(data);
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        // Clears the adapter's cursor when the loader's data is released.
        mMediaStoreAdapter.changeCursor(null);
    }

    @Override
    public void onClickImage(Uri uris) {
        // isUploaded blocks a second click while one is being handled; every later exit, success,
        // rejection or error, sets it back to false.
        if(isUploaded) return;
        isUploaded = true;
        try {
            videoPath = DorvoVikUtils.getPath(uris, context);
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();

            // Stays 480 if the height metadata is missing or not a number.
            int height = 480;
            long time;
            try {
                retriever.setDataSource(videoPath);
                try {
                    height = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                    int width = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Duration in milliseconds; if it is missing, parseLong throws and the outer catch
                // shows the error toast.
                time = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            } finally {
                // Released in finally so the retriever is freed even when a metadata read throws.
                retriever.release();
            }
            int minutes = (int) (time / 1000) / 60;
            int seconds = (int) (time / 1000) % 60;
            // E.g. 44000 ms gives 0:44 and is rejected; 45000 ms gives 0:45 and passes.
            if (minutes == 0 && seconds < 45) {
                DorvoVikUtils.showToast(context, "Video duration should not be less than 45 sec");
                isUploaded = false;
                return;
            }

            else if (minutes > 2 || (minutes == 2 && seconds > 0)) {
                DorvoVikUtils.showToast(context, "Video duration should not be more than 2 mins");
                isUploaded = false;
                return;
            }

            // mm:ss from whole seconds, e.g. 95000 ms gives 01:35.
            String duration = String.format("%02d:%02d", (time / 1000) / 60, (time / 1000) % 60);
            // Output name built from the current epoch milliseconds.
            String storage_path = "/rec" + new Date().getTime() + ".mp4";

            // Reset before leaving so the fragment takes clicks again if it stays alive.
            isUploaded = false;

            // Keeps the extra a string rather than null when no hashtag list was set.
            if(trendingHashtagList==null){
                trendingHashtagList = "";
            }
            Log.d(TAG, "onClickImage: trending = "+trendingHashtagList);
            startActivity(new Intent(context, ThumbnailActivity.class)
                    .putExtra("filename", videoPath)
                    .putExtra("duration", duration)
                    .putExtra("height", height)
                    .putExtra("storage_path", storage_path)
                    .putExtra("trending_hashtags_list",trendingHashtagList)
                    .putExtra("hash_tag",hash));
            // Closes the host once ThumbnailActivity is started; getActivity returns null after
            // the fragment is detached, hence the check.
            if (getActivity()!=null) getActivity().finish();
        } catch (Exception e) {
            // Any failure resolving the path or reading metadata lands here, and the click is
            // allowed again.
            DorvoVikUtils.showToast(context, "Oops! We hate to say error retriving video details.Please try again after few minutes.");
            e.printStackTrace();
            isUploaded = false;
            return;
        }
    }


    String videoPath ="";

    boolean isUploaded = false;
    /**
     * Passed on as the hash_tag extra; empty unless setHash was called.
     */
    String hash = "";
    boolean is_business = false;

    public void setHash(String hash) {
        this.hash = hash;
    }

    public String getHash() {
        return hash;
    }
    /**
     * Null until set; replaced by an empty string at click time.
     */
    String trendingHashtagList;


    public void setTrendingHashtagList(String trendingHashtagList) {
        this.trendingHashtagList = trendingHashtagList;
    }
}
