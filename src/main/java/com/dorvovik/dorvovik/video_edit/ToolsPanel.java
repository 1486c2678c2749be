/*
 * Fills two chips from the layout, overriding a label only when its argument holds a non-null
 * string, and routes both taps through onChip with a side flag. The text sent is read from the
 * chip at tap time. It is therefore whatever the chip shows, whether it came from the arguments or
 * from the layout.
 */
package com.dorvovik.dorvovik.video_edit;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dorvovik.dorvovik.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * Bottom sheet with two choice chips. Tapping one reports which (left or not) and its text to
 * the listener and closes the sheet. The chip texts come from the arguments "left_text" and
 * "right_text" (the layout's texts when absent).
 */
public class ToolsPanel extends BottomSheetDialogFragment {

    public static final String TAG = ToolsPanel.class.getSimpleName();
    public static final String EXTRA_LEFT_TEXT = "left_text";
    public static final String EXTRA_RIGHT_TEXT = "right_text";

    public interface Listener {
        void onChipClick(boolean btnLeft, String chipText);
    }

    public Listener listener;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bottom_tools, container, false);
        TextView leftChip = view.findViewById(R.id.chip_left);
        TextView rightChip = view.findViewById(R.id.chip_right);
        Bundle args = getArguments();
        if (args != null) {
            // Each label is checked on its own, so one argument may be given without the other.
            if (args.getString(EXTRA_LEFT_TEXT) != null) {
                leftChip.setText(args.getString(EXTRA_LEFT_TEXT));
            }
            if (args.getString(EXTRA_RIGHT_TEXT) != null) {
                rightChip.setText(args.getString(EXTRA_RIGHT_TEXT));
            }
        }
        // true marks the left chip and false the right, matching the btnLeft parameter of the
        // listener.
        leftChip.setOnClickListener(v -> onChip(true, leftChip.getText().toString()));
        rightChip.setOnClickListener(v -> onChip(false, rightChip.getText().toString()));
        return view;
    }

    /**
     * Calls the listener first, then dismisses; with no listener set, the tap only closes the
     * sheet.
     */
    public void onChip(boolean left, String text) {
        if (listener != null) {
            listener.onChipClick(left, text);
        }
        dismiss();
    }
}
