/*
 * Checks the refer-and-earn screen: it shows the user's referral link, copies it, and counts a
 * sign-up made with the code. It also checks the contacts screen, which lists only the
 * com.whatsapp rows of the phone's contacts and builds an invite for one of them. Referral codes
 * come from the stub backend's state. A sign-up is imitated by posting the code straight to the
 * stub server. The contacts are served by PhoneContacts, which is registered under the contacts
 * authority so that the real queries reach it.
 */
package com.dorvovik.dorvovik.bolo_new.ui.refer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvovik.dorvovik.EarningsUser;
import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.StubBackend;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import stubs.StubServer;

/** Refer and earn: the page shows the user's referral link with its code; a sign-up with the code counts. */
@RunWith(RobolectricTestRunner.class)
public class ReferAndEarnPageTest {

    @BeforeClass
    public static void backend() {
        StubBackend.start();
    }

    @After
    public void signOut() {
        EarningsUser.signOut();
    }

    private static ReferAndEarnPage open() throws InterruptedException {
        ReferAndEarnPage page = Robolectric.buildActivity(ReferAndEarnPage.class).setup().get();
        TextView link = page.findViewById(R.id.tv_referral_link);
        // The link text is filled in only after the backend answers, so a non-empty text means the
        // page has loaded.
        StubBackend.waitFor("the referral link", () -> link.getText().length() > 0);
        return page;
    }

    /** Another phone installs the app from the link: its start reports the code (as SplashPage does). */
    private static void installWith(String code) throws Exception {
        // Posts to the stub server over plain HTTP, in the same form-encoded shape the app's start
        // sends it. The status must be 200, or the test fails here rather than at the count.
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + StubServer.address() + "/api/v1/invite-code/update/").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            // Only the code carries a value; click_id and pid are sent empty.
            out.write(("code=" + code + "&click_id=&pid=").getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
    }

    @Test
    public void pageShowsTheReferralCodeAndCountsSignUps() throws Exception {
        EarningsUser user = EarningsUser.signIn("Nisha");
        ReferAndEarnPage page = open();
        // The stub keeps one referral code per user, keyed by the user id as a string.
        String code = StubBackend.state().getAsJsonObject("referral_codes").get(String.valueOf(user.id)).getAsString();
        String link = ((TextView) page.findViewById(R.id.tv_referral_link)).getText().toString();
        assertTrue(link, link.endsWith("/" + code));
        assertEquals("0", ((TextView) page.findViewById(R.id.tv_friends_added)).getText().toString());

        assertTrue(((android.widget.ImageButton) page.findViewById(R.id.copylink)).getDrawable() != null);
        page.findViewById(R.id.copylink).performClick();
        ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains(code));

        installWith(code);
        // A second page instance is opened, so the counts are loaded again after the sign-up
        // rather than read from the first page. One sign-up is expected to show 1 friend and 50
        // beans.
        ReferAndEarnPage again = open();
        assertEquals("1", ((TextView) again.findViewById(R.id.tv_friends_added)).getText().toString());
        assertEquals("50", ((TextView) again.findViewById(R.id.tv_beans_earned)).getText().toString());
    }

    /** The phone's contacts as its contacts provider serves them: WhatsApp's rows carry "Message <number>" in data3. */
    public static class PhoneContacts extends ContentProvider {
        /**
         * The columns follow COLUMNS in order: raw contact id, display name, mimetype, account
         * type and data3.
         */
        private static final String[][] ROWS = {
            {"1", "Zoya", "vnd.android.cursor.item/vnd.com.whatsapp.profile", "com.whatsapp", "Message +91 98111 22334"},
            {"2", "Bala", "vnd.android.cursor.item/phone_v2", "com.google", "+91 97000 11111"},
            {"3", "Anil", "vnd.android.cursor.item/vnd.com.whatsapp.profile", "com.whatsapp", "Message +91 98765 43210"},
        };
        private static final String[] COLUMNS = {ContactsContract.Data.NAME_RAW_CONTACT_ID, ContactsContract.Data.DISPLAY_NAME,
            ContactsContract.Data.MIMETYPE, ContactsContract.RawContacts.ACCOUNT_TYPE, ContactsContract.Data.DATA3};

        /**
         * Ignores the uri and selection text. It keeps only rows whose mimetype equals args[0] and
         * whose account type equals args[1], sorts them by display name, and copies the requested
         * columns in projection order. args must therefore hold at least two values, and each
         * projected column must be one of the five in COLUMNS, or indexOf gives -1 and the array
         * read fails.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            java.util.List<String[]> rows = new java.util.ArrayList<>();
            for (String[] row : ROWS) {
                // With the com.whatsapp mimetype and account type, the rows of Zoya and Anil match
                // and the row of Bala does not; after sorting, Anil comes first.
                if (row[2].equals(args[0]) && row[3].equals(args[1])) {
                    rows.add(row);
                }
            }
            rows.sort((a, b) -> a[1].compareTo(b[1]));
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String[] row : rows) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    values[i] = row[java.util.Arrays.asList(COLUMNS).indexOf(projection[i])];
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports that the provider started.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void contactsButtonListsTheWhatsappContactsAndInvitesOne() throws Exception {
        EarningsUser.signIn("Tara");
        ProviderInfo contacts = new ProviderInfo();
        // The provider is created under ContactsContract.AUTHORITY, so the screen's queries to the
        // contacts provider are answered by PhoneContacts.
        contacts.authority = ContactsContract.AUTHORITY;
        Robolectric.buildContentProvider(PhoneContacts.class).create(contacts);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        ComponentName chat = new ComponentName("com.whatsapp", "com.whatsapp.Conversation");
        // Registers a com.whatsapp activity that accepts https VIEW intents, so that an invite
        // link aimed at that package can resolve to an activity.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(chat);
        IntentFilter links = new IntentFilter(Intent.ACTION_VIEW);
        links.addCategory(Intent.CATEGORY_DEFAULT);
        links.addDataScheme("https");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(chat, links);

        ReferAndEarnPage page = open();
        page.findViewById(R.id.synccontacts).performClick();
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(SyncContacts.class.getName(), next.getComponent().getClassName());
        SyncContacts list = Robolectric.buildActivity(SyncContacts.class, next).setup().get();
        // Runs the main looper's pending work so that the contacts loaded in SyncContacts reach
        // the list before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Invite all your friends to earn upto \u20B95000!", ((TextView) list.findViewById(R.id.text3)).getText().toString());
        RecyclerView rows = list.findViewById(R.id.rv_contacts);
        // Two of the three contacts carry the com.whatsapp mimetype and account type, and they are
        // sorted by name.
        assertEquals(2, rows.getAdapter().getItemCount());   // WhatsApp's contacts only, by name
        View anil = rows.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Anil", ((TextView) anil.findViewById(R.id.tv_contact_name)).getText().toString());

        anil.findViewById(R.id.btn_invite).performClick();
        Intent invite = shadowOf(list).getNextStartedActivity();
        assertEquals("com.whatsapp", invite.getPackage());
        // The number comes from Anil's data3 value with the "Message " prefix and the spaces
        // removed, and the text is the page's share message, URL-encoded.
        assertEquals("https://api.whatsapp.com/send?phone=+919876543210&text=" + Uri.encode(list.getShareMessage()), invite.getData().toString());
    }
}
