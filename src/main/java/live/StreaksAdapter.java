/*
 * Holds a list of StreakDay rows that setDays fills and the RecyclerView reads through
 * getItemCount and onBindViewHolder. Each row is inflated from item_streak and shows its number,
 * reward and a done tick. A tap on a row goes through the ViewHolder's click handler to the
 * Listener, which receives the row's current adapter position.
 */
package live;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvovik.dorvovik.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's streak days on the home screen, seven to a row: the day number with a tick when the
 * day is done, and its reward. A tap reports the day's position to the listener.
 */
public class StreaksAdapter extends RecyclerView.Adapter<StreaksAdapter.ViewHolder> {

    public interface Listener {
        void onStreakClicked(int position);
    }

    /**
     * One streak day: its number, whether it is done, and the reward it gives.
     */
    public static class StreakDay {
        public final int day;
        public final boolean completed;
        public final String reward;

        public StreakDay(int day, boolean completed, String reward) {
            this.day = day;
            this.completed = completed;
            this.reward = reward;
        }
    }

    private final Context context;
    private final Listener listener;
    /**
     * The adapter's own list: setDays copies entries into it rather than keeping the caller's
     * list, so later changes to that list are not seen.
     */
    private final ArrayList<StreakDay> days = new ArrayList<>();

    public StreaksAdapter(Context context, Listener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Replaces every row and then refreshes the whole list; a null list leaves zero rows rather
     * than failing.
     */
    public void setDays(List<StreakDay> newDays) {
        days.clear();
        if (newDays != null) {
            days.addAll(newDays);
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_streak, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        StreakDay day = days.get(position);
        holder.dayText.setText(String.valueOf(day.day));
        holder.rewardText.setText(day.reward);
        // INVISIBLE, unlike GONE, keeps the tick's space in the layout when the day is not done.
        holder.doneImage.setVisibility(day.completed ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public int getItemCount() {
        return days.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        final TextView dayText;
        final TextView rewardText;
        final ImageView doneImage;

        ViewHolder(View itemView) {
            super(itemView);
            dayText = itemView.findViewById(R.id.tv_day);
            rewardText = itemView.findViewById(R.id.tv_reward);
            doneImage = itemView.findViewById(R.id.iv_streak_done);
            itemView.setOnClickListener(view -> {
                // The position is read at tap time because a holder is reused for other rows;
                // NO_POSITION is skipped, and so is a null listener.
                int position = getAdapterPosition();
                if (position != RecyclerView.NO_POSITION && listener != null) {
                    listener.onStreakClicked(position);
                }
            });
        }
    }
}
