package landing;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.dorvovik.dorvovik.landing.LandingPage;

/**
 * Watches the comment input: a last word starting with '#' or '@' (and not already picked from
 * the suggestions) asks for hashtag or mention suggestions, shown in the list above the input;
 * any other last word hides that list.
 */
public class CommentTextWatcher implements TextWatcher {

    private final LandingPage page;

    public CommentTextWatcher(LandingPage page) {
        this.page = page;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String[] words = s.toString().split(" ");
        String last = words.length > 0 ? words[words.length - 1] : "";
        if (s.toString().endsWith(" ")) {
            last = "";
        }
        if (last.startsWith("#") && last.length() > 1) {
            if (!SuggestionResponseListener.isPicked(page.suggestedHashtags, last)) {
                LandingPage.requestHashtagSuggestions(page, last, page.commentInput, true);
            }
        } else if (last.startsWith("@") && last.length() > 1) {
            if (!SuggestionResponseListener.isPicked(page.suggestedMentions, last)) {
                LandingPage.requestMentionSuggestions(page, last, page.commentInput, true);
            }
        } else {
            page.suggestionsRecyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
