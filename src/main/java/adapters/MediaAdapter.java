/*
 * Binds gallery videos into grid cells and forwards taps to the click listener's
 * toggleVideoSelection. The adapter reads selectedPaths only when binding, so after the selection
 * changes the page must rebind a cell for its mark to update.
 */
package adapters;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dorvovik.dorvovik.R;

import java.io.File;
import java.util.ArrayList;

import listeners.OnItemClickListener;
import models.VideoItem;
import utils.AppUtils;

/**
 * The gallery grid: one thumbnail per video with its length; videos whose imagePath is in
 * selectedPaths show the selection mark. A tap goes to clickListener.
 */
public class MediaAdapter extends RecyclerView.Adapter<MediaAdapter.ViewHolder> {

    /** A folder of the folder list was tapped. */
    public interface OnFolderClickListener {
        /**
         * Used by FolderAdapter; receives the tapped folder's adapter position.
         */
        void onFolderItemClick(int position);
    }

    public final ArrayList<VideoItem> videos;
    public final Context context;
    /**
     * Matched against each video's imagePath with contains, so the check scans the whole selected
     * list on every bind.
     */
    public ArrayList<String> selectedPaths = new ArrayList<>();
    public OnItemClickListener clickListener;

    public MediaAdapter(ArrayList<VideoItem> videos, Context context) {
        this.videos = videos;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gallery_video, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        VideoItem item = videos.get(position);
        // The thumbnail is loaded from the local file at imagePath.
        Glide.with(context).load(Uri.fromFile(new File(item.imagePath))).into(holder.thumbnail);
        // The length is formatted from milliseconds by AppUtils.
        holder.duration.setText(AppUtils.formatDuration(item.durationMillis));
        holder.selected.setVisibility(selectedPaths.contains(item.imagePath) ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(v -> {
            if (clickListener != null) {
                // The item is captured at bind time; with no listener set, taps are ignored.
                clickListener.toggleVideoSelection(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final ImageView thumbnail;
        public final ImageView selected;
        public final TextView duration;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.video_thumbnail);
            selected = itemView.findViewById(R.id.video_selected);
            duration = itemView.findViewById(R.id.video_duration);
        }
    }
}
