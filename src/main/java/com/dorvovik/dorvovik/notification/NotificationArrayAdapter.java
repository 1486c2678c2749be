/*
 * Binds in-app notifications to rows of item_notification. Each bind colours unread rows, loads
 * the actor's avatar with Glide, strips anchor tags from the title, and shows a follow button only
 * for type "4" notifications whose instance id is not in the followed list. Row taps and follow
 * taps go to an ItemClickListener set through setmListener; until one is set, taps are ignored.
 * setUsersFollowed swaps the followed list and rebinds every row.
 */
package com.dorvovik.dorvovik.notification;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.Utils.CacheUtils;
import com.dorvovik.dorvovik.data.InAppNotification;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class NotificationArrayAdapter extends RecyclerView.Adapter<NotificationArrayAdapter.ViewHolder> {
    /**
     * Held by reference; getItemCount reads its size, so it must not be null.
     */
    private ArrayList<InAppNotification> inAppNotifications;
    /**
     * May be null, in which case every type "4" row shows the follow button.
     */
    private ArrayList<String> usersFollowed;
    private Context context;

    private ItemClickListener mListener;

    public NotificationArrayAdapter(ArrayList<InAppNotification> inAppNotifications, Context context, ArrayList<String> usersFollowed) {
        this.inAppNotifications = inAppNotifications;
        this.context = context;
        this.usersFollowed = usersFollowed;
    }

    public void setUsersFollowed(ArrayList<String> usersFollowed) {
        this.usersFollowed = usersFollowed;
        // Rebinding all rows is what hides the follow buttons for ids that were just followed.
        notifyDataSetChanged();
    }

    public void setmListener(ItemClickListener mListener) {
        this.mListener = mListener;
    }

    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notification, parent, false));
    }

    public void onBindViewHolder(ViewHolder holder, int position) {
        // Any exception, such as a null read status reaching equals, is printed and the rest of
        // that row's binding is skipped.
        try {
            InAppNotification notification = this.inAppNotifications.get(position);
            // Any read_status other than "2" gets the highlighted background. The highlighted date
            // colour is set only in light mode; otherwise the layout's date colour is restored.
            holder.date.setTextColor(holder.dateColors);
            if (!notification.getRead_status().equals("2")) {
                if (CacheUtils.isDarkMode(this.context)) {
                    holder.itemView.setBackgroundColor(Color.parseColor("#24292e"));
                } else {
                    holder.itemView.setBackgroundColor(Color.parseColor("#FDE2E2"));
                    holder.date.setTextColor(Color.parseColor("#B52828"));
                }
            } else if (CacheUtils.isDarkMode(this.context)) {
                holder.itemView.setBackgroundColor(Color.parseColor("#000000"));
            } else {
                holder.itemView.setBackgroundColor(Color.parseColor("#FFFFFF"));
            }
            // An empty picture string loads the bundled ic_profile_red drawable through Glide,
            // which also replaces any earlier request on the recycled ImageView.
            if (notification.getActor_profile_pic().isEmpty()) {
                Glide.with(this.context).load(Integer.valueOf(R.drawable.ic_profile_red)).into(holder.user_image);
            } else {
                Glide.with(this.context).load(this.inAppNotifications.get(position).getActor_profile_pic()).into(holder.user_image);
            }
            // Only the inner text of each anchor is kept: "<a href='x'>someone</a> liked this"
            // becomes "someone liked this". The lazy group stops at the first closing tag.
            holder.title.setText(notification.getTitle().replaceAll("<a[^>]*>(.*?)</a>", "$1"));
            holder.date.setText(notification.getCreated_at());
            if (notification.getNotification_type().equals("4")) {
                // Visibility is set on every bind, so a recycled row never keeps the previous
                // notification's button state.
                holder.follow.setVisibility(View.VISIBLE);
                if (this.usersFollowed != null && this.usersFollowed.contains(notification.getInstance_id())) {
                    holder.follow.setVisibility(View.GONE);
                }
            } else {
                holder.follow.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getItemCount() {
        return this.inAppNotifications.size();
    }

    public interface ItemClickListener {
        void onFollowed(int position);

        void onItemClick(int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView date;
        /**
         * Captured before any bind changes the date colour, so it holds the colours from the
         * layout.
         */
        ColorStateList dateColors;
        Button follow;
        TextView title;
        ImageView user_image;

        public ViewHolder(View itemView) {
            super(itemView);
            this.title = (TextView) itemView.findViewById(R.id.title);
            this.date = (TextView) itemView.findViewById(R.id.date);
            this.dateColors = this.date.getTextColors();
            this.follow = (Button) itemView.findViewById(R.id.follow);
            this.user_image = (ImageView) itemView.findViewById(R.id.user_image);
            itemView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    int position = ViewHolder.this.getAdapterPosition();
                    // -1 is RecyclerView.NO_POSITION, which is returned while the item is removed
                    // or a layout is pending; such taps are dropped.
                    if (position != -1 && NotificationArrayAdapter.this.mListener != null) {
                        NotificationArrayAdapter.this.mListener.onItemClick(position);
                    }
                }
            });
            this.follow.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    int position = ViewHolder.this.getAdapterPosition();
                    if (position != -1 && NotificationArrayAdapter.this.mListener != null) {
                        // Hidden at once, before the listener runs. A later bind shows it again
                        // unless usersFollowed then contains the instance id.
                        ViewHolder.this.follow.setVisibility(View.GONE);
                        NotificationArrayAdapter.this.mListener.onFollowed(position);
                    }
                }
            });
        }
    }
}
