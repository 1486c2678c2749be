/*
 * Turns the fixed code-point table into a five-column grid; the adapter converts each entry to
 * text with emoji at bind time and hands taps to onEmojiPicked. That method is the single place
 * where a pick takes effect: it notifies the listener, flags the host editor, and closes the
 * sheet, in that order. The listener is a public field that the caller sets before showing the
 * sheet. Without it, a pick only sets the flag and closes.
 */
package com.dorvovik.dorvovik.video_edit;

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

/**
 * Bottom sheet of emojis for the video editor. Tapping one hands it to the listener (which puts
 * it on the editing layer), marks the editor's layer as drawn on, and closes the sheet.
 */
public class EmojiPanel extends BottomSheetDialogFragment {

    public static final String TAG = EmojiPanel.class.getSimpleName();

    /** The emojis offered, as Unicode code points. */
    public static final int[] EMOJI_CODE_POINTS = {
            0x1F600, 0x1F602, 0x1F60D, 0x1F618, 0x1F60E, 0x1F914, 0x1F62D, 0x1F621,
            0x1F973, 0x1F44D, 0x1F44F, 0x1F64F, 0x1F4AA, 0x2764, 0x1F525, 0x2728,
            0x1F389, 0x1F3B5, 0x1F31F, 0x1F308, 0x1F338, 0x1F436, 0x1F431, 0x1F355
    };

    public interface Listener {
        void onEmojiClick(String emoji);
    }

    public Listener listener;

    /**
     * Character.toChars yields a surrogate pair for code points above 0xFFFF, so 0x1F600 becomes a
     * two-char string while 0x2764 becomes a single char.
     */
    public static String emoji(int codePoint) {
        return new String(Character.toChars(codePoint));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bottom_emoji, container, false);
        RecyclerView emojiList = view.findViewById(R.id.rvEmoji);
        // With five columns, the 24 entries fill four full rows and a fifth row of four.
        emojiList.setLayoutManager(new GridLayoutManager(requireContext(), 5));
        emojiList.setAdapter(new EmojiAdapter());
        return view;
    }

    public void onEmojiPicked(String emoji) {
        if (listener != null) {
            listener.onEmojiClick(emoji);
        }
        // The flag is set only when the sheet sits on an EditImagePage; on any other host the pick
        // is still reported and the sheet still closes.
        if (getActivity() instanceof EditImagePage) {
            ((EditImagePage) getActivity()).hasDrawing = true;
        }
        dismiss();
    }

    public class EmojiAdapter extends RecyclerView.Adapter<EmojiAdapter.ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_emoji, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // Position indexes the table directly, so the item count and the table length must
            // stay equal.
            final String emoji = emoji(EMOJI_CODE_POINTS[position]);
            holder.emoji.setText(emoji);
            holder.itemView.setOnClickListener(v -> onEmojiPicked(emoji));
        }

        @Override
        public int getItemCount() {
            return EMOJI_CODE_POINTS.length;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public final TextView emoji;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                emoji = itemView.findViewById(R.id.txtEmoji);
            }
        }
    }
}
