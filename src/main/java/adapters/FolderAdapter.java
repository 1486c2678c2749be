/*
 * Binds the gallery's folder list, showing each folder's name and video count, and passes taps to
 * a listener of MediaAdapter's folder interface.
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

import models.Folder;

/**
 * The gallery's folder list: name and video count of each folder; a tap reports the position.
 */
public class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.ViewHolder> {

    /**
     * The caller's list; the caller must notify the adapter after changing it.
     */
    public final ArrayList<Folder> folders;
    public final Context context;
    public final MediaAdapter.OnFolderClickListener listener;

    public FolderAdapter(ArrayList<Folder> folders, Context context, MediaAdapter.OnFolderClickListener listener) {
        this.folders = folders;
        this.context = context;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gallery_folder, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Folder folder = folders.get(position);
        holder.name.setText(folder.name);
        // A count of zero or less shows blank rather than "0".
        holder.count.setText(folder.videoCount > 0 ? String.valueOf(folder.videoCount) : "");
        // The position is read at tap time and can be NO_POSITION (-1) while the row is being
        // removed. The listener is called without a null check, so it must be given.
        holder.itemView.setOnClickListener(v -> listener.onFolderItemClick(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return folders.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView name;
        public final TextView count;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.folder_name_text);
            count = itemView.findViewById(R.id.folder_count);
        }
    }
}
