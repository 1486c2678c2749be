/*
 * Binds hashtag suggestions as tappable rows. The adapter only reports positions, and the caller
 * looks each position up in its own list.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvovik.dorvovik.R;

import java.util.ArrayList;

import models.SuggestionItem;

/**
 * Hashtag suggestions above the comment input, each shown as "#tag"; a tap reports its position.
 */
public class HashtagAdapter extends RecyclerView.Adapter<HashtagAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * The caller's list, read at bind time; a null list shows no rows.
     */
    private final ArrayList<SuggestionItem> items;
    private final Context context;
    private final OnItemClickListener listener;

    public HashtagAdapter(ArrayList<SuggestionItem> items, Context context, OnItemClickListener listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_hash, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The "#" is added only for display, so the text "travel" shows as "#travel".
        holder.title.setText("#" + items.get(position).text);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title;

        ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.hash_title);
            // Set once per holder. The position is read at tap time and NO_POSITION is skipped, so
            // a tap on a row that is being removed does nothing.
            itemView.setOnClickListener(view -> {
                int position = getAdapterPosition();
                if (position != RecyclerView.NO_POSITION && listener != null) {
                    listener.onItemClick(position);
                }
            });
        }
    }
}
