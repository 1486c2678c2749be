/*
 * Binds a list of Topic items to full-screen, vertically paged video pages and passes each user
 * action on a page to the host through OnItemClickListener; the host drives the actual playback.
 * Each ViewHolder resets itself in clear() and fills in title links, counts, like state, follow
 * state and badges in onBind(). The static current_position decides which bound holder becomes
 * current_view_holder and triggers onPlay. The hideDetails flag and the current_* view fields let
 * the overlay be hidden on one page and restored later through showLayout. Like and follow taps
 * update the screen first, then post a Volley request on one lazily built static queue.
 */
package com.dorvovik.dorvovik.vertical_player_recycler;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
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
import com.dorvovik.dorvovik.Utils.HelperMethods;
import com.dorvovik.dorvovik.Utils.Jarvis;
import com.dorvovik.dorvovik.Utils.UserUtils;
import com.dorvovik.dorvovik.activity.ChallengeActivity;
import com.dorvovik.dorvovik.adapter.BaseViewHolder;
import com.dorvovik.dorvovik.data.Topic;
import com.dorvovik.dorvovik.data.User;
import com.dorvovik.dorvovik.full_screen_video.Like;
import com.dorvovik.dorvovik.upload_video.UploadVideoActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;

import io.paperdb.Paper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PlayerAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    /**
     * Log tag used by the Log.d calls in the adapter and its holders.
     */
    private static final String TAG = "PlayerAdapter";
    /**
     * Stored by the constructor and by setAuth; login state is tracked separately in isLoggedIn,
     * and the follow request reads its own token from Paper.
     */
    private String auth;
    /**
     * Static, so every adapter instance shares one value: the topic id of the page that should
     * become current when it is bound; an empty string selects position 0 instead.
     */
    private static String current_position;
    /**
     * The constructor always overwrites this default: only a stored "dark_mode" value of "yes"
     * gives true, while a missing, empty or any other value gives false.
     */
    private boolean isDarkMode = true;
    /**
     * Gates the like, follow-badge and record-opinion taps; when false those taps call
     * showLoggedIn on the listener instead of acting.
     */
    boolean isLoggedIn=false;
    /**
     * May stay null; every use in the holder checks it first, so taps do nothing until a listener
     * is set.
     */
    private OnItemClickListener mListener;
    /**
     * The holder that onBind picked as the current page, read by the host through
     * getCurrent_view_holder.
     */
    private ViewHolder current_view_holder;
    private Context context;
    private ArrayList<Topic>topics;
    /**
     * Cached id of the signed-in user, compared as a string against "" + user id to detect the
     * viewer's own videos.
     */
    private String user_cache;
    /**
     * Followed user ids as strings; loaded once at construction, changed by follow responses and
     * written back through HelperMethods.updateUserFollowers.
     */
    private ArrayList<String>usersFollowed;
    /**
     * One-shot flag: the next onBind hides that page's overlay and then resets it to false.
     */
    private boolean hideDetails=false;
    /**
     * Together with the four fields below, this remembers the overlay views last hidden, so
     * showLayout can make the same views visible again.
     */
    private RelativeLayout current_topic_and_user_details;
    private LinearLayout current_bottom_ll;
    private RelativeLayout current_share_details;
    private TextView current_topic_title;
    private LinearLayout current_share_ll;
    private ExoPlayer current_exoplayer;
    /**
     * Static, so all adapters and holders share one Volley queue; getRequestQueue creates it on
     * first use.
     */
    private static RequestQueue requestQueue;

    /**
     * Builds the queue from the application context, so the static queue does not keep this
     * adapter's activity context alive.
     */
    private RequestQueue getRequestQueue() {
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        return requestQueue;
    }

    public PlayerAdapter(ArrayList<Topic> topics, Context context,String current_position,boolean isLoggedIn,String auth) {
        this.topics = topics;
        this.context = context;
        // Both lookups happen once here, so later changes to the cache are not seen, except follow
        // changes this adapter makes to usersFollowed itself.
        user_cache = CacheUtils.getUserIdFromCache(context);
        usersFollowed = CacheUtils.getUsers_following(context);
        this.isLoggedIn = isLoggedIn;
        this.auth = auth;
        hideDetails = false;
        // Paper must be initialised before Paper.book() reads the "like_user" and "dark_mode"
        // entries below.
        Paper.init(context);
        // The entry is a comma-separated list of ids; with no entry users_like stays null.
        String like_user = Paper.book().read("like_user");
        if (like_user != null) {
            users_like = new ArrayList<>(Arrays.asList(like_user.split(",")));
        }
        String dark_theme = Paper.book().read("dark_mode");
        if (dark_theme != null&&!dark_theme.isEmpty()) {
            if (dark_theme.equals("yes"))
                isDarkMode = true;
            else
                isDarkMode = false;
        }
        else {
            isDarkMode = false;
        }
        // Writes the static field, so the starting page applies to every adapter instance.
        this.current_position = current_position;
    }

    /**
     * Only affects the next onBind, which consumes the flag and clears it.
     */
    public void setHideDetails(boolean hideDetails) {
        this.hideDetails = hideDetails;
    }
    /**
     * Restores whichever overlay was hidden last, whether by the hideDetails flag in onBind, the
     * comment tap or ViewHolder.hideDetails; the null checks cover calls made before anything was
     * hidden.
     */
    public void showLayout(){

        if(current_topic_and_user_details != null)
            current_topic_and_user_details.setVisibility(View.VISIBLE);
        if(current_bottom_ll != null)
            current_bottom_ll.setVisibility(View.VISIBLE);
        if(current_share_ll != null)
            current_share_ll.setVisibility(View.VISIBLE);
        if(current_topic_title != null)
            current_topic_title.setVisibility(View.VISIBLE);
        if(current_share_details != null)
            current_share_details.setVisibility(View.VISIBLE);
    }

    /**
     * Returns the holder chosen in onBind, or null if no bound page has matched current_position
     * yet.
     */
    public ViewHolder getCurrent_view_holder() {
        return current_view_holder;
    }

    public void setCurrent_view_holder(ViewHolder current_view_holder) {
        this.current_view_holder = current_view_holder;
    }

    public void setmListener(OnItemClickListener mListener) {
        this.mListener = mListener;
    }

    /**
     * Only stops playback; the player, its position and the reference are kept, unlike
     * pausePlayer.
     */
    public void pauseExoPlayer() {
        if(current_exoplayer != null)
            current_exoplayer.setPlayWhenReady(false);
    }


    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the parent for layout params but without attaching, because RecyclerView
        // attaches item views itself.
        View topView = LayoutInflater.from(context).inflate(R.layout.fragment_full_screen_player, parent, false);
        return new ViewHolder(topView);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        // All binding is done by the holder's own onBind override.
        holder.onBind(position);
    }

    /**
     * Changes the shared static value; holders already bound are only checked again when they are
     * rebound.
     */
    public void setCurrent_position(String current_position) {
        this.current_position = current_position;
        Log.d(TAG, "setCurrent_position: "+this.current_position);
    }

    @Override
    public int getItemCount() {
        // A null topic list reports zero items instead of failing.
        return topics != null ? topics.size() : 0;
    }

    /**
     * Rewinds, stops and releases the player, then drops the reference, so further calls do
     * nothing until current_exoplayer is set again; failures are only logged.
     */
    public void pausePlayer() {
        if (current_exoplayer != null) {
            try {
                current_exoplayer.seekTo(0);
                current_exoplayer.setPlayWhenReady(false);
                current_exoplayer.release();
                current_exoplayer = null;
            }
            catch (Exception e){
                e.printStackTrace();
            }

        }
    }

    /**
     * Ids parsed from the "like_user" Paper entry in the constructor; null when that entry is
     * absent.
     */
    private ArrayList<String> users_like;
    /**
     * One full-screen page: view references are found once in the constructor, clear() resets
     * per-item state on a recycled holder, and onBind fills it for one topic and wires its taps to
     * the listener or to network calls.
     */
    public class ViewHolder extends BaseViewHolder {
        Button un_follow;
        ImageView iv_not_like;
        ImageView iv_like;
        LinearLayout like_ll;
        LinearLayout bottom_ll;
        TextView tv_vb_user_name;
        ImageView iv_vb_user_pic;
        ImageView is_expert_or_businness;
        TextView vb_tv_view_count;
        TextView tv_like_count;
        TextView tv_comment_count;
        Button follow;
        ImageView iv_follow;
        TextView tv_duration;
        TextView tv_download_count;
        TextView tv_share_count;
        Button up_next;
        Button see_more;
        LinearLayout full_screen_view;
        PlayerView simpleExoPlayer;
        ProgressBar progress_bar;
        SeekBar progress_video;
        ImageView icon_player;
        RelativeLayout topic_and_user_details;
        ImageView video_image;
        TextView topic_title;
        Like like;
        /**
         * Allows only one follow request per holder at a time; set before enqueueing in
         * followThisUser and cleared by both callbacks and by clear().
         */
        boolean is_following_loading;
        /**
         * Set just after a like request is queued and cleared by its callbacks or by clear();
         * while set, like taps are ignored.
         */
        boolean isLikedSending;
        ImageView monetize;

        ImageView iv_back;
        ImageView iv_share;
        ImageView iv_back_comment1,iv_whatsapp_share;
        RelativeLayout share_details;
        ImageView comment;
        TextView comment_text;
        TextView be_the_first_to_comment;
        ImageView report_video;
        Button iv_edit_comment;
        TextView tv_posting_comment;
        ImageView iv_close_selected_comment;
        Button iv_delete_selected_comment;
        ProgressBar progressBar;
        ProgressBar progress_bar_loading;
        RelativeLayout rl_record_your_opinion;
        RelativeLayout rl_record_your_opinion_grow;
        /**
         * Comma-terminated hashtag list built from the shown title, passed to UploadVideoActivity
         * as "trending_hashtags_list".
         */
        String trending_hashtags_list;
        TextView tv_trending_hashtags;
        LinearLayout ll_trending_hashtags;
        ImageView play_and_pause_icon;
        LinearLayout share_ll;
        /**
         * getRandomUrl picks from this array with nextInt(5), so the array must keep at least five
         * entries or the bound must change with it.
         */
        String [] urls = new String[]{"cdn-a.media.example","cdn-b.media.example","cdn-c.media.example","cdn-d.media.example","cdn-e.media.example"};
        ImageView iv_whatsapp_download;
        /**
         * Cleared to null in clear().
         */
        ExoPlayer player;

        /**
         * Looks up every view once per holder; tv_posting_comment starts invisible and is not
         * shown again by the code here.
         */
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            topic_title = itemView.findViewById(R.id.topic_title);
            vb_tv_view_count = itemView.findViewById(R.id.vb_tv_view_count);
            tv_like_count = itemView.findViewById(R.id.tv_like_count);
            tv_comment_count = itemView.findViewById(R.id.tv_comment_count);
            monetize = itemView.findViewById(R.id.monetize);
            iv_not_like = itemView.findViewById(R.id.iv_not_like);
            iv_like = itemView.findViewById(R.id.iv_like);
            like_ll = itemView.findViewById(R.id.like_ll);
            see_more = itemView.findViewById(R.id.see_more);
            share_details = itemView.findViewById(R.id.share_details_ll);
            report_video = itemView.findViewById(R.id.report_video);
            tv_share_count = itemView.findViewById(R.id.tv_share_count);
            video_image  = itemView.findViewById(R.id.video_image);
            topic_and_user_details = itemView.findViewById(R.id.topic_and_user_details);
            bottom_ll = itemView.findViewById(R.id.bottom_ll);
            icon_player = itemView.findViewById(R.id.icon_player);
            play_and_pause_icon = itemView.findViewById(R.id.play_and_pause_icon);
            tv_vb_user_name = itemView.findViewById(R.id.tv_vb_user_name);
            iv_vb_user_pic = itemView.findViewById(R.id.iv_vb_user_pic);
            is_expert_or_businness = itemView.findViewById(R.id.is_expert_or_businness);
            follow = itemView.findViewById(R.id.follow);
            un_follow = itemView.findViewById(R.id.un_follow);
            iv_back = itemView.findViewById(R.id.iv_back);
            up_next = itemView.findViewById(R.id.up_next);
            simpleExoPlayer = itemView.findViewById(R.id.simpleExoPlayer);
            // Tagging the player view with the page root lets code that only has the PlayerView
            // reach the rest of the page.
            simpleExoPlayer.setTag(itemView);
            progress_bar = itemView.findViewById(R.id.progress_bar);
            progress_video = itemView.findViewById(R.id.progress_video);
            tv_duration = itemView.findViewById(R.id.tv_duration);
            full_screen_view = itemView.findViewById(R.id.full_screen_view);
            iv_share = itemView.findViewById(R.id.iv_share);
            iv_whatsapp_share=itemView.findViewById(R.id.iv_whatsapp_share);
            iv_follow = itemView.findViewById(R.id.follow_2);
            comment = itemView.findViewById(R.id.comment);
            tv_download_count = itemView.findViewById(R.id.tv_download_count);
            tv_posting_comment = itemView.findViewById(R.id.tv_posting_comment);
            tv_posting_comment.setVisibility(View.INVISIBLE);
            iv_close_selected_comment = itemView.findViewById(R.id.iv_close_selected_comment);
            iv_delete_selected_comment = itemView.findViewById(R.id.iv_delete_comment);
            iv_edit_comment = itemView.findViewById(R.id.iv_edit_comment);
            be_the_first_to_comment = itemView.findViewById(R.id.be_the_first_to_comment);
            comment_text = itemView.findViewById(R.id.comment_text);
            progressBar = itemView.findViewById(R.id.progress);
            tv_trending_hashtags = itemView.findViewById(R.id.tv_trend_hashtags);
            ll_trending_hashtags = itemView.findViewById(R.id.ll_trending_hashtags_list);
            rl_record_your_opinion = itemView.findViewById(R.id.rl_record_your_opinion);
            rl_record_your_opinion_grow = itemView.findViewById(R.id.rl_record_your_opinion_grow);
            share_ll = itemView.findViewById(R.id.share_ll);
            iv_whatsapp_download = itemView.findViewById(R.id.iv_whatsapp_download);
            progress_bar_loading = itemView.findViewById(R.id.progress_bar_loading);
        }

        /**
         * Puts a recycled holder into a neutral state: counts are empty, the overlay is visible,
         * follow is shown, badges and record-opinion views are hidden, and click listeners are
         * removed, so a tap before rebinding cannot act on the previous topic.
         */
        @Override
        protected void clear() {


            tv_duration.setText("");
            vb_tv_view_count.setText("");
            tv_like_count.setText("");
            tv_comment_count.setText("");
            tv_download_count.setText("");
            tv_share_count.setText("");
            share_ll.setVisibility(View.VISIBLE);
            bottom_ll.setVisibility(View.VISIBLE);
            topic_and_user_details.setVisibility(View.VISIBLE);
            monetize.setVisibility(View.GONE);
            follow.setVisibility(View.VISIBLE);
            un_follow.setVisibility(View.GONE);
            see_more.setVisibility(View.GONE);
            is_expert_or_businness.setVisibility(View.GONE);
            rl_record_your_opinion.setVisibility(View.GONE);
            rl_record_your_opinion_grow.setVisibility(View.GONE);

            iv_vb_user_pic.setImageResource(R.drawable.ic_profile_red);
            tv_vb_user_name.setOnClickListener(null);
            iv_vb_user_pic.setOnClickListener(null);
            follow.setOnClickListener(null);
            un_follow.setOnClickListener(null);
            like_ll.setOnClickListener(null);
            see_more.setOnClickListener(null);
            is_following_loading = false;
            isLikedSending = false;
            // Both spinners and the thumbnail are shown and the play/pause icon hidden;
            // hideVideoImage later swaps the thumbnail and progress_bar_loading for the icon.
            progress_bar.setVisibility(View.VISIBLE);
            iv_follow.setVisibility(View.GONE);
            progress_bar_loading.setVisibility(View.VISIBLE);
            video_image.setVisibility(View.VISIBLE);
            play_and_pause_icon.setVisibility(View.GONE);
            // The seek bar starts disabled for each bind; the host can reach it through
            // getProgress_video.
            progress_video.setEnabled(false);
            player = null;
            // Only dark mode sets the gradient backgrounds on the overlay; light mode changes just
            // the outlines and the player colours, leaving those two backgrounds as they were.
            if (PlayerAdapter.this.isDarkMode) {
                un_follow.setBackgroundResource(R.drawable.border_curved_white_outline);
                up_next.setBackgroundResource(R.drawable.border_curved_white_outline);
                topic_and_user_details.setBackgroundResource(R.drawable.gradient_top_to_down);
                bottom_ll.setBackgroundResource(R.drawable.gradient_shadow_down_to_up);
                simpleExoPlayer.setShutterBackgroundColor(Color.parseColor("#000000"));
                simpleExoPlayer.setBackgroundColor(Color.parseColor("#000000"));
            } else {
                un_follow.setBackgroundResource(R.drawable.border_curved_black_outline);
                up_next.setBackgroundResource(R.drawable.border_curved_black_outline);
                simpleExoPlayer.setShutterBackgroundColor(Color.parseColor("#ffffff"));
                simpleExoPlayer.setBackgroundColor(Color.parseColor("#ffffff"));
            }
        }

        @Override
        public void onBind(int position) {
            super.onBind(position);



            // Position indexes topics directly, so it must be within 0 and getItemCount() - 1.
            final Topic topic = topics.get(position);

            Log.d(TAG, "onBind: "+position);
            // The current page is chosen here: with current_position "" only position 0 is picked,
            // and only while no holder is current; with current_position "42" the page whose topic
            // id is "42" is picked on every bind. Both cases call onPlay.
            if (PlayerAdapter.current_position.isEmpty()&&position == 0&&current_view_holder == null){
                current_view_holder = this;
                if (mListener != null) {
                    mListener.onPlay();
                }
            }
            else if(PlayerAdapter.current_position.equals(topic.getId())){
                current_view_holder = this;
                if (mListener != null) {
                    mListener.onPlay();
                }
            }
            try {
                // Consumes the one-shot flag: it is reset first, then this page's overlay views
                // are recorded for showLayout and hidden.
                if (hideDetails) {
                    hideDetails = false;
                    current_topic_and_user_details = topic_and_user_details;
                    current_bottom_ll = bottom_ll;
                    current_topic_title = topic_title;
                    current_share_details = share_details;
                    current_share_ll = share_ll;
                    share_ll.setVisibility(View.GONE);
                    topic_title.setVisibility(View.GONE);
                    bottom_ll.setVisibility(View.GONE);
                    share_details.setVisibility(View.GONE);
                    topic_and_user_details.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try{
                // The topic thumbnail covers the player until hideVideoImage hides it.
                Glide.with(context).load(topic.getThumbnail()).into(video_image);
            }catch (Exception e){
                e.printStackTrace();
            }

            final User user = topic.getUser();
            // Strips anchor tags but keeps their text, so "<a ...>#dance</a> at home" is shown as
            // "#dance at home".
            String title = topic.getTitle().replaceAll("<a[^>]*>(.*?)</a>", "$1");
            // Titles longer than 80 characters show the first 80 plus "... More", e.g. 100
            // characters shown as 88; tapping "More" shows the full text plus " Hide", and tapping
            // "Hide" collapses it again through updateTextMore.
            if (title.length() > 80) {
                String current_title = title.substring(0, 80);
                current_title += "... More";
                topic_title.setText(current_title);
                DorvoVikUtils.clickifyWhiteUserName(topic_title, "... More", new ClickSpan.OnClickListener() {
                    @Override
                    public void onClick() {
                        topic_title.setText(topic.getTitle().replaceAll("<a[^>]*>(.*?)</a>", "$1") + " Hide");
                        DorvoVikUtils.clickifyWhiteUserName(topic_title, " Hide", new ClickSpan.OnClickListener() {
                            @Override
                            public void onClick() {
                                updateTextMore(topic.getTitle());

                            }
                        }, context,isDarkMode);
                        // Called after the setText above, because the new text drops earlier spans
                        // and the tag links must be made clickable again.
                        updateText(topic.getTitle());
                    }
                }, context,isDarkMode);
                updateText(topic.getTitle());
            } else {
                // Short titles are shown whole, and each anchor text inside them becomes
                // clickable.
                topic_title.setText(title);
                String pattern = "<a[^>]*>(.*?)</a>";
                Pattern p = Pattern.compile(pattern);// regex
                Matcher m = p.matcher(topic.getTitle());  // get a matcher object

                while (m.find()) {
                    final String text = m.group(1);
                    DorvoVikUtils.clickifyWhiteUserName(topic_title, text, new ClickSpan.OnClickListener() {
                        @Override
                        public void onClick() {
                            // Link text with "#" opens ChallengeActivity with every "#" removed;
                            // any other link opens ProfileActivity with every "@" removed from the
                            // user name.
                            if (text != null && text.contains("#")) {
                                context.startActivity(new Intent(context, ChallengeActivity.class).putExtra("hash", text.replace("#", "")));
                            } else {
                                context.startActivity(new Intent(context, ProfileActivity.class).putExtra("user_name", text.replace("@", "")));
                            }
                        }
                    }, context,isDarkMode);
                }
            }
            Typeface font = ResourcesCompat.getFont(context, R.font.proxima_nova_bold);
            tv_trending_hashtags.setTypeface(font);
            // Reads the text currently shown, so for a long title only hashtags in the first 80
            // characters count, and "... More" is not one because it has no leading "#".
            trending_hashtags_list = extractHashtagsAsString(topic_title.getText().toString());
            // With no hashtag both record-opinion views stay hidden, as clear() left them.
            if (trending_hashtags_list.length() > 0) {

                // The grow animation repeats forever and reverses each cycle, so the view pulses.
                Animation hyperspaceJump = AnimationUtils.loadAnimation(context, R.anim.grow_hash);
                hyperspaceJump.setRepeatCount(Animation.INFINITE);
                hyperspaceJump.setRepeatMode(Animation.REVERSE);
                rl_record_your_opinion_grow.startAnimation(hyperspaceJump);
                rl_record_your_opinion.setVisibility(View.VISIBLE);
                rl_record_your_opinion_grow.setVisibility(View.VISIBLE);
                rl_record_your_opinion_grow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Logged-in users open the upload screen with this page's hashtags; others
                        // are asked to log in.
                        if(isLoggedIn) {
                            Intent intent = new Intent(context, UploadVideoActivity.class);
                            intent.putExtra("trending_hashtags_list", trending_hashtags_list);
                            context.startActivity(intent);
                        }
                        else{
                            if(mListener!=null)
                                mListener.showLoggedIn();
                        }

                    }
                });
            }
            vb_tv_view_count.setText(topic.getView_count());
            tv_like_count.setText(topic.getLikes_count());
            tv_comment_count.setText(topic.getComment_count());

            // The share counts are set separately so a failure in one getter is logged and does
            // not stop the rest of the bind.
            try {
                tv_download_count.setText(topic.getWhatsapp_share_count());
            }
            catch (Exception e){
                e.printStackTrace();
            }
            try {
                tv_share_count.setText(topic.getTotalCount());
            }
            catch (Exception e){
                e.printStackTrace();
            }
            // The local liked-topic cache overrides whatever like flag the topic arrived with.
            boolean isLiked = HelperMethods.isTopicLiked(context, topic.getId());
            topic.setIs_liked(isLiked);
            if (topic.isIs_liked()) {
                iv_like.setVisibility(View.VISIBLE);

                iv_not_like.setVisibility(View.GONE);
            } else {
                iv_like.setVisibility(View.GONE);

                iv_not_like.setVisibility(View.VISIBLE);
            }
            // A new Like is built on every bind, so toggleLike always acts on this holder's two
            // icons.
            like = new Like(iv_not_like, iv_like);
            like_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!isLoggedIn){
                        if (mListener != null) {
                            mListener.showLoggedIn();
                        }
                        return;
                    }
                    // The icon and count change at once. Only one like request per holder is sent
                    // at a time: taps made while one is pending are ignored, so the shown state
                    // stays the one the server toggles to. Success records the topic in the liked
                    // cache, and an error only clears the pending flag.
                    if (isLikedSending)
                        return;
                    // Optimistic toggle: flip the flag and icon, update the count, then send one
                    // request, e.g. a liked topic showing 10 becomes unliked showing whatever
                    // updateLike(false) leaves before the server answers.
                    if (topic.isIs_liked()) {
                        topic.setIs_liked(false);
                        like.toggleLike();
                        topic.updateLike(false);
                        tv_like_count.setText(topic.getLikes_count());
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

            // Only a non-empty picture url is loaded, starting at the first stage of the loadImage
            // fallback chain; otherwise the placeholder set in clear() stays.
            if(!topic.getUser().getProfile_pic().isEmpty())
            loadImage(iv_vb_user_pic,true,false,topic.getUser().getProfile_pic());

            iv_vb_user_pic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The viewer's own avatar opens CurrentUserProfileActivity; any other opens
                    // ProfileActivity with the User object.
                    if (("" + user.getUser_id()).equals(user_cache)) {
                        context.startActivity(new Intent(context, CurrentUserProfileActivity.class).putExtra("user", user));
                    } else
                        context.startActivity(new Intent(context, ProfileActivity.class).putExtra("user", user));
                }
            });
            tv_vb_user_name.setText("@"+UserUtils.getUSerNameFromUserObject(user));

            tv_vb_user_name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (("" + topic.getUser().getUser_id()).equals(user_cache)) {
                        context.startActivity(new Intent(context, CurrentUserProfileActivity.class).putExtra("user", topic.getUser()));
                    } else
                        context.startActivity(new Intent(context, ProfileActivity.class).putExtra("user", topic.getUser()));
                }
            });
            // Only one badge is shown, in this order of priority: business, then super star, then
            // expert.
            if (user.isIs_business()) {
                is_expert_or_businness.setImageResource(R.drawable.bluetick_16dp);
                is_expert_or_businness.setVisibility(View.VISIBLE);
            } else if (user.isIs_super_star()) {
                is_expert_or_businness.setImageResource(R.drawable.super_star_16dp);
                is_expert_or_businness.setVisibility(View.VISIBLE);
            } else if (user.isIs_expert()) {
                is_expert_or_businness.setImageResource(R.drawable.redtick_16dp);
                is_expert_or_businness.setVisibility(View.VISIBLE);
            } else {
                is_expert_or_businness.setVisibility(View.GONE);
            }

            // A user found in the cached followed list shows unfollow instead of follow and is
            // marked as followed, so followThisUser knows which way it toggles.
            for (String user_id : usersFollowed) {
                if (("" + user.getUser_id()).equals(user_id)) {
                    follow.setVisibility(View.GONE);
                    un_follow.setVisibility(View.VISIBLE);
                    user.setIs_following(true);
                }
            }
            try {
                // On the viewer's own videos both follow buttons are hidden, overriding the
                // followed-list result above.
                if(user_cache!=null&&user_cache.equals(""+user.getUser_id())){
                    follow.setVisibility(View.GONE);
                    un_follow.setVisibility(View.GONE);
                }
            }catch (Exception e){
                e.printStackTrace();
            }

            // The buttons flip at once; followThisUser then sends one request that the server
            // treats as a toggle, and its response or error sets the final state.
            follow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    follow.setVisibility(View.GONE);
                    un_follow.setVisibility(View.VISIBLE);
                    // Uses the position captured at bind time to look up the topic.
                    followThisUser(position);
                }
            });

            un_follow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Follow and unfollow share one request, because the direction comes from the
                    // user's is_following flag.
                    follow.setVisibility(View.VISIBLE);
                    un_follow.setVisibility(View.GONE);
                    followThisUser(position);
                }
            });


            // Closing the page is left to the host.
            iv_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onCross();
                    }
                }
            });

            iv_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onShare(topic);
                    }
                }
            });
            // The download icon pulses the same way as the record-opinion view.
            Animation hyperspaceJump = AnimationUtils.loadAnimation(context, R.anim.grow_hash);
            hyperspaceJump.setRepeatCount(Animation.INFINITE);
            hyperspaceJump.setRepeatMode(Animation.REVERSE);
            iv_whatsapp_download.startAnimation(hyperspaceJump);
            iv_whatsapp_download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.whatsappShare(topic);
                    }
                }
            });
            // This icon and the download icon above both call the same listener method.
            iv_whatsapp_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.whatsappShare(topic);
                    }
                }
            });


            up_next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the bind-time position; NO_POSITION is skipped.
                    if (mListener != null && position != RecyclerView.NO_POSITION) {
                        mListener.showUpNext(position);
                    }
                }
            });

            progress_video.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (mListener != null && position != RecyclerView.NO_POSITION) {
                        // Only drags by the user are forwarded; progress set from code has
                        // fromUser false and is ignored, so it does not seek.
                        if (fromUser)
                            mListener.seekTo(progress);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
            report_video.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.reportVideo(topic);
                    }
                }
            });
            // The overlay is recorded in the current_* fields before being hidden, so showLayout
            // can bring it back when the comment view closes; nothing happens without a listener.
            comment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        current_topic_and_user_details = topic_and_user_details;
                        current_bottom_ll = bottom_ll;
                        current_topic_title = topic_title;
                        current_share_details = share_details;
                        current_share_ll = share_ll;
                        share_ll.setVisibility(View.GONE);
                        topic_title.setVisibility(View.GONE);
                        bottom_ll.setVisibility(View.GONE);
                        share_details.setVisibility(View.GONE);
                        topic_and_user_details.setVisibility(View.GONE);
                        mListener.showComment(topic);
                    }
                }
            });
            // Taps on the page and on the play/pause icon both go to onPausePlayer, leaving the
            // host to decide pause or resume.
            full_screen_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null)
                        mListener.onPausePlayer();
                }
            });
            play_and_pause_icon.setOnClickListener(null);
            play_and_pause_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null)
                        mListener.onPausePlayer();
                }
            });
            // Same upload flow as the grow view, but this one returns early after asking guests to
            // log in.
            rl_record_your_opinion.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!isLoggedIn){
                        if (mListener != null)
                            mListener.showLoggedIn();
                        return;
                    }
                    Intent intent = new Intent(context, UploadVideoActivity.class);
                    intent.putExtra("trending_hashtags_list", trending_hashtags_list);
                    Log.d(TAG, "onClick: Trending = " + trending_hashtags_list);
                    context.startActivity(intent);

                }
            });
            // The follow badge shows only for another user who is not in the followed list.
            if (user_cache.equals("" + user.getUser_id())) {
                iv_follow.setVisibility(View.GONE);
            } else {
                if (usersFollowed.contains("" + user.getUser_id())) {
                    iv_follow.setVisibility(View.GONE);
                } else {
                    iv_follow.setVisibility(View.VISIBLE);
                }
            }

            // Hides the follow button and follows using getCurrentPosition() rather than the
            // bind-time position; guests are asked to log in instead.
            iv_follow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(isLoggedIn) {
                        follow.setVisibility(View.GONE);
                        followThisUser(getCurrentPosition());
                    }
                    else{
                        if(mListener!=null)
                            mListener.showLoggedIn();
                    }
                }
            });

        }


        // Tries a random CDN host first, then the resized storage path, then the original url
        private void loadImage(final ImageView iv_vb_thumbnail, boolean isNewUrl, boolean isFixedUrl, final String url) {
            // Each stage has a 60-second timeout; a failed stage waits one second and moves to the
            // next, and the last stage has no listener, so loading stops after three attempts.
            try {
                if (isNewUrl) {
                    // Stage one swaps the storage host prefix for a random host with the resized
                    // path from getRandomUrl.
                    RequestBuilder request = Glide.with(context)
                            .load(url.replace("https://media-prod.storage.example/", getRandomUrl()))
                            .timeout(60000);
                            request.listener(new RequestListener<Drawable>() {
                                        @Override
                                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                            // Records the position now and compares it after the
                                            // delay, so a holder recycled to another page is not
                                            // given the previous user's image.
                                            final int boundPosition = getAdapterPosition();
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (getAdapterPosition() == boundPosition)
                                                        loadImage(iv_vb_thumbnail, false, true, url);
                                                }
                                            }, 1000);
                                            // Returning false lets Glide finish the failed request
                                            // as usual.
                                            return false;
                                        }

                                        @Override
                                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                            return false;
                                        }
                                    }).into(iv_vb_thumbnail);
                } else if (isFixedUrl) {
                    // Stage two keeps the storage host but asks for the resized path.
                    RequestBuilder requestBuilder = Glide.with(context)
                            .load(url.replace("https://media-prod.storage.example/", "http://media-prod.storage.example/200x300/"))
                            .timeout(60000);
                            requestBuilder.listener(new RequestListener<Drawable>() {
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
                                    }).into(iv_vb_thumbnail);
                } else {
                    // Last stage: the unchanged url, without a listener, so no further retry.
                    Glide.with(context)
                            .load(url)
                            .timeout(60000).into(iv_vb_thumbnail);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public String getRandomUrl() {
            try {
                Random rand = new Random();
                return "http://" + urls[rand.nextInt(5)] + "/200x300/";
            } catch (Exception e) {
                e.printStackTrace();
                return "http://cdn-a.media.example/200x300/";
            }
        }




        /**
         * Collapses a long title back to 80 characters plus "... More"; the stripped title must be
         * at least 80 characters or substring throws, which holds on the long-title path only.
         */
        private void updateTextMore(final String title) {
            String current_title = title.replaceAll("<a[^>]*>(.*?)</a>", "$1");
            current_title = current_title.substring(0, 80);
            current_title += "... More";
            topic_title.setText(current_title);
            // Called after setText and before the "... More" link is added, so tag links are
            // restored on the shortened text.
            updateText(title);
            DorvoVikUtils.clickifyWhiteUserName(topic_title, "... More", new ClickSpan.OnClickListener() {
                @Override
                public void onClick() {
                    String current_title = title.replaceAll("<a[^>]*>(.*?)</a>", "$1");
                    topic_title.setText(current_title + " Hide");
                    updateText(title);
                    DorvoVikUtils.clickifyWhiteUserName(topic_title, " Hide", new ClickSpan.OnClickListener() {
                        @Override
                        public void onClick() {
                            // Collapsing again calls this method, so More and Hide can alternate
                            // any number of times.
                            updateTextMore(title);
                        }
                    }, context,isDarkMode);
                }
            }, context,isDarkMode);
        }

        /**
         * Makes each anchor's inner text in the raw title clickable inside topic_title, with the
         * same hashtag-or-profile rule as onBind.
         */
        private void updateText(String title) {

            String pattern = "<a[^>]*>(.*?)</a>";
            Pattern p = Pattern.compile(pattern);// regex
            Matcher m = p.matcher(title);  // get a matcher object

            while (m.find()) {
                final String text = m.group(1);
                DorvoVikUtils.clickifyWhiteUserName(topic_title, text, new ClickSpan.OnClickListener() {
                    @Override
                    public void onClick() {
                        if (text != null && text.contains("#")) {
                            context.startActivity(new Intent(context, ChallengeActivity.class).putExtra("hash", text.replace("#", "")));
                        } else {
                            context.startActivity(new Intent(context, ProfileActivity.class).putExtra("user_name", text.replace("@", "")));
                        }

                    }
                }, context,isDarkMode);
            }
        }

        /**
         * These getters hand the player view and its controls to the host, which runs playback.
         */
        public PlayerView getSimpleExoPlayer() {
            return simpleExoPlayer;
        }

        public ProgressBar getProgress_bar() {
            return progress_bar;
        }

        public ImageView getPlay_and_pause_icon() {
            return play_and_pause_icon;
        }

        public ImageView getIcon_player() {
            return icon_player;
        }

        public SeekBar getProgress_video() {
            return progress_video;
        }


        public TextView getTv_duration() {
            return tv_duration;
        }

        /**
         * Swaps the thumbnail and loading spinner for the play/pause icon, reversing what clear()
         * set; failures are only logged.
         */
        public void hideVideoImage() {
            try {
                video_image.setVisibility(View.GONE);
                progress_bar_loading.setVisibility(View.GONE);
                play_and_pause_icon.setVisibility(View.VISIBLE);
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }

        /**
         * Posts topic_id with the cached auth header; the server toggles the like.
         */
        private void likeVideo(final Topic topic) {
            try {
                RequestQueue queue = getRequestQueue();
                StringRequest request = new StringRequest(Request.Method.POST, "https://www.videoapp.example/api/v1/like/", new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        CacheUtils.updateLikedTopic(context, topic.getId());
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
                        Map<String, String> hashParams = new HashMap<>();
                        hashParams.put("topic_id", topic.getId());
                        return hashParams;
                    }

                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        return CacheUtils.getAuthHeader(context);
                    }
                };
                try {
                    // Ten-second timeout and zero retries, so one attempt per tap; the 2.0 backoff
                    // multiplier has nothing to act on without retries.
                    request.setRetryPolicy(new DefaultRetryPolicy(
                            10000,
                            0,
                            2.0f));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                queue.add(request);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * The direction comes from is_following before the response arrives: a followed user is
         * unfollowed and the reverse; the followed list is updated and saved, and an error
         * restores the buttons from the unchanged flag.
         */
        private void followThisUser(final int position) {
            final Topic topic = topics.get(position);
            RequestQueue queue = getRequestQueue();

            // Callbacks run on the main thread, so they can change the buttons directly.
            final StringRequest followRequest = new StringRequest(Request.Method.POST, "https://www.videoapp.example/api/v1/follow_user/", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.d(TAG, "onResponse: "+response);
                    if (topic.getUser().isIs_following()) {
                        topic.getUser().setIs_following(false);
                        usersFollowed.remove(topic.getUser_id());
                        follow.setVisibility(View.VISIBLE);
                        un_follow.setVisibility(View.GONE);
                        try {
                            // The follower count is a string, so "12" becomes "11"; a non-numeric
                            // count throws, and the catch leaves it unchanged.
                            int follower_count = Integer.parseInt(topic.getUser().getFollower_count());
                            topic.getUser().setFollower_count("" + (follower_count - 1));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Jarvis.getInstance(context).setProfile_unfollow(topic.getUser_id());
                    } else {
                        topic.getUser().setIs_following(true);
                        usersFollowed.add(topic.getUser_id());
                        follow.setVisibility(View.GONE);
                        un_follow.setVisibility(View.VISIBLE);
                        try {
                            int follower_count = Integer.parseInt(topic.getUser().getFollower_count());
                            topic.getUser().setFollower_count("" + (follower_count + 1));
                        } catch (Exception e) {
                            Log.d(TAG, "onResponse: ");
                        }
                        Log.d(TAG, "onResponse: hiding button");
                        iv_follow.setVisibility(View.GONE);
                        Jarvis.getInstance(context).setProfile_follow(topic.getUser_id());
                    }
                    // Saves the changed followed list so other screens read the new state.
                    HelperMethods.updateUserFollowers(context, usersFollowed);
                    is_following_loading = false;
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // The flag did not change, so the buttons go back to match it, undoing the
                    // flip made at tap time.
                    if (topic.getUser().isIs_following()) {
                        follow.setVisibility(View.GONE);
                        un_follow.setVisibility(View.VISIBLE);
                    } else {
                        follow.setVisibility(View.VISIBLE);
                        un_follow.setVisibility(View.GONE);
                    }
                    DorvoVikUtils.showVolleyError(error);
                    is_following_loading = false;
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> hashParams = new HashMap<>();
                    // The server identifies the target by the user's id, turned into a string.
                    hashParams.put("user_following_id", "" + topic.getUser().getUser_id());
                    return hashParams;

                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // Reads the token from Paper on every request, not from the adapter's auth
                    // field; with no or empty token no Authorization header is sent.
                    String auth = Paper.book().read("access_token");
                    Map<String, String> hashParams = new HashMap<>();
                    if (auth != null&&!auth.isEmpty())
                        hashParams.put("Authorization", "Bearer " + auth);
                    return hashParams;

                }
            };
            // Only one request at a time: while one is pending, the newly built request is dropped
            // without being queued.
            if (!is_following_loading) {
                is_following_loading = true;
                try {
                    followRequest.setRetryPolicy(new DefaultRetryPolicy(
                            10000,
                            0,
                            2.0f));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                queue.add(followRequest);
            }

        }

        /**
         * Hides this page's overlay and records it for showLayout, like the one-shot flag path in
         * onBind.
         */
        public void hideDetails() {
            try {
                current_topic_and_user_details = topic_and_user_details;
                current_bottom_ll = bottom_ll;
                current_topic_title = topic_title;
                current_share_details = share_details;
                current_share_ll = share_ll;
                share_ll.setVisibility(View.GONE);
                topic_title.setVisibility(View.GONE);
                bottom_ll.setVisibility(View.GONE);
                share_details.setVisibility(View.GONE);
                topic_and_user_details.setVisibility(View.GONE);
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Splits on single spaces and keeps tokens that start with "#" and are longer than one
     * character, minus the "#", each followed by a comma: "#fun day #run! #" gives "fun,run!,".
     * Empty content gives "".
     */
    private String extractHashtagsAsString(String content) {
        String trending = "";
        String[] split = content.split(" ");
        for (String s :
                split) {
            if (s.length() > 1 && s.charAt(0) == '#') {
                trending += s.substring(1) + ",";
            }
        }
        return trending;
    }

    /**
     * A non-empty token marks the user as logged in; null or empty leaves isLoggedIn unchanged and
     * never sets it back to false.
     */
    public void setAuth(String auth) {
        this.auth = auth;
        if(auth!=null&&!auth.isEmpty()){
            isLoggedIn=true;
        }
    }

    /**
     * Callbacks by which the pages hand playback, navigation, sharing, comments, reporting and
     * login prompts to the host.
     */
    public interface OnItemClickListener {
        /**
         * Called from onBind when a holder becomes current_view_holder.
         */
        void onPlay();

        void onCross();

        void onShare(Topic topic);

        void onPausePlayer();

        /**
         * Receives the raw SeekBar progress value from a user drag, widened to long.
         */
        void seekTo(long progress);

        /**
         * Receives the page's adapter position captured at bind time.
         */
        void showUpNext(int i);

        void reportVideo(Topic topic);

        /**
         * Sent after the page overlay has been hidden; showLayout brings it back.
         */
        void showComment(Topic topic);

        /**
         * Called by both the download icon and the share icon with the page's topic.
         */
        void whatsappShare (Topic topic);

        void onShowMonetize();
        /**
         * Called when a guest taps like, the follow badge or either record-opinion view.
         */
        void showLoggedIn();
    }
}
