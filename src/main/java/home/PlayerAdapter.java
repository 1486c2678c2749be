/*
 * Each row's layout is chosen from its item's type. Rows are recycled, so bind resets a row to its
 * thumbnail state before showing the new item. Taps read the holder's current item and the
 * adapter's accessToken and isLoggedIn at the moment of the tap, so the owner can change those
 * fields without rebinding. The constructor keeps the list reference it is given, so items added
 * to that list become rows once the adapter is notified. All like requests, from any adapter, go
 * through one shared static queue.
 */
package home;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.dorvovik.dorvovik.ProfilePage;
import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.Utils.CacheUtils;
import com.dorvovik.dorvovik.Utils.DorvoVikUtils;
import com.google.android.exoplayer2.ui.PlayerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import landing.AdButtonTag;
import models.VideoByte;
import config.AppConstants;
import models.Topic;

/**
 * Pages of the home screen's Clips player: one full-screen row per feed item, a video (type 102,
 * VideoViewHolder) or an ad (type 101, AdViewHolder). The Clips tab sets videoHolder or adHolder
 * to the row that plays (the other one null); the home screen attaches its player to that row and
 * updates its seek bar and time label. Taps on a row's buttons go to the listener.
 */
public class PlayerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * What the Clips tab does for a row.
     */
    public interface Listener {
        void onCommentClicked(VideoByte video);

        void onShareClicked(VideoByte video);

        void onReportClicked(VideoByte video);

        /**
         * Called when a guest taps like or report.
         */
        void onLoginRequired();

        /**
         * Receives the seek bar's progress unchanged, so the bar's scale has to be milliseconds.
         */
        void onSeek(long positionMs);

        void onTogglePlay();
    }

    public final ArrayList<FeedItem> items;
    public final Context context;
    public final Listener listener;
    /**
     * Read only when a like request builds its headers, so a token set later still applies to rows
     * already bound.
     */
    public String accessToken = "";
    public boolean isLoggedIn = false;
    public VideoViewHolder videoHolder;
    public AdViewHolder adHolder;
    /**
     * Static, so one queue serves every adapter instance. It is created on the first like from the
     * application context.
     */
    private static RequestQueue likeQueue;

    public PlayerAdapter(ArrayList<FeedItem> items, Context context, Listener listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getItemType();
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Any type other than TYPE_AD gets the video layout.
        if (viewType == FeedItem.TYPE_AD) {
            return new AdViewHolder(inflater.inflate(R.layout.item_feed_ad, parent, false));
        }
        return new VideoViewHolder(inflater.inflate(R.layout.item_feed_video, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        FeedItem item = items.get(position);
        // The holder class follows the item's type, so each cast matches the item only while every
        // FeedItem reports its own type.
        if (holder instanceof AdViewHolder) {
            ((AdViewHolder) holder).bind((AdItem) item);
        } else {
            ((VideoViewHolder) holder).bind((VideoByte) item);
        }
    }

    /**
     * A video's row. The seek bar follows the player and seeks it when the user drags it.
     */
    public class VideoViewHolder extends RecyclerView.ViewHolder {
        public final PlayerView playerView;
        public final ImageView thumbnail;
        public final ImageView loader;
        public final SeekBar seekBar;
        public final TextView timeText;
        public final TextView titleText;
        public final TextView userNameText;
        public final ImageView profilePic;
        public final ImageView likeButton;
        public final TextView likeCountText;
        public final ImageView commentButton;
        public final TextView commentCountText;
        public final ImageView shareButton;
        public final TextView shareCountText;
        public final ImageView reportButton;
        public final View detailsLayout;
        /**
         * The item bound now. Click handlers read it at tap time, so after recycling they act on
         * the new item.
         */
        private VideoByte video;
        /**
         * Allows one like request per row at a time; taps in between are ignored until the reply
         * or the error arrives.
         */
        private boolean likeSending = false;

        public VideoViewHolder(View itemView) {
            super(itemView);
            playerView = itemView.findViewById(R.id.player_view);
            thumbnail = itemView.findViewById(R.id.iv_thumbnail);
            loader = itemView.findViewById(R.id.iv_loader);
            seekBar = itemView.findViewById(R.id.seek_bar);
            timeText = itemView.findViewById(R.id.tv_duration);
            titleText = itemView.findViewById(R.id.tv_title);
            userNameText = itemView.findViewById(R.id.tv_username);
            profilePic = itemView.findViewById(R.id.iv_user_pic);
            likeButton = itemView.findViewById(R.id.iv_like);
            likeCountText = itemView.findViewById(R.id.tv_like_count);
            commentButton = itemView.findViewById(R.id.iv_comment);
            commentCountText = itemView.findViewById(R.id.tv_comment_count);
            shareButton = itemView.findViewById(R.id.iv_whatsapp);
            shareCountText = itemView.findViewById(R.id.tv_share_count);
            reportButton = itemView.findViewById(R.id.iv_report);
            detailsLayout = itemView.findViewById(R.id.ll_details);

            playerView.setOnClickListener(view -> listener.onTogglePlay());
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar bar) {
                }

                // The player is sought only when the finger lifts, not on each progress change
                // while dragging.
                @Override
                public void onStopTrackingTouch(SeekBar bar) {
                    listener.onSeek(bar.getProgress());
                }
            });
            commentButton.setOnClickListener(view -> {
                if (video != null) {
                    listener.onCommentClicked(video);
                }
            });
            shareButton.setOnClickListener(view -> {
                if (video != null) {
                    listener.onShareClicked(video);
                }
            });
            reportButton.setOnClickListener(view -> {
                if (video == null) {
                    return;
                }
                if (isLoggedIn) {
                    listener.onReportClicked(video);
                } else {
                    listener.onLoginRequired();
                }
            });
            likeButton.setOnClickListener(view -> {
                if (video == null) {
                    return;
                }
                if (!isLoggedIn) {
                    listener.onLoginRequired();
                    return;
                }
                toggleLike(video);
            });
            View.OnClickListener openProfile = view -> {
                // A video without a user id opens no profile.
                if (video != null && !video.userId.isEmpty()) {
                    Intent intent = new Intent(context, ProfilePage.class);
                    intent.putExtra("user_id_following", video.userId);
                    context.startActivity(intent);
                }
            };
            userNameText.setOnClickListener(openProfile);
            profilePic.setOnClickListener(openProfile);
        }

        /**
         * Playback of this row has begun: the thumbnail and loader give way to the player.
         */
        public void onPlaybackStarted() {
            thumbnail.setVisibility(View.GONE);
            loader.setVisibility(View.GONE);
            playerView.setVisibility(View.VISIBLE);
        }

        void bind(VideoByte video) {
            this.video = video;
            // Detaches any player left from the row's earlier item. The seek bar stays disabled
            // until the home screen attaches its player to this row.
            playerView.setPlayer(null);
            thumbnail.setVisibility(View.VISIBLE);
            loader.setVisibility(View.GONE);
            seekBar.setProgress(0);
            seekBar.setEnabled(false);
            timeText.setText("");
            // Removes link tags but keeps their text, e.g. "hi <a href='x'>#tag</a>" becomes "hi
            // #tag". The lazy match handles each link on its own.
            titleText.setText(video.title.replaceAll("<a[^>]*>(.*?)</a>", "$1"));
            // Shows "@username" when there is one, otherwise the display name.
            userNameText.setText(video.username.isEmpty() ? video.name : "@" + video.username);
            commentCountText.setText(Topic.formatCount(video.commentCount));
            shareCountText.setText(Topic.formatCount(video.shareCount));
            // The liked state comes from the cached liked list on every bind, replacing whatever
            // the item held.
            video.isLiked = CacheUtils.getLikeTopic(context).contains(video.id);
            showLike(video);
            // Any exception from the image loads is printed rather than thrown, so binding carries
            // on.
            try {
                Glide.with(context).load(video.thumbnail).into(thumbnail);
                if (video.profilePic.isEmpty()) {
                    Glide.with(context).load(R.drawable.ic_profile_red).into(profilePic);
                } else {
                    Glide.with(context).load(video.profilePic).into(profilePic);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void showLike(VideoByte video) {
            likeButton.setImageResource(video.isLiked ? R.drawable.ic_like_red : R.drawable.ic_like_white);
            likeCountText.setText(Topic.formatCount(video.likesCount));
        }

        /**
         * The heart and count change at once; the server is told through like/ (which toggles),
         * and the stored list of liked videos follows when it answers.
         */
        private void toggleLike(VideoByte liked) {
            if (likeSending) {
                return;
            }
            likeSending = true;
            // Kept so the error path can restore the exact earlier text.
            final String previousCount = liked.likesCount;
            liked.isLiked = !liked.isLiked;
            try {
                // Worked through: liking at "12" gives "13"; unliking at "0" gives max(0, -1), so
                // "0". A count that is not a number keeps its text while the heart still flips.
                long likes = Long.parseLong(liked.likesCount) + (liked.isLiked ? 1 : -1);
                liked.likesCount = String.valueOf(Math.max(0L, likes));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            showLike(liked);
            StringRequest request = new StringRequest(Request.Method.POST, AppConstants.baseUrl + "api/v1/" + "like/",
                    response -> {
                        // The stored liked list changes only after the server accepts, so a failed
                        // request leaves it as it was.
                        CacheUtils.updateLikedTopic(context, liked.id);
                        likeSending = false;
                    },
                    error -> {
                        // The flag is cleared first so the row accepts taps again. The toggle and
                        // count are then undone.
                        likeSending = false;
                        liked.isLiked = !liked.isLiked;
                        liked.likesCount = previousCount;
                        // The row may have been rebound to another video while the request was
                        // running. The reference check redraws it only if it still shows this one.
                        if (video == liked) {
                            showLike(liked);
                        }
                        DorvoVikUtils.showVolleyError(error);
                    }) {
                @Override
                public Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    // Only the video id is sent, the same for liking and unliking.
                    params.put("topic_id", liked.id);
                    return params;
                }

                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    // Without a token the request goes out with no Authorization header.
                    if (accessToken != null && !accessToken.isEmpty()) {
                        headers.put("Authorization", "Bearer " + accessToken);
                    }
                    return headers;
                }
            };
            // A 10 s timeout and no retries: a retry would send the toggle again and flip the like
            // back.
            request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 2.0F));
            if (likeQueue == null) {
                likeQueue = Volley.newRequestQueue(context.getApplicationContext());
            }
            likeQueue.add(request);
        }
    }

    /**
     * A sponsored video's row. Its call-to-action button carries an AdButtonTag: the home screen
     * counts it down while the ad plays and enables it when the time is up.
     */
    public class AdViewHolder extends RecyclerView.ViewHolder {
        public final PlayerView playerView;
        public final ImageView thumbnail;
        public final ImageView loader;
        public final TextView timeText;
        public final TextView titleText;
        public final Button ctaButton;
        private AdItem ad;

        public AdViewHolder(View itemView) {
            super(itemView);
            playerView = itemView.findViewById(R.id.player_view);
            thumbnail = itemView.findViewById(R.id.iv_thumbnail);
            loader = itemView.findViewById(R.id.iv_loader);
            timeText = itemView.findViewById(R.id.tv_duration);
            titleText = itemView.findViewById(R.id.tv_ad_title);
            ctaButton = itemView.findViewById(R.id.btn_cta);

            playerView.setOnClickListener(view -> listener.onTogglePlay());
            ctaButton.setOnClickListener(view -> {
                // Without a URL the tap does nothing; bind also hides the button in that case.
                if (ad == null || ad.ctaUrl.isEmpty()) {
                    return;
                }
                // The click is recorded before the URL is opened, so it counts even when no app
                // can open the URL.
                analytics.AdEventTracker.track(context, "clicked", ad.adId, "ad");
                try {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ad.ctaUrl)));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            });
        }

        /**
         * Playback of the ad has begun: the thumbnail and loader give way to the player.
         */
        public void onPlaybackStarted() {
            thumbnail.setVisibility(View.GONE);
            loader.setVisibility(View.GONE);
            playerView.setVisibility(View.VISIBLE);
        }

        void bind(AdItem ad) {
            this.ad = ad;
            playerView.setPlayer(null);
            // Unlike video rows, the ad's player view is hidden until playback starts. INVISIBLE
            // keeps its layout space.
            playerView.setVisibility(View.INVISIBLE);
            thumbnail.setVisibility(View.VISIBLE);
            loader.setVisibility(View.GONE);
            timeText.setText("");
            titleText.setText(ad.title);
            String label = ad.ctaLabel.isEmpty() ? "Know more" : ad.ctaLabel;
            ctaButton.setVisibility(ad.ctaUrl.isEmpty() ? View.GONE : View.VISIBLE);
            // With a delay the button starts disabled and without its label; the AdButtonTag
            // carries the label and the delay for the home screen's countdown.
            if (ad.ctaDelayMs > 0L) {
                ctaButton.setTag(new AdButtonTag(label, ad.ctaDelayMs));
                ctaButton.setEnabled(false);
            } else {
                // The tag is cleared so a recycled row does not keep an earlier ad's countdown.
                ctaButton.setTag(null);
                ctaButton.setEnabled(true);
                ctaButton.setText(label);
            }
            try {
                Glide.with(context).load(ad.thumbnail).into(thumbnail);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
