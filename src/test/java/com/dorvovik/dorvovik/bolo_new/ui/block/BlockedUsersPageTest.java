/*
 * Blocks one user through the backend API as a freshly signed-up account, then opens the block
 * list screen and unblocks that user from its row. It checks the confirmation dialog, the toast
 * and the emptied list. It also checks that the backend no longer holds any block by this account.
 * The Paper session is destroyed after the test so it does not reach later test classes.
 */
package com.dorvovik.dorvovik.bolo_new.ui.block;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.SignedInUser;
import com.dorvovik.dorvovik.StubBackend;
import com.google.gson.JsonElement;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import io.paperdb.Paper;

/** The block list, opened from the own profile's drawer ("Blocked users"). */
@RunWith(RobolectricTestRunner.class)
public class BlockedUsersPageTest {

    @BeforeClass
    public static void backend() {
        StubBackend.start();
    }

    @After
    public void forgetSession() {
        Paper.book().destroy();
    }

    @Test
    public void blockedUserIsUnblockedFromTheList() throws Exception {
        SignedInUser me = SignedInUser.signUp(RuntimeEnvironment.getApplication(), "Block Tester");
        // The block is made directly at the backend, not through the app, so only the screen's
        // loading of the list is under test.
        me.post("block_user", "user_id=2");

        BlockedUsersPage page = Robolectric.buildActivity(BlockedUsersPage.class,
                new Intent(RuntimeEnvironment.getApplication(), BlockedUsersPage.class)).setup().get();
        RecyclerView list = page.findViewById(R.id.rv_block);
        // Waits for exactly one item and a bound view holder at position 0.
        // findViewHolderForAdapterPosition returns null until that row has been laid out.
        StubBackend.waitFor("the block list", () -> list.getAdapter().getItemCount() == 1 && list.findViewHolderForAdapterPosition(0) != null);
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        assertEquals("@ravi", ((TextView) row.itemView.findViewById(R.id.tv_username)).getText().toString());
        // A height above zero means the username view was laid out with room to show.
        assertTrue("the name shows beside unblock", row.itemView.findViewById(R.id.tv_username).getHeight() > 0);

        row.itemView.findViewById(R.id.btn_unblock).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want to unblock @ravi?", shadowOf(confirm).getMessage().toString());
        // The unblock request goes out only after the positive button is clicked.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StubBackend.waitFor("the unblock", () -> list.getAdapter().getItemCount() == 0);
        assertEquals("@ravi is unblocked", ShadowToast.getTextOfLatestToast());
        // Checks every block record's "user" against this account. Blocks made by other accounts
        // may remain.
        for (JsonElement block : StubBackend.state().getAsJsonArray("blocks")) {
            assertEquals(false, block.getAsJsonObject().get("user").getAsInt() == me.id);
        }
    }
}
