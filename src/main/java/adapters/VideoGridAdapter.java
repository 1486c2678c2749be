/*
 * Shows a list of VideoItem as grid cells, each with a thumbnail image and a shortened view count
 * from formatCount. The adapter keeps the caller's list, not a copy, and reads it on every bind
 * and click, so the caller must call the adapter's notify methods after changing it. The listener
 * is optional and is set after construction. A tap reports to the listener when one is set, then
 * starts LandingPage in either case.
 */
package adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.landing.LandingPage;

import java.util.ArrayList;

import data.VideoItem;

/**
 * Grid of the videos made with a sound: thumbnail and view count. Tapping one tells the listener
 * and opens the video in the player (LandingPage with its "id").
 */
public class VideoGridAdapter extends RecyclerView.Adapter<VideoGridAdapter.ViewHolder> {

    /**
     * Its one method has an empty default body, so an implementer overrides it only if it needs
     * the click.
     */
    public interface Listener {
        default void onVideoClicked(int position, VideoItem video) {
        }
    }

    public final Context context;
    public final ArrayList<VideoItem> videos;
    /** The app language of the page that shows the grid. */
    public final String language;
    /**
     * Not final and may stay null; the click handler checks it each time, so it can be set or
     * replaced after the adapter is attached.
     */
    public Listener listener;

    public VideoGridAdapter(Context context, ArrayList<VideoItem> videos, String language) {
        this.context = context;
        this.videos = videos;
        this.language = language;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_grid, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        VideoItem video = videos.get(position);
        holder.views.setText(formatCount(video.view_count));
        // A null or empty image URL gives the fixed grey drawable, so a recycled cell does not
        // keep another video's picture.
        if (video.question_image != null && !video.question_image.isEmpty()) {
            Glide.with(context).load(video.question_image).into(holder.thumbnail);
        } else {
            holder.thumbnail.setImageResource(R.drawable.background_curved_grey);
        }
        holder.itemView.setOnClickListener(v -> {
            // The position is read at tap time, not taken from bind, because items may have moved
            // since; NO_POSITION means the cell has left the adapter, and the tap is ignored.
            int pos = holder.getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) {
                return;
            }
            VideoItem clicked = videos.get(pos);
            if (listener != null) {
                listener.onVideoClicked(pos, clicked);
            }
            // The listener is told first, then the player is started with the video's id under the
            // "id" extra.
            context.startActivity(new Intent(context, LandingPage.class).putExtra("id", clicked.id));
        });
    }

    /** A count as shown under a thumbnail: 950, 1.2K, 3.4M. */
    public static String formatCount(String count) {
        // A null count is parsed as "0" and whitespace is trimmed; text that is not a whole number
        // is returned unchanged, e.g. "n/a" stays "n/a".
        long value;
        try {
            value = Long.parseLong(count == null ? "0" : count.trim());
        } catch (NumberFormatException e) {
            return count == null ? "0" : count;
        }
        // Locale.US keeps a dot as the decimal separator, e.g. 3400000 gives 3.4 and "3.4M", and
        // 1234 gives 1.234 and "1.2K"; values below 1000, negatives included, are shown as the
        // plain number.
        if (value >= 1_000_000) {
            return String.format(java.util.Locale.US, "%.1fM", value / 1_000_000.0);
        }
        if (value >= 1_000) {
            return String.format(java.util.Locale.US, "%.1fK", value / 1_000.0);
        }
        return String.valueOf(value);
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final ImageView thumbnail;
        public final TextView views;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.iv_thumbnail);
            views = itemView.findViewById(R.id.tv_views);
        }
    }
}
