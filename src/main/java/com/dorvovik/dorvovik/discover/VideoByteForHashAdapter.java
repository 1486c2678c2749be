/*
 * Shows a list of Topic items as fixed-size thumbnail tiles in a RecyclerView. Binding a tile
 * records an impression for the item through Jarvis and sizes the tile from the screen width.
 * Tapping a tile opens LandingActivity with either the whole list or a window of up to 20 items,
 * plus the tapped item's index inside what was sent, a page number and the category. Thumbnails
 * load through Glide with up to three attempts. A failed attempt schedules the next one a second
 * later, and only if the holder still shows the same position.
 */
package com.dorvovik.dorvovik.discover;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.Utils.Jarvis;
import com.dorvovik.dorvovik.adapter.BaseViewHolder;
import com.dorvovik.dorvovik.data.Category;
import com.dorvovik.dorvovik.data.Constants;
import com.dorvovik.dorvovik.data.Topic;
import com.dorvovik.dorvovik.landing.LandingActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;
import java.util.Random;

public class VideoByteForHashAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    public static final String TAG = "VidByteForCatAda";
    /**
     * Backs getItemCount and every bind; lists of 30 or fewer items are put into the launch Intent
     * whole.
     */
    private ArrayList<Topic> video_bytes;
    private Context context;
    /**
     * Sent as page_no only when the list has 30 or fewer items; windowed launches compute their
     * own page number.
     */
    private int current_page=2;
    /**
     * Passed to LandingActivity on every tap; it is null if setCategory was never called.
     */
    private Category category;

    public VideoByteForHashAdapter(ArrayList<Topic> video_bytes, Context context) {
        this.video_bytes = video_bytes;
        this.context = context;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    public void setCurrent_page(int current_page) {
        this.current_page = current_page;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_video_byte_for_hash,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int i) {
        holder.onBind(i);
    }

    @Override
    public int getItemCount() {
        return video_bytes.size();
    }

    public class ViewHolder extends BaseViewHolder{
        ImageView vb_image;


        ImageView is_expert_or_businness;
        TextView user_name ;
        TextView tv_vb_views ;

        public ViewHolder(View itemView) {
            super(itemView);

            vb_image=(ImageView)itemView.findViewById(R.id.vb_image);
            user_name=(TextView)itemView.findViewById(R.id.user_name);

            tv_vb_views = (TextView) itemView.findViewById(R.id.tv_vb_views) ;
            is_expert_or_businness = (ImageView) itemView.findViewById(R.id.is_expert_or_businness);
        }

        /**
         * Empties the thumbnail, badge and texts so a recycled holder shows nothing from its
         * previous item until the new bind fills it.
         */
        @Override
        protected void clear() {
            vb_image.setImageDrawable(null);
            is_expert_or_businness.setImageDrawable(null);
            user_name.setText("");
            tv_vb_views.setText("");

        }

        @Override
        public void onBind(final int position) {
            super.onBind(position);

            Topic video_byte=video_bytes.get(position);
            video_byte.getUser();

            Jarvis.getInstance(context).setVb_impressions(video_byte.getId());

            // Tiles take a quarter of the screen width, with 100 as a fallback when that comes out
            // at 0 or less; e.g. 1080 gives 270 wide and 405 high.
            int screen_width = (Constants.SCREEN_WIDTH*25 / 100>0)? Constants.SCREEN_WIDTH*25 / 100:100;

            itemView.getLayoutParams().width = screen_width;
            itemView.getLayoutParams().height = (int) (screen_width*1.5);

            // The listener captures this bind's position, and each rebind replaces it, so a
            // recycled holder launches with its current item.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(video_bytes.size()>30) {
                        // Hand over a window of up to 20 items: the previous page of ten and the tapped one's page
                        int pageStart = position-position%10;
                        // Example with 40 items and position 25: pageStart 20, start 10, limit 30,
                        // so items 10 to 29 are sent.
                        int start = (pageStart-10>=0)?pageStart-10:0;
                        int limit = pageStart+10;
                        // Clamps the window end to the list size; with 35 items and position 32,
                        // limit becomes 35 and the window is items 20 to 34.
                        limit = (limit<=video_bytes.size())?limit:video_bytes.size();
                        // A limit of exactly 10 means the tap fell in the first page, so the
                        // window starts at 0 and the tapped index is position%10 with no offset of
                        // 10.
                        if(limit==10) {
                            context.startActivity(new Intent(context,LandingActivity.class)
                                    .putExtra("video_bytes", new ArrayList<Topic>(video_bytes.subList(start, limit)))
                                    .putExtra("position", position%10)
                                    .putExtra("page_no",(limit)/10+1)
                                    .putExtra("category", category));
                        }else{
                            // Here the window begins one page before the tapped page, so the index
                            // is shifted by 10; position 25 becomes 15, and item 15 of items 10 to
                            // 29 is item 25. page_no is 30/10+1 = 4.
                            context.startActivity(new Intent(context, com.dorvovik.dorvovik.landing.LandingActivity.class)
                                    .putExtra("video_bytes", new ArrayList<Topic>(video_bytes.subList(start, limit)))
                                    .putExtra("position", position%10+10)
                                    .putExtra("page_no",(limit)/10+1)
                                    .putExtra("category", category));
                        }
                    }
                    else
                        context.startActivity(new Intent(context, LandingActivity.class)
                                .putExtra("video_bytes",video_bytes)
                                .putExtra("position",position)
                                .putExtra("page_no",current_page)
                                .putExtra("category",category));

                }
            });


            // Starts at the first fallback stage; the other stages are reached only through the
            // failure listeners below.
            loadImage(vb_image, true, false, video_byte.getThumbnail());

            // Any exception from setting the view count is caught and logged, so the rest of the
            // bind is not affected.
            try {
                tv_vb_views.setText(video_byte.getView_count());
            } catch (Exception e) {
                e.printStackTrace();
            }


        }

        /**
         * Host pool that getRandomUrl draws from for the first load attempt.
         */
        String urls[] = {
                "cdn1.example",
                "cdn2.example",
                "cdn3.example",
                "cdn4.example",
                "cdn5.example",
        };

        // Tries a random CDN host first, then the resized origin, and finally the URL as given
        private void loadImage(ImageView iv_vb_thumbnail,boolean randomHost,  boolean staticHost, String url){
            try {
                // Rewrites the media prefix to a randomly chosen host's 200x300 path; a URL
                // without that prefix is loaded unchanged.
                if(randomHost)
                    Glide.with(context)
                            .load(url.replace("https://media.example/",getRandomUrl()))
                            .timeout(60000)
                            .listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    // Records which position failed so the delayed retry can tell
                                    // if the holder has since been rebound to another item.
                                    final int boundPosition = getAdapterPosition();
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Skips the retry if the holder now shows a different
                                            // position, so an old item's image never lands in a
                                            // recycled tile.
                                            if (getAdapterPosition() == boundPosition)
                                                loadImage(iv_vb_thumbnail, false, true, url);
                                        }
                                    }, 1000);
                                    // Returning false lets Glide go on with its normal failure
                                    // handling on the target; the retry runs on its own.
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    return false;
                                }
                            })
                            .into(iv_vb_thumbnail);
                else if(staticHost){
                    // Second stage loads the same image from the origin's fixed 200x300 path; if
                    // that also fails, the raw URL is tried a second later.
                    Glide.with(context)
                            .load(url.replace("https://media.example/", "http://media.example/200x300/"))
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
                }else{
                    // Last stage loads the URL as given, with no listener, so the chain ends here:
                    // three attempts at most per bind.
                    Glide.with(context)
                            .load(url)
                            .timeout(60000)
                            .into(iv_vb_thumbnail);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Picks a host uniformly with a new Random and returns an http base ending in /200x300/;
         * if anything throws, it falls back to the first host.
         */
        public String getRandomUrl() {
            try {
                Random r = new Random();
                return "http://"+urls[r.nextInt(urls.length)]+"/200x300/";
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "http://"+"cdn1.example"+"/200x300/";
        }

    }
}
