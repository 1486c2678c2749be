/*
 * Tests the home search's results page, opened directly with the term as the "searched_term"
 * extra, or null for an empty box. It runs against the stub backend with Paper wiped first. The
 * expected count comes from matching, which works out from the backend's state which videos the
 * page should find, so the checks hold whatever the seed data holds. The tests cover a creator
 * search and a tap that plays, a submit kept in Paper's "searched_text" while a blank one is
 * ignored, and a history entry searched again or removed. They also cover voice input, the empty
 * view, and back hiding the list shown while typing without leaving the page.
 */
package com.dorvovik.dorvovik.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.StubBackend;
import com.dorvovik.dorvovik.landing.LandingPage;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Locale;

import io.paperdb.Paper;
import listeners.SearchQueryListener;

/**
 * The home screen's search (TrendingFollowingPage.openSearchResults opens this page with "searched_term"):
 * the videos matching the term, by title or by creator; the search box, its history and voice input.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class SearchResultsPageTest {

    @BeforeClass
    public static void backend() {
        StubBackend.start();
    }

    @Before
    public void noStoredState() {   // Paper's book outlives a test in this JVM
        Paper.init(RuntimeEnvironment.getApplication());
        Paper.book().destroy();
    }

    /**
     * A null term leaves the extra null, which is how the tests open the page with an empty box.
     */
    private static SearchResultsPage open(String term) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchResultsPage.class);
        intent.putExtra("searched_term", term);
        return Robolectric.buildActivity(SearchResultsPage.class, intent).setup().get();
    }

    /**
     * Waits until the adapter holds count items and, when count is above zero, until the first row
     * is bound so that title can read it. With 0 only the item count is awaited.
     */
    private static RecyclerView results(Activity page, int count) throws InterruptedException {
        RecyclerView list = page.findViewById(R.id.rv_search_results);
        StubBackend.waitFor(count + " results", () -> list.getAdapter().getItemCount() == count
                && (count == 0 || list.findViewHolderForAdapterPosition(0) != null));
        return list;
    }

    /** How many of the backend's videos a term finds: by title, or by their creator's username or name (every area's seed may add some). */
    private static int matching(String term) {
        JsonObject state = StubBackend.state();
        int count = 0;
        for (JsonElement t : state.getAsJsonArray("topics")) {
            JsonObject topic = t.getAsJsonObject();
            // Only the data is lower-cased, so callers must pass a lower-case term: "ravi" is
            // counted for a page opened with "Ravi".
            boolean found = topic.get("title").getAsString().toLowerCase(Locale.ROOT).contains(term);
            // Finds the topic's creator by id. A topic also matches when the creator's username,
            // or the profile name if present and not JSON null, contains the term. Once found is
            // true, it stays true.
            for (JsonElement u : state.getAsJsonArray("users")) {
                JsonObject user = u.getAsJsonObject();
                JsonObject profile = user.getAsJsonObject("userprofile");
                if (user.get("id").getAsInt() == topic.get("user_id").getAsInt()
                        && (user.get("username").getAsString().toLowerCase(Locale.ROOT).contains(term)
                        || profile.has("name") && !profile.get("name").isJsonNull()
                        && profile.get("name").getAsString().toLowerCase(Locale.ROOT).contains(term))) {
                    found = true;
                }
            }
            // Each topic is counted at most once, even when both its title and its creator match.
            count += found ? 1 : 0;
        }
        return count;
    }

    private static String title(RecyclerView list, int position) {
        // Reads through the view holder, so the position must be bound already, as results ensures
        // for position 0.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_result_title)).getText().toString();
    }

    @Test
    public void aSearchFromHomeListsTheCreatorsVideosAndATapPlaysOne() throws Exception {
        SearchResultsPage page = open("Ravi");
        RecyclerView list = results(page, matching("ravi"));
        assertEquals("Five minute dal #cooking", title(list, 0));

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent play = shadowOf(page).getNextStartedActivity();
        assertEquals(LandingPage.class.getName(), play.getComponent().getClassName());
        // The play intent carries the video id as a string under "id".
        assertEquals("102", play.getStringExtra("id"));
    }

    @Test
    public void aSubmittedSearchIsKeptInTheHistoryAndAnEmptyOneDoesNothing() throws Exception {
        SearchResultsPage page = open(null);
        // Submitting here runs the search and stores "dance" as the history.
        page.searchView.setQuery("dance", true);
        int found = matching("dance");
        RecyclerView list = results(page, found);
        assertEquals("Office prank #funny #dance", title(list, 0));
        assertEquals("dance", Paper.book().read("searched_text"));

        // A blank submit sent straight to the listener must leave the query, the result count and
        // the history as they were.
        new SearchQueryListener(page).onQueryTextSubmit("   ");
        assertEquals("dance", page.searchFragment.query);
        assertEquals(found, list.getAdapter().getItemCount());
        assertEquals("dance", Paper.book().read("searched_text"));

        // the next visit lists the history; a tap on an entry searches it again
        SearchResultsPage again = open(null);
        RecyclerView history = again.findViewById(R.id.searched_text_rv);
        assertEquals(1, again.displayedItems.size());
        again.searchView.requestFocus();
        StubBackend.waitFor("the history entry", () -> history.findViewHolderForAdapterPosition(0) != null);
        history.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.searched_text).performClick();
        // Tapping the entry searches "dance" again, giving the same count as before.
        assertEquals(found, results(again, found).getAdapter().getItemCount());
    }

    @Test
    public void aSpokenTermIsSearched() throws Exception {
        SearchResultsPage page = open(null);
        page.findViewById(R.id.voice).performClick();
        // The voice button starts speech recognition for a result, so the intent is taken from the
        // for-result record.
        Intent speech = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals("android.speech.action.RECOGNIZE_SPEECH", speech.getAction());

        ArrayList<String> heard = new ArrayList<>();
        heard.add("raag");
        // Hands back a RESULT_OK with the heard phrases; "raag" is searched and also set as the
        // box's query.
        shadowOf(page).receiveResult(speech, Activity.RESULT_OK, new Intent().putStringArrayListExtra("android.speech.extra.RESULTS", heard));
        RecyclerView list = results(page, 1);
        assertEquals("Morning raag", title(list, 0));
        assertTrue(page.searchView.getQuery().toString().equals("raag"));
    }
    @Test
    public void nothingFoundShowsTheEmptyViewAndAHistoryEntryCanBeRemoved() throws Exception {
        // History is stored as one comma-separated string, newest first here: "qwxz", then
        // "dance".
        Paper.book().write("searched_text", "qwxz,dance");
        SearchResultsPage page = open("qwxz");
        // Waits for zero items; the empty view may show only afterwards, hence the second wait.
        results(page, 0);
        StubBackend.waitFor("the empty view", () -> page.findViewById(R.id.ll_no_results).getVisibility() == android.view.View.VISIBLE);

        RecyclerView history = page.findViewById(R.id.searched_text_rv);
        page.searchView.requestFocus();
        StubBackend.waitFor("the history", () -> history.findViewHolderForAdapterPosition(0) != null);
        // Closing row 0 removes "qwxz", so both the stored string and the list keep only "dance".
        history.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.close).performClick();
        assertEquals("dance", Paper.book().read("searched_text"));
        assertEquals(1, history.getAdapter().getItemCount());
    }

    @Test
    public void backWhileTheHistoryShowsOnlyHidesIt() {
        Paper.book().write("searched_text", "dance");
        SearchResultsPage page = open(null);
        // Typing without submitting shows resultsRecycler, the list the typed letters bring up.
        page.searchView.setQuery("da", false);
        assertEquals(android.view.View.VISIBLE, page.resultsRecycler.getVisibility());

        // Back first hides that list and leaves the page open; it does not finish the activity.
        page.onBackPressed();
        assertEquals(android.view.View.GONE, page.resultsRecycler.getVisibility());
        assertFalse(page.isFinishing());
    }
}
