/*
 * Keeps the chosen EffectType and a RecyclerView adapter that lists every value in declaration
 * order. Rows are plain white TextViews, and binding dims all rows except the chosen one. A tap
 * goes through select, which stores the choice, redraws the list and then calls the listener.
 */
package effect;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Holds the effect list and the one that is chosen. Its adapter shows one entry per EffectType;
 * tapping an entry makes it the chosen effect and tells the listener.
 */
public class EffectPresenter {

    public final EffectChangeListener listener;
    public final EffectType[] effects = EffectType.values();
    /**
     * Starts at DEFAULT, so that row is shown fully opaque before any tap.
     */
    public EffectType selected = EffectType.DEFAULT;
    public final RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = new EffectAdapter();

    public EffectPresenter(EffectChangeListener listener) {
        this.listener = listener;
    }

    public void select(EffectType effectType) {
        selected = effectType;
        // Redraws every row, because the previous choice is not tracked and its row must be dimmed
        // again.
        adapter.notifyDataSetChanged();
        // Called even when the same effect is tapped again. The listener must not be null.
        listener.onEffectChanged(effectType);
    }

    private class EffectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            TextView name = new TextView(parent.getContext());
            name.setGravity(Gravity.CENTER);
            // These values are pixels, not dp.
            name.setPadding(24, 12, 24, 12);
            name.setTextColor(Color.WHITE);
            // An empty anonymous subclass, because RecyclerView.ViewHolder is abstract.
            return new RecyclerView.ViewHolder(name) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            EffectType effect = effects[position];
            TextView name = (TextView) holder.itemView;
            // For example, GRAY_SCALE is shown as GRAY SCALE.
            name.setText(effect.name().replace('_', ' '));
            name.setAlpha(effect == selected ? 1f : 0.6f);
            name.setOnClickListener((View v) -> select(effect));
        }

        @Override
        public int getItemCount() {
            return effects.length;
        }
    }
}
