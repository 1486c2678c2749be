/*
 * Lets the user toggle categories on and off. Each category's own is_selected flag holds its
 * state, so the Category objects passed in are changed in place. Two layouts are used, picked by
 * the dark-mode setting. The light layout shows an image, a follow marker, a card outline and a
 * short smiley animation after a tap. The dark layout shows the name with a thin or thick outline
 * and normal or bold text. Creating, binding and building holders each check the mode, and all
 * three must agree.
 */
package com.dorvovik.dorvovik.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.Utils.CacheUtils;
import com.dorvovik.dorvovik.data.Category;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

import pl.droidsonroids.gif.GifImageView;

public class CategorySelectionAdapter extends RecyclerView.Adapter<CategorySelectionAdapter.ViewHolder> {
    /**
     * Log tag used by the dark-mode create and click messages.
     */
    public static final String TAG = "CategSelectAda";
    private ArrayList<Category> categories;
    private Context context;
    private OnItemClickListener mListener;


    public CategorySelectionAdapter(ArrayList<Category> categories, Context context) {
        this.categories = categories;
        this.context = context;
    }

    public interface OnItemClickListener {
        void onItemClick1(int position);
    }

    public void setOnItemClicklistener(CategorySelectionAdapter.OnItemClickListener listener) {
        this.mListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;

        // The dark layout has a different view set, so the holder only looks up the views that
        // belong to the layout inflated here.
        if (CacheUtils.isDarkMode(context)) {
            Log.d(TAG, "onCreate: CATEGORY_DARK " );
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_selection_night_mode, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_selection_category, parent, false);
        }
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Binding branches on the same mode check as creation; a holder built in one mode has null
        // fields for the other mode's views.
        if (!CacheUtils.isDarkMode(context)) {
            holder.category_checkbox.setText(categories.get(position).getTitle());
            Glide.with(context)
                    .load(categories.get(position).getImage())
                    .into(holder.category_image);
            // An unselected row gets the plain outline and no follow marker; a selected row gets
            // the category outline and the marker.
            if (!categories.get(position).isIs_selected()) {
                holder.category_card.setBackgroundResource(R.drawable.outline_for_not_selected);
                holder.follow_img.setVisibility(View.GONE);
            } else {
                holder.follow_img.setVisibility(View.VISIBLE);
                holder.category_card.setBackgroundResource(R.drawable.outline_for_category);
            }
            // A new listener is set on every bind, and it captures this bind's position rather
            // than reading the holder's current one.
            holder.category_rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mListener != null) {
                        // The listener runs before the flag flips, so it sees the old state; e.g.
                        // tapping an unselected category calls it while is_selected is still
                        // false.
                        mListener.onItemClick1(position);
                        if (!categories.get(position).isIs_selected()) {
                            categories.get(position).setIs_selected(true);
                            // Selecting shows the smiling image and deselecting shows the sad one,
                            // as immediate feedback before the row redraws.
                            holder.gif_image.setImageResource(R.drawable.smily_category);
                        } else {
                            categories.get(position).setIs_selected(false);
                            holder.gif_image.setImageResource(R.drawable.sad_smiley);
                        }
                        holder.gif_image.setVisibility(View.VISIBLE);
                        // A Handler made without a Looper posts to the current thread's looper,
                        // here the UI thread. After 800 ms it hides the animation and rebinds the
                        // row, so the new outline and follow marker appear only after that delay.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                holder.gif_image.setVisibility(View.GONE);
                                notifyItemChanged(position);
                            }
                        }, 800);
                    }

                }
            });
        } else {
            holder.tv_category_name.setText(categories.get(position).getTitle());
            // In dark mode a tap flips the flag and redraws the row at once, with no animation.
            holder.rl_night_category.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d(TAG, "onClick: ");
                    if (mListener != null) {
                        mListener.onItemClick1(position);
                        if (!categories.get(position).isIs_selected()){
                            Log.d(TAG, "onClick: Selected");
                            categories.get(position).setIs_selected(true);
                        } else {
                            Log.d(TAG, "onClick: UnSelected");
                            categories.get(position).setIs_selected(false);
                        }
                        notifyItemChanged(position);
                    }
                }
            });
            // An unselected row gets the white outline and normal text; a selected row gets the
            // thick red outline and bold text.
            if (!categories.get(position).isIs_selected()){
                holder.rl_night_category.setBackground(context.getResources().getDrawable(R.drawable.border_curved_white_outline));
                holder.tv_category_name.setTypeface(null, Typeface.NORMAL);
            } else {
                holder.rl_night_category.setBackground(context.getResources().getDrawable(R.drawable.border_curved_red_thick_outline));
                holder.tv_category_name.setTypeface(null, Typeface.BOLD);
            }
        }


    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView category_checkbox;
        ImageView category_image;
        TextView follow;
        RelativeLayout category_rl;
        GifImageView gif_image;
        ImageView follow_img;
        CardView category_card;

        TextView tv_category_name;
        RelativeLayout rl_night_category;

        public ViewHolder(View itemView) {
            super(itemView);
            // Only the views of the current mode's layout are looked up, and the other mode's
            // fields stay null.
            if (!CacheUtils.isDarkMode(context)) {
                category_checkbox = (TextView) itemView.findViewById(R.id.category_checkbox);
                category_image = (ImageView) itemView.findViewById(R.id.category_image);
                follow = itemView.findViewById(R.id.follow);
                category_rl = itemView.findViewById(R.id.category_rl);
                gif_image = itemView.findViewById(R.id.gif_image);
                follow_img = itemView.findViewById(R.id.follow_img);
                category_card = itemView.findViewById(R.id.category_card);
            } else {
                tv_category_name = (TextView) itemView.findViewById(R.id.tv_categ_name);
                rl_night_category = (RelativeLayout) itemView.findViewById(R.id.rl_night_category);
            }
        }
    }
}
