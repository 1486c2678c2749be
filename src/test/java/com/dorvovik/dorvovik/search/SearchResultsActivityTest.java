/*
 * Tests the search reached from Discover and the results screen it opens, with Paper wiped before
 * each test. searchFromDiscover submits a term in Discover's search box and checks that a
 * SearchResultsActivity start was requested with the term under "searched_term". It then builds
 * that activity from the intent. The tests cover a user found by name and the profile it opens,
 * and a hashtag in the hashtags tab with its post count and challenge. They also cover suggestions
 * after three typed letters and the no-results cards for a term nothing matches.
 */
package com.dorvovik.dorvovik.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvovik.dorvovik.ProfileActivity;
import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.StubBackend;
import com.dorvovik.dorvovik.activity.ChallengeActivity;
import com.dorvovik.dorvovik.data.Challenge;
import com.dorvovik.dorvovik.data.User;
import com.dorvovik.dorvovik.discover.DiscoverActivity;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonElement;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import io.paperdb.Paper;

import java.util.Arrays;
import java.util.Locale;

/**
 * The search of Discover (the home screen's discover button): a submitted term opens the results, whose
 * tabs list the users and hashtags the backend holds; a user opens the profile, a hashtag its challenge.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class SearchResultsActivityTest {

    @BeforeClass
    public static void backend() {
        StubBackend.start();
    }

    @Before
    public void noStoredState() {   // Paper's book outlives a test in this JVM
        Paper.init(RuntimeEnvironment.getApplication());
        Paper.book().destroy();
    }

    /** Types the term into Discover's search box and submits it; returns the results screen it opens. */
    private static Activity searchFromDiscover(String term) {
        // Built with an explicit intent so that getIntent is never null on the Discover screen.
        Activity discover = Robolectric.buildActivity(DiscoverActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DiscoverActivity.class)).setup().get();
        ((SearchView) discover.findViewById(R.id.search_user_and_topic)).setQuery(term, true);
        // Passing true to setQuery submits the query, which must have requested the results
        // screen.
        Intent open = shadowOf(discover).getNextStartedActivity();
        assertEquals(SearchResultsActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(term, open.getStringExtra("searched_term"));
        // The results screen is built from the very intent Discover asked for, so its extras are
        // the ones the app sends.
        return Robolectric.buildActivity(SearchResultsActivity.class, open).setup().get();
    }

    @Test
    public void aUserFoundByNameOpensTheirProfile() throws Exception {
        Activity results = searchFromDiscover("ravi");
        // Submitting also stores the term as Paper's "searched_text" history.
        assertEquals("ravi", Paper.book().read("searched_text"));   // kept in the search history
        RecyclerView users = results.findViewById(R.id.rv_users_results);
        StubBackend.waitFor("the user in the All tab", () -> users.findViewHolderForAdapterPosition(0) != null);
        // "ravi" must match exactly one user, with the handle shown as "@" plus the username.
        assertEquals(1, users.getAdapter().getItemCount());
        View row = users.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Ravi Kumar", ((TextView) row.findViewById(R.id.username)).getText().toString());
        assertEquals("@ravi", ((TextView) row.findViewById(R.id.user_handle)).getText().toString());

        row.findViewById(R.id.rl_user_details).performClick();
        Intent profile = shadowOf(results).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        // The profile intent carries the whole User as a serializable "user" extra; its id must be
        // 2.
        assertEquals(2, ((User) profile.getSerializableExtra("user")).getUser_id());
    }

    @Test
    public void aHashtagFoundInTheHashtagsTabOpensItsChallenge() throws Exception {
        Activity results = searchFromDiscover("#danc");
        TabLayout tabs = results.findViewById(R.id.tab_layout);
        tabs.getTabAt(3).select();   // All, Videos, Hashtags, Users: the pager's page 3 is the hashtags
        // The hashtags page is created only once its tab is shown, so findViewById can return null
        // until then; both null and an unbound row keep the wait going.
        StubBackend.waitFor("the hashtag results", () -> {
            RecyclerView list = results.findViewById(R.id.search_hashtag_rv);
            return list != null && list.findViewHolderForAdapterPosition(0) != null;
        });
        RecyclerView list = results.findViewById(R.id.search_hashtag_rv);
        assertEquals(1, list.getAdapter().getItemCount());
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("#dance", ((TextView) row.findViewById(R.id.hash_title)).getText().toString());
        // A topic counts when any whitespace-separated word of its lower-cased title equals
        // "#dance". So "Fun #dance" counts, while "#dancefloor" does not.
        int tagged = 0;   // the backend's videos carrying #dance: every area's seed may add some
        for (JsonElement t : StubBackend.state().getAsJsonArray("topics")) {
            if (Arrays.asList(t.getAsJsonObject().get("title").getAsString().toLowerCase(Locale.ROOT).split("\\s+")).contains("#dance")) {
                tagged++;
            }
        }
        // The posts label must begin with that count and a space, for example "3 " when three
        // topics carry the tag.
        assertTrue(((TextView) row.findViewById(R.id.posts)).getText().toString().startsWith(tagged + " "));

        row.performClick();
        Intent challenge = shadowOf(results).getNextStartedActivity();
        assertEquals(ChallengeActivity.class.getName(), challenge.getComponent().getClassName());
        // The challenge's title is the tag without its "#".
        assertEquals("dance", ((Challenge) challenge.getSerializableExtra("challenge")).getTitle());
    }
    @Test
    public void threeTypedLettersBringSuggestionsAndATappedOneIsSearched() throws Exception {
        Activity discover = Robolectric.buildActivity(DiscoverActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DiscoverActivity.class)).setup().get();
        ((SearchView) discover.findViewById(R.id.search_user_and_topic)).setQuery("ash", false);
        RecyclerView suggestions = discover.findViewById(R.id.searched_text_rv);
        StubBackend.waitFor("the suggestion", () -> suggestions.findViewHolderForAdapterPosition(0) != null);
        View row = suggestions.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("asha", ((TextView) row.findViewById(R.id.searched_text)).getText().toString());

        // Tapping a suggestion submits it: a results screen for "asha" is requested and "asha" is
        // stored as the history.
        row.findViewById(R.id.searched_text).performClick();
        Intent open = shadowOf(discover).getNextStartedActivity();
        assertEquals(SearchResultsActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("asha", open.getStringExtra("searched_term"));
        assertEquals("asha", Paper.book().read("searched_text"));
    }

    @Test
    public void aTermNothingMatchesShowsTheNoResultsCardInEveryTab() throws Exception {
        // Opens the results directly with the term, skipping Discover.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchResultsActivity.class).putExtra("searched_term", "qwxz");
        Activity results = Robolectric.buildActivity(SearchResultsActivity.class, intent).setup().get();
        // visible returns false for views not yet inflated, so the wait also covers the tab pages
        // that appear later.
        StubBackend.waitFor("the empty cards", () -> visible(results, R.id.rl_no_results_card)
                && visible(results, R.id.no_user_card) && visible(results, R.id.no_hashtag_card));
        // The results block is INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, results.findViewById(R.id.ll_search_results).getVisibility());
    }

    private static boolean visible(Activity activity, int id) {
        View view = activity.findViewById(id);
        return view != null && view.getVisibility() == View.VISIBLE;
    }
}
