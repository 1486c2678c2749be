/*
 * Binds tag chips for the upload screens. Removal edits the items list in place and animates that
 * one row out, so the caller sees the shorter list without any callback.
 */
package adapters;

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

import java.util.ArrayList;

/**
 * The hashtags chosen for an upload, as chips ("#tag"). With removable set each chip has a close
 * button that takes the tag out of the list (the caller's list itself). Dark mode keeps the dark
 * chip background, light mode uses the light one.
 */
public class HashtagsAdapter extends RecyclerView.Adapter<HashtagsAdapter.ViewHolder> {

    /**
     * Not final, so the caller can swap in another list; the adapter sends no notify when that
     * happens.
     */
    public ArrayList<String> items;
    public final Context context;
    public final boolean darkMode;
    public final boolean removable;

    public HashtagsAdapter(ArrayList<String> items, Context context, boolean darkMode, boolean removable) {
        this.items = items;
        this.context = context;
        this.darkMode = darkMode;
        this.removable = removable;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hash_upload, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.name.setText("#" + items.get(position));
        // The background is chosen on every bind from the flag fixed at construction.
        holder.layout.setBackgroundResource(darkMode ? R.drawable.gradient_grey_hash_dark : R.drawable.gradient_grey_light_mode);
        holder.close.setVisibility(removable ? View.VISIBLE : View.GONE);
        // A new listener is set on every bind. It reads the holder's position at tap time rather
        // than the bound one, so after earlier removals the right tag is still removed.
        holder.close.setOnClickListener(v -> {
            int pos = holder.getAdapterPosition();
            // The size check rejects a stale position, e.g. two quick taps on the last chip before
            // the list has updated.
            if (pos != RecyclerView.NO_POSITION && pos < items.size()) {
                items.remove(pos);
                // Only this row is removed; the rows after it move up, and their listeners pick up
                // their new positions at tap time.
                notifyItemRemoved(pos);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView name;
        public final Button close;
        public final RelativeLayout layout;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.hash_name);
            close = itemView.findViewById(R.id.close);
            layout = itemView.findViewById(R.id.hash_layout);
        }
    }
}
