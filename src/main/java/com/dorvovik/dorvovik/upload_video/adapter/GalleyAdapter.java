/*
 * Shows a list of FolderData entries as rows, each with the folder name and, for non-empty
 * folders, a Glide-loaded cover image and a video count. The row at selected_position gets a
 * visible selected marker, and a tap on any row is passed to the ItemClickListener as that row's
 * position. The selection is plain state read during binding, so a change only shows once the
 * owner refreshes the adapter.
 */
package com.dorvovik.dorvovik.upload_video.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.adapter.BaseViewHolder;
import com.dorvovik.dorvovik.interfaces.ItemClickListener;
import com.dorvovik.dorvovik.upload_video.data.FolderData;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class GalleyAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    private Context context;

    private ArrayList<FolderData> folders;
    private ItemClickListener itemClickListener;
    /**
     * Index of the highlighted row, compared against each bound position; a value outside
     * 0..size-1 highlights nothing.
     */
    private int selected_position;

    public GalleyAdapter(ArrayList<FolderData> folders, Context context, int selected_position) {
        this.folders = folders;
        this.context = context;
        this.selected_position = selected_position;
    }

    public int getSelected_position() {
        return selected_position;
    }

    /**
     * Only stores the index; rows already on screen keep their old marker until they are bound
     * again.
     */
    public void setSelected_position(int selected_position) {
        this.selected_position = selected_position;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_folder, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        holder.onBind(position);
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows instead of failing.
        return folders != null ? folders.size() : 0;
    }

    public class ViewHolder extends BaseViewHolder {

        TextView folder_name, count;
        ImageView image, selected;

        public ViewHolder(View itemView) {
            super(itemView);

            folder_name = itemView.findViewById(R.id.folder_name);
            count = itemView.findViewById(R.id.count);
            image = itemView.findViewById(R.id.image);
            selected = itemView.findViewById(R.id.selected);

        }

        @Override
        protected void clear() {
            folder_name.setText("");
            count.setText("");
            image.setImageDrawable(null);
            count.setVisibility(View.GONE);
            image.setVisibility(View.GONE);
            selected.setVisibility(View.GONE);
        }

        @Override
        public void onBind(int position) {
            super.onBind(position);

            folder_name.setText(folders.get(position).getFolder_name());

            if (selected_position == position)
                selected.setVisibility(View.VISIBLE);

            // Folders with a count of zero or less show just the name; for a count of 3 the text
            // reads "3 Videos".
            if (folders.get(position).getCount() > 0) {
                count.setVisibility(View.VISIBLE);
                image.setVisibility(View.VISIBLE);
                Glide.with(context).load(folders.get(position).getImage_url()).into(image);
                count.setText(folders.get(position).getCount() + " Videos");
            }

            // The listener reports the position this row had when it was bound, and does nothing
            // if no ItemClickListener was set.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null)
                        itemClickListener.onItemClick(position);
                }
            });

        }
    }
}
