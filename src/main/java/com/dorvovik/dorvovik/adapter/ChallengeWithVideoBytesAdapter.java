/*
 * Shows a vertical list of challenge rows, each with a title, a view count and a horizontal strip
 * of video thumbnails, with banner rows mixed in. getItemViewType picks 0 for a banner and 1
 * otherwise, and onCreateViewHolder inflates the matching layout. onBindViewHolder hands the
 * position to the holder's own onBind. The banner holder builds its campaign adapter at bind time
 * and stores it in bannerAdapter, so setCampaignsList can push later campaign updates into a
 * banner already on screen. Row taps go to the AdapterListener set through setAdapterListener.
 */
package com.dorvovik.dorvovik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.data.Campaign.Campaign;
import com.dorvovik.dorvovik.data.ChallengeWithVideoBytes;
import com.dorvovik.dorvovik.data.Constants;
import com.dorvovik.dorvovik.discover.VideoByteForHashAdapter;
import com.dorvovik.dorvovik.interfaces.AdapterListener;

import java.util.ArrayList;

public class ChallengeWithVideoBytesAdapter extends RecyclerView.Adapter<BaseViewHolder>{


    private ArrayList<ChallengeWithVideoBytes> challengeWithVideoBytes;
    private Context context;
    /**
     * Holds the campaign adapter of the most recently bound banner row. It stays null until a
     * banner binds, so campaigns set earlier are only kept in campaignsList.
     */
    BannerDynamicAdapter bannerAdapter;
    private boolean isDarkMode;
    private AdapterListener adapterListener;
    private ArrayList<Campaign> campaignsList;

    public ChallengeWithVideoBytesAdapter(ArrayList<ChallengeWithVideoBytes> challengeWithVideoBytes, Context context, boolean isDarkMode) {
        this.challengeWithVideoBytes = challengeWithVideoBytes;
        this.context = context;
        this.isDarkMode = isDarkMode;
        // Starts empty so a banner bound before setCampaignsList still has a non-null list to
        // show.
        this.campaignsList = new ArrayList<>();
    }

    public void setAdapterListener(AdapterListener adapterListener){
        this.adapterListener = adapterListener;
    }


    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // View type 0 comes from getItemViewType for banner rows; every other type gets a
        // challenge row.
        if(viewType == 0)
        {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_banner,parent,false);
            return new BannerViewHolder(view);

        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hash_with_video_bytes,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        holder.onBind(position);
    }

    @Override
    public int getItemViewType(int position) {
        // Any failure while reading the id, such as a missing challenge, is caught and the row
        // falls back to type 1.
        try{
            // A challenge with id "-10" marks the banner row
            if(challengeWithVideoBytes.get(position).getChallenge().getId().equals("-10"))
                return 0;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return 1;
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of failing.
        if(challengeWithVideoBytes!=null)
        {
            return challengeWithVideoBytes.size();
        }
        return 0;
    }

    /**
     * Replaces the stored list and, if a banner has been bound, updates its adapter in place;
     * otherwise the new list is used at the next banner bind.
     */
    public void  setCampaignsList(ArrayList<Campaign> campaignsList)
    {
        this.campaignsList = campaignsList;
        if(bannerAdapter !=null)
        {
            bannerAdapter.updateList(campaignsList);

        }
    }

    public class ViewHolder  extends BaseViewHolder{
        TextView category_views,category_title;
        RecyclerView category_video_bytes_rv;
        RelativeLayout category_ll,shimmer_ll;
        VideoByteForHashAdapter videoByteForCategoryAdapter;
        View view_1,view_2,view_3,view_4;
        LinearLayout iv_category_image_tint_ll;


        public ViewHolder(View itemView)
        {
            super(itemView);
            view_1 = itemView.findViewById(R.id.view_1);
            view_2 = itemView.findViewById(R.id.view_2);
            view_3 = itemView.findViewById(R.id.view_3);
            view_4 = itemView.findViewById(R.id.view_4);
            category_views = itemView.findViewById(R.id.category_views);
            category_title = itemView.findViewById(R.id.category_title);
            shimmer_ll = itemView.findViewById(R.id.shimmer_ll);
            category_ll = itemView.findViewById(R.id.category_ll);
            category_video_bytes_rv = itemView.findViewById(R.id.category_video_bytes_rv);
            iv_category_image_tint_ll = itemView.findViewById(R.id.iv_category_image_tint_ll);
        }

        @Override
        protected void clear() {
            category_views.setText("");
            category_title.setText("");
        }

        @Override
        public void onBind(int position) {
            super.onBind(position);
            ChallengeWithVideoBytes data = challengeWithVideoBytes.get(position);
            if(data.getChallenge()!=null){
                category_title.setText(data.getChallenge().getTitle());
                category_views.setText(data.getChallenge().getAll_seen());
            }
            // Each thumbnail slot is a quarter of the screen width with a 2:3 width-to-height
            // ratio, for example 270 by 405 on a 1080-pixel-wide screen.
            int width = (Constants.SCREEN_WIDTH*25)/100;
            // A SCREEN_WIDTH of zero or below would give no width, so 100 is used instead, which
            // makes the slots 100 by 150.
            if(width<=0)
            {
                width = 100;
            }
            int height;
            // Views without layout params would throw here; the exception is caught so the rest of
            // the row still binds.
            try{
                view_1.getLayoutParams().width = width;
                view_2.getLayoutParams().width = width;
                view_3.getLayoutParams().width = width;
                view_4.getLayoutParams().width = width;
                height = (int )(width*1.5);
                view_1.getLayoutParams().height = height;
                view_2.getLayoutParams().height = height;
                view_3.getLayoutParams().height = height;
                view_4.getLayoutParams().height = height;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            // With no video bytes the shimmer placeholder shows; otherwise it is made invisible
            // but keeps its space in the layout.
            if(data.getVideo_bytes().size()==0){
                shimmer_ll.setVisibility(View.VISIBLE);
            }
            else {
                shimmer_ll.setVisibility(View.INVISIBLE);

            }
            // A new horizontal adapter is built on every bind, so a recycled holder always shows
            // the current row's videos.
            videoByteForCategoryAdapter = new VideoByteForHashAdapter(data.getVideo_bytes(), context);
            category_video_bytes_rv.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
            category_video_bytes_rv.setAdapter(videoByteForCategoryAdapter);
            category_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position captured at bind time is reported; without a listener the tap
                    // is ignored.
                    if(adapterListener!=null){
                        adapterListener.onItemClick(position);
                    }
                }
            });
            // The outline drawable is chosen by the theme flag given to the constructor.
            if(isDarkMode){
                iv_category_image_tint_ll.setBackgroundResource(R.drawable.category_outline_white);

            }
            else {
                iv_category_image_tint_ll.setBackgroundResource(R.drawable.category_outline_black);
            }


        }
    }

    public class BannerViewHolder extends BaseViewHolder{
        RecyclerView banner_rv;
        public BannerViewHolder(View view)
        {
            super(view);
            banner_rv = view.findViewById(R.id.banner_rv);
        }

        @Override
        protected void clear() {
            // Detaching the adapter drops the old campaign list from a recycled banner holder.
            banner_rv.setAdapter(null);
        }

        @Override
        public void onBind(int position) {
            super.onBind(position);
            // Keeping this adapter in the outer field is what lets setCampaignsList reach it
            // later.
            bannerAdapter=new BannerDynamicAdapter(campaignsList,context);
            banner_rv.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
            banner_rv.setAdapter(bannerAdapter);
        }
    }
}
