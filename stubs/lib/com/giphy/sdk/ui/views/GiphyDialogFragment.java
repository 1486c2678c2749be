// Stand-in for the GIPHY SDK's picker dialog (com.giphy.sdk.ui.views.GiphyDialogFragment), written for this
// project; it is not the library's code. There is no GIF server here: the dialog shows a search field and
// an empty result line. A search is reported through didSearchTerm, closing the dialog through onDismissed;
// no GIF can be picked from it (onGifSelected is only reached when someone hands a Media to the listener).
package com.giphy.sdk.ui.views;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.giphy.sdk.core.models.Media;
import com.giphy.sdk.ui.GPHContentType;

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
                    return true;
                }
                return false;
            }
        });
        root.addView(search, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView empty = new TextView(context);
        empty.setText("No GIFs available");
        empty.setPadding(0, padding, 0, 0);
        root.addView(empty, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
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
