/*
 * Shows a list of strings as rows of item_hash, one string per row, with binding handed to
 * BaseViewHolder.onBind. A tap reports only the row's adapter position to the ItemClickListener,
 * so the caller looks the string up in its own list.
 */
package com.dorvovik.dorvovik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.interfaces.ItemClickListener;

import java.util.ArrayList;

public class HashAndSuggestionsAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    private ArrayList<String> hashes;
    private Context context;
    private ItemClickListener itemClickListener;

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public HashAndSuggestionsAdapter(ArrayList<String> hashes, Context context) {
        this.hashes = hashes;
        this.context = context;
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_hash, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder baseViewHolder, int i) {
        baseViewHolder.onBind(i);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty instead of throwing.
        return hashes != null ? hashes.size() : 0;
    }

    public class ViewHolder extends BaseViewHolder {
        TextView hash_title;

        public ViewHolder(View view) {
            super(view);
            hash_title = (TextView) view.findViewById(R.id.hash_title);

            // The position is read at click time, so it stays correct after items shift. A row
            // being removed reports -1 and is ignored.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getAdapterPosition() != -1 && itemClickListener != null) {
                        itemClickListener.onItemClick(getAdapterPosition());
                    }
                }
            });
        }

        @Override
        protected void clear() {
            // Empties the title so a reused row shows no stale string.
            hash_title.setText("");
        }

        @Override
        public void onBind(int position) {
            hash_title.setText(hashes.get(position));
        }
    }
}
