/*
 * Lists every effects.EffectType by its label and keeps one selected position. A tap moves
 * selectedPosition and redraws only the old and new rows, which show their state through
 * setSelected. It then passes the chosen type to onFilterSelected.
 */
package effects;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvovik.dorvovik.R;

/**
 * Horizontal list of the editor's looks (every EffectType, in order). Tapping one marks it as
 * selected and reports it to the listener, which applies it to the preview.
 */
public class EffectAdapter extends RecyclerView.Adapter<EffectAdapter.ViewHolder> {

    public final EffectChangeListener listener;
    public final EffectType[] effects = EffectType.values();
    /**
     * An index into effects. 0 is DEFAULT, so the first row is selected at the start.
     */
    public int selectedPosition = 0;

    public EffectAdapter(EffectChangeListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_filter_view, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        EffectType effect = effects[position];
        holder.name.setText(effect.label);
        holder.itemView.setSelected(position == selectedPosition);
        holder.itemView.setOnClickListener(v -> {
            // Read at tap time, because the position captured at bind can be out of date.
            // NO_POSITION means the row is being removed or is not laid out.
            int pos = holder.getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) {
                return;
            }
            int previous = selectedPosition;
            selectedPosition = pos;
            // Only these two rows change. Tapping the selected row refreshes it twice and still
            // reports it.
            notifyItemChanged(previous);
            notifyItemChanged(pos);
            // With a null listener, a tap changes only the highlighted row.
            if (listener != null) {
                listener.onFilterSelected(effects[pos]);
            }
        });
    }

    @Override
    public int getItemCount() {
        return effects.length;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView name;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            // txtFilterName must exist in row_filter_view, otherwise name is null and setText in
            // onBindViewHolder throws.
            name = itemView.findViewById(R.id.txtFilterName);
        }
    }
}
