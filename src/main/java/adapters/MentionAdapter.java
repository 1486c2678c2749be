/*
 * Binds user suggestions for @-mentions. Rows report only their position, which the caller looks
 * up in its own list.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dorvovik.dorvovik.R;

import java.util.ArrayList;

import models.SuggestionItem;

/**
 * Users to mention, above the comment input: name, "@username" and picture; a tap reports its
 * position.
 */
public class MentionAdapter extends RecyclerView.Adapter<MentionAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * The caller's list; a null list gives zero rows.
     */
    private final ArrayList<SuggestionItem> items;
    private final Context context;
    private final OnItemClickListener listener;

    public MentionAdapter(ArrayList<SuggestionItem> items, Context context, OnItemClickListener listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_mentions, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        SuggestionItem item = items.get(position);
        // Falls back to the handle when the display name is empty, e.g. name "" and text "sam"
        // show "sam" above "@sam".
        holder.name.setText(item.name.isEmpty() ? item.text : item.name);
        holder.handle.setText("@" + item.text);
        // The picture view is optional; a layout without user_image leaves it null and the image
        // is skipped.
        if (holder.picture != null) {
            try {
                // An empty picture URL loads the default profile drawable; load errors are only
                // logged.
                if (item.profilePic.isEmpty()) {
                    Glide.with(context).load(R.drawable.ic_profile_red).into(holder.picture);
                } else {
                    Glide.with(context).load(item.profilePic).into(holder.picture);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView handle;
        final ImageView picture;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.username);
            handle = itemView.findViewById(R.id.user_handle);
            picture = itemView.findViewById(R.id.user_image);
            // The position is read at tap time and NO_POSITION is skipped; with no listener, taps
            // do nothing.
            itemView.setOnClickListener(view -> {
                int position = getAdapterPosition();
                if (position != RecyclerView.NO_POSITION && listener != null) {
                    listener.onItemClick(position);
                }
            });
        }
    }
}
