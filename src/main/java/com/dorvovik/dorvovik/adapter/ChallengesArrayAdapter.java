/*
 * Lists topic thumbnails with a null entry appended as a loading footer, and opens LandingActivity
 * with a slice of the list when a thumbnail is tapped. addNullData and removeNullData add and drop
 * that trailing null. getItemViewType maps null to the progress layout and any topic to the
 * thumbnail layout. Each thumbnail holder loads its image through a fallback chain: a randomly
 * chosen host first, then a resized path on the media host, then the raw URL. Each step starts one
 * second after the previous one fails, and only while the holder still shows the same thumbnail.
 */
package com.dorvovik.dorvovik.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.data.Topic;
import com.dorvovik.dorvovik.landing.LandingActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;
import java.util.Random;

public class ChallengesArrayAdapter extends RecyclerView.Adapter<BaseViewHolder>{
    public static final String TAG = "VBGridListingOnProfAd";
    ArrayList<Topic> vb_list;
    Context context;
    String user_id;
    public ChallengesArrayAdapter(Context context, ArrayList<Topic> vb_list, String user_id) {
        this.context = context;
        this.vb_list = vb_list;
        this.user_id = user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    /**
     * Swaps in a new list and redraws every row.
     */
    public void updateData(ArrayList<Topic> vb_list)
    {
        this.vb_list = vb_list;
        notifyDataSetChanged();
    }
    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if(viewType==0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_vb_thumbnail, parent, false);
            return new ViewHolder(view);
        }
        else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_progress_view, parent, false);
            return new ProgressViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        holder.onBind(position);
    }


    /**
     * Appends a null placeholder that getItemViewType turns into a progress row; the list must be
     * non-null.
     */
    public void addNullData(){
            vb_list.add(null);
            notifyItemInserted(vb_list.size()-1);
    }

    public void removeNullData(){
        try{
            // The trailing null is removed only when it is present. On an empty list the get call
            // throws, and the catch leaves everything unchanged.
            if(vb_list!=null&&vb_list.get(vb_list.size()-1)==null&&vb_list.size()-1>=0){
                vb_list.remove(vb_list.size()-1);
                // After removal the list size equals the index the null occupied, so that is the
                // position reported as removed.
                notifyItemRemoved(vb_list.size());
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    @Override
    public int getItemViewType(int position) {
        if(vb_list.get(position)!=null)
            return 0;
        return 1;
    }

    @Override
    public int getItemCount() {
        return vb_list!=null?vb_list.size():0;
    }


    class ViewHolder extends BaseViewHolder {
        ImageView iv_vb_thumbnail;
        TextView tv_vb_title;
        TextView tv_likes, tv_views;
        /**
         * Remembers which thumbnail this holder last bound, so delayed retries for an older URL
         * are dropped after the holder is recycled.
         */
        String bound_thumbnail;
        String urls[] = {"cdn1.example","cdn2.example","cdn3.example","cdn4.example","cdn5.example"};

        public ViewHolder(View itemView) {
            super(itemView);
            iv_vb_thumbnail = itemView.findViewById(R.id.iv_profile_thumbnail_image);
            tv_vb_title = itemView.findViewById(R.id.tv_vb_title_profile);
            tv_likes = itemView.findViewById(R.id.tv_likes);
            tv_views = itemView.findViewById(R.id.tv_views);

        }
        @Override
        protected void clear() {

        }

        @Override
        public void onBind(int position) {
            super.onBind(position);
            Topic topic = vb_list.get(position);
            bound_thumbnail = topic.getThumbnail();
            // An empty thumbnail clears any image a recycled holder still shows.
            if (!topic.getThumbnail().isEmpty()) {
                loadImage(iv_vb_thumbnail,true,false,topic.getThumbnail());
            } else {
                Glide.with(context).clear(iv_vb_thumbnail);
            }

            iv_vb_thumbnail.setOnClickListener(view -> {
                // The loading footer is dropped first so that no null topic is passed to
                // LandingActivity.
                removeNullData();
                if(vb_list.size()>30){
                    // Large lists: hand over the previous and the current block of ten
                    int offset = position%10;
                    // The slice runs from one block of ten before the tapped block to the end of
                    // the tapped block. For size 45 and position 27, offset is 7, start is 10 and
                    // end is 30, so twenty topics are sent and index 27 sits at 17 in the slice.
                    int start = position - offset;
                    start-=10;
                    if(start<0) {
                        start = 0;
                    }
                    int end = position - offset + 10;
                    // The last block may be short. For example, position 42 in a list of 45 gives
                    // start 30, end 45 and slice position 12.
                    if(end>vb_list.size()){
                        end = vb_list.size();
                    }
                    // An end of 10 means the tapped topic is in the first block with no earlier
                    // block, so its slice index is just position % 10; position 5 in the slice
                    // from 0 to 10 stays at 5.
                    if(end==10) {
                        context.startActivity(new Intent(context, LandingActivity.class)
                                .putExtra("video_bytes", new ArrayList<>(vb_list.subList(start, end)))
                                .putExtra("position", position%10));
                    }
                    else {
                        context.startActivity(new Intent(context, LandingActivity.class)
                                .putExtra("video_bytes", new ArrayList<>(vb_list.subList(start, end)))
                                .putExtra("position", 10 + position%10));
                    }
                }
                else {
                    // Lists of thirty or fewer are passed whole with the unchanged position.
                    context.startActivity(new Intent(context, LandingActivity.class)
                            .putExtra("video_bytes", vb_list)
                            .putExtra("position", position));
                }
           });
            if (!topic.getTitle().isEmpty()) {
                // Anchor tags are stripped and their inner text kept, so "<a href=x>#tag</a> now"
                // becomes "#tag now".
                tv_vb_title.setText(topic.getTitle().replaceAll("<a[^>]*>(.*?)</a>", "$1"));
            } else {
                tv_vb_title.setText("");
            }
            tv_views.setText(topic.getView_count());
            tv_likes.setText(topic.getLikes_count());
        }
        /**
         * random selects the first step, compressed the second, and neither flag the last; each
         * failure listener schedules the next step.
         */
        private void loadImage(ImageView iv_vb_thumbnail,boolean random,boolean compressed,String url)
        {
            try {
                if(random)
                {
                    // The media host prefix is swapped for a host from getRandomUrl; URLs without
                    // that prefix load unchanged.
                    Glide.with(context).load((url).replace("https://media.example/",getRandomUrl())).timeout(60000).listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {

                            // The retry is posted one second later, and returning false below
                            // leaves Glide's own failure handling on the target.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Skips the retry when the holder has since been bound to a
                                    // different thumbnail.
                                    if (url.equals(bound_thumbnail)) {
                                        loadImage(iv_vb_thumbnail,false,true,url);
                                    }
                                }
                            }, 1000);
                            return false;
                        }
                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    }).into(iv_vb_thumbnail);
                }
                else if(compressed)
                {
                    // The second attempt asks the media host for the 200x300 path of the same
                    // image.
                    Glide.with(context).load((url).replace("https://media.example/", "http://media.example/200x300/")).timeout(60000).listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (url.equals(bound_thumbnail)) {
                                        loadImage(iv_vb_thumbnail,false,false,url);
                                    }
                                }
                            }, 1000);
                            return false;
                        }
                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    }).into(iv_vb_thumbnail);
                }
                else {
                    // The last attempt loads the URL as given, with no further retry.
                    Glide.with(context).load(url).timeout(60000).into(iv_vb_thumbnail);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

        }
        public String getRandomUrl()
        {
            String ans = "http://cdn1.example/200x300/";
            try{
                Random random =new Random();
                // nextInt(5) yields 0 to 4, matching the five entries of urls; if anything throws,
                // the default host set above is returned.
                ans =  "http://"+urls[random.nextInt(5)]+"/200x300/";
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return ans;
        }
    }
}
