/*
 * Shows a looping carousel of campaign banners supplied by the caller, using the same
 * repeat-ten-times scheme as the fixed banner adapter. Glide loads each banner image from its URL.
 * Tapping a banner opens the winners page when the campaign's winners are announced, and otherwise
 * opens ChallengeActivity with the campaign's hashtag. updateList swaps in a new list and redraws
 * every item.
 */
package com.dorvovik.dorvovik.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.WinnerPageActivity;
import com.dorvovik.dorvovik.activity.ChallengeActivity;
import com.dorvovik.dorvovik.data.Campaign.Campaign;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class BannerDynamicAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    private ArrayList<Campaign> campaignsList;
    Context context;

    public BannerDynamicAdapter(ArrayList<Campaign> banner, Context context) {
        // Keeps the caller's list object itself, so later changes to that list appear after a
        // notify call.
        campaignsList = banner;
        this.context = context;
    }

    public void updateList(ArrayList<Campaign> banner) {
        campaignsList = banner;
        notifyDataSetChanged();
    }

    @Override
    public @NonNull
    BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_campaign_banner, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        holder.onBind(position);
    }

    @Override
    public int getItemCount() {
        // An empty list gives zero items, so onBind and its modulo by the list size never run;
        // e.g. 4 campaigns give 40 items.
        return 10 * campaignsList.size();
    }

    public class ViewHolder extends BaseViewHolder {

        ImageView banner_image;

        public ViewHolder(View itemView) {
            super(itemView);
            banner_image = (ImageView) itemView.findViewById(R.id.banner_image);
        }


        @Override
        protected void clear() {
            banner_image.setImageDrawable(null);
        }

        @Override
        public void onBind(int position) {
            super.onBind(position);
            if (position != RecyclerView.NO_POSITION) {
                // Position 7 with 3 campaigns picks index 7 % 3 = 1; the campaign is captured as
                // final so the click acts on the campaign bound here.
                final Campaign campaign = campaignsList.get(position % campaignsList.size());
                // Glide ties the load to the context's lifecycle and replaces any earlier load
                // into this reused ImageView.
                Glide.with(context).load(campaign.getBanner_img_url()).into(banner_image);
                banner_image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // Announced campaigns pass both the winners list and the whole
                            // campaign to WinnerPageActivity; the others only pass the hashtag.
                            if (campaign.isIs_winner_announced()) {
                                Intent i = new Intent(context, WinnerPageActivity.class);
                                i.putExtra("winners_list", campaign.getWinner_list());
                                i.putExtra("campaign", campaign);
                                context.startActivity(i);
                            } else {

                                context.startActivity(new Intent(context, ChallengeActivity.class).putExtra("hash", campaign.getHashtag_name()).putExtra("from_banner", "yes"));
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }


        }

    }
}
