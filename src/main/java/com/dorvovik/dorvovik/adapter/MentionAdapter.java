/*
 * Lists users that can be mentioned, showing a name, an "@" handle and a profile picture for each.
 * Binding is delegated to the holder through BaseViewHolder.onBind. A tap on a row reports its
 * adapter position to the optional ItemClickListener, which can look the user up in the same list.
 * clear resets a row to blank text and the default profile drawable.
 */
package com.dorvovik.dorvovik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.data.Mention;
import com.dorvovik.dorvovik.interfaces.ItemClickListener;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class MentionAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    private Context context;
    /**
     * Optional. Row taps are dropped while it is null.
     */
    private ItemClickListener itemClickListener;
    private ArrayList<Mention> mentions;

    public MentionAdapter(ArrayList<Mention> mentions, Context context) {
        this.mentions = mentions;
        this.context = context;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with the adapter's context rather than the parent's context.
        View view =  LayoutInflater.from(context).inflate(R.layout.item_mentions, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        holder.onBind(position);
    }

    @Override
    public int getItemCount() {
        if(mentions != null) {
            return mentions.size();
        }
        return 0;
    }

    public class ViewHolder extends BaseViewHolder {

        TextView username;
        TextView user_handle;
        ImageView user_image;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            username = itemView.findViewById(R.id.username);
            user_handle = itemView.findViewById(R.id.user_handle);
            user_image = itemView.findViewById(R.id.user_image);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A position of -1 means the holder is not currently tied to an item, for
                    // example while its row is being removed. Such taps are skipped so no wrong
                    // index is reported.
                    final int position = getAdapterPosition();
                    if(position!=-1 && itemClickListener!=null){
                        itemClickListener.onItemClick(position);
                    }
                }
            });
        }

        @Override
        protected void clear() {

            username.setText("");
            user_handle.setText("");
            Glide.with(context).load(R.drawable.ic_profile_red).into(user_image);
        }

        @Override
        public void onBind(final int position) {
            username.setText(mentions.get(position).getName());
            // The handle gets an "@" prefix, so the user_name "sam" is shown as "@sam".
            user_handle.setText("@"+mentions.get(position).getUser_name());
            // An empty picture URL loads the default drawable explicitly, which also replaces any
            // image left on a recycled row.
            if(!mentions.get(position).getProfile_pic().isEmpty())
                Glide.with(context).load(mentions.get(position).getProfile_pic()).into(user_image);
            else
                Glide.with(context).load(R.drawable.ic_profile_red).into(user_image);
        }

    }
}
