/*
 * Drives a vertical feed of video topics in a RecyclerView, with one row view holder per topic.
 * Each row shows the topic's thumbnail, title with tappable links, counters, creator badge and
 * action buttons. Most taps go out through OnItemClickListener, which also controls playback by
 * reading current_view_holder and the public view getters. Like and follow requests are posted
 * from the row itself to a lazily created Volley queue that all rows share, with a bearer token
 * when auth is set. Login state, the token and the list of followed user ids live on the adapter,
 * so every row sees the same values.
 */
package com.dorvovik.dorvovik.following_for_you;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dorvovik.dorvovik.CurrentUserProfileActivity;
import com.dorvovik.dorvovik.ProfileActivity;
import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.Utils.DorvoVikUtils;
import com.dorvovik.dorvovik.Utils.CacheUtils;
import com.dorvovik.dorvovik.Utils.ClickSpan;
import com.dorvovik.dorvovik.Utils.Jarvis;
import com.dorvovik.dorvovik.activity.ChallengeActivity;
import com.dorvovik.dorvovik.adapter.BaseViewHolder;
import com.dorvovik.dorvovik.data.Topic;
import com.dorvovik.dorvovik.data.User;
import com.dorvovik.dorvovik.full_screen_video.Like;
import com.dorvovik.dorvovik.upload_video.UploadVideoActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.exoplayer2.ui.PlayerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PlayerAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    private static final String TAG = "PlayerAdapter";
    /**
     * The list passed to the constructor, held by reference; updateTopics clears and refills it in
     * place, so the caller's list changes too.
     */
    private ArrayList<Topic> topics;
    private Context context;
    private OnItemClickListener onItemClickListener;
    /**
     * Row whose topic id matched current_topic_id at its last bind, or whatever
     * setCurrent_view_holder stored; outside code reads it through the getter to reach that row's
     * player views.
     */
    private ViewHolder current_view_holder;
    private String current_user_id;
    private String current_topic_id;
    private String auth;
    /**
     * User ids kept as strings and checked with "" + getUser_id(); follow responses add to or
     * remove from this same list, and the list is then handed to the listener.
     */
    private ArrayList<String> usersFollowed;
    /**
     * Gates like, follow and the record-opinion button; when false, those taps call showLoggedIn
     * instead.
     */
    private boolean isLoggedIn;
    private boolean isDarkMode;
    private RequestQueue requestQueue;

    /**
     * Builds the queue on the first call with the adapter's context, and returns that same queue
     * afterwards, so every row's requests share one queue.
     */
    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context);
        }
        return requestQueue;
    }

    public void setLoggedIn(boolean loggedIn) {
        isLoggedIn = loggedIn;
    }

    /**
     * Only takes effect when a row with the matching topic id is next bound; nothing is refreshed
     * here.
     */
    public void setCurrent_topic_id(String current_topic_id) {
        this.current_topic_id = current_topic_id;
    }

    /**
     * current_user_id and usersFollowed must be non-null, because onBind calls equals on the first
     * and contains on the second for every row.
     */
    public PlayerAdapter(ArrayList<Topic> topics, Context context, String current_user_id, boolean isDarkMode, String current_topic_id, String auth, ArrayList<String> usersFollowed, boolean isloggedIn) {
        this.topics = topics;
        this.context = context;
        this.current_user_id = current_user_id;
        this.isDarkMode = isDarkMode;
        this.current_topic_id = current_topic_id;
        this.auth = auth;
        this.usersFollowed = usersFollowed;
        this.isLoggedIn = isloggedIn;
    }

    public ViewHolder getCurrent_view_holder() {
        return current_view_holder;
    }

    public void setCurrent_view_holder(ViewHolder current_view_holder) {
        this.current_view_holder = current_view_holder;
    }

    /**
     * Refills the held list rather than replacing it, then redraws every row.
     */
    public void updateTopics(ArrayList<Topic> updatedList) {
        topics.clear();
        topics.addAll(updatedList);

        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * A non-empty token turns isLoggedIn on, but a null or empty one leaves it unchanged. The
     * token is read again whenever a request builds its headers.
     */
    public void setAuth(String auth) {
        this.auth = auth;
        if (auth != null && !auth.isEmpty())
            isLoggedIn = true;
    }

    /**
     * Callbacks for work that happens outside a row, such as sharing, comments, playback control,
     * reporting and the login prompt; rows do nothing further when no listener is set.
     */
    public interface OnItemClickListener {
        void onShare(Topic topic);
        void showComment(Topic topic);
        void whatsappShare(Topic topic);
        void seekTo(long seconds);
        void onPlay();
        void onPauseAndPlayPlayer();
        void reportVideo(Topic topic);
        void showUpNext(int position);
        void updateUserFollowers(ArrayList<String> usersFollowed);
        void showLoggedIn();
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row view itself.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_feed_player_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // All binding is handed to the holder, which reads its topic from the adapter's list by
        // position.
        holder.onBind(position);
    }

    @Override
    public int getItemCount() {
        return topics != null ? topics.size() : 0;
    }

    /**
     * One feed row. It looks up its views once and rebinds them for each topic in onBind. Like and
     * follow requests are sent from here with the adapter's queue and token.
     */
    public class ViewHolder extends BaseViewHolder {

        PlayerView simpleExoPlayer;
        ProgressBar progress_bar;
        ProgressBar progress_bar_loading;
        TextView tv_vb_user_name,
                topic_title,
                tv_like_count,
                tv_comment_count,
                tv_share_count,
                tv_download_count,
                render_name,
                tv_duration;

        ImageView iv_not_like;
        ImageView iv_like;

        Like like;

        ImageView iv_share,
                iv_whatsapp_download,
                iv_telegram,
                iv_instagram_share,
                iv_download,
                iv_play_and_pause_icon,
                iv_vb_user_pic,
                follow,
                report_video,
                is_expert_or_businness,
                video_image,
                iv_comment;

        View view_gradient;
        Button btn_up_next;
        SeekBar progress_video;
        RelativeLayout full_screen_rl,
                rl_record_your_opinion_grow,
                progress_ll,
                share_and_like_ll;

        LinearLayout like_ll;

        CardView image_card_view;

        /**
         * Comma-joined hashtags from the title shown at the last bind; the record-opinion click
         * reads it at click time.
         */
        String trending_hashtags_list;
        /**
         * Five hosts; getRandomUrl picks one of indexes 0 to 4 for each profile picture load.
         */
        String[] urls = new String[]{"cdn1.media-cdn.example", "cdn2.media-cdn.example", "cdn3.media-cdn.example", "cdn4.media-cdn.example", "cdn5.media-cdn.example"};
        /**
         * Set when a like request is queued and cleared by either callback. It belongs to this
         * holder, so it is shared by every topic the holder binds.
         */
        boolean isLikedSending;

        /**
         * These public getters let code holding current_view_holder reach this row's player, seek
         * bar, play icon, duration and spinners.
         */
        public PlayerView getSimpleExoPlayer() {
            return simpleExoPlayer;
        }

        public ProgressBar getProgress_bar() {
            return progress_bar;
        }

        public SeekBar getProgress_video() {
            return progress_video;
        }

        public ImageView getIv_play_and_pause_icon() {
            return iv_play_and_pause_icon;
        }

        public TextView getTv_duration() {
            return tv_duration;
        }

        public ProgressBar getProgress_bar_loading() {
            return progress_bar_loading;
        }

        /**
         * Swaps the thumbnail out for the player; any exception is printed instead of thrown.
         */
        public void hideVideoImage() {
            try {
                video_image.setVisibility(View.GONE);
                simpleExoPlayer.setVisibility(View.VISIBLE);
            } catch (Exception exx) {
                exx.printStackTrace();
            }
        }
        /**
         * INVISIBLE rather than GONE keeps the player's space in the layout while the thumbnail
         * covers it.
         */
        public void hidePlayer() {
            try {
                simpleExoPlayer.setVisibility(View.INVISIBLE);
                video_image.setVisibility(View.VISIBLE);
            } catch (Exception exx) {
                exx.printStackTrace();
            }
        }
        /**
         * Also undoes the loading state that clear sets, by hiding the spinner and showing the
         * play icon.
         */
        public void showPlayer() {
            try {
                simpleExoPlayer.setVisibility(View.VISIBLE);
                video_image.setVisibility(View.GONE);

                progress_bar_loading.setVisibility(View.GONE);
                iv_play_and_pause_icon.setVisibility(View.VISIBLE);
            } catch (Exception exx) {
                exx.printStackTrace();
            }
        }
        /**
         * Brings back the title, name, action bar, progress row and gradient that a tap on the
         * comment button hides.
         */
        public void showLayout() {
            topic_title.setVisibility(View.VISIBLE);
            tv_vb_user_name.setVisibility(View.VISIBLE);
            share_and_like_ll.setVisibility(View.VISIBLE);
            progress_ll.setVisibility(View.VISIBLE);
            view_gradient.setVisibility(View.VISIBLE);
        }

        public ViewHolder(View itemView) {
            super(itemView);

            simpleExoPlayer = itemView.findViewById(R.id.simpleExoPlayer);
            // Tags the player with its row root, so code holding only the PlayerView can get back
            // to the row.
            simpleExoPlayer.setTag(itemView);

            progress_bar = itemView.findViewById(R.id.progress_bar);

            tv_vb_user_name = itemView.findViewById(R.id.tv_vb_user_name);
            topic_title = itemView.findViewById(R.id.topic_title);
            tv_like_count = itemView.findViewById(R.id.tv_like_count);
            tv_comment_count = itemView.findViewById(R.id.tv_comment_count);
            tv_share_count = itemView.findViewById(R.id.tv_share_count);
            tv_download_count = itemView.findViewById(R.id.tv_download_count);
            tv_duration = itemView.findViewById(R.id.tv_duration);

            view_gradient = itemView.findViewById(R.id.view_gradient);
            video_image = itemView.findViewById(R.id.video_image);
            is_expert_or_businness = itemView.findViewById(R.id.is_expert_or_businness);

            follow = itemView.findViewById(R.id.follow);

            iv_not_like = itemView.findViewById(R.id.iv_not_like);
            iv_like = itemView.findViewById(R.id.iv_like);
            iv_comment = itemView.findViewById(R.id.iv_comment);
            iv_share = itemView.findViewById(R.id.iv_share);
            iv_download = itemView.findViewById(R.id.iv_download);
            iv_play_and_pause_icon = itemView.findViewById(R.id.iv_play_and_pause_icon);
            iv_vb_user_pic = itemView.findViewById(R.id.iv_vb_user_pic);
            report_video = itemView.findViewById(R.id.report_video);

            btn_up_next = itemView.findViewById(R.id.btn_up_next);

            progress_video = itemView.findViewById(R.id.progress_video);

            full_screen_rl = itemView.findViewById(R.id.full_screen_rl);
            progress_ll = itemView.findViewById(R.id.progress_ll);
            share_and_like_ll = itemView.findViewById(R.id.share_and_like_ll);

            like_ll = itemView.findViewById(R.id.like_ll);
            rl_record_your_opinion_grow = itemView.findViewById(R.id.rl_record_your_opinion_grow);
            iv_whatsapp_download = itemView.findViewById(R.id.iv_whatsapp_download);
            iv_instagram_share = itemView.findViewById(R.id.iv_insta);
            iv_telegram = itemView.findViewById(R.id.iv_telegram);
            progress_bar_loading = itemView.findViewById(R.id.progress_bar_loading);
        }


        @Override
        protected void clear() {
            // Black in dark mode and white otherwise, so the empty player area matches the theme
            // before a frame is drawn.
            if (isDarkMode) {
                simpleExoPlayer.setShutterBackgroundColor(Color.parseColor("#000000"));
                simpleExoPlayer.setBackgroundColor(Color.parseColor("#000000"));
            } else {
                simpleExoPlayer.setShutterBackgroundColor(Color.parseColor("#ffffff"));
                simpleExoPlayer.setBackgroundColor(Color.parseColor("#ffffff"));
            }
            is_expert_or_businness.setVisibility(View.GONE);
            tv_vb_user_name.setText("");
            topic_title.setText("");
            tv_like_count.setText("");
            tv_comment_count.setText("");
            tv_share_count.setText("");
            tv_download_count.setText("");
            tv_duration.setText("");

            iv_vb_user_pic.setImageResource(R.drawable.ic_profile_red);
            iv_not_like.setVisibility(View.VISIBLE);
            iv_like.setVisibility(View.GONE);

            follow.setVisibility(View.GONE);
            rl_record_your_opinion_grow.setVisibility(View.GONE);

            view_gradient.setVisibility(View.VISIBLE);
            video_image.setVisibility(View.VISIBLE);
            topic_title.setVisibility(View.VISIBLE);
            tv_vb_user_name.setVisibility(View.VISIBLE);
            share_and_like_ll.setVisibility(View.VISIBLE);
            progress_ll.setVisibility(View.VISIBLE);

            // Starts the row in its loading state; showPlayer reverses these two views.
            progress_bar_loading.setVisibility(View.VISIBLE);
            iv_play_and_pause_icon.setVisibility(View.GONE);
        }

        @Override

        public void onBind(int position) {
            super.onBind(position);
            final Topic topic = topics.get(position);
            final User user = topic.getUser();

            // A row whose topic is the one marked current becomes current_view_holder, and the
            // listener is told to play into it.
            if (current_topic_id != null && current_topic_id.equalsIgnoreCase(topic.getId()) && onItemClickListener != null) {
                current_view_holder = this;
                onItemClickListener.onPlay();
            }

            try {
                // Thumbnail load errors are printed so that binding still goes on.
                Glide.with(context).load(topic.getThumbnail()).into(video_image);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            tv_vb_user_name.setText("@" + user.getUsername());
            tv_vb_user_name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The user id is turned into a string for the comparison. The current user
                    // goes to their own profile screen, and anyone else to ProfileActivity.
                    if (("" + user.getUser_id()).equals(current_user_id))
                        context.startActivity(new Intent(context, CurrentUserProfileActivity.class).putExtra("user", topic.getUser()));
                    else
                        context.startActivity(new Intent(context, ProfileActivity.class).putExtra("user", topic.getUser()));
                }
            });

            // Anchor tags are removed and only their inner text is kept. For example, "Try <a
            // href=x>#fun</a> now" becomes "Try #fun now".
            String removeHtml = topic.getTitle().replaceAll("<a[^>]*>(.*?)</a>", "$1");
            // Over 80 characters, the first 80 are shown followed by "... More". A 120-character
            // title shows characters 0 to 79 and then the suffix.
            if (removeHtml.length() > 80) {

                topic_title.setText(removeHtml.substring(0, 80) + "... More");

                // "... More" is handed to clickifyWhiteUserName with a handler that shows the full
                // stripped title followed by " Hide".
                DorvoVikUtils.clickifyWhiteUserName(topic_title, "... More", new ClickSpan.OnClickListener() {
                    @Override
                    public void onClick() {

                        topic_title.setText(topic.getTitle().replaceAll("<a[^>]*>(.*?)</a>", "$1") + " Hide");

                        DorvoVikUtils.clickifyWhiteUserName(topic_title, " Hide", new ClickSpan.OnClickListener() {
                            @Override
                            public void onClick() {
                                // " Hide" goes back to the collapsed form through updateTextMore,
                                // which sets up "... More" again, so the two toggle back and
                                // forth.
                                updateTextMore(topic.getTitle());
                            }
                        }, context, isDarkMode);

                        // Setting new text drops the earlier spans, so the link texts are handed
                        // over again for the expanded title.
                        updateText(topic.getTitle());
                    }
                }, context, isDarkMode);

                // Hands each link text to clickifyWhiteUserName for the collapsed title as well.
                updateText(topic.getTitle());
            } else {
                // A title of 80 characters or fewer is shown whole, with no More or Hide toggle.
                topic_title.setText(removeHtml);

                Pattern p = Pattern.compile("<a[^>]*>(.*?)</a>");
                Matcher m = p.matcher(topic.getTitle());

                // Each anchor's inner text (group 1) gets its own click handler.
                while (m.find()) {
                    final String text = m.group(1);
                    DorvoVikUtils.clickifyWhiteUserName(topic_title, text, new ClickSpan.OnClickListener() {
                        @Override
                        public void onClick() {
                            // A link text with "#" opens the challenge screen with every "#"
                            // removed, so "#fun" becomes "fun". Any other text opens a profile by
                            // user name with "@" removed.
                            if (text != null && text.contains("#"))
                                context.startActivity(new Intent(context, ChallengeActivity.class).putExtra("hash", text.replace("#", "")));
                            else
                                context.startActivity(new Intent(context, ProfileActivity.class).putExtra("user_name", text.replace("@", "")));
                        }
                    }, context, isDarkMode);
                }
            }

            // The counts are shown as the strings the topic holds.
            tv_like_count.setText(topic.getLikes_count());
            tv_comment_count.setText(topic.getComment_count());

            // A non-empty picture is loaded through the random CDN fallback chain. Otherwise the
            // image view keeps what it already shows, such as the default that clear sets.
            if (!user.getProfile_pic().isEmpty())
                loadImage(iv_vb_user_pic, true, false, topic.getUser().getProfile_pic());

            try {
                // Only one badge is shown: business first, then super star, then expert; otherwise
                // the badge is hidden.
                if (user.isIs_business()) {
                    is_expert_or_businness.setImageResource(R.drawable.bluetick_16dp);
                    is_expert_or_businness.setVisibility(View.VISIBLE);
                } else {
                    if (user.isIs_super_star()) {
                        is_expert_or_businness.setImageResource(R.drawable.super_star_16dp);
                        is_expert_or_businness.setVisibility(View.VISIBLE);
                    } else {
                        if (user.isIs_expert()) {
                            is_expert_or_businness.setImageResource(R.drawable.redtick_16dp);
                            is_expert_or_businness.setVisibility(View.VISIBLE);
                        } else {
                            is_expert_or_businness.setVisibility(View.GONE);
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // Each count is set on its own inside a try, so an error in one does not stop the rest
            // of the bind.
            try {
                tv_download_count.setText(topic.getWhatsapp_share_count());
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            try {
                tv_share_count.setText(topic.getTotalCount());
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            iv_vb_user_pic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (("" + user.getUser_id()).equals(current_user_id))
                        context.startActivity(new Intent(context, CurrentUserProfileActivity.class).putExtra("user", topic.getUser()));
                    else
                        context.startActivity(new Intent(context, ProfileActivity.class).putExtra("user", topic.getUser()));
                }
            });

            // Hides the overlay before the comments open; showLayout brings it back.
            iv_comment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {

                        topic_title.setVisibility(View.GONE);
                        tv_vb_user_name.setVisibility(View.GONE);
                        share_and_like_ll.setVisibility(View.GONE);
                        progress_ll.setVisibility(View.GONE);

                        onItemClickListener.showComment(topic);
                    }
                }
            });

            iv_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null)
                        onItemClickListener.onShare(topic);
                }
            });

            // grow_hash repeats forever in reverse mode, so the icon pulses back and forth.
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.grow_hash);
            animation.setRepeatCount(Animation.INFINITE);
            animation.setRepeatMode(Animation.REVERSE);
            iv_whatsapp_download.startAnimation(animation);

            iv_whatsapp_download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null)
                        onItemClickListener.whatsappShare(topic);
                }
            });

            // The download icon and the WhatsApp icon both call whatsappShare.
            iv_download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null)
                        onItemClickListener.whatsappShare(topic);
                }
            });

            // The play icon and the full-screen area both hand pause/play to the listener.
            iv_play_and_pause_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null)
                        onItemClickListener.onPauseAndPlayPlayer();
                }
            });

            full_screen_rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null)
                        onItemClickListener.onPauseAndPlayPlayer();
                }
            });

            // A new Like is made on each bind around this row's two like icons, and it switches
            // between them.
            like = new Like(iv_not_like, iv_like);
            like_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without login the tap only asks the listener to show the login prompt.
                    if (!isLoggedIn) {
                        if (onItemClickListener != null)
                            onItemClickListener.showLoggedIn();

                        return;
                    }
                    // A tap while a like request is in flight is ignored, so the shown state stays
                    // the one the server toggles to.
                    if (isLikedSending)
                        return;
                    // The stored flag, the icons and the count change straight away, before the
                    // request goes out; the count shown is whatever updateLike left in the topic.
                    if (topic.isIs_liked()) {
                        topic.setIs_liked(false);
                        like.toggleLike();
                        topic.updateLike(false);

                        tv_like_count.setText(topic.getLikes_count());

                        // The flag is set once the request has been queued; the success and error
                        // callbacks both clear it.
                        if (!isLikedSending) {
                            likeVideo(topic);
                            isLikedSending = true;
                        }
                    } else {
                        topic.setIs_liked(true);
                        like.toggleLike();
                        topic.updateLike(true);

                        tv_like_count.setText(topic.getLikes_count());

                        if (!isLikedSending) {
                            likeVideo(topic);
                            isLikedSending = true;
                        }
                    }
                }
            });

            // The follow button is hidden for the viewer's own videos and for users already in
            // usersFollowed.
            if (current_user_id.equals("" + user.getUser_id()))
                follow.setVisibility(View.GONE);
            else {
                if (usersFollowed.contains("" + user.getUser_id()))
                    follow.setVisibility(View.GONE);
                else
                    follow.setVisibility(View.VISIBLE);
            }

            // Hashtags come from the displayed text, so for a long title only the collapsed first
            // 80 characters and the suffix are scanned.
            trending_hashtags_list = extractHashtagsAsString(topic_title.getText().toString());
            // With at least one hashtag the record-opinion button pulses and shows; otherwise this
            // bind leaves its visibility as it was.
            if (trending_hashtags_list.length() > 0) {
                animation = AnimationUtils.loadAnimation(context, R.anim.grow_hash);
                animation.setRepeatCount(Animation.INFINITE);
                animation.setRepeatMode(Animation.REVERSE);
                rl_record_your_opinion_grow.startAnimation(animation);
                rl_record_your_opinion_grow.setVisibility(View.VISIBLE);
                rl_record_your_opinion_grow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the upload screen with the comma-joined hashtags when logged in,
                        // and asks for login otherwise.
                        if (isLoggedIn) {
                            Intent intent = new Intent(context, UploadVideoActivity.class);
                            intent.putExtra("trending_hashtags_list", trending_hashtags_list);
                            context.startActivity(intent);
                        } else {
                            if (onItemClickListener != null)
                                onItemClickListener.showLoggedIn();
                        }
                    }
                });
            }

            report_video.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null)
                        onItemClickListener.reportVideo(topic);
                }
            });

            follow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button is hidden before the request goes out; the error callback shows
                    // it again. The row's current position selects the topic.
                    if (isLoggedIn) {
                        follow.setVisibility(View.GONE);
                        followThisUser(getCurrentPosition());
                    } else {
                        if (onItemClickListener != null)
                            onItemClickListener.showLoggedIn();
                    }
                }
            });

            progress_video.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Only drags by the user seek, so progress updates made from code do not loop
                    // back into seekTo.
                    if (onItemClickListener != null && position != -1 && fromUser) {
                        onItemClickListener.seekTo(progress);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            // The outline is chosen to stand out against the theme: black on light and white on
            // dark.
            if (!isDarkMode)
                btn_up_next.setBackground(context.getResources().getDrawable(R.drawable.border_black_outline));
            else
                btn_up_next.setBackground(context.getResources().getDrawable(R.drawable.border_white_outline));

            // Asks the listener for the up-next view for this row's current position.
            btn_up_next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null)
                        onItemClickListener.showUpNext(getCurrentPosition());
                }
            });
        }


        /**
         * Sends one like request for the topic. The server call carries only topic_id, so the like
         * or unlike state is not sent. On both success and error isLikedSending is cleared so the
         * next tap can send again.
         */
        private void likeVideo(final Topic updatedTopic) {
            try {
                // Uses the queue shared by all rows, which is created on the first request.
                RequestQueue queue = getRequestQueue();

                StringRequest sr = new StringRequest(Request.Method.POST, "https://www.api-host.example/api/v1/like/", new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // Only after success does the cache record the topic id.
                        CacheUtils.updateLikedTopic(context, updatedTopic.getId());

                        isLikedSending = false;

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        isLikedSending = false;

                        DorvoVikUtils.showVolleyError(error);
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> params = new HashMap<String, String>();
                        // The topic id is the only form field.
                        params.put("topic_id", updatedTopic.getId());

                        return params;
                    }

                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        Map<String, String> params = new HashMap<String, String>();

                        // The bearer header is added only when a token is set; otherwise the
                        // request has no Authorization header.
                        if (auth != null && !auth.isEmpty())
                            params.put("Authorization", "Bearer " + auth);

                        return params;
                    }
                };


                try {
                    // The timeout is 10 seconds with zero retries, so the 2.0 backoff multiplier
                    // never applies.
                    sr.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 2.0F));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                queue.add(sr);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // Tries a random CDN host first, then the resized bucket path, then the original URL.
        private void loadImage(final ImageView iv_vb_thumbnail, final boolean getRandom, final boolean getWebHttp, final String url) {
            try {
                // When a step fails, the next one runs after one second: random CDN prefix, then
                // the bucket prefix rewritten to its 200x300 path, then the unchanged URL.
                if (getRandom)
                    Glide.with(context)
                            .load(url.replace("https://media-bucket.example/", getRandomUrl()))
                            .timeout(60000)
                            .listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    // The adapter position is saved at the time of failure, so a
                                    // delayed retry can tell whether the row has since been
                                    // rebound.
                                    final int boundPosition = getAdapterPosition();
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The retry is skipped if the holder now shows a
                                            // different position, so an old picture is not loaded
                                            // into a recycled row.
                                            if (getAdapterPosition() == boundPosition)
                                                loadImage(iv_vb_thumbnail, false, true, url);
                                        }
                                    }, 1000);
                                    // Returning false lets Glide go on with its own failure
                                    // handling for this target.
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    return false;
                                }
                            })
                            .into(iv_vb_thumbnail);
                else {
                    // The last step has no listener, so a failure there ends the chain. If the URL
                    // does not start with the bucket prefix, the replacements change nothing and
                    // the same URL is tried each time.
                    if (getWebHttp)
                        Glide.with(context)
                                .load(url.replace("https://media-bucket.example/", "http://media-bucket.example/200x300/"))
                                .timeout(60000)
                                .listener(new RequestListener<Drawable>() {
                                    @Override
                                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                        final int boundPosition = getAdapterPosition();
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (getAdapterPosition() == boundPosition)
                                                    loadImage(iv_vb_thumbnail, false, false, url);
                                            }
                                        }, 1000);
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                        return false;
                                    }
                                })
                                .into(iv_vb_thumbnail);
                    else
                        Glide.with(context).load(url).timeout(60000).into(iv_vb_thumbnail);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        public String getRandomUrl() {
            try {
                Random r = new Random();
                int i1 = r.nextInt(5);

                return "http://" + urls[i1] + "/200x300/";
            } catch (Exception ex) {
                ex.printStackTrace();
                return "http://cdn1.media-cdn.example/200x300/";
            }
        }

        /**
         * Reached only from a " Hide" handler, which exists only for titles whose stripped text is
         * over 80 characters, so substring(0, 80) stays in range.
         */
        private void updateTextMore(final String Title) {
            String removeHtml = Title.replaceAll("<a[^>]*>(.*?)</a>", "$1");
            topic_title.setText(removeHtml.substring(0, 80) + "... More");

            // Link handlers are set again after the text changes and before "... More" is made
            // clickable.
            updateText(Title);

            DorvoVikUtils.clickifyWhiteUserName(topic_title, "... More", new ClickSpan.OnClickListener() {
                @Override
                public void onClick() {
                    String removeHtml = Title.replaceAll("<a[^>]*>(.*?)</a>", "$1");
                    topic_title.setText(removeHtml + " Hide");

                    updateText(Title);

                    DorvoVikUtils.clickifyWhiteUserName(topic_title, " Hide", new ClickSpan.OnClickListener() {
                        @Override
                        public void onClick() {
                            updateTextMore(Title);
                        }
                    }, context, isDarkMode);
                }
            }, context, isDarkMode);
        }

        /**
         * Hands every anchor's inner text in the raw title to clickifyWhiteUserName with the same
         * "#" or "@" routing that onBind uses for short titles.
         */
        private void updateText(String Title) {
            Pattern p = Pattern.compile("<a[^>]*>(.*?)</a>");
            Matcher m = p.matcher(Title);

            while (m.find()) {
                final String text = m.group(1);
                DorvoVikUtils.clickifyWhiteUserName(topic_title, text, new ClickSpan.OnClickListener() {
                    @Override
                    public void onClick() {
                        if (text != null && text.contains("#"))
                            context.startActivity(new Intent(context, ChallengeActivity.class).putExtra("hash", text.replace("#", "")));
                        else
                            context.startActivity(new Intent(context, ProfileActivity.class).putExtra("user_name", text.replace("@", "")));
                    }
                }, context, isDarkMode);
            }
        }

        /**
         * True while a follow request from this holder is queued; the success and error callbacks
         * both reset it.
         */
        boolean is_following_loading;
        /**
         * Posts one follow request for topics[position]. Whether it follows or unfollows is
         * decided only when the response arrives.
         */
        private void followThisUser(int position) {
            final Topic topic = topics.get(position);

            RequestQueue queue = getRequestQueue();

            StringRequest sr = new StringRequest(Request.Method.POST, "https://www.api-host.example/api/v1/follow_user/", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    // Membership in usersFollowed at response time decides the direction: an id
                    // already in the list is unfollowed, and any other id is followed.
                    if (usersFollowed.contains("" + topic.getUser().getUser_id())) {
                        topic.getUser().setIs_following(false);
                        usersFollowed.remove(topic.getUser_id());

                        try {
                            // A numeric count is moved by one, so "12" becomes "11" on unfollow or
                            // "13" on follow; a count that does not parse is left unchanged.
                            int follower_count = Integer.parseInt(topic.getUser().getFollower_count());
                            topic.getUser().setFollower_count("" + (follower_count - 1));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        // The change is also recorded through the Jarvis instance, by user id.
                        Jarvis.getInstance(context).setProfile_unfollow(topic.getUser_id());
                    } else {
                        topic.getUser().setIs_following(true);
                        usersFollowed.add(topic.getUser_id());

                        try {
                            int follower_count = Integer.parseInt(topic.getUser().getFollower_count());
                            topic.getUser().setFollower_count("" + (follower_count + 1));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        Jarvis.getInstance(context).setProfile_follow(topic.getUser_id());
                    }

                    // The listener gets the shared list after each change, so other screens can
                    // use the new follow set.
                    if (onItemClickListener != null)
                        onItemClickListener.updateUserFollowers(usersFollowed);

                    is_following_loading = false;
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    // On failure the follow state stays as it was, and the button the click hid
                    // shows again.
                    follow.setVisibility(View.VISIBLE);

                    is_following_loading = false;

                    DorvoVikUtils.showVolleyError(error);
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("user_following_id", "" + topic.getUser().getUser_id());

                    return params;
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();

                    if (auth != null && !auth.isEmpty())
                        params.put("Authorization", "Bearer " + auth);

                    return params;
                }
            };

            // The request is built every time but queued only when no follow request from this
            // holder is pending. A dropped click still leaves the button hidden.
            if (!is_following_loading) {
                is_following_loading = true;
                try {
                    // The timeout is 10 seconds with no retries, the same as for likes.
                    sr.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 2.0F));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                queue.add(sr);
            }
        }
    }

    /**
     * Splits on single spaces and collects every word that starts with "#", without its "#", each
     * followed by a comma. "Hi #dance #fun" gives "dance,fun,", and text with no hashtags gives
     * "".
     */
    private String extractHashtagsAsString(String topic_title) {
        String[] words = topic_title.split(" ");
        String out = "";
        for (String word : words) {
            // The length check skips a lone "#".
            if (word.length() > 1 && word.charAt(0) == '#')
                out += word.substring(1) + ",";
        }

        return out;
    }
}
