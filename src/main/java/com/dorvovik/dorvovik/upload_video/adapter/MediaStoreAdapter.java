/*
 * Shows thumbnails read row by row from a MediaStore cursor, where each row's MEDIA_TYPE decides
 * whether a video micro thumbnail is fetched or a placeholder drawable is shown. Once a cursor is
 * passed to changeCursor the adapter owns it, and the cursor it replaces is closed. A tap goes
 * through the holder's adapter position to getOnClickUri, which turns the row's DATA path into a
 * file Uri and hands it to OnClickThumbListener for video rows only.
 */
package com.dorvovik.dorvovik.upload_video.adapter;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvovik.dorvovik.R;

public class MediaStoreAdapter extends RecyclerView.Adapter<MediaStoreAdapter.ViewHolder> {


    private final Activity mActivity;
    /**
     * Shared by binding and click handling; both move its position, so every read must follow its
     * own moveToPosition call.
     */
    private Cursor mMediaStoreCursor;

    public OnClickThumbListener getmOnClickThumbListener() {
        return mOnClickThumbListener;
    }

    public void setmOnClickThumbListener(OnClickThumbListener mOnClickThumbListener) {
        this.mOnClickThumbListener = mOnClickThumbListener;
    }

    private OnClickThumbListener mOnClickThumbListener;


    @Override
    public int getItemCount() {
        return mMediaStoreCursor == null ? 0 : mMediaStoreCursor.getCount();
    }

    // Returns the previous cursor, or null if the cursor did not change
    private Cursor swapCursor(Cursor cursor) {
        // Passing in the current cursor does nothing and returns null, which keeps changeCursor
        // from closing the cursor still in use.
        if (mMediaStoreCursor == cursor) {
            return null;
        }
        Cursor oldCursor = mMediaStoreCursor;
        this.mMediaStoreCursor = cursor;
        // A null cursor makes the count 0, and a refresh is sent either way.
        this.notifyDataSetChanged();
        return oldCursor;
    }

    /**
     * Use this to replace the data: the previous cursor is closed here, so callers must not keep
     * using it.
     */
    public void changeCursor(Cursor cursor) {
        Cursor old = swapCursor(cursor);
        if (old != null) {
            old.close();
        }
    }

    public MediaStoreAdapter(Activity activity) {
        mActivity = activity;
    }

    @NonNull
    @Override
    public MediaStoreAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_media_image_viewer, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MediaStoreAdapter.ViewHolder holder, int position) {
        // Fetched on the binding thread for every bind; a null result, as for any non-video row,
        // falls back to the placeholder drawable.
        Bitmap bitmapFromMediaStore = getBitmapFromMediaStore(position);
        if (bitmapFromMediaStore != null) {
            holder.getmImageView().setImageBitmap(bitmapFromMediaStore);
        }else{
            holder.getmImageView().setImageResource(R.drawable.border_curved_border);
        }

    }

    private Bitmap getBitmapFromMediaStore(int position) {
        // Requires the cursor to hold both _ID and MEDIA_TYPE columns; the thumbnail is looked up
        // by the _ID value at that row.
        int idCol = mMediaStoreCursor.getColumnIndex(MediaStore.Video.Media._ID);
        int mediaTypeCol = mMediaStoreCursor.getColumnIndex(MediaStore.Files.FileColumns.MEDIA_TYPE);
        mMediaStoreCursor.moveToPosition(position);
        Bitmap bitmap = null;
        if (mMediaStoreCursor.getInt(mediaTypeCol) ==
                MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
            long id = mMediaStoreCursor.getLong(idCol);
            ContentResolver cr = mActivity.getContentResolver();
            bitmap = MediaStore.Video.Thumbnails
                    .getThumbnail(cr, id, MediaStore.Images.Thumbnails.MICRO_KIND, null);
        }
        return bitmap; }

    public void getOnClickUri(int position) {
        // idCol here holds the MEDIA_TYPE column index, used below for the video check.
        int idCol = mMediaStoreCursor.getColumnIndex(MediaStore.Files.FileColumns.MEDIA_TYPE);
        int uriCol = mMediaStoreCursor.getColumnIndex(MediaStore.Video.Media.DATA);
        mMediaStoreCursor.moveToPosition(position);
        Uri uri = Uri.parse("file://" + mMediaStoreCursor.getString(uriCol));
        if (mMediaStoreCursor.getInt(idCol) ==
                MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
            if (mOnClickThumbListener != null){
                mOnClickThumbListener.onClickImage(uri);
            }
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView mImageView;

        public ViewHolder(View itemView) {
            super(itemView);
            mImageView = (ImageView) itemView.findViewById(R.id.mediastoreImageView);
            mImageView.setOnClickListener(this);

        }

        public ImageView getmImageView() {
            return mImageView;
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // NO_POSITION is returned while the holder's position is unknown, such as during a
            // pending layout change, so those taps are ignored.
            if (position != RecyclerView.NO_POSITION) {
                getOnClickUri(position);
            }
        }
    }

    public interface OnClickThumbListener{
        void onClickImage(Uri uri);
    }


}
