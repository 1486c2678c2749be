/*
 * Shows popular users as a row of circular items with name and picture. Tapping an item opens
 * LandingActivity for that user. Binding is delegated to the holder through BaseViewHolder.onBind.
 * shuffle reorders the shared list and redraws every row.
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

import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.data.PopularBoloIndyans;
import com.dorvovik.dorvovik.landing.LandingActivity;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Collections;

public class PopularBoloIndyansAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    Context context;
    ArrayList<PopularBoloIndyans> popularBoloIndyans;
    private static final String TAG = "PopularBoloAdapter";

    public PopularBoloIndyansAdapter(Context context, ArrayList<PopularBoloIndyans> popularBoloIndyans) {
        this.context = context;
        this.popularBoloIndyans = popularBoloIndyans;
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_circle_favourite, parent, false);
        // Every row uses this one holder type, whatever the view type.
        return new PopularBoloIndyansViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        holder.onBind(position);
    }

    @Override
    public int getItemCount() {
        if(popularBoloIndyans != null) {
            return popularBoloIndyans.size();
        }
        return 0;
    }

    public class PopularBoloIndyansViewHolder extends BaseViewHolder implements View.OnClickListener {

        ImageView profile_image;
        TextView profile_name;

        public PopularBoloIndyansViewHolder(View itemView) {
            super(itemView);
            profile_image = itemView.findViewById(R.id.iv_circle_thumbnail);
            profile_name = itemView.findViewById(R.id.tv_circle_user_name);
            // The holder acts as the click listener for its own whole row.
            itemView.setOnClickListener(this);
        }

        @Override
        protected void clear() {
            profile_name.setText("");
            profile_image.setImageResource(R.drawable.ic_profile_red);
        }

        @Override
        public void onBind(int position) {
            super.onBind(position);

            // Declared final and read at bind time. The click handler looks the item up again by
            // position, so it always matches the list's current order.
            final PopularBoloIndyans bindyan = popularBoloIndyans.get(position);

            profile_name.setText(bindyan.getUser_name());
            if (!bindyan.getProfile_pic().isEmpty())
                Glide.with(context).load(bindyan.getProfile_pic()).into(profile_image);
        }

        @Override
        public void onClick(View v) {
            final int position = getAdapterPosition();
            // -1 means the holder is not tied to an item, so the tap is ignored.
            if(position!=-1) {
                // The user id is passed as a string, so an id of 42 becomes "42" in the extra.
                context.startActivity(new Intent(context, LandingActivity.class).putExtra("user_id", ""+popularBoloIndyans.get(position).getUser_id()));
            }
        }
    }

    public void shuffle() {
        if(popularBoloIndyans != null) {
            // Shuffles the caller's list in place, so the caller sees the new order too.
            // notifyDataSetChanged then redraws every row in that order.
            Collections.shuffle(popularBoloIndyans);
            this.notifyDataSetChanged();
        }
    }
}
