/*
 * Drives the signed-in user's own profile screen under Robolectric against the stub backend, which
 * starts once for the class and whose stored state the tests read back. Most tests sign up a fresh
 * user and open the page through open(), which waits until the profile reply has filled the page,
 * then act on its views, dialogs and drawer as a user would. Screens started for a result are
 * built by hand from the captured intent, and their results are delivered back through the
 * shadows, so an edit travels from the page to the editor, the name page and back. Paper's book is
 * destroyed after every test so no session or setting carries over.
 */
package com.dorvovik.dorvovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.dorvovik.dorvovik.bolo_new.ui.block.BlockedUsersPage;
import com.dorvovik.dorvovik.edit_profile.EditNamePage;
import com.dorvovik.dorvovik.edit_profile.EditProfileNewPage;
import com.dorvovik.dorvovik.following_for_you.TrendingFollowingPage;
import com.google.gson.JsonElement;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import io.paperdb.Paper;
import stubs.PlayServices;

/** One's own profile, opened as the home screen's profile button opens it; its editor and its drawer. */
@RunWith(RobolectricTestRunner.class)
public class CurrentUserProfilePageTest {

    @BeforeClass
    public static void backend() {
        // Runs once before any test of the class; every request the pages make in these tests goes
        // to this backend.
        StubBackend.start();
    }

    @After
    public void forgetSession() {
        // Destroying the whole book removes the token, user id and anything else a test wrote,
        // such as the language in the logout test, so the next test starts signed out.
        Paper.book().destroy();
    }

    /**
     * Starts the page with an explicit intent, as the home screen's button would, and runs it
     * through setup(). The page loads its profile asynchronously, so callers get it only once
     * essentials is non-null; reading the name before that would see an empty view.
     */
    private static CurrentUserProfilePage open() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CurrentUserProfilePage.class);
        CurrentUserProfilePage page = Robolectric.buildActivity(CurrentUserProfilePage.class, intent).setup().get();
        // The label names what was awaited if the condition never holds.
        StubBackend.waitFor("the own profile", () -> page.essentials != null);
        return page;
    }

    @Test
    public void editedNameShowsOnTheOwnProfile() throws Exception {
        // The returned user carries the backend id, later used to find this user's stored record.
        SignedInUser me = SignedInUser.signUp(RuntimeEnvironment.getApplication(), "Old Name");
        CurrentUserProfilePage page = open();
        assertEquals("Old Name", page.display_name.getText().toString());
        // A height above zero shows the button was laid out with a size, which a hidden or gone
        // view would not have.
        assertTrue("the edit button is on the page", page.editProfileButton.getHeight() > 0);

        page.editProfileButton.performClick();
        // The click only records an intent; a real EditProfileNewPage is then built from that same
        // intent so the editor sees exactly the extras the page passed.
        ShadowActivity.IntentForResult toEditor = shadowOf(page).getNextStartedActivityForResult();
        EditProfileNewPage editor = Robolectric.buildActivity(EditProfileNewPage.class, toEditor.intent).setup().get();
        // The editor is handed the page's profile but fetches its own; waiting until its user is a
        // different object means that reply has arrived and will not overwrite the edit made next.
        StubBackend.waitFor("the editor's own request for the profile", () -> editor.user != page.essentials);

        editor.nameText.performClick();
        ShadowActivity.IntentForResult toName = shadowOf(editor).getNextStartedActivityForResult();
        EditNamePage name = Robolectric.buildActivity(EditNamePage.class, toName.intent).setup().get();
        name.nameInput.setText("Fresh Name");
        name.saveButton.performClick();
        assertTrue(name.isFinishing());
        // Robolectric does not link separately built activities, so the name page's result code
        // and intent are passed to the editor by hand, under the request intent it answers.
        shadowOf(editor).receiveResult(toName.intent, shadowOf(name).getResultCode(), shadowOf(name).getResultIntent());
        assertEquals("Fresh Name", editor.nameText.getText().toString());

        editor.updateButton.performClick();
        StubBackend.waitFor("the save", editor::isFinishing);
        // The same hand delivery carries the editor's result back to the profile page once the
        // save has finished it.
        shadowOf(page).receiveResult(toEditor.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        assertEquals("Fresh Name", page.display_name.getText().toString());

        // stored stays null when no user in the backend state has this id, which makes the
        // assertion below fail rather than throw.
        String stored = null;
        for (JsonElement u : StubBackend.state().getAsJsonArray("users")) {
            if (u.getAsJsonObject().get("id").getAsInt() == me.id) {
                stored = u.getAsJsonObject().getAsJsonObject("userprofile").get("name").getAsString();
            }
        }
        assertEquals("Fresh Name", stored);
        // A newly opened page reads the profile from the backend again, so this checks the saved
        // name and not only the result intent.
        assertEquals("Fresh Name", open().display_name.getText().toString());
    }

    @Test
    public void shareIconsLinkButtonCopiesTheProfileLink() throws Exception {
        SignedInUser me = SignedInUser.signUp(RuntimeEnvironment.getApplication(), "Share Tester");
        CurrentUserProfilePage page = open();
        // The share icon opens the page's share dialog; only the link option is expected to be
        // shown here, with WhatsApp hidden.
        page.iv_share_user.performClick();
        assertTrue(page.shareDialog.isShowing());
        assertTrue(page.shareDialog.findViewById(R.id.link).isShown());
        assertFalse(page.shareDialog.findViewById(R.id.whatsapp).isShown());
        page.shareDialog.findViewById(R.id.link).performClick();
        ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text is the profile address followed by the user's id and username, separated
        // by a slash.
        assertEquals("https://www.videoapp.example/user/" + me.id + "/" + me.username,
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Copying the link also dismisses the dialog.
        assertFalse(page.shareDialog.isShowing());
    }

    @Test
    public void followingCountOpensTheFollowedUsers() throws Exception {
        SignedInUser me = SignedInUser.signUp(RuntimeEnvironment.getApplication(), "List Tester");
        // Following user 2 at the backend before the page opens gives a following count of 1.
        me.post("follow_user", "user_following_id=2");
        CurrentUserProfilePage page = open();
        assertEquals("1", page.user_following.getText().toString());
        page.user_following.performClick();
        followers.FollowListDialog list = page.followDialog;
        // The dialog's view exists only after it is shown, and the list fills from a backend
        // reply, so both are awaited; exactly one row matches the single follow made above.
        StubBackend.waitFor("the followed users", () -> list.getView() != null
                && ((androidx.recyclerview.widget.RecyclerView) list.getView().findViewById(R.id.rv_users)).getAdapter().getItemCount() == 1);
        assertEquals("following", list.getListType());
    }

    @Test
    public void everyDrawerItemOpensTheScreenTheCodeNames() throws Exception {
        SignedInUser.signUp(RuntimeEnvironment.getApplication(), "Drawer Tester");
        CurrentUserProfilePage page = open();
        // Each row pairs a drawer item id with the screen it must start; a null screen marks an
        // external link, which must be an ACTION_VIEW intent instead. Terms of service and privacy
        // policy share one screen.
        Object[][] items = {
                {R.id.home, com.dorvovik.dorvovik.following_for_you.TrendingFollowingPage.class},
                {R.id.update_interests, com.dorvovik.dorvovik.bolo_new.ui.interest.InterestPage.class},
                {R.id.terms_of_service, TermsOfServicePage.class},
                {R.id.privacy_policy, TermsOfServicePage.class},
                {R.id.send_feedback, com.dorvovik.dorvovik.feedback_form.FeedbackPage.class},
                {R.id.go_live, com.dorvovik.dorvovik.bolo_new.ui.go_live.openlive.activities.LivePage.class},
                {R.id.refer_earn, com.dorvovik.dorvovik.bolo_new.ui.refer.ReferAndEarnPage.class},
                {R.id.redemptions, com.dorvovik.dorvovik.bolo_new.ui.brand_partnership.AllRedemptionsActivity.class},
                {R.id.blocked_users, BlockedUsersPage.class},
                {R.id.boloactions_wallet, com.dorvovik.dorvovik.bolo_new.ui.wallet.WalletPage.class},
                {R.id.orders, com.dorvovik.dorvovik.bolo_new.ui.orders.MyOrdersPage.class},
                {R.id.item_instagram, null}, {R.id.item_twitter, null}, {R.id.item_telegram, null},
        };
        for (Object[] item : items) {
            // Runs the item's action as a tap on the menu would, without opening the drawer.
            page.nav_view_dashboard.getMenu().performIdentifierAction((Integer) item[0], 0);
            // Taking the next started intent also removes it, so each row is checked only against
            // the intent its own item started.
            Intent started = shadowOf(page).getNextStartedActivity();
            // The failure message names the item by its resource entry name, since the id alone is
            // an opaque number.
            assertNotNull("item " + RuntimeEnvironment.getApplication().getResources().getResourceEntryName((Integer) item[0]), started);
            if (item[1] != null) {
                assertEquals(((Class<?>) item[1]).getName(), started.getComponent().getClassName());
            } else {
                assertEquals(Intent.ACTION_VIEW, started.getAction());
            }
        }
    }

    @Test
    public void logoutClearsTheStoredUserAndKeepsTheLanguage() throws Exception {
        // Installs the Play services stub; the logout waits for it to delete the push token before
        // the session ends at the backend.
        PlayServices.install(RuntimeEnvironment.getApplication());
        SignedInUser me = SignedInUser.signUp(RuntimeEnvironment.getApplication(), "Leaving User");
        // Written before the logout so the test can check that the language survives while the
        // session keys are removed.
        Paper.book().write("language", "Tamil");
        CurrentUserProfilePage page = open();
        page.nav_view_dashboard.getMenu().performIdentifierAction(R.id.logout, 0);
        // The logout item asks for confirmation first; the newest alert dialog is that question.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want to logout?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Running the main looper until idle carries out the work the confirmation posted,
        // including the removal of the stored keys.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(Paper.book().contains("access_token") || Paper.book().contains("user_id"));
        assertEquals("Tamil", Paper.book().read("language"));
        // once Play services has deleted the push token: the session ends at the backend and home opens
        StubBackend.waitFor("the logout at the backend", () -> !StubBackend.state().getAsJsonObject("tokens").has(me.access));
        // After the logout the home screen is started and the profile page finishes itself.
        assertEquals(TrendingFollowingPage.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertTrue(page.isFinishing());
    }

    @Test
    public void termsPageShowsTheBackendText() throws Exception {
        // The page extra selects which text the terms screen loads; here it asks for the privacy
        // policy.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TermsOfServicePage.class).putExtra("page", "privacy_policy");
        TermsOfServicePage terms = Robolectric.buildActivity(TermsOfServicePage.class, intent).setup().get();
        // The text arrives from the backend and is put into the WebView with loadDataWithBaseURL,
        // so the test waits until the shadow has recorded such a load.
        StubBackend.waitFor("the policy text", () -> shadowOf(terms.content).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(terms.content).getLastLoadDataWithBaseURL().data.contains("Privacy policy"));
    }
}
