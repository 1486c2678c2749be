package landing;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.landing.LandingPage;
import com.giphy.sdk.ui.views.GiphyDialogFragment;

import models.Comment;

/**
 * Taps on the comment panel, by the number the screen gives: 0 loads the previous page of
 * comments, 1 edits the selected comment in a dialog, 2 opens the GIF picker (guests are asked to
 * log in first).
 */
public class CommentActionClickListener implements View.OnClickListener {

    private final LandingPage page;
    private final int action;

    public CommentActionClickListener(LandingPage page, int action) {
        this.page = page;
        this.action = action;
    }

    @Override
    public void onClick(View view) {
        switch (action) {
            case 0:
                Object previous = page.loadPreviousButton.getTag();
                if (previous != null) {
                    CommentRequests.loadLinkedPage(page, (String) previous, true);
                }
                break;
            case 1:
                if (page.selectedComment != null) {
                    showEditDialog(page.selectedComment);
                }
                break;
            case 2:
                if (!page.isLoggedIn) {
                    page.showLoginDialog();
                    return;
                }
                GiphyDialogFragment dialog = GiphyDialogFragment.Companion.newInstance();
                dialog.setGifSelectionListener(page);
                dialog.show(page.getSupportFragmentManager(), "gifs_dialog");
                break;
            default:
                break;
        }
    }

    /** Gets the edited text of a comment. */
    public interface EditListener {
        void onEdited(String text);
    }

    /**
     * The text (links shown as their words) is edited in place; hashtag and mention suggestions
     * pop up under the field while typing. Yes saves, no and close only close the dialog.
     */
    private void showEditDialog(Comment comment) {
        EditText title = showEditDialog(page, comment,
                text -> CommentRequests.edit(page, page.commentList, page.commentAdapter, comment, text), page::hideCommentPanel);
        title.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String[] words = s.toString().split(" ");
                if (words.length == 0) {
                    return;
                }
                String last = words[words.length - 1];
                if (last.startsWith("#") && last.length() > 1 && !SuggestionResponseListener.isPicked(page.suggestedHashtags, last)) {
                    LandingPage.requestHashtagSuggestions(page, last, title, false);
                } else if (last.startsWith("@") && last.length() > 1 && !SuggestionResponseListener.isPicked(page.suggestedMentions, last)) {
                    LandingPage.requestMentionSuggestions(page, last, title, false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * The edit dialog of a comment (the landing screen's and the home's comment sheet's): yes hands
     * a text that is not empty to edited; every button then closes it and runs closed. Returns
     * the text field.
     */
    public static EditText showEditDialog(Context context, Comment comment, EditListener edited, Runnable closed) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_edit_comment);
        Button close = dialog.findViewById(R.id.close);
        Button no = dialog.findViewById(R.id.no);
        Button yes = dialog.findViewById(R.id.yes);
        EditText title = dialog.findViewById(R.id.title);
        title.setText(comment.comment.replaceAll("<a[^>]*>(.*?)</a>", "$1"));
        title.setSelection(title.getText().length());
        View.OnClickListener dismiss = v -> {
            dialog.dismiss();
            closed.run();
        };
        close.setOnClickListener(dismiss);
        no.setOnClickListener(dismiss);
        yes.setOnClickListener(v -> {
            dialog.dismiss();
            String text = title.getText().toString().trim();
            if (!text.isEmpty()) {
                edited.onEdited(text);
            }
            closed.run();
        });
        dialog.show();
        return title;
    }
}
