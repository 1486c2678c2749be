package videos;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dorvovik.dorvovik.R;
import com.google.android.exoplayer2.ui.PlayerView;

import java.util.ArrayList;
import java.util.List;

import core.VideoByte;

/**
 * The videos of a user's profile, one full-width row each, played in place by the profile page.
 * The page keeps one player and attaches it to activeHolder, the row being played. A tap on a row
 * asks the page to pause or resume. When the list first shows, the row of the video given as
 * current (or the first row when none is given) becomes active and the page is asked to play it.
 * A null entry at the end is the loading row shown while the next page loads.
 */
public class ProfileVideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_VIDEO = 0;
    private static final int TYPE_LOADING = 1;

    /**
     * What the profile page does for the list.
     */
    public interface Callback {
        /** Pause or resume the video of the active row. */
        void togglePlayback();

        /** Start the video of the active row. */
        void onPlayRequested();
    }

    public ViewHolder activeHolder;
    public Callback callback;

    private final Context context;
    private final List<VideoByte> videos = new ArrayList<>();
    private final String currentVideoId;
    private final String userId;
    private boolean playRequested;

    public ProfileVideoAdapter(Context context, ArrayList<VideoByte> videos, String currentVideoId, String userId) {
        this.context = context;
        if (videos != null) {
            this.videos.addAll(videos);
        }
        this.currentVideoId = currentVideoId == null ? "" : currentVideoId;
        this.userId = userId;
    }

    /**
     * Shows the given list from now on (the page's current list, after a page load or a refresh).
     * An empty list also forgets the active row, so the next list starts playing afresh.
     */
    public void setVideos(List<VideoByte> list) {
        videos.clear();
        if (list != null) {
            videos.addAll(list);
        }
        if (videos.isEmpty()) {
            activeHolder = null;
            playRequested = false;
        }
        notifyDataSetChanged();
    }

    public void addLoadingRow() {
        if (videos.isEmpty() || videos.get(videos.size() - 1) != null) {
            videos.add(null);
            notifyItemInserted(videos.size() - 1);
        }
    }

    public void removeLoadingRow() {
        if (!videos.isEmpty() && videos.get(videos.size() - 1) == null) {
            videos.remove(videos.size() - 1);
            notifyItemRemoved(videos.size());
        }
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    @Override
    public int getItemViewType(int position) {
        return videos.get(position) == null ? TYPE_LOADING : TYPE_VIDEO;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_LOADING) {
            FrameLayout frame = new FrameLayout(parent.getContext());
            frame.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            ProgressBar bar = new ProgressBar(parent.getContext());
            frame.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            return new LoadingHolder(frame);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_profile_video, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        VideoByte video = videos.get(position);
        if (!(holder instanceof ViewHolder) || video == null) {
            return;
        }
        ViewHolder row = (ViewHolder) holder;
        row.title.setText(video.title);
        row.views.setText(video.viewCount);
        row.thumbnail.setVisibility(View.VISIBLE);
        row.playIcon.setVisibility(View.GONE);
        row.loader.setVisibility(View.GONE);
        if (video.thumbnail != null && !video.thumbnail.isEmpty()) {
            Glide.with(context).load(video.thumbnail).into(row.thumbnail);
        } else {
            Glide.with(context).clear(row.thumbnail);
        }
        row.itemView.setOnClickListener(v -> {
            if (callback != null && row == activeHolder) {
                callback.togglePlayback();
            }
        });
        boolean isCurrent = currentVideoId.isEmpty() ? position == 0 : currentVideoId.equals(video.id);
        if (!playRequested && isCurrent) {
            playRequested = true;
            activeHolder = row;
            row.itemView.post(() -> {
                if (callback != null) {
                    callback.onPlayRequested();
                }
            });
        }
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        if (holder instanceof ViewHolder) {
            ((ViewHolder) holder).playerView.setPlayer(null);
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final PlayerView playerView;
        public final ImageView thumbnail;
        public final ImageView playIcon;
        public final View loader;
        public final TextView title;
        public final TextView views;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            playerView = itemView.findViewById(R.id.player_view);
            thumbnail = itemView.findViewById(R.id.iv_thumbnail);
            playIcon = itemView.findViewById(R.id.iv_play);
            loader = itemView.findViewById(R.id.loader);
            title = itemView.findViewById(R.id.tv_title);
            views = itemView.findViewById(R.id.tv_views_count);
        }
    }

    static class LoadingHolder extends RecyclerView.ViewHolder {
        LoadingHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
