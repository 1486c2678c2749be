/*
 * The sheet never changes selectedCategories itself. It reads the set when binding each chip,
 * passes a tap to the host listener, and then redraws that one chip, so the host must add or
 * remove the id for the chip's look to change. The host is found in onAttach only if the Activity
 * implements the listener; otherwise taps and closing reach nobody. The category list may be set
 * before or after the view exists, and setCategories refreshes the grid only once onCreateView has
 * built the adapter.
 */
package com.dorvovik.dorvovik.upload_video.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvovik.dorvovik.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import models.CategoryItem;

/**
 * Bottom sheet of the upload screen's categories as chips. A tap toggles the category: the host
 * is told (it keeps the selection in selectedCategories, the same set this sheet shows) and the
 * chip shows its new state. Closing the sheet tells the host too.
 */
public class CategoryDialogFragment extends BottomSheetDialogFragment {

    /**
     * onCategoryViewChange gets the tapped chip's id and name, and onCategoryDialogDismissed fires
     * on every close, including Done.
     */
    public interface CategoryDialogListener {
        void onCategoryViewChange(String categID, String categName);

        void onCategoryDialogDismissed();
    }

    /**
     * Holds ids that are compared with CategoryItem.id when binding, so the host must keep ids in
     * it, not names.
     */
    public Set<String> selectedCategories = new HashSet<>();
    public ArrayList<CategoryItem> categories = new ArrayList<>();
    public CategoryDialogListener listener;
    public CategoryAdapter adapter;
    public TextView emptyText;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // If the Activity does not implement the listener, listener stays null and a tap only
        // redraws the chip.
        if (context instanceof CategoryDialogListener) {
            listener = (CategoryDialogListener) context;
        }
    }

    /** The categories to show; the list is kept, so entries added to it later show on refresh. */
    public void setCategories(ArrayList<CategoryItem> categories) {
        // Null becomes an empty list, so getItemCount and the empty-text check never meet null.
        this.categories = categories != null ? categories : new ArrayList<>();
        // Before onCreateView, adapter is null and nothing is refreshed; onCreateView's own empty
        // check covers that case. emptyText is set in the same method as adapter, so it is
        // non-null whenever adapter is.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            emptyText.setVisibility(this.categories.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_select_category, container, false);
        RecyclerView list = view.findViewById(R.id.rv_categories);
        emptyText = view.findViewById(R.id.tv_empty);
        // Three chips per row.
        list.setLayoutManager(new GridLayoutManager(requireContext(), 3));
        adapter = new CategoryAdapter();
        list.setAdapter(adapter);
        emptyText.setVisibility(categories.isEmpty() ? View.VISIBLE : View.GONE);
        // Done only dismisses; onDismiss then tells the host.
        view.findViewById(R.id.tv_done).setOnClickListener(v -> dismiss());
        return view;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onCategoryDialogDismissed();
        }
    }

    public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category_chip, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            CategoryItem category = categories.get(position);
            holder.name.setText(category.name);
            // A recycled holder gets its selected state reset on every bind, from the set's
            // current contents.
            holder.name.setSelected(selectedCategories.contains(category.id));
            holder.itemView.setOnClickListener(v -> {
                // The position is read at click time, not taken from the bind, because items may
                // have shifted since. NO_POSITION comes up while the item is being removed or laid
                // out, and such taps are ignored.
                int pos = holder.getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) {
                    return;
                }
                CategoryItem clicked = categories.get(pos);
                if (listener != null) {
                    listener.onCategoryViewChange(clicked.id, clicked.name);
                }
                // The redraw comes after the listener call, so the rebind reads the set the host
                // has just updated.
                notifyItemChanged(pos);
            });
        }

        @Override
        public int getItemCount() {
            return categories.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public final TextView name;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                name = itemView.findViewById(R.id.tv_category);
            }
        }
    }
}
