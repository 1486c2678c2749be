/*
 * Drives TrendingFollowingPage, opened with a plain Intent, under Robolectric, with StubBackend
 * started once per class and Paper emptied before each test. openHome builds and sets up the
 * activity, keeps its controller in the static home so a test can later pause it, and returns only
 * once videoList has items. signIn makes an account through a direct POST, stores its user id in
 * Paper and returns the token; each signed-in test writes that token to Paper before opening the
 * page. The tests select tabs by index, act on rows found through clipsRow or pickerRows, and
 * check both the screen and what StubBackend recorded.
 */
package com.dorvovik.dorvovik.following_for_you;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.StubBackend;
import com.dorvovik.dorvovik.bolo_new.ui.go_live.openlive.activities.LivePage;
import com.google.gson.JsonElement;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import io.paperdb.Paper;
import models.VideoByte;

/** The home as the start, the onboarding and the shortcuts open it: TrendingFollowingPage with a plain Intent. */
@RunWith(RobolectricTestRunner.class)
public class TrendingFollowingPageTest {

    @BeforeClass
    public static void backend() {
        StubBackend.start();
    }

    @Before
    public void freshDevice() {
        Paper.init(RuntimeEnvironment.getApplication());
        Paper.book().destroy();   // Paper keeps its book across the tests of one class
        Paper.book().write("language", "English");
    }

    /**
     * Reassigned by every openHome call, so it holds the controller of the latest page; tests use
     * it to drive lifecycle steps such as pause.
     */
    private static org.robolectric.android.controller.ActivityController<TrendingFollowingPage> home;

    private static TrendingFollowingPage openHome() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrendingFollowingPage.class);
        home = Robolectric.buildActivity(TrendingFollowingPage.class, intent).setup();
        TrendingFollowingPage page = home.get();
        // The feed loads asynchronously; returning only after videoList fills keeps every test
        // from racing the first load.
        StubBackend.waitFor("the feed", () -> !page.videoList.isEmpty());
        return page;
    }

    /** A new account at the backend (as the login screen makes it; its id kept as the login keeps it); its access token. */
    private static String signIn() throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(
                "http://" + stubs.StubServer.address() + "/api/v1/fb_profile_settings/").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.getOutputStream().write("activity=google_login&name=Viewer".getBytes(java.nio.charset.StandardCharsets.UTF_8));
        try (java.io.InputStream in = c.getInputStream()) {
            com.google.gson.JsonObject reply = com.google.gson.JsonParser.parseString(
                    new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8)).getAsJsonObject();
            // Stored as a string because the report check compares it as text with the report's
            // user field.
            Paper.book().write("user_id", reply.getAsJsonObject("user").get("id").getAsString());
            // The token is returned, not stored, so each test decides whether the page opens
            // signed in.
            return reply.get("access").getAsString();
        }
    }

    private static View clipsRow(TrendingFollowingPage page, int position) {
        // Reads the clips tab's list; null until that position is bound.
        RecyclerView.ViewHolder holder = page.trendingFragment.recyclerView.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    @Test
    public void guestGetsAnAccountAndTheClipsTabPlaysTheFeed() throws Exception {
        // Counted first so the check below shows that opening the page as a guest adds exactly one
        // user.
        int users = StubBackend.state().getAsJsonArray("users").size();
        TrendingFollowingPage page = openHome();
        // guest_user set to "1" marks that the page made a guest account on its own.
        StubBackend.waitFor("the guest account", () -> "1".equals(Paper.book().read("guest_user")));
        assertEquals(users + 1, StubBackend.state().getAsJsonArray("users").size());
        assertTrue(((String) Paper.book().read("access_token")).length() > 0);
        // A shown button has a drawable and a nonzero width after layout; a hidden or collapsed
        // one fails this check.
        assertTrue(page.addVideoButton.getDrawable() != null && page.addVideoButton.getWidth() > 0);   // the add button shows

        ((com.google.android.material.tabs.TabLayout) page.findViewById(R.id.tabs_home)).getTabAt(4).select();
        // Tab 4 is the clips tab; its fragment and list may not exist at first, so each is checked
        // before row 0 is read.
        StubBackend.waitFor("the first clip", () -> page.trendingFragment != null && page.trendingFragment.recyclerView != null
                && clipsRow(page, 0) != null);
        // the most watched video of the language comes first
        assertEquals("Office prank #funny #dance", ((TextView) clipsRow(page, 0).findViewById(R.id.tv_title)).getText().toString());
        View details = clipsRow(page, 0).findViewById(R.id.ll_details);   // title and buttons over the video
        // The details block must have height and end inside the row, so the title and buttons sit
        // over the video and not below it.
        assertTrue(details.getHeight() > 0 && details.getBottom() <= clipsRow(page, 0).getHeight());
        StubBackend.waitFor("the player on it", () -> page.currentUri != null);
        // currentVideo is cast to VideoByte, the clips feed's item type; id 104 ties the player to
        // the first row.
        assertEquals("104", ((VideoByte) page.currentVideo).id);
        assertEquals("/video/104/index.m3u8", page.currentUri.getPath());

        // leaving the page sends the playback records kept so far to the log endpoint before it clears them
        utils.AnalyticsTracker.logEvent(page, "104", "1", "StartPlayingcdn", "", new org.json.JSONArray());
        // A playback record is logged just before pausing so there is at least one record for the
        // pause to send.
        home.pause();
        // A match needs log_type click2play and an error_log text holding the event name logged
        // above.
        StubBackend.waitFor("the playback records at the backend", () -> {
            for (JsonElement log : StubBackend.state().getAsJsonArray("logs")) {
                com.google.gson.JsonObject sent = log.getAsJsonObject();
                if (sent.has("log_type") && "click2play".equals(sent.get("log_type").getAsString())
                        && sent.get("error_log").getAsString().contains("StartPlayingcdn")) {
                    return true;
                }
            }
            return false;
        });
        // After sending, the kept records in player_time are reset to the empty string.
        assertEquals("", Paper.book().read("player_time"));
    }

    @Test
    public void signedInUserCommentsOnAClipEditsTheCommentAndReportsTheClip() throws Exception {
        Paper.book().write("access_token", signIn());
        TrendingFollowingPage page = openHome();
        ((com.google.android.material.tabs.TabLayout) page.findViewById(R.id.tabs_home)).getTabAt(4).select();
        StubBackend.waitFor("the first clip", () -> page.trendingFragment != null && page.trendingFragment.recyclerView != null
                && clipsRow(page, 0) != null);
        // commentCount is a numeric string; the wait below expects it one higher, so "5" must
        // become "6".
        String before = ((VideoByte) page.videoList.get(0)).commentCount;
        clipsRow(page, 0).findViewById(R.id.iv_comment).performClick();
        View sheet = page.findViewById(R.id.rl_comment_sheet);
        assertEquals(View.VISIBLE, sheet.getVisibility());
        // The nanoTime suffix makes the text unique, so the search of the backend's comments
        // cannot match an older comment with the same words.
        String text = "From the clips " + System.nanoTime();
        ((android.widget.EditText) sheet.findViewById(R.id.et_comment)).setText(text);
        sheet.findViewById(R.id.iv_send).performClick();
        // Waiting on the row's count shows the send reached the screen; the backend's list is
        // checked separately afterwards.
        StubBackend.waitFor("the comment at the backend and on screen", () ->
                ((TextView) clipsRow(page, 0).findViewById(R.id.tv_comment_count)).getText().toString()
                        .equals(String.valueOf(Long.parseLong(before) + 1)));
        boolean stored = false;
        // |= keeps the flag true once any comment matches, wherever it sits in the list.
        for (JsonElement c : StubBackend.state().getAsJsonArray("comments")) {
            stored |= c.getAsJsonObject().get("comment").getAsString().equals(text);
        }
        assertTrue(stored);

        RecyclerView comments = sheet.findViewById(R.id.rv_comments);
        StubBackend.waitFor("the comment in the sheet", () -> comments.getChildCount() > 0);
        // The long click on the first comment row precedes the tap on the edit action for it.
        comments.getChildAt(0).performLongClick();
        sheet.findViewById(R.id.iv_edit_comment).performClick();
        // The latest dialog is the one the edit tap opened; its title EditText takes the new text.
        android.app.Dialog edit = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.EditText) edit.findViewById(R.id.title)).setText(text + " (edited)");
        edit.findViewById(R.id.yes).performClick();
        StubBackend.waitFor("the edit at the backend and on screen", () ->
                ((TextView) comments.getChildAt(0).findViewById(R.id.tv_comment)).getText().toString().equals(text + " (edited)"));
        boolean edited = false;
        for (JsonElement c : StubBackend.state().getAsJsonArray("comments")) {
            edited |= c.getAsJsonObject().get("comment").getAsString().equals(text + " (edited)");
        }
        assertTrue(edited);

        sheet.findViewById(R.id.iv_close_comments).performClick();
        clipsRow(page, 0).findViewById(R.id.iv_report).performClick();
        // The yes button of the confirm dialog sends the report.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        String video = ((VideoByte) page.videoList.get(0)).id;
        // A report counts only if it targets this video and carries the user id signIn stored, so
        // a report from another account does not pass.
        StubBackend.waitFor("the report at the backend", () -> {
            for (JsonElement r : StubBackend.state().getAsJsonArray("reports")) {
                if (r.getAsJsonObject().get("target_id").getAsString().equals(video)
                        && r.getAsJsonObject().get("user").getAsString().equals(Paper.book().read("user_id"))) {
                    return true;
                }
            }
            return false;
        });
    }

    /** The views of the open GIF picker that show this text. */
    private static java.util.ArrayList<View> pickerRows(TrendingFollowingPage page, String text) {
        java.util.ArrayList<View> rows = new java.util.ArrayList<>();
        androidx.fragment.app.Fragment picker = page.getSupportFragmentManager().findFragmentByTag("gifs_dialog");
        if (picker != null && picker.getView() != null) {
            // FIND_VIEWS_WITH_TEXT matches views whose text contains the string, ignoring case.
            // The list stays empty when the picker is not open or its view is not built, so waits
            // can poll on it.
            picker.getView().findViewsWithText(rows, text, View.FIND_VIEWS_WITH_TEXT);
        }
        return rows;
    }

    @Test
    public void signedInUserSendsAGifFoundByItsSearchAsAClipComment() throws Exception {
        Paper.book().write("access_token", signIn());
        TrendingFollowingPage page = openHome();
        ((com.google.android.material.tabs.TabLayout) page.findViewById(R.id.tabs_home)).getTabAt(4).select();
        StubBackend.waitFor("the first clip", () -> page.trendingFragment != null && page.trendingFragment.recyclerView != null
                && clipsRow(page, 0) != null);
        clipsRow(page, 0).findViewById(R.id.iv_comment).performClick();
        View sheet = page.findViewById(R.id.rl_comment_sheet);
        sheet.findViewById(R.id.iv_gif).performClick();
        // "Wave hello" is one of the trending GIFs shown before any search, so its row shows the
        // picker has loaded.
        StubBackend.waitFor("the trending GIFs", () -> !pickerRows(page, "Wave hello").isEmpty());
        // The search box is taken as the first child of the picker's root view, which must be a
        // ViewGroup for this cast.
        android.widget.EditText search = (android.widget.EditText) ((android.view.ViewGroup) page.getSupportFragmentManager()
                .findFragmentByTag("gifs_dialog").getView()).getChildAt(0);
        search.setText("dance");
        // IME_ACTION_SEARCH acts as the keyboard's search key, which starts the search.
        search.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        // The trending row disappearing shows the list was replaced by the search results.
        StubBackend.waitFor("the GIFs of the search", () -> pickerRows(page, "Wave hello").isEmpty());
        View first = pickerRows(page, "Happy dance").get(0);
        // Index 0 in its parent means the matching GIF is the first result.
        assertEquals(0, ((android.view.ViewGroup) first.getParent()).indexOfChild(first));
        first.performClick();
        // Picking a GIF closes the picker and shows a preview in the comment sheet.
        StubBackend.waitFor("the picker to close", () -> page.getSupportFragmentManager().findFragmentByTag("gifs_dialog") == null);
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.iv_gif_preview).getVisibility());
        int before = StubBackend.state().getAsJsonArray("comments").size();
        sheet.findViewById(R.id.iv_send).performClick();
        // Exactly one new comment is expected, and it is then read at index before, the end of the
        // earlier list.
        StubBackend.waitFor("the comment at the backend", () -> StubBackend.state().getAsJsonArray("comments").size() == before + 1);
        com.google.gson.JsonArray comments = StubBackend.state().getAsJsonArray("comments");
        // gify_details holds JSON as a string, so it is parsed again to read the GIF id.
        String gif = comments.get(before).getAsJsonObject().get("gify_details").getAsString();
        assertEquals("gifdance1", com.google.gson.JsonParser.parseString(gif).getAsJsonObject().get("id").getAsString());
    }

    @Test
    public void aRefreshWhileALaterPageLoadsStartsAgainFromTheFirstPage() throws Exception {
        TrendingFollowingPage page = openHome();
        live.HomeViewModel feed = page.feedViewModel;
        // The size after the first load is the size a refresh must come back to.
        int firstPage = feed.items.size();
        // hasMore is set so the later-page request is made.
        feed.hasMore = true;
        feed.loadFeed(false);
        // The refresh starts while the later page is still loading; the wait passes only when the
        // list ends at the first page's size, so the later page's items did not stay.
        feed.loadFeed(true);
        StubBackend.waitFor("the first page again", () -> feed.items.size() == firstPage);
    }

    @Test
    public void streaksButtonListsTheDays() throws Exception {
        Paper.book().write("access_token", signIn());
        TrendingFollowingPage page = openHome();
        page.findViewById(R.id.iv_streaks).performClick();
        // Seven rows, one per day, are expected; the last one is day 7.
        StubBackend.waitFor("the streak days", () -> page.streaksList.getChildCount() == 7);
        View last = page.streaksList.getChildAt(6);
        assertEquals("7", ((TextView) last.findViewById(R.id.tv_day)).getText().toString());
        assertEquals("50", ((TextView) last.findViewById(R.id.tv_reward)).getText().toString());
    }

    @Test
    public void liveTabsListTheSessionsOfTheirKind() throws Exception {
        Paper.book().write("access_token", signIn());
        TrendingFollowingPage page = openHome();
        // The All tab loads when the page opens, so no tab is selected first.
        StubBackend.waitFor("the All tab's sessions", () -> page.liveFragment != null && !page.liveFragment.streams.isEmpty());
        assertEquals("Evening riyaz", page.liveFragment.streams.get(0).title);
        ((com.google.android.material.tabs.TabLayout) page.findViewById(R.id.tabs_home)).getTabAt(2).select();
        // Tab 2 is Upcoming; its fragment may not exist until selected, so the wait checks it
        // before reading streams.
        StubBackend.waitFor("the Upcoming tab's sessions", () -> page.upcomingFragment != null && !page.upcomingFragment.streams.isEmpty());
        assertEquals("Sunday brunch cook-along", page.upcomingFragment.streams.get(0).title);
        // A single upcoming session shows the tab holds only sessions of its kind.
        assertEquals(1, page.upcomingFragment.streams.size());

        // a tap on a live that has not started tells when it starts, and does not join it
        RecyclerView upcoming = page.upcomingFragment.getView().findViewById(R.id.rv_live);
        StubBackend.waitFor("the upcoming row", () -> upcoming.findViewHolderForAdapterPosition(0) != null);
        upcoming.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The intent the row started is used to build LivePage by hand, since Robolectric does not
        // launch it.
        LivePage live = Robolectric.buildActivity(LivePage.class, shadowOf(page).getNextStartedActivity()).setup().get();
        // isFinishing turning true shows the page closed itself instead of staying open.
        StubBackend.waitFor("the live page to close", live::isFinishing);
        assertEquals("This live starts at 2026-12-07 10:00", ShadowToast.getTextOfLatestToast());
        // No room was joined for the session that has not started.
        assertEquals(null, live.getLiveRoom());
    }
}
