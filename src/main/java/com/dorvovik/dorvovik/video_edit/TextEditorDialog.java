/*
 * Reads its starting text and colours from the arguments in onViewCreated, then builds one colour
 * swatch per PALETTE entry at run time into the layout's picker row. A swatch tap changes
 * colorCode and the field's text colour, while backgroundColor stays as it came in. The keyboard
 * is raised when the view is built and hidden on done. On done, the field's current text is read
 * and reported with colorCode and backgroundColor. show sets only the text and the colour, so a
 * dialog opened through it always reports a transparent background.
 */
package com.dorvovik.dorvovik.video_edit;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.dorvovik.dorvovik.R;

/**
 * Full-screen text editor of the video editor: an input field with the text, a row of colours
 * for the text, and a done button. Done closes the dialog and, when the text is not empty, hands
 * the original text, the new text, its colour and its background colour to the listener.
 * Arguments: "extra_input_text", "extra_color_code" and "extra_back_color_code" (transparent when
 * absent).
 */
public class TextEditorDialog extends DialogFragment {

    public static final String TAG = TextEditorDialog.class.getSimpleName();
    public static final String EXTRA_INPUT_TEXT = "extra_input_text";
    public static final String EXTRA_COLOR_CODE = "extra_color_code";
    public static final String EXTRA_BACK_COLOR_CODE = "extra_back_color_code";

    /** The colours offered for the text. */
    public static final int[] PALETTE = {
            Color.WHITE, Color.BLACK, Color.RED, Color.YELLOW, Color.GREEN,
            Color.CYAN, Color.BLUE, Color.MAGENTA, Color.GRAY
    };

    public interface Listener {
        void onDone(String originalText, String inputText, int colorCode, int backgroundColor);
    }

    public Listener listener;
    public EditText textInput;
    public String originalText = "";
    public int colorCode = Color.WHITE;
    public int backgroundColor = Color.TRANSPARENT;

    /** Opens the editor for text in the given colour, without a background. */
    public static TextEditorDialog show(@NonNull AppCompatActivity activity, String text, int colorCode) {
        Bundle args = new Bundle();
        args.putString(EXTRA_INPUT_TEXT, text);
        args.putInt(EXTRA_COLOR_CODE, colorCode);
        TextEditorDialog fragment = new TextEditorDialog();
        fragment.setArguments(args);
        fragment.show(activity.getSupportFragmentManager(), TAG);
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // Makes the dialog full-screen with a transparent window background. This is set in
        // onStart because the dialog and its window exist by then; the guard skips both when
        // either is missing.
        if (dialog != null && dialog.getWindow() != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.add_text_dialog, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            String text = args.getString(EXTRA_INPUT_TEXT);
            // A missing or null text falls back to "", so originalText is never null when passed
            // to onDone.
            originalText = text != null ? text : "";
            colorCode = args.getInt(EXTRA_COLOR_CODE, Color.WHITE);
            backgroundColor = args.getInt(EXTRA_BACK_COLOR_CODE, Color.TRANSPARENT);
        }
        textInput = view.findViewById(R.id.add_text_edit_text);
        TextView doneButton = view.findViewById(R.id.add_text_done_tv);
        LinearLayout palette = view.findViewById(R.id.add_text_color_picker);

        textInput.setText(originalText);
        // Puts the cursor after the last character so that typing appends.
        textInput.setSelection(textInput.getText().length());
        textInput.setTextColor(colorCode);
        textInput.setBackgroundColor(backgroundColor);

        float density = getResources().getDisplayMetrics().density;
        // Sizes are given in dp and converted to pixels. At density 2.0 each swatch is 64 px
        // square with 12 px margins, and the int cast drops any fraction.
        int size = (int) (32 * density);
        int margin = (int) (6 * density);
        for (final int color : PALETTE) {
            View swatch = new View(requireContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(margin, margin, margin, margin);
            swatch.setLayoutParams(params);
            swatch.setBackgroundColor(color);
            // Each lambda captures its own color, so a tap applies that swatch's value.
            swatch.setOnClickListener(v -> {
                colorCode = color;
                textInput.setTextColor(color);
            });
            palette.addView(swatch);
        }

        textInput.requestFocus();
        InputMethodManager imm = (InputMethodManager) requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Shows the keyboard for the field focused just above.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }

        doneButton.setOnClickListener(v -> {
            if (imm != null) {
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
            // The dialog closes on every tap of done, even when the text is empty and nothing is
            // reported.
            dismiss();
            String inputText = textInput.getText().toString();
            // Empty text is dropped without a callback. Whitespace-only text is not empty and is
            // reported.
            if (!inputText.isEmpty() && listener != null) {
                listener.onDone(originalText, inputText, colorCode, backgroundColor);
            }
        });
    }
}
