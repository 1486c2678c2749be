/*
 * Shows search results as rows of thumbnail, cleaned title and creator name. The list is the
 * caller's own, read on each bind. Taps go to one of two screens: the row opens the player, and
 * the name opens a profile or the login page, depending on loggedIn at the moment of the tap.
 */
package adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dorvovik.dorvovik.ProfilePage;
import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.bolo_new.ui.login.LoginPage;
import com.dorvovik.dorvovik.data.Topic;
import com.dorvovik.dorvovik.landing.LandingPage;

import java.util.ArrayList;

/**
 * Video results of a search: thumbnail, title (link markup removed) and the creator's name. A tap
 * on a result plays it (LandingPage with its "id"). A tap on the creator opens the creator's
 * profile when logged in; a guest is sent to the login page first (request 1555, which the search
 * page answers).
 */
public class VideoResultsAdapter extends RecyclerView.Adapter<VideoResultsAdapter.ResultHolder> {

    /**
     * Public and not final, so the search page can update it after a login; each click handler
     * reads the current value, not the value at bind time.
     */
    public boolean loggedIn;
    private final Context context;
    private final ArrayList<Topic> results;

    public VideoResultsAdapter(Context context, ArrayList<Topic> results, boolean loggedIn) {
        this.context = context;
        this.results = results;
        this.loggedIn = loggedIn;
    }

    public static class ResultHolder extends RecyclerView.ViewHolder {
        final ImageView thumbnail;
        final TextView title;
        final TextView userName;

        ResultHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.iv_result_thumbnail);
            title = view.findViewById(R.id.tv_result_title);
            userName = view.findViewById(R.id.tv_result_user);
        }
    }

    @Override
    public ResultHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ResultHolder(LayoutInflater.from(context).inflate(R.layout.item_search_result, parent, false));
    }

    @Override
    public void onBindViewHolder(ResultHolder holder, int position) {
        Topic topic = results.get(position);
        String title = topic.getTitle() == null ? "" : topic.getTitle();
        // Each anchor tag is replaced by its inner text, non-greedily one anchor at a time, e.g.
        // "<a href=x>#dance</a> now" becomes "#dance now"; since "." stops at a line break, an
        // anchor that spans lines is left as it is.
        holder.title.setText(title.replaceAll("<a[^>]*>(.*?)</a>", "$1"));
        String name = topic.getUser() != null ? topic.getUser().getName() : "";
        holder.userName.setText(name);
        // With no thumbnail, any pending Glide load for this recycled view is cancelled before the
        // image is cleared, so a late load from an earlier row cannot fill it.
        if (topic.getThumbnail() != null && !topic.getThumbnail().isEmpty()) {
            Glide.with(context).load(topic.getThumbnail()).into(holder.thumbnail);
        } else {
            Glide.with(context).clear(holder.thumbnail);
            holder.thumbnail.setImageDrawable(null);
        }
        holder.itemView.setOnClickListener(v ->
                context.startActivity(new Intent(context, LandingPage.class).putExtra("id", topic.getId())));
        holder.userName.setOnClickListener(v -> {
            // A guest tap works only when the context is an Activity; otherwise nothing happens,
            // and request 1555 returns to that Activity's onActivityResult.
            if (loggedIn) {
                context.startActivity(new Intent(context, ProfilePage.class).putExtra("user_id", topic.getUser_id()));
            } else if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(new Intent(context, LoginPage.class), 1555);
            }
        });
    }

    @Override
    public int getItemCount() {
        return results.size();
    }
}
