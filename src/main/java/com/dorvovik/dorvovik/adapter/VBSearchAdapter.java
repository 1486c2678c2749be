/*
 * Binds a list of Topic objects, held by reference, to rows of the item_vb_search layout. The same
 * list is what getItemCount counts and what each row's click passes on, so the owner must follow
 * any change to it with a matching notify call. currentUserId decides, row by row, whether the
 * creator name shows as the user's own.
 */
package com.dorvovik.dorvovik.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.data.Topic;
import com.dorvovik.dorvovik.landing.LandingActivity;

import java.util.ArrayList;

/**
 * Video results of the legacy search: thumbnail, title (link markup removed), views and the
 * creator's name ("You" for the logged-in user's own videos). A tap opens the player
 * (LandingActivity) on the whole result list at the tapped position.
 */
public class VBSearchAdapter extends RecyclerView.Adapter<VBSearchAdapter.ViewHolder> {

    private final Context context;
    private final ArrayList<Topic> videos;
    /**
     * May be null; then no row counts as the user's own.
     */
    private final String currentUserId;

    public VBSearchAdapter(Context context, ArrayList<Topic> videos, String currentUserId) {
        this.context = context;
        this.videos = videos;
        this.currentUserId = currentUserId;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView thumbnail;
        final TextView title;
        final TextView views;
        final TextView userName;

        ViewHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.iv_vb_thumbnail);
            title = view.findViewById(R.id.tv_vb_title);
            views = view.findViewById(R.id.tv_vb_views);
            userName = view.findViewById(R.id.tv_vb_user_name);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_vb_search, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Topic topic = videos.get(position);
        String title = topic.getTitle() == null ? "" : topic.getTitle();
        // The regex keeps only the text inside each anchor tag, so "<a href=\"x\">#dance</a> fun"
        // becomes "#dance fun". Its non-greedy group keeps two links in one title separate.
        holder.title.setText(title.replaceAll("<a[^>]*>(.*?)</a>", "$1"));
        // The view count string is shown exactly as received.
        holder.views.setText(topic.getView_count());
        boolean own = currentUserId != null && currentUserId.equals(topic.getUser_id());
        holder.userName.setText(own ? "You" : (topic.getUser() != null ? topic.getUser().getName() : ""));
        // Both an empty and a null thumbnail go to the else branch.
        if (topic.getThumbnail() != null && !topic.getThumbnail().isEmpty()) {
            Glide.with(context).load(topic.getThumbnail()).into(holder.thumbnail);
        } else {
            // Clearing the Glide request and the drawable stops a recycled row from keeping, or
            // later receiving, the previous video's thumbnail.
            Glide.with(context).clear(holder.thumbnail);
            holder.thumbnail.setImageDrawable(null);
        }
        // The position is read when the row is clicked, not when it is bound, so it stays correct
        // after items move. The whole list goes as the video_bytes extra so the player can page
        // through every result, starting at that position.
        holder.itemView.setOnClickListener(v -> context.startActivity(new Intent(context, LandingActivity.class)
                .putExtra("video_bytes", videos)
                .putExtra("position", holder.getAdapterPosition())));
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }
}
