/*
 * Binds a list of Topic videos into fixed-size horizontal cards for an up-next strip. Each card
 * shows a thumbnail, title, duration, view count, uploader name and an optional badge. The adapter
 * holds the shared list reference and the currentPlaying index, and each ViewHolder reads both
 * when it is bound, so the highlighted card follows whatever index was last set. Clicks are not
 * handled here but passed by position to the ItemClickListener, which may be absent.
 */
package com.dorvovik.dorvovik.full_screen_with_up_next;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.adapter.BaseViewHolder;
import com.dorvovik.dorvovik.data.Constants;
import com.dorvovik.dorvovik.data.Topic;
import com.dorvovik.dorvovik.data.User;
import com.dorvovik.dorvovik.interfaces.ItemClickListener;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class UpNextAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    private static final String TAG = "UpNextAdapter";
    /**
     * Position of the card to highlight; it is read only during binding, so a later change shows
     * only on cards that are rebound.
     */
    private int currentPlaying = 0;
    private ItemClickListener itemClickListener;
    private Context context;
    /**
     * Held by reference, not copied, so items the owner adds appear once the adapter is notified;
     * a null list yields zero items.
     */
    private ArrayList<Topic> video_bytes;

    public UpNextAdapter(ArrayList<Topic> video_bytes, Context context){
        this.video_bytes = video_bytes;
        this.context = context;
    }

    public int getCurrentPlaying() {
        return currentPlaying;
    }

    public void setCurrentPlaying(int currentPlaying) {
        this.currentPlaying = currentPlaying;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated against the parent but not attached, so the root's layout params come from the
        // parent while RecyclerView adds the view itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_up_next, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        holder.onBind(position);
    }

    @Override
    public int getItemCount() {
        return (video_bytes != null ? video_bytes.size(): 0);
    }

    /**
     * Looks up the card's child views once per inflated view, so binding only sets content.
     */
    public class ViewHolder extends BaseViewHolder{
        RelativeLayout card;
        ProgressBar current_progress;
        ImageView vb_image;
        TextView user_name, tv_duration, video_byte_title, tv_vb_views;
        ImageView is_expert_or_businness;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            card = itemView.findViewById(R.id.card);
            current_progress = itemView.findViewById(R.id.current_progress);
            vb_image = itemView.findViewById(R.id.vb_image);
            user_name = itemView.findViewById(R.id.user_name);
            tv_duration = itemView.findViewById(R.id.tv_duration);
            video_byte_title = itemView.findViewById(R.id.video_byte_title);
            is_expert_or_businness = itemView.findViewById(R.id.is_expert_or_businness);
            tv_vb_views = itemView.findViewById(R.id.tv_vb_views);
        }

        @Override
        protected void clear() {
            vb_image.setImageDrawable(null);
            current_progress.setVisibility(View.GONE);
            is_expert_or_businness.setImageDrawable(null);
            card.setPadding(0,0,0,0);
            video_byte_title.setText("");
            tv_duration.setText("");
            user_name.setText("");
            tv_vb_views.setText("");
        }

        @Override
        public void onBind(final int position) {
            super.onBind(position);
            // The position comes from RecyclerView and is below getItemCount, so the list is
            // non-null and the index valid here.
            Topic video_byte = video_bytes.get(position);
            User user = video_byte.getUser();
            // The playing card is marked by a visible progress bar and 10px of inner padding.
            if(currentPlaying == position){
                current_progress.setVisibility(View.VISIBLE);
                card.setPadding(10,10,10,10);
            }
            // Card is 30% of the screen width with a 1.4 height ratio
            int width = Constants.SCREEN_WIDTH*30/100;
            // With SCREEN_WIDTH 1080 the width is 1080*30/100 = 324 and the height (int)(453.6) =
            // 453; multiplying before dividing keeps integer precision.
            itemView.getLayoutParams().width = width;
            itemView.getLayoutParams().height = (int) (width*1.4);
            // A new listener is set on every bind, capturing the position passed to this bind.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(itemClickListener != null){
                        itemClickListener.onItemClick(position);
                    }
                }
            });
            // Load the resized thumbnail from the CDN instead of the original upload
            String thumbUrl = video_byte.getThumbnail().replace("https://media-origin.example/","http://thumbs-cdn.example/200x300/");
            Glide.with(context).load(thumbUrl).into(vb_image);
            // Strips anchor tags but keeps their text, so "see <a href=\"u\">this</a>" becomes
            // "see this"; the lazy group stops at the first closing tag, so each link is handled
            // on its own.
            String title  = video_byte.getTitle().replaceAll("<a[^>]*>(.*?)</a>", "$1");
            video_byte_title.setText(title);
            tv_duration.setText(video_byte.getDuration());
            // At most one badge is loaded, by precedence business, then super star, then expert; a
            // user with none of these loads nothing.
            if(user.isIs_business()){
                Glide.with(context).load(R.drawable.bluetick).into(is_expert_or_businness);
            } else if (user.isIs_super_star()) {
                Glide.with(context).load(R.drawable.super_star).into(is_expert_or_businness);
            } else if(user.isIs_expert()){
                Glide.with(context).load(R.drawable.redtick).into(is_expert_or_businness);
            }
            tv_vb_views.setText(video_byte.getView_count());
            user_name.setText(video_byte.getUser().getName());
        }
    }
}
