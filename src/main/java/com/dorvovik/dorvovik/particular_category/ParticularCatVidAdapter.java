/*
 * Shows a category's topics as video thumbnails in a RecyclerView, where a null entry in the list
 * stands for a loading row drawn by ProgressViewHolder. Callers that page in more data call
 * addNullData to show that row, removeNullData to drop it, and updateData to swap the list. Each
 * bound topic records an impression and loads its thumbnail through a three-step Glide fallback
 * chain. Tapping the thumbnail opens LandingActivity with the list, or a window of it, plus the
 * starting index. Row height is fixed from Constants.SCREEN_WIDTH.
 */
package com.dorvovik.dorvovik.particular_category;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.Utils.HelperMethods;
import com.dorvovik.dorvovik.Utils.Jarvis;
import com.dorvovik.dorvovik.Utils.TextUtils;
import com.dorvovik.dorvovik.adapter.BaseViewHolder;
import com.dorvovik.dorvovik.adapter.ProgressViewHolder;
import com.dorvovik.dorvovik.data.Constants;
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

public class ParticularCatVidAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    public static final String TAG = "ParticularCatVidAdap";
    String current_user_id;
    Context context;
    /**
     * Shared by reference with the caller. Null entries are placeholders, so code reading topics
     * must allow for them.
     */
    ArrayList<Topic> vb_list;
    String user_id;

    public ParticularCatVidAdapter(Context context, ArrayList<Topic> vb_list, String user_id) {
        this.context = context;
        this.vb_list = vb_list;
        this.user_id = user_id;
    }

    /**
     * Only stores the id; no rows are rebound.
     */
    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void updateData(ArrayList<Topic> topics) {
        this.vb_list = topics;
        notifyDataSetChanged();
    }

    /**
     * Type 0 is a topic row and type 1 a progress row for a null placeholder; onCreateViewHolder
     * relies on exactly these two values.
     */
    public int getItemViewType(int position) {
        if (this.vb_list.get(position) != null) {
            return 0;
        }
        return 1;
    }

    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_particular_cateogry_video, parent, false));
        }
        return new ProgressViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_progress_view, parent, false));
    }

    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // Both holder kinds bind themselves through onBind, so this adapter needs no per-type
        // branching here.
        holder.onBind(position);
    }

    public int getItemCount() {
        // A null list gives zero rows rather than an exception.
        ArrayList<Topic> arrayList = this.vb_list;
        if (arrayList != null) {
            return arrayList.size();
        }
        return 0;
    }

    public void addNullData() {
        // Needs a non-null list. The insert is reported at the new last index, so only that one
        // row is created.
        this.vb_list.add(null);
        notifyItemInserted(this.vb_list.size() - 1);
    }

    public void removeNullData() {
        try {
            // Only a trailing placeholder is removed; if the last entry is a topic, nothing
            // changes. Failures are printed.
            if (this.vb_list != null && this.vb_list.get(this.vb_list.size() - 1) == null && this.vb_list.size() - 1 >= 0) {
                this.vb_list.remove(this.vb_list.size() - 1);
                // After the removal, size equals the index the placeholder had, so this names the
                // row that went away.
                notifyItemRemoved(this.vb_list.size());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    class ViewHolder extends BaseViewHolder {
        ImageView iv_like;
        ImageView iv_not_like;
        ImageView iv_vb_thumbnail;
        ImageView monetize;
        TextView tv_duration;
        TextView tv_likes;
        TextView tv_vb_title;
        TextView tv_views;
        String boundThumbnail;
        /**
         * getRandomUrl picks one of these five entries by index 0 to 4.
         */
        String[] urls = {"cdn1.example", "cdn2.example", "cdn3.example", "cdn4.example", "cdn5.example"};

        public ViewHolder(View itemView) {
            super(itemView);
            this.iv_vb_thumbnail = (ImageView) itemView.findViewById(R.id.vb_image);
            this.tv_vb_title = (TextView) itemView.findViewById(R.id.video_byte_title);
            this.tv_views = (TextView) itemView.findViewById(R.id.tv_vb_views);
            this.tv_duration = (TextView) itemView.findViewById(R.id.tv_duration);
            // Each row is twice as tall as 30% of the screen width. For example, 1080 px gives a
            // width of 324 and a height of 648. A width of zero or less falls back to 100, giving
            // a height of 200.
            int width = (Constants.SCREEN_WIDTH * 30) / 100;
            if (width <= 0) {
                width = 100;
            }
            int widthView2 = (Constants.SCREEN_WIDTH * 30) / 100;
            double d = (double) width;
            Double.isNaN(d);
            int heightView = (int) (d * 2.0d);
            Log.d("size", "ViewHolder: " + widthView2 + " " + heightView);
            // The layout params exist because the view was inflated against its parent with
            // attachToRoot false.
            itemView.getLayoutParams().height = heightView;
            this.tv_likes = (TextView) itemView.findViewById(R.id.tv_likes);
            this.iv_like = (ImageView) itemView.findViewById(R.id.iv_like);
            this.iv_not_like = (ImageView) itemView.findViewById(R.id.iv_not_like);
        }

        @Override
        protected void clear() {
        }

        @Override
        public void onBind(int position) {
            super.onBind(position);
            Topic topic = ParticularCatVidAdapter.this.vb_list.get(position);
            // Runs on every bind, so rebinding the same position reports the topic again.
            Jarvis.getInstance(ParticularCatVidAdapter.this.context).setVb_impressions(topic.getId());
            // Delayed thumbnail retries compare against this value, so a holder recycled to
            // another topic does not receive the old topic's image.
            this.boundThumbnail = topic.getThumbnail();
            if (!topic.getThumbnail().isEmpty()) {
                loadImage(this.iv_vb_thumbnail, true, false, topic.getThumbnail());
            } else {
                Log.d(ParticularCatVidAdapter.TAG, "onBindViewHolder: thumbnail is null");
                // Clearing cancels any earlier request and empties the view, so a recycled row
                // does not keep the previous thumbnail.
                Glide.with(ParticularCatVidAdapter.this.context).clear(this.iv_vb_thumbnail);
            }
            this.iv_vb_thumbnail.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Drops a trailing loading placeholder before the list is sliced or put in the
                    // intent.
                    ParticularCatVidAdapter.this.removeNullData();
                    Intent i = new Intent(ParticularCatVidAdapter.this.context, LandingActivity.class);
                    // The category extra is added only when the tapped topic has one.
                    if (!(ParticularCatVidAdapter.this.vb_list.get(position) == null || ParticularCatVidAdapter.this.vb_list.get(position).getCategory() == null)) {
                        i.putExtra("category", ParticularCatVidAdapter.this.vb_list.get(position).getCategory());
                    }
                    // Long lists are passed on as a window of pages of ten around the clicked item
                    if (ParticularCatVidAdapter.this.vb_list.size() > 30) {
                        // The window runs from one page of ten before the clicked page to the end
                        // of that page. For size 50 and position 27: 27 % 10 = 7, start = 20 - 10
                        // = 10, and end = 20 + 10 = 30. Position 5 gives start -10, which is
                        // clamped to 0, and end 10.
                        int start = (position - (position % 10)) - 10;
                        if (start < 0) {
                            start = 0;
                        }
                        int end = (position - (position % 10)) + 10;
                        if (end > ParticularCatVidAdapter.this.vb_list.size()) {
                            end = ParticularCatVidAdapter.this.vb_list.size();
                        }
                        // end is 10 only for positions 0-9, where the window starts at 0.
                        // Otherwise the window starts one page earlier, so +10 gives the index
                        // within it: position 27 becomes 17, and subList(10, 30).get(17) is item
                        // 27.
                        if (end == 10) {
                            i.putExtra("position", position % 10);
                        } else {
                            i.putExtra("position", (position % 10) + 10);
                        }
                        // subList is a view of vb_list, so it is copied into an ArrayList for the
                        // extra.
                        i.putExtra("video_bytes", new ArrayList<>(ParticularCatVidAdapter.this.vb_list.subList(start, end)));
                        // A full window gives end 30 and page_no 3. A clamped end such as 47
                        // rounds down to 4.
                        i.putExtra("page_no", end / 10);
                    } else {
                        // Lists of 30 or fewer are passed whole, with the index unchanged.
                        i.putExtra("position", position);
                        i.putExtra("video_bytes", ParticularCatVidAdapter.this.vb_list);
                    }
                    ParticularCatVidAdapter.this.context.startActivity(i);
                }
            });
            if (!topic.getTitle().isEmpty()) {
                this.tv_vb_title.setText(topic.getTitle().replaceAll("<a[^>]*>(.*?)</a>", "$1"));
            } else {
                this.tv_vb_title.setText("");
            }
            this.tv_views.setText(TextUtils.getViewsWithoutViews(topic.getView_count()));
            this.tv_duration.setText(topic.getDuration());
            this.tv_likes.setText(topic.getLikes_count());
            // The liked state is read again on each bind and written into the topic, so the list
            // reflects the current state.
            topic.setIs_liked(HelperMethods.isTopicLiked(ParticularCatVidAdapter.this.context, topic.getId()));
            // Exactly one of the two like icons is visible after each bind.
            if (topic.isIs_liked()) {
                this.iv_like.setVisibility(View.VISIBLE);
                this.iv_not_like.setVisibility(View.GONE);
                return;
            }
            this.iv_like.setVisibility(View.GONE);
            this.iv_not_like.setVisibility(View.VISIBLE);
        }

        // Tries a random CDN thumbnail first, then the resized bucket copy, then the original URL
        private void loadImage(ImageView iv_vb_thumbnail, boolean fallback, boolean fallback2, String value) {
            try {
                // Step one swaps the media prefix for a random host, step two uses the resized
                // path, and step three uses the original URL. Every request times out after 60000
                // ms.
                if (fallback) {
                    ((RequestBuilder) Glide.with(ParticularCatVidAdapter.this.context).load(value.replace("https://media.example/", getRandomUrl())).timeout(60000)).listener(new RequestListener<Drawable>() {
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // The next step runs after one second, and only if the holder is still
                            // bound to the same thumbnail.
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    if (value.equals(ViewHolder.this.boundThumbnail))
                                        ViewHolder.this.loadImage(iv_vb_thumbnail, false, true, value);
                                }
                            }, 1000);
                            // Returning false leaves Glide's own failure handling on the target in
                            // place.
                            return false;
                        }

                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    }).into(iv_vb_thumbnail);
                } else if (fallback2) {
                    ((RequestBuilder) Glide.with(ParticularCatVidAdapter.this.context).load(value.replace("https://media.example/", "http://media.example/200x300/")).timeout(60000)).listener(new RequestListener<Drawable>() {
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    if (value.equals(ViewHolder.this.boundThumbnail))
                                        ViewHolder.this.loadImage(iv_vb_thumbnail, false, false, value);
                                }
                            }, 1000);
                            return false;
                        }

                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    }).into(iv_vb_thumbnail);
                } else {
                    ((RequestBuilder) Glide.with(ParticularCatVidAdapter.this.context).load(value).timeout(60000)).into(iv_vb_thumbnail);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public String getRandomUrl() {
            try {
                Random random = new Random();
                return "http://" + this.urls[random.nextInt(5)] + "/200x300/";
            } catch (Exception e) {
                e.printStackTrace();
                return "http://cdn1.example/200x300/";
            }
        }
    }
}
