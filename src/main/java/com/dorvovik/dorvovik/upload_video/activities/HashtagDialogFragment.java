/*
 * Each text change cleans the input and either clears the suggestions or calls searchHashtags.
 * That method records the term in pendingTerm and posts it on a Volley queue created on first use.
 * An answer is applied only if its term is still the latest and the sheet is still attached; it
 * replaces the list with cleaned, non-empty, unblocked, distinct tags. The Add button and a
 * suggestion tap both go through addHashtag, which checks the host UploadNewPage for blocked and
 * already chosen tags, then tells the listener, refreshes the host's chip adapter and dismisses.
 * When the host is not UploadNewPage, no tag counts as blocked or chosen.
 */
package com.dorvovik.dorvovik.upload_video.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.Utils.CacheUtils;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import config.AppConstants;

/**
 * Bottom sheet for adding a hashtag to the upload. Typing asks the backend for matching tags
 * (POST api/v1/hashtag_suggestion/ with "term", {"hash_data": [{"hash_tag"}]}); a suggestion or
 * the typed word (without '#' and spaces) is added with "Add". Blocked tags (the upload screen's
 * blockLabel) are neither suggested nor added, nor a tag that is already chosen. An added tag goes
 * to the host, the host's chip list is refreshed and the sheet closes; closing tells the host.
 */
public class HashtagDialogFragment extends BottomSheetDialogFragment {

    /**
     * onHashtagSelected receives the cleaned tag and is called before the host's hashtagsAdapter
     * is refreshed, so adding the tag to the host's list there shows it at once.
     */
    public interface HashtagDialogListener {
        void onHashtagSelected(String hashtag);

        void onHashtagDialogDismissed();
    }

    public HashtagDialogListener listener;
    public EditText hashtagInput;
    /**
     * The adapter shares this list, so it is cleared and refilled in place and never replaced.
     */
    public final ArrayList<String> suggestions = new ArrayList<>();
    public SuggestionAdapter adapter;
    /**
     * Created on the first search and reused for later ones.
     */
    public RequestQueue queue;
    /** The term of the latest suggestion request; older answers are dropped. */
    public String pendingTerm = "";

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof HashtagDialogListener) {
            listener = (HashtagDialogListener) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_add_hashtag, container, false);
        hashtagInput = view.findViewById(R.id.et_hashtag);
        RecyclerView list = view.findViewById(R.id.rv_hashtag_suggestions);
        list.setLayoutManager(new LinearLayoutManager(requireContext()));
        adapter = new SuggestionAdapter();
        list.setAdapter(adapter);
        // The raw input is passed on; addHashtag cleans it.
        view.findViewById(R.id.tv_add_hashtag).setOnClickListener(v -> addHashtag(hashtagInput.getText().toString()));
        hashtagInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // For example, "#summer fun" becomes "summerfun".
                String term = clean(s.toString());
                // Resetting pendingTerm also makes any answer still in flight for an older term
                // fail the check in searchHashtags, so it is dropped.
                if (term.isEmpty()) {
                    pendingTerm = "";
                    suggestions.clear();
                    adapter.notifyDataSetChanged();
                } else {
                    searchHashtags(term);
                }
            }
        });
        return view;
    }

    /** The tag as it is stored: without '#' and whitespace. */
    public static String clean(String text) {
        // Every '#' and every run of whitespace is removed, so "# my  tag#" becomes "mytag"; null
        // gives an empty string.
        return text == null ? "" : text.replace("#", "").replaceAll("\\s+", "");
    }

    public boolean isBlocked(String tag) {
        // Returns false when the host is not UploadNewPage or blockLabel is null.
        return getActivity() instanceof UploadNewPage && ((UploadNewPage) getActivity()).blockLabel != null
                && ((UploadNewPage) getActivity()).blockLabel.contains(tag);
    }

    public boolean isChosen(String tag) {
        return getActivity() instanceof UploadNewPage && ((UploadNewPage) getActivity()).hashtagsList != null
                && ((UploadNewPage) getActivity()).hashtagsList.contains(tag);
    }

    public void addHashtag(String text) {
        String tag = clean(text);
        // Input made only of '#' and spaces cleans to empty and is ignored without a message.
        if (tag.isEmpty()) {
            return;
        }
        // The blocked check runs before the chosen check, so a blocked tag that is already in the
        // list gets the "can not be used" message.
        if (isBlocked(tag)) {
            Toast.makeText(requireContext(), "This hashtag can not be used", Toast.LENGTH_SHORT).show();
            return;
        }
        if (isChosen(tag)) {
            Toast.makeText(requireContext(), "This hashtag is already added", Toast.LENGTH_SHORT).show();
            return;
        }
        if (listener != null) {
            listener.onHashtagSelected(tag);
        }
        if (getActivity() instanceof UploadNewPage && ((UploadNewPage) getActivity()).hashtagsAdapter != null) {
            ((UploadNewPage) getActivity()).hashtagsAdapter.notifyDataSetChanged();
        }
        // Clearing the input fires afterTextChanged with an empty term, which resets pendingTerm
        // and the suggestions before the sheet closes.
        hashtagInput.setText("");
        dismiss();
    }

    public void searchHashtags(final String term) {
        // Set before the request is sent, so each answer is compared with the newest term. For
        // example, typing "ab" and then "abc" sends two requests, and only the answer for "abc" is
        // applied.
        pendingTerm = term;
        if (queue == null) {
            queue = Volley.newRequestQueue(requireContext().getApplicationContext());
        }
        // Captured now because getHeaders runs later when Volley sends the request, possibly after
        // detach, when requireContext would throw.
        final Context appContext = requireContext().getApplicationContext();
        StringRequest request = new StringRequest(Request.Method.POST, AppConstants.baseUrl + "api/v1/" + "hashtag_suggestion/", response -> {
            // The isAdded check keeps a late answer from touching the adapter after the sheet has
            // closed.
            if (!term.equals(pendingTerm) || !isAdded()) {
                return;
            }
            // Cleared before parsing, so a failure partway leaves only the tags added before it,
            // never suggestions from an earlier term.
            suggestions.clear();
            try {
                JSONArray tags = new JSONObject(response).getJSONArray("hash_data");
                for (int i = 0; i < tags.length(); i++) {
                    String tag = clean(tags.getJSONObject(i).optString("hash_tag"));
                    // Tags that are already chosen are not filtered here; addHashtag rejects them
                    // when tapped.
                    if (!tag.isEmpty() && !isBlocked(tag) && !suggestions.contains(tag)) {
                        suggestions.add(tag);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            adapter.notifyDataSetChanged();
        }, error -> {
            // no suggestions; the typed word can still be added
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Volley sends these params as a form-encoded POST body.
                params.put("term", term);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                return CacheUtils.getAuthHeader(appContext);
            }
        };
        queue.add(request);
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // The host is told after every close, including the one that follows adding a tag.
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onHashtagDialogDismissed();
        }
    }

    public class SuggestionAdapter extends RecyclerView.Adapter<SuggestionAdapter.ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hashtag_suggestion, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            final String tag = suggestions.get(position);
            // The '#' is added only for display; a tap passes the stored tag without it.
            holder.name.setText("#" + tag);
            holder.itemView.setOnClickListener(v -> addHashtag(tag));
        }

        @Override
        public int getItemCount() {
            return suggestions.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public final TextView name;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                name = itemView.findViewById(R.id.tv_hashtag);
            }
        }
    }
}
