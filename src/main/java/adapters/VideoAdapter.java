package adapters;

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

import models.V2VideoListViewItem;

/**
 * The signed-in user's own videos, one full-width row each, played in place by the own-profile
 * page. The page keeps one player and attaches it to currentHolder, the row being played. A tap on
 * a row asks the page to pause or resume. When the list first shows, the row of the video given as
 * current (or the first row when none is given) becomes current and the page is asked to play it.
 * A null entry at the end is the loading row shown while the next page loads.
 */
public class VideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_VIDEO = 0;
    private static final int TYPE_LOADING = 1;

    /**
     * What the own-profile page does for the list.
     */
    public interface Listener {
        /** Pause or resume the video of the current row. */
        void onPlayPauseClicked();

        /** Start the video of the current row. */
        void onPlayRequested();
    }

    public VideoViewHolder currentHolder;
    public Listener listener;

    private final Context context;
    private final List<V2VideoListViewItem> items = new ArrayList<>();
    private final String currentItemId;
    private final String sessionId;
    private boolean playRequested;

    public VideoAdapter(Context context, ArrayList<V2VideoListViewItem> items, String currentItemId, String sessionId) {
        this.context = context;
        if (items != null) {
            this.items.addAll(items);
        }
        this.currentItemId = currentItemId == null ? "" : currentItemId;
        this.sessionId = sessionId;
    }

    /**
     * Shows the given list from now on (the page's current list, after a page load or a refresh).
     * An empty list also forgets the current row, so the next list starts playing afresh.
     */
    public void setItems(List<V2VideoListViewItem> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        if (items.isEmpty()) {
            currentHolder = null;
            playRequested = false;
        }
        notifyDataSetChanged();
    }

    public void addLoadingRow() {
        if (items.isEmpty() || items.get(items.size() - 1) != null) {
            items.add(null);
            notifyItemInserted(items.size() - 1);
        }
    }

    public void removeLoadingRow() {
        if (!items.isEmpty() && items.get(items.size() - 1) == null) {
            items.remove(items.size() - 1);
            notifyItemRemoved(items.size());
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position) == null ? TYPE_LOADING : TYPE_VIDEO;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_LOADING) {
            FrameLayout frame = new FrameLayout(parent.getContext());
            frame.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            frame.addView(new ProgressBar(parent.getContext()), new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            return new LoadingHolder(frame);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_profile_video, parent, false);
        return new VideoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        V2VideoListViewItem item = items.get(position);
        if (!(holder instanceof VideoViewHolder) || item == null) {
            return;
        }
        VideoViewHolder row = (VideoViewHolder) holder;
        row.title.setText(item.title);
        row.views.setText(item.viewCount);
        row.thumbnail.setVisibility(View.VISIBLE);
        row.btnPlay.setVisibility(View.GONE);
        row.loadingGif.setVisibility(View.GONE);
        if (item.thumbnail != null && !item.thumbnail.isEmpty()) {
            Glide.with(context).load(item.thumbnail).into(row.thumbnail);
        } else {
            Glide.with(context).clear(row.thumbnail);
        }
        row.itemView.setOnClickListener(v -> {
            if (listener != null && row == currentHolder) {
                listener.onPlayPauseClicked();
            }
        });
        boolean isCurrent = currentItemId.isEmpty() ? position == 0 : currentItemId.equals(item.id);
        if (!playRequested && isCurrent) {
            playRequested = true;
            currentHolder = row;
            row.itemView.post(() -> {
                if (listener != null) {
                    listener.onPlayRequested();
                }
            });
        }
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        if (holder instanceof VideoViewHolder) {
            ((VideoViewHolder) holder).playerView.setPlayer(null);
        }
    }

    public static class VideoViewHolder extends RecyclerView.ViewHolder {
        public final PlayerView playerView;
        public final ImageView thumbnail;
        public final ImageView btnPlay;
        public final View loadingGif;
        public final TextView title;
        public final TextView views;

        public VideoViewHolder(@NonNull View itemView) {
            super(itemView);
            playerView = itemView.findViewById(R.id.player_view);
            thumbnail = itemView.findViewById(R.id.iv_thumbnail);
            btnPlay = itemView.findViewById(R.id.iv_play);
            loadingGif = itemView.findViewById(R.id.loader);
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
