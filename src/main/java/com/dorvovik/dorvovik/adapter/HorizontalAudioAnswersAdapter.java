/*
 * Shows comments as a horizontal row of circular avatars, each with a name underneath. The picture
 * falls back to a random one and the name falls back to the username. Tapping the name opens
 * ProfileActivity for the comment's author. Tapping the avatar passes the comment to whatever
 * object registered through setSendAudioCommentToParentAdapter.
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

import com.dorvovik.dorvovik.ProfileActivity;
import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.Utils.HelperMethods;
import com.dorvovik.dorvovik.data.Comment;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class HorizontalAudioAnswersAdapter extends RecyclerView.Adapter<HorizontalAudioAnswersAdapter.ViewHolder> {

    Context context;
    ArrayList<Comment> commentsList;

    public HorizontalAudioAnswersAdapter(Context context, ArrayList<Comment> commentsList) {
        this.context = context;
        this.commentsList = commentsList;
    }

    @NonNull
    @Override
    public HorizontalAudioAnswersAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_circle_audio_answer, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull HorizontalAudioAnswersAdapter.ViewHolder holder, int position) {
        // Declared final so the anonymous click handlers can capture it. Each bind captures the
        // current row's comment.
        final Comment currentComment = commentsList.get(position);
        // A null or empty picture URL gets a random image from HelperMethods, so no avatar is left
        // blank.
        if (currentComment.getUserDetails().getProfile_pic() != null && !currentComment.getUserDetails().getProfile_pic().isEmpty())
            Glide.with(context).load(currentComment.getUserDetails().getProfile_pic()).into(holder.iv_user_image);
        else
            Glide.with(context).load(HelperMethods.getRandomUserPic()).into(holder.iv_user_image);
        // A null or empty display name falls back to the username.
        if (currentComment.getUserDetails().getName() != null && !currentComment.getUserDetails().getName().isEmpty())
            holder.tv_user_name.setText(currentComment.getUserDetails().getName());
        else
            holder.tv_user_name.setText(currentComment.getUserDetails().getUsername());
        holder.tv_user_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, ProfileActivity.class).putExtra("user", currentComment.getUserDetails()));
            }
        });
        holder.iv_user_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Avatar taps are ignored until a receiver has been registered.
                if(sendAudioCommentToParentAdapter != null) {
                    sendAudioCommentToParentAdapter.getAudioComment(currentComment);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Counts the list directly, so the list given to the constructor must not be null.
        return commentsList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_user_image;
        ImageView iv_speaker;
        TextView tv_user_name;
        TextView tv_audio_plays_count;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            tv_user_name = itemView.findViewById(R.id.tv_circle_user_name);
            iv_user_image = itemView.findViewById(R.id.iv_circle_thumbnail);
            iv_speaker = itemView.findViewById(R.id.iv_ic_speaker);
        }
    }
    /**
     * Package-private, so only classes in this package can implement it and register as the
     * receiver.
     */
    interface SendAudioCommentToParentAdapter{
        void getAudioComment(Comment currentComment);
    }

    /**
     * Null until the setter is called; see the check in the avatar click handler.
     */
    SendAudioCommentToParentAdapter sendAudioCommentToParentAdapter;

    public void setSendAudioCommentToParentAdapter(SendAudioCommentToParentAdapter sendAudioCommentToParentAdapter) {
        this.sendAudioCommentToParentAdapter = sendAudioCommentToParentAdapter;
    }
}
