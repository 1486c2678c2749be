// Stand-in for the GIPHY SDK's picker dialog (com.giphy.sdk.ui.views.GiphyDialogFragment), written for this
// project; it is not the library's code. The dialog shows a search field and the GIFs the GIPHY API
// (api.giphy.com; here the stub backend) answers, by title: the trending ones when it opens, those of a
// search once one is typed (reported through didSearchTerm), "No GIFs available" for an empty answer. The app
// sets no API key, so none is sent. Each answer is fetched on a thread of its own and shown on the main looper;
// a tap on a GIF hands its Media (id, type gif, picture URL, title) with the term and content type to
// onGifSelected, then closes the dialog (onDismissed).
package com.giphy.sdk.ui.views;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.giphy.sdk.core.models.Media;
import com.giphy.sdk.ui.GPHContentType;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class GiphyDialogFragment extends DialogFragment {

    public interface GifSelectionListener {
        void onGifSelected(Media media, String searchTerm, GPHContentType selectedContentType);

        void onDismissed(GPHContentType selectedContentType);

        void didSearchTerm(String term);
    }

    public static final Companion Companion = new Companion();

    private GifSelectionListener gifSelectionListener;
    private GPHContentType contentType = GPHContentType.gif;
    private String searchTerm;
    private LinearLayout results;
    private int asked;   // the latest request; an older answer that comes later is dropped

    public static GiphyDialogFragment newInstance() {
        return new GiphyDialogFragment();
    }

    public GifSelectionListener getGifSelectionListener() {
        return gifSelectionListener;
    }

    public void setGifSelectionListener(GifSelectionListener listener) {
        this.gifSelectionListener = listener;
    }

    /** Without a listener set, a host that implements GifSelectionListener is used. */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (gifSelectionListener == null && context instanceof GifSelectionListener) {
            gifSelectionListener = (GifSelectionListener) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        int padding = Math.round(16 * context.getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding, padding, padding);

        final EditText search = new EditText(context);
        search.setSingleLine(true);
        search.setHint("Search GIPHY");
        search.setInputType(InputType.TYPE_CLASS_TEXT);
        search.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    searchTerm = v.getText().toString();
                    if (gifSelectionListener != null) {
                        gifSelectionListener.didSearchTerm(searchTerm);
                    }
                    load("search?q=" + URLEncoder.encode(searchTerm, StandardCharsets.UTF_8));
                    return true;
                }
                return false;
            }
        });
        root.addView(search, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        ScrollView scroll = new ScrollView(context);
        results = new LinearLayout(context);
        results.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(results);
        root.addView(scroll, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        load("trending");
        return root;
    }

    /** Asks v1/gifs/PATH on a thread of its own; the answer is shown on the main looper if still the latest. */
    private void load(final String path) {
        final int request = ++asked;
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            final List<Media> gifs = fetch("https://api.giphy.com/v1/gifs/" + path);
            main.post(() -> {
                if (request == asked && isAdded()) {
                    show(gifs);
                }
            });
        }, "GiphyDialogFragment").start();
    }

    /** The answer's "data" as Media; none when the server cannot be reached or answers an error. */
    private List<Media> fetch(String url) {
        List<Media> gifs = new ArrayList<>();
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setConnectTimeout(15000);
            c.setReadTimeout(15000);
            try (InputStream in = c.getInputStream()) {
                JSONArray data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("data");
                for (int i = 0; i < data.length(); i++) {
                    JSONObject gif = data.getJSONObject(i);
                    gifs.add(new Media(gif.getString("id"), contentType.getMediaType(),
                            gif.getJSONObject("images").getJSONObject("original").getString("url"),
                            gif.optString("slug"), gif.optString("title")));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return gifs;
    }

    private void show(List<Media> gifs) {
        results.removeAllViews();
        int padding = Math.round(12 * getResources().getDisplayMetrics().density);
        if (gifs.isEmpty()) {
            TextView empty = new TextView(requireContext());
            empty.setText("No GIFs available");
            empty.setPadding(0, padding, 0, 0);
            results.addView(empty);
        }
        for (final Media gif : gifs) {
            TextView row = new TextView(requireContext());
            row.setText(gif.getTitle());
            row.setPadding(0, padding, 0, padding);
            row.setOnClickListener(v -> {
                if (gifSelectionListener != null) {
                    gifSelectionListener.onGifSelected(gif, searchTerm, contentType);
                }
                dismiss();
            });
            results.addView(row, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (gifSelectionListener != null) {
            gifSelectionListener.onDismissed(contentType);
        }
    }

    /** Java callers reach the factory as GiphyDialogFragment.Companion.newInstance(), as with the SDK. */
    public static final class Companion {
        private Companion() {
        }

        public GiphyDialogFragment newInstance() {
            return GiphyDialogFragment.newInstance();
        }
    }
}
