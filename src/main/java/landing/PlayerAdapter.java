/*
 * Turns the feed list shared with the landing screen into full-screen pages and decides which
 * bound row is the playing one. onBindViewHolder fills a row, then compares its id from idOf with
 * currentVideoId; a match makes it the held holder and, for a new id, posts playVideo to the
 * listener, while binding the same id again only reattaches the screen's ExoPlayer. playingId and
 * playingItem carry the last started item, so the screen's watchedVideo is set to it before the
 * next one starts. Likes are sent from the row itself through one static Volley queue with the
 * bearer token.
 */
package landing;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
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
import com.dorvovik.dorvovik.landing.LandingPage;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import analytics.AdEventTracker;
import utils.ShareUtils;
import config.AppConstants;
import models.Topic;

/**
 * Pages of the landing screen's vertical player: one full-screen row per feed item, a video topic
 * (type 102, VideoViewHolder) or an ad (type 101, AdViewHolder). The row of currentVideoId is the
 * one that plays: when it is bound it becomes videoHolder or adHolder (the other is cleared) and
 * the screen is asked to play it, once per video. Taps on a row's buttons go to the listener;
 * guests are sent to log in for likes and reports.
 */
public class PlayerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * What the landing screen does for a row.
     */
    public interface PlayerListener {
        void playVideo();

        void openComments(Topic topic);

        void showReportDialog(Topic topic);

        void shareToWhatsapp(Topic topic, int sharePlatform);

        void showLoginPrompt();
    }

    /**
     * Assigned without copying, so items the caller adds to this list appear here after a notify
     * call.
     */
    public final ArrayList<FeedItem> items;
    public final Context context;
    /**
     * Never null: the constructor and setter turn null into "". Empty means the row at position 0
     * plays if no holder is held yet.
     */
    public String currentVideoId;
    /**
     * Read on every like and report tap, so changing it takes effect without rebinding.
     */
    public boolean isLoggedIn;
    /**
     * Sent as "Bearer <token>" on like requests, and left out when null or empty.
     */
    public String accessToken;
    /**
     * Set when the screen shows the user's own videos; their rows then hide the report button.
     */
    public boolean isMyProfile = false;
    public PlayerListener listener;
    /**
     * The screen itself, for the player it owns, the watched-video record and the ad actions.
     */
    public LandingPage callback;
    /**
     * After a current row is bound, exactly one of videoHolder and adHolder is set and the other
     * is null; both stay null until then.
     */
    public VideoViewHolder videoHolder;
    public AdViewHolder adHolder;
    /**
     * Id of the video the screen was last asked to play, so rebinding its row does not restart it.
     */
    private String playingId = null;
    /**
     * The item behind playingId, handed to the screen as watchedVideo when a different item
     * starts.
     */
    private FeedItem playingItem = null;
    /**
     * Static, so every adapter shares one queue; it is created on the first like, from the
     * application context.
     */
    private static RequestQueue likeQueue;

    public PlayerAdapter(ArrayList<FeedItem> items, Context context, String currentVideoId, boolean isLoggedIn,
                         String accessToken) {
        this.items = items;
        this.context = context;
        this.currentVideoId = currentVideoId == null ? "" : currentVideoId;
        this.isLoggedIn = isLoggedIn;
        this.accessToken = accessToken;
    }

    /**
     * The row with this id plays when it is bound next (e.g. after notifyItemChanged).
     */
    public void setCurrentVideoId(String videoId) {
        this.currentVideoId = videoId == null ? "" : videoId;
    }

    /**
     * The comment panel was closed: the playing row shows its title, counts and buttons again.
     */
    public void onCommentsClosed() {
        if (videoHolder != null) {
            videoHolder.detailsLayout.setVisibility(View.VISIBLE);
        }
    }

    public static String idOf(FeedItem item) {
        // Ads give their numeric adId as text, e.g. adId 7 gives "7"; topics give their id. The
        // cast follows getItemType.
        return item.getItemType() == FeedItem.TYPE_AD ? String.valueOf(((AdItem) item).adId) : ((Topic) item).id;
    }

    @Override
    public int getItemViewType(int position) {
        // The item's type, 101 or 102, doubles as the view type passed to onCreateViewHolder.
        return items.get(position).getItemType();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Every view type other than 101 gets a video row.
        if (viewType == FeedItem.TYPE_AD) {
            return new AdViewHolder(inflater.inflate(R.layout.item_feed_ad, parent, false));
        }
        return new VideoViewHolder(inflater.inflate(R.layout.item_feed_video, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        FeedItem item = items.get(position);
        if (holder instanceof AdViewHolder) {
            ((AdViewHolder) holder).bind((AdItem) item);
        } else {
            ((VideoViewHolder) holder).bind((Topic) item);
        }
        String id = idOf(item);
        // With currentVideoId "42", the row whose id is "42" plays wherever it sits; with it
        // empty, only position 0 qualifies, and only while no holder is held, so later binds of
        // row 0 do not count.
        boolean isCurrent = currentVideoId.isEmpty() ? position == 0 && videoHolder == null && adHolder == null
                : currentVideoId.equals(id);
        if (!isCurrent) {
            return;
        }
        // Keeping one holder and clearing the other lets the screen tell whether an ad or a topic
        // is playing.
        if (holder instanceof AdViewHolder) {
            adHolder = (AdViewHolder) holder;
            videoHolder = null;
        } else {
            videoHolder = (VideoViewHolder) holder;
            adHolder = null;
        }
        if (!id.equals(playingId)) {
            // The previous item is recorded as watched before the new one starts, so the screen
            // reports the time played on the right video.
            if (callback != null && playingItem != null) {
                callback.watchedVideo = playingItem;
            }
            playingId = id;
            playingItem = item;
            // Posted, so the screen looks the row up after this layout pass is over.
            holder.itemView.post(() -> {
                if (listener != null) {
                    listener.playVideo();
                }
            });
        } else if (callback != null && callback.exoPlayer != null) {
            // The same video's row was bound again: the player goes back on it without restarting.
            PlayerView view = holder instanceof AdViewHolder ? ((AdViewHolder) holder).playerView
                    : ((VideoViewHolder) holder).playerView;
            ImageView thumb = holder instanceof AdViewHolder ? ((AdViewHolder) holder).thumbnail
                    : ((VideoViewHolder) holder).thumbnail;
            // bind detached the player and showed the thumbnail, so both are undone here or the
            // playing video would vanish behind its thumbnail.
            view.setPlayer(callback.exoPlayer);
            view.setVisibility(View.VISIBLE);
            thumb.setVisibility(View.GONE);
        }
    }

    /**
     * Pauses or resumes the screen's player by flipping playWhenReady; without a callback or a
     * player a tap does nothing.
     */
    private void togglePlayback() {
        ExoPlayer player = callback != null ? callback.exoPlayer : null;
        if (player != null) {
            SimpleExoPlayer exoPlayer = (SimpleExoPlayer) player;
            exoPlayer.setPlayWhenReady(!exoPlayer.getPlayWhenReady());
        }
    }

    /**
     * A video topic's row.
     */
    public class VideoViewHolder extends RecyclerView.ViewHolder {
        public final PlayerView playerView;
        public final ImageView thumbnail;
        public final ImageView loader;
        public final TextView durationText;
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
         * The topic last bound; taps read it, so a recycled row acts on what it shows now.
         */
        private Topic topic;
        /**
         * True while a like request is out; taps on this row's heart are ignored until it answers.
         */
        private boolean likeSending = false;

        public VideoViewHolder(View itemView) {
            super(itemView);
            playerView = itemView.findViewById(R.id.player_view);
            thumbnail = itemView.findViewById(R.id.iv_thumbnail);
            loader = itemView.findViewById(R.id.iv_loader);
            durationText = itemView.findViewById(R.id.tv_duration);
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

            // Tapping the video pauses or resumes it.
            playerView.setOnClickListener(view -> togglePlayback());
            commentButton.setOnClickListener(view -> {
                if (listener != null && topic != null) {
                    // The details are hidden while the panel is open; onCommentsClosed shows them
                    // again only on videoHolder.
                    detailsLayout.setVisibility(View.GONE);
                    listener.openComments(topic);
                }
            });
            shareButton.setOnClickListener(view -> {
                if (listener != null && topic != null) {
                    listener.shareToWhatsapp(topic, ShareUtils.PLATFORM_WHATSAPP);
                }
            });
            reportButton.setOnClickListener(view -> {
                if (listener == null || topic == null) {
                    return;
                }
                // Guests are asked to log in instead of reporting.
                if (isLoggedIn) {
                    listener.showReportDialog(topic);
                } else {
                    listener.showLoginPrompt();
                }
            });
            likeButton.setOnClickListener(view -> {
                if (topic == null) {
                    return;
                }
                if (!isLoggedIn) {
                    if (listener != null) {
                        listener.showLoginPrompt();
                    }
                    return;
                }
                toggleLike(topic);
            });
            View.OnClickListener openProfile = view -> {
                // A topic with an empty userId opens no profile.
                if (topic != null && !topic.userId.isEmpty()) {
                    Intent intent = new Intent(context, ProfilePage.class);
                    intent.putExtra("user_id_following", topic.userId);
                    context.startActivity(intent);
                }
            };
            userNameText.setOnClickListener(openProfile);
            profilePic.setOnClickListener(openProfile);
        }

        void bind(Topic topic) {
            this.topic = topic;
            // A recycled row may still hold the player of an earlier video, so it is detached and
            // the thumbnail shown until this row becomes current.
            playerView.setPlayer(null);
            thumbnail.setVisibility(View.VISIBLE);
            loader.setVisibility(View.GONE);
            detailsLayout.setVisibility(View.VISIBLE);
            durationText.setText("");
            // Anchor tags are dropped and their text kept, e.g. "<a href=x>#dance</a> fun" shows
            // as "#dance fun".
            titleText.setText(topic.title.replaceAll("<a[^>]*>(.*?)</a>", "$1"));
            // "@" plus the username, or the plain name when the username is empty.
            userNameText.setText(topic.username.isEmpty() ? topic.name : "@" + topic.username);
            commentCountText.setText(topic.commentCountDisplay);
            shareCountText.setText(topic.whatsappShareCount);
            // The liked state is read from the cached list on each bind, replacing whatever the
            // topic held before.
            topic.isLiked = CacheUtils.getLikeTopic(context).contains(topic.id);
            showLike(topic);
            // The user's own videos have no report button.
            reportButton.setVisibility(isMyProfile ? View.GONE : View.VISIBLE);
            try {
                Glide.with(context).load(topic.thumbnail).into(thumbnail);
                if (topic.profilePic.isEmpty()) {
                    Glide.with(context).load(R.drawable.ic_profile_red).into(profilePic);
                } else {
                    Glide.with(context).load(topic.profilePic).into(profilePic);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void showLike(Topic topic) {
            likeButton.setImageResource(topic.isLiked ? R.drawable.ic_like_red : R.drawable.ic_like_white);
            likeCountText.setText(Topic.formatCount(topic.likesCount));
        }

        /**
         * The heart and count change at once; the server is told through like/ (which toggles),
         * and the stored list of liked topics follows when it answers.
         */
        private void toggleLike(Topic likedTopic) {
            if (likeSending) {
                return;
            }
            likeSending = true;
            // Kept to restore the count exactly if the request fails.
            final String previousCount = likedTopic.likesCount;
            likedTopic.isLiked = !likedTopic.isLiked;
            try {
                // e.g. "10" becomes "11" on like and "9" on unlike, never below 0; a count that
                // does not parse stays as it was, while the heart still flips.
                long likes = Long.parseLong(likedTopic.likesCount) + (likedTopic.isLiked ? 1 : -1);
                likedTopic.likesCount = String.valueOf(Math.max(0L, likes));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            showLike(likedTopic);
            StringRequest request = new StringRequest(Request.Method.POST, AppConstants.baseUrl + "api/v1/" + "like/",
                    response -> {
                        // The cached liked list changes only once the server has accepted the
                        // toggle.
                        CacheUtils.updateLikedTopic(context, likedTopic.id);
                        likeSending = false;
                    },
                    error -> {
                        likeSending = false;
                        // Both the flag and the count are put back; the row is redrawn only if it
                        // still shows this topic, since it may have been rebound meanwhile.
                        likedTopic.isLiked = !likedTopic.isLiked;
                        likedTopic.likesCount = previousCount;
                        if (topic == likedTopic) {
                            showLike(likedTopic);
                        }
                        DorvoVikUtils.showVolleyError(error);
                    }) {
                @Override
                public Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("topic_id", likedTopic.id);
                    return params;
                }

                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    if (accessToken != null && !accessToken.isEmpty()) {
                        headers.put("Authorization", "Bearer " + accessToken);
                    }
                    return headers;
                }
            };
            // A 10 second timeout and no retries, so a timed-out toggle is not sent a second time
            // and flipped back.
            request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 2.0F));
            if (likeQueue == null) {
                likeQueue = Volley.newRequestQueue(context.getApplicationContext());
            }
            likeQueue.add(request);
        }
    }

    /**
     * A sponsored video's row. Its action button carries an AdButtonTag: the screen counts it down
     * while the ad plays and enables it when the time is up.
     */
    public class AdViewHolder extends RecyclerView.ViewHolder {
        public final PlayerView playerView;
        public final ImageView thumbnail;
        public final ImageView loader;
        public final TextView durationText;
        public final TextView titleText;
        public final Button actionButton;
        public final Button skipButton;
        private AdItem ad;

        public AdViewHolder(View itemView) {
            super(itemView);
            playerView = itemView.findViewById(R.id.player_view);
            thumbnail = itemView.findViewById(R.id.iv_thumbnail);
            loader = itemView.findViewById(R.id.iv_loader);
            durationText = itemView.findViewById(R.id.tv_duration);
            titleText = itemView.findViewById(R.id.tv_ad_title);
            actionButton = itemView.findViewById(R.id.btn_cta);
            skipButton = itemView.findViewById(R.id.btn_skip);

            playerView.setOnClickListener(view -> togglePlayback());
            actionButton.setOnClickListener(view -> {
                // Without a URL the button does nothing; the click is tracked before the link
                // opens.
                if (ad == null || ad.ctaUrl.isEmpty()) {
                    return;
                }
                AdEventTracker.track(context, "clicked", ad.adId, "ad");
                try {
                    // A link no app can open is caught and only logged.
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ad.ctaUrl)));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            });
            skipButton.setOnClickListener(view -> {
                if (ad == null || callback == null) {
                    return;
                }
                // The ad is reported as skipped first, then the screen moves on to the next video.
                LandingPage.skipBrandPartnerAd(callback, ad);
                callback.playNextVideo();
            });
        }

        void bind(AdItem ad) {
            this.ad = ad;
            playerView.setPlayer(null);
            // Unlike a video row, the player view is also hidden until this ad becomes current and
            // the player is reattached.
            playerView.setVisibility(View.INVISIBLE);
            thumbnail.setVisibility(View.VISIBLE);
            loader.setVisibility(View.GONE);
            durationText.setText("");
            titleText.setText(ad.title);
            // An ad with no label shows "Know more".
            String label = ad.ctaLabel.isEmpty() ? "Know more" : ad.ctaLabel;
            actionButton.setVisibility(ad.ctaUrl.isEmpty() ? View.GONE : View.VISIBLE);
            // With a delay, the button starts disabled and its text is left for the screen's
            // countdown, which reads the tag; without one the tag is cleared so a recycled row
            // carries no countdown from an earlier ad.
            if (ad.ctaDelayMs > 0L) {
                actionButton.setTag(new AdButtonTag(label, ad.ctaDelayMs));
                actionButton.setEnabled(false);
            } else {
                actionButton.setTag(null);
                actionButton.setEnabled(true);
                actionButton.setText(label);
            }
            try {
                Glide.with(context).load(ad.thumbnail).into(thumbnail);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
