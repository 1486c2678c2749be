/*
 * Builds a one-column list from the languages array that the host activity supplies in onAttach,
 * and uses an inner adapter whose rows map list position to array index plus one. Each row is
 * drawn selected when its code matches the host's current code, read through selectedCode. A tap
 * goes through select, which notifies the listener and dismisses the sheet. The dismissal then
 * reaches onDismiss, so after a pick the host hears onLanguageSelected and then
 * onLanguageDialogDismissed. The listener and the array are set only in onAttach.
 */
package com.dorvovik.dorvovik.upload_video.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvovik.dorvovik.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * Bottom sheet of the languages a video can be posted in: the upload screen's language names,
 * whose index is the language code (index 0 is no language and is not shown). Picking one tells
 * the host its name and code and closes the sheet; closing tells the host too.
 */
public class LanguageDialogFragment extends BottomSheetDialogFragment {

    public interface LanguageDialogListener {
        void onLanguageSelected(String languageTitle, String languageCode);

        void onLanguageDialogDismissed();
    }

    public LanguageDialogListener listener;
    public String[] languages = new String[0];

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A host that does not implement the interface leaves listener null, and picks and
        // dismissals then go unreported.
        if (context instanceof LanguageDialogListener) {
            listener = (LanguageDialogListener) context;
        }
        // Any other host, or a null array, keeps the empty default, so the list shows no rows.
        if (context instanceof UploadNewPage && ((UploadNewPage) context).languages != null) {
            languages = ((UploadNewPage) context).languages;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_select_language, container, false);
        RecyclerView list = view.findViewById(R.id.rv_languages);
        list.setLayoutManager(new LinearLayoutManager(requireContext()));
        list.setAdapter(new LanguageAdapter());
        return view;
    }

    /**
     * Reports the name at index code and the code as decimal text, so 3 becomes "3", then closes
     * the sheet.
     */
    public void select(int code) {
        if (listener != null) {
            listener.onLanguageSelected(languages[code], String.valueOf(code));
        }
        dismiss();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onLanguageDialogDismissed();
        }
    }

    public String selectedCode() {
        if (getActivity() instanceof UploadNewPage) {
            return ((UploadNewPage) getActivity()).selectedLanguageCode;
        }
        return null;
    }

    public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_language, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // Rows skip index 0: position 0 shows languages[1] with code 1, position 1 shows
            // languages[2] with code 2, and so on.
            final int code = position + 1;
            holder.name.setText(languages[code]);
            holder.name.setSelected(String.valueOf(code).equals(selectedCode()));
            holder.itemView.setOnClickListener(v -> select(code));
        }

        @Override
        public int getItemCount() {
            // There is one fewer row than entries because index 0 is not listed. A four-entry
            // array gives three rows, and the empty default gives 0 rather than -1.
            return Math.max(0, languages.length - 1);
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public final TextView name;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                name = itemView.findViewById(R.id.tv_language);
            }
        }
    }
}
