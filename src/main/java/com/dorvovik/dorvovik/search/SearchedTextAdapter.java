/*
 * Binds a list of SearchItem entries to rows that each show the item's text, an icon and a close
 * button, and reports taps to an optional ItemClickListener. Rows are inflated from
 * item_searched_text and bound through BaseViewHolder.onBind, reading the list given to the
 * constructor. Items of type 1 get a clock icon and a visible close button; all others get a
 * search icon, with the button hidden but still taking up its space. A tap on the text reports
 * type 0 and a tap on close reports type 1, both with the row's bind position.
 */
package com.dorvovik.dorvovik.search;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.adapter.BaseViewHolder;
import com.dorvovik.dorvovik.data.SearchItem;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class SearchedTextAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    /**
     * Kept by reference, so the caller's later changes show after a notify call; getItemCount
     * treats null as an empty list.
     */
    private ArrayList<SearchItem> searched_texts;
    private Context context;
    private ItemClickListener itemClickListener;

    public SearchedTextAdapter(ArrayList<SearchItem> searched_texts, Context context) {
        this.searched_texts = searched_texts;
        this.context = context;
    }

    /**
     * Taps made before a listener is set are ignored.
     */
    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_searched_text, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int i) {
        holder.onBind(i);
    }

    @Override
    public int getItemCount() {
        return searched_texts != null ? searched_texts.size() : 0;
    }

    public class ViewHolder extends BaseViewHolder {

        ImageView iv_search_icon;
        TextView searched_text;
        Button close;

        public ViewHolder(View view) {
            super(view);
            iv_search_icon = view.findViewById(R.id.iv_search_icon);
            searched_text = view.findViewById(R.id.searched_text);
            close = view.findViewById(R.id.close);
        }

        @Override
        protected void clear() {
            searched_text.setText("");
        }

        @Override
        public void onBind(int position) {
            super.onBind(position);

            // The text is first decoded as HTML, then any anchor tags left in the decoded string
            // are removed and their inner text kept, so "<a href='x'>cats</a> near me" becomes
            // "cats near me".
            Spanned spanned = Html.fromHtml(searched_texts.get(position).getText());
            searched_text.setText(spanned.toString().replaceAll("<a[^>]*>(.*?)</a>", "$1"));
            if ( searched_texts.get(position).getType() == 1) {

                Glide.with(context).load(context.getResources().getDrawable(R.drawable.ic_access_time_black_24dp)).into(iv_search_icon);
                close.setVisibility(View.VISIBLE);

            } else {

                Glide.with(context).load(context.getResources().getDrawable(R.drawable.ic_search_grey_24dp)).into(iv_search_icon);
                // INVISIBLE rather than GONE keeps the button's space, so the text lines up the
                // same on every row.
                close.setVisibility(View.INVISIBLE);
            }

            searched_text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemClickListener != null) {
                        // The position is the one captured when the row was bound.
                        itemClickListener.onItemClick(position,0);
                    }
                }
            });

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(position, 1);
                    }
                }
            });

        }
    }

    public interface ItemClickListener {
        public void onItemClick(int position, int type);
    }
}
