/*
 * Shows a list of category titles in which exactly one index is highlighted in bold red, and the
 * rest are normal dark text. A click reports the tapped position to the registered listener. The
 * click then makes that position the highlighted one and redraws the list. Until a click happens,
 * index 0 is highlighted.
 */
package com.dorvovik.dorvovik.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.data.Category;

import java.util.ArrayList;

public class CategoryArrayAdapter extends RecyclerView.Adapter<CategoryArrayAdapter.ViewHolder> {

    private ArrayList<Category> categories;
    private Context mContext;
    private OnItemClickListener mListener;
    /**
     * Index of the highlighted category; starts at 0, so the first title is highlighted before any
     * click.
     */
    private int selected_category = 0;

    public CategoryArrayAdapter(ArrayList<Category> categories, Context mContext) {
        this.categories = categories;
        this.mContext = mContext;
    }

    public interface OnItemClickListener {
        void onItemClick1(int position);
    }

    public void setOnItemClicklistener(OnItemClickListener listener) {
        this.mListener = listener;
    }


    @NonNull
    @Override
    public CategoryArrayAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_category, parent, false);
        return new CategoryArrayAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryArrayAdapter.ViewHolder holder, int position) {
        holder.category_title.setText(categories.get(position).getTitle());
        // Both branches set colour and typeface, so a recycled view that was highlighted is reset
        // when it shows an unselected row.
        if (selected_category == position) {
            holder.category_title.setTextColor(Color.parseColor("#CB3B3D"));
            holder.category_title.setTypeface(null, Typeface.BOLD);
        } else {
            holder.category_title.setTextColor(Color.parseColor("#2D2D43"));
            holder.category_title.setTypeface(null, Typeface.NORMAL);
        }
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView category_title;

        public ViewHolder(View itemView) {
            super(itemView);
            category_title = (TextView) itemView.findViewById(R.id.category_title);
            // The click listener is attached once per holder, and getAdapterPosition reads the
            // holder's current position at click time, so it stays correct after recycling.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With no listener registered, taps do nothing, and the highlight does not
                    // move either.
                    if (mListener != null) {
                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            // The listener is called before selected_category changes, so it runs
                            // while the old row is still marked as highlighted.
                            mListener.onItemClick1(position);
                            selected_category = position;
                            // A full redraw is used because two rows change: the one losing the
                            // highlight and the one gaining it.
                            notifyDataSetChanged();
                        }
                    }

                }
            });

        }
    }
}
