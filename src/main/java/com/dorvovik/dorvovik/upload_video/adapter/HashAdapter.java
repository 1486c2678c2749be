/*
 * Displays a list of hashtag strings as removable chips, each with a close button that deletes its
 * entry from the shared list and refreshes the whole adapter. Because getHashes returns that same
 * list, the owner sees removals directly. A dark_mode flag, true unless the three-argument
 * constructor says otherwise, picks the chip background.
 */
package com.dorvovik.dorvovik.upload_video.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.adapter.BaseViewHolder;

import java.util.ArrayList;

public class HashAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    private ArrayList<String> hashes;
    private Context context;
    private boolean dark_mode;

    public HashAdapter(ArrayList<String> hashes, Context context) {
        this.hashes = hashes;
        this.context = context;
        this.dark_mode = true;
    }

    public HashAdapter(ArrayList<String> hashes, Context context, boolean dark_mode) {
        this.hashes = hashes;
        this.context = context;
        this.dark_mode = dark_mode;
    }

    /**
     * Returns the field itself, so it reflects any chips the user has closed.
     */
    public ArrayList<String> getHashes() {
        return hashes;
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hash_upload, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        holder.onBind(position);
    }

    @Override
    public int getItemCount() {
        return hashes != null ? hashes.size() : 0;
    }

    public class ViewHolder extends BaseViewHolder {

        TextView hash_name;
        Button close;
        RelativeLayout hash_layout;

        public ViewHolder(View itemView) {
            super(itemView);

            hash_name = itemView.findViewById(R.id.hash_name);
            close = itemView.findViewById(R.id.close);
            hash_layout = itemView.findViewById(R.id.hash_layout);
        }

        @Override
        protected void clear() {
            hash_name.setText("");
            hash_layout.setBackgroundResource(R.drawable.gradient_grey_hash_dark);
        }

        @Override
        public void onBind(int position) {
            super.onBind(position);

            hash_name.setText(hashes.get(position));

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The index is the one captured at bind time; the bounds check keeps an index
                    // past the end of a shrunken list from throwing.
                    if (position != -1 && position < hashes.size()) {
                        hashes.remove(position);
                        // A full refresh rebinds every row, so each close button gets its new
                        // index: closing b in [a, b, c] leaves [a, c], and c is rebound at index
                        // 1.
                        HashAdapter.this.notifyDataSetChanged();
                    }
                }
            });

            if (!dark_mode)
                hash_layout.setBackgroundResource(R.drawable.gradient_grey_light_mode);
        }
    }
}
