/*
 * Lists VideoItem entries as thumbnails with a duration label, dimming items flagged by
 * isVideoSmaller or isVideoGreater and marking the one whose ID matches the stored selection. The
 * selection is kept as an item ID string rather than an index, so it follows the item and not its
 * row. A tap on the image passes the VideoItem at the holder's current position to
 * OnClickThumbListener.
 */
package com.dorvovik.dorvovik.upload_video.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.upload_video.data.VideoItem;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class MediaStoreArrayAdapter extends RecyclerView.Adapter<MediaStoreArrayAdapter.ViewHolder> {

    Context context;
    /**
     * Holds the _ID of the selected item and starts empty; it must not be null, since binding
     * calls equals on it.
     */
    private String selected_position;

    private OnClickThumbListener mOnClickThumbListener;
    private ArrayList<VideoItem> videoList;

    public void setmOnClickThumbListener(OnClickThumbListener mOnClickThumbListener) {
        this.mOnClickThumbListener = mOnClickThumbListener;
    }

    public MediaStoreArrayAdapter(ArrayList<VideoItem> videoList, Context context) {
        this.videoList = videoList;
        this.context = context;
        selected_position = "";
    }

    /**
     * Only stores the ID; visible rows show the change after they are rebound.
     */
    public void setSelected_position(String selected_position) {
        this.selected_position = selected_position;
    }

    public String getSelected_position() {
        return selected_position;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_media_image_viewer, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MediaStoreArrayAdapter.ViewHolder holder, int position) {
        holder.getDuration().setText(videoList.get(position).getDuration_seconds());
        Glide.with(context).load(videoList.get(position).getARTIST()).into(holder.getmImageView());

        // Both alpha branches are set because holders are reused, and a recycled row would
        // otherwise keep the previous item's dimming.
        if (videoList.get(position).isVideoSmaller() || videoList.get(position).isVideoGreater()) {
            holder.itemView.setAlpha(0.6f);
        } else {
            holder.itemView.setAlpha(1.0f);
        }

        // The overlay view at 0.25 plus a check icon marks the selection; other rows hide the
        // overlay at alpha 0 and show an empty ring.
        if (selected_position.equals(videoList.get(position).get_ID())) {
            holder.view.setAlpha(0.25f);
            holder.selected_circle.setImageResource(R.drawable.ic_check_black_24dp);
        } else {
            holder.selected_circle.setImageResource(R.drawable.ic_panorama_fish_eye_red_24dp);
            holder.view.setAlpha(0f);
        }
    }

    @Override
    public int getItemCount() {
        // There is no null guard here, so videoList must be set before the adapter is attached.
        return videoList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView mImageView;
        private final ImageView selected_circle;
        private final TextView duration;
        private View view;

        public ViewHolder(View itemView) {
            super(itemView);
            mImageView = (ImageView) itemView.findViewById(R.id.mediastoreImageView);
            selected_circle = itemView.findViewById(R.id.selected_circle);
            duration = itemView.findViewById(R.id.duration);
            view = itemView.findViewById(R.id.view);
            mImageView.setOnClickListener(this);

        }

        public TextView getDuration() {
            return duration;
        }

        public ImageView getmImageView() {
            return mImageView;
        }

        @Override
        public void onClick(View v) {

            // -1 is RecyclerView.NO_POSITION, reported while the holder has no settled position.
            int pos = getAdapterPosition();
            if (mOnClickThumbListener != null && pos != -1) {
                // Exceptions from the listener or the list lookup are printed and swallowed, so a
                // failed tap leaves the list running.
                try {
                    mOnClickThumbListener.onClickImage(videoList.get(pos));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public interface OnClickThumbListener {
        void onClickImage(VideoItem uri);
    }
}
