/*
 * Binds a search list whose rows may be either screen's search item into one row layout; the list
 * has no element type, so textOf and typeOf pick each row's text and kind with instanceof checks.
 * Each bind decodes the text, chooses the icon and shows the delete button for history rows only.
 * Taps travel from the holder's views through report to the public listener field, which callers
 * set after construction.
 */
package com.dorvovik.dorvovik.search;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dorvovik.dorvovik.R;

import java.util.ArrayList;

/**
 * Search history and suggestions under a search field. Type 1 rows are past searches (clock icon
 * and a delete button), other rows get a search icon. A tap on the text reports (position, 0),
 * a tap on delete (position, 1). The rows are the screens' search items: models.SearchItem (home
 * screen) or data.SearchItem (search results screen).
 */
public class SearchResultsAdapter extends RecyclerView.Adapter<SearchResultsAdapter.ViewHolder> {

    public interface SearchResultsAdapterListener {
        void onSearchItemClicked(int position, int action);
    }

    /**
     * Held by reference: the caller changes this same list and must notify the adapter afterwards.
     */
    private final ArrayList<?> items;
    private final Context context;
    /**
     * May stay null; report then drops taps.
     */
    public SearchResultsAdapterListener listener;

    public SearchResultsAdapter(ArrayList<?> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_searched_text, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Object item = items.get(position);
        String raw = textOf(item);
        // Html.fromHtml turns entities into characters, so "&lt;a href=x&gt;Cats&lt;/a&gt;"
        // becomes "<a href=x>Cats</a>", and the replaceAll below shows it as "Cats".
        String text = raw == null ? "" : Html.fromHtml(raw).toString();
        holder.text.setText(text.replaceAll("<a[^>]*>(.*?)</a>", "$1"));
        boolean history = typeOf(item) == 1;
        // A Glide failure only logs, so the close button below is still set for this row.
        try {
            Glide.with(context).load(history ? R.drawable.ic_access_time_black_24dp : R.drawable.ic_search_grey_24dp)
                    .into(holder.icon);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // INVISIBLE rather than GONE keeps the button's space, so text lines up across history and
        // suggestion rows.
        holder.close.setVisibility(history ? View.VISIBLE : View.INVISIBLE);
    }

    private static String textOf(Object item) {
        if (item instanceof models.SearchItem) {
            return ((models.SearchItem) item).text;
        }
        if (item instanceof com.dorvovik.dorvovik.data.SearchItem) {
            return ((com.dorvovik.dorvovik.data.SearchItem) item).getText();
        }
        // Items of any other class show their toString; a null item shows "".
        return item == null ? "" : item.toString();
    }

    private static int typeOf(Object item) {
        if (item instanceof models.SearchItem) {
            return ((models.SearchItem) item).type;
        }
        if (item instanceof com.dorvovik.dorvovik.data.SearchItem) {
            return ((com.dorvovik.dorvovik.data.SearchItem) item).getType();
        }
        // Null or unknown items count as suggestions: search icon, no delete button.
        return 0;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView text;
        final Button close;

        ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_search_icon);
            text = itemView.findViewById(R.id.searched_text);
            close = itemView.findViewById(R.id.close);
            // Set once per holder; the position is read only at tap time, so recycled holders
            // report their current row.
            text.setOnClickListener(view -> report(0));
            close.setOnClickListener(view -> report(1));
        }

        private void report(int action) {
            // NO_POSITION while the row is being removed or not yet laid out; such taps are
            // ignored.
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION && listener != null) {
                listener.onSearchItemClicked(position, action);
            }
        }
    }
}
