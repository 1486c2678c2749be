/*
 * Turns a suggestion reply into a list of items, then shows them in the page's suggestion list or
 * in a popup anchored to the edit field, and rewrites the field's text when one is picked. State
 * is shared through the page: the in-flight flag is cleared on every reply, the items replace
 * page.suggestionItems, and picked words build up in page.suggestedHashtags or
 * page.suggestedMentions, which isPicked checks. The field, the kind and where results appear are
 * fixed for each listener, so each request gets its own listener.
 */
package landing;

import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.android.volley.Response;
import com.dorvovik.dorvovik.Utils.CacheUtils;
import com.dorvovik.dorvovik.Utils.DorvoVikUtils;
import com.dorvovik.dorvovik.Utils.JsonUtils;
import com.dorvovik.dorvovik.landing.LandingPage;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import adapters.HashtagAdapter;
import adapters.MentionAdapter;
import timber.log.Timber;
import models.SuggestionItem;

/**
 * Reply to a hashtag (kind 0, {"hash_data": [{"hash_tag"}]}) or mention (kind 1,
 * {"mention_users": [{"id", "username", "name", "profile_pic"}]}, the user's own account left out)
 * suggestion request. For the comment input (isComment) the suggestions fill the list above it;
 * for the edit dialog they pop up under the field. Picking one replaces the word being typed by
 * "#tag " or "@username " and remembers it, so it is not searched again.
 */
public class SuggestionResponseListener implements Response.Listener<String> {

    /**
     * Any kind other than KIND_HASHTAG is parsed as a mention reply.
     */
    public static final int KIND_HASHTAG = 0;
    public static final int KIND_MENTION = 1;

    private final LandingPage page;
    private final boolean isComment;
    private final EditText editText;
    private final int kind;

    public SuggestionResponseListener(LandingPage page, boolean isComment, EditText editText, int kind) {
        this.page = page;
        this.isComment = isComment;
        this.editText = editText;
        this.kind = kind;
    }

    /**
     * Gives false while the list is still null, that is before anything of that kind was picked;
     * stored words carry their '#' or '@' prefix, so the word checked needs it too.
     */
    public static boolean isPicked(ArrayList<String> picked, String word) {
        return picked != null && picked.contains(word);
    }

    @Override
    public void onResponse(String response) {
        // Cleared before parsing, so a malformed reply does not block the next request.
        page.requestInFlight = false;
        ArrayList<SuggestionItem> items = new ArrayList<>();
        try {
            JSONObject json = new JSONObject(DorvoVikUtils.getLanguageResponse(response));
            if (kind == KIND_HASHTAG) {
                JSONArray array = json.getJSONArray("hash_data");
                for (int i = 0; i < array.length(); i++) {
                    items.add(new SuggestionItem(SuggestionItem.TYPE_HASHTAG,
                            JsonUtils.getJsonValueFromKey(array.getJSONObject(i), "hash_tag")));
                }
            } else {
                String ownId = CacheUtils.getUserIdFromCache(page);
                JSONArray array = json.getJSONArray("mention_users");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject user = array.getJSONObject(i);
                    if (JsonUtils.getJsonValueFromKey(user, "id").equals(ownId)) {
                        continue;
                    }
                    SuggestionItem item = new SuggestionItem(SuggestionItem.TYPE_MENTION,
                            JsonUtils.getJsonValueFromKey(user, "username"));
                    item.name = JsonUtils.getJsonValueFromKey(user, "name");
                    item.profilePic = JsonUtils.getJsonValueFromKey(user, "profile_pic");
                    items.add(item);
                }
            }
        } catch (Exception e) {
            // A failure part way through keeps the items parsed so far, and those are still shown
            // below.
            Timber.tag("popularVideoPl").e("suggestions %s", e.toString());
        }
        page.suggestionItems = items;
        // With nothing to offer, the comment list is hidden, while the edit dialog simply shows no
        // popup.
        if (items.isEmpty()) {
            if (isComment) {
                page.suggestionsRecyclerView.setVisibility(View.GONE);
            }
            return;
        }
        if (isComment) {
            page.suggestionsRecyclerView.setLayoutManager(new LinearLayoutManager(page));
            if (kind == KIND_HASHTAG) {
                // The click callback indexes the items of this reply, captured here, not
                // page.suggestionItems, which a later reply replaces.
                page.hashtagAdapter = new HashtagAdapter(items, page, position -> pick(items.get(position)));
                page.suggestionsRecyclerView.setAdapter(page.hashtagAdapter);
            } else {
                page.mentionAdapter = new MentionAdapter(items, page, position -> pick(items.get(position)));
                page.suggestionsRecyclerView.setAdapter(page.mentionAdapter);
            }
            page.suggestionsRecyclerView.setVisibility(View.VISIBLE);
        } else {
            PopupMenu popup = new PopupMenu(page, editText);
            // Each menu item's id and order are its index in items, so the click handler maps the
            // id straight back to the picked item.
            for (int i = 0; i < items.size(); i++) {
                popup.getMenu().add(0, i, i, items.get(i).text);
            }
            popup.setOnMenuItemClickListener(menuItem -> {
                pick(items.get(menuItem.getItemId()));
                return true;
            });
            popup.show();
        }
    }

    /**
     * Keeps every word but the last and puts the picked one in its place, e.g. "hello #da" and
     * "dance" give "hello #dance ".
     */
    private void pick(SuggestionItem item) {
        String prefix = item.type == SuggestionItem.TYPE_HASHTAG ? "#" : "@";
        String word = prefix + item.text;
        // Splitting on single spaces turns double spaces into empty words, which the loop copies
        // back, e.g. "a  #b" keeps "a  " before the picked word.
        String[] words = editText.getText().toString().split(" ");
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < words.length - 1; i++) {
            text.append(words[i]).append(" ");
        }
        text.append(word).append(" ");
        // The lists are created on the first pick of their kind, and the word goes in with its
        // prefix, such as "#dance".
        if (item.type == SuggestionItem.TYPE_HASHTAG) {
            if (page.suggestedHashtags == null) {
                page.suggestedHashtags = new ArrayList<>();
            }
            page.suggestedHashtags.add(word);
        } else {
            if (page.suggestedMentions == null) {
                page.suggestedMentions = new ArrayList<>();
            }
            page.suggestedMentions.add(word);
        }
        editText.setText(text.toString());
        // The cursor moves to the end, after the added space, so further typing starts a new word.
        editText.setSelection(editText.getText().length());
        if (isComment) {
            page.suggestionsRecyclerView.setVisibility(View.GONE);
        }
    }
}
