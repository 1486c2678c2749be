/*
 * Drives ChatPage through whole conversations between two users created with
 * NotificationUsers.signUp, checking both what the screen shows and the chat_messages held in
 * StubBackend.state(). signIn replaces the Paper book with one user's token and id, so a test
 * switches sides by calling it again and opening a fresh ChatPage. Opening with a "chat" User
 * extra goes straight to a conversation; opening without it shows the chat list, whose rows
 * firstChat waits for. The other user's side is played through act calls on the backend rather
 * than through the UI. Each test ends by destroying the Paper book.
 */
package com.dorvovik.dorvovik.bolo_new.ui.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.StubBackend;
import com.dorvovik.dorvovik.bolo_new.ui.chat.SelectImageGalleryPage;
import com.dorvovik.dorvovik.data.User;
import com.dorvovik.dorvovik.notification.NotificationUsers;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import io.paperdb.Paper;

@RunWith(RobolectricTestRunner.class)
public class ChatPageTest {

    @BeforeClass
    public static void stub() {
        StubBackend.start();
    }

    @After
    public void forget() {
        // Clears whatever signIn stored, so the next test starts signed out.
        Paper.book().destroy();
    }

    private static void signIn(NotificationUsers user) {
        // Paper has to be initialised with a context before book() can be used.
        Paper.init(RuntimeEnvironment.getApplication());
        // Destroying first removes the previous user's keys, so nothing but the two written here
        // remains.
        Paper.book().destroy();
        Paper.book().write("access_token", user.token);
        // The id is stored as a string, built by concatenation.
        Paper.book().write("user_id", "" + user.id);
    }

    private static ChatPage open(Intent intent) {
        return Robolectric.buildActivity(ChatPage.class, intent).setup().get();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The first row of the chat list, once it shows. */
    private static View firstChat(ChatPage page) throws InterruptedException {
        StubBackend.waitFor("the chat list", () -> {
            RecyclerView list = page.findViewById(R.id.recycler_chat_list);
            return list != null && list.getChildCount() > 0;
        });
        return ((RecyclerView) page.findViewById(R.id.recycler_chat_list)).getChildAt(0);
    }

    /**
     * Walks the whole chat_messages array and keeps the last element, so it reads the newest
     * stored message; it returns null when the array is empty. Each call reads the state afresh,
     * which lets polling lambdas see messages stored after the call began.
     */
    private static JsonObject lastMessage() {
        JsonElement last = null;
        for (JsonElement m : StubBackend.state().getAsJsonArray("chat_messages")) {
            last = m;
        }
        return last == null ? null : last.getAsJsonObject();
    }

    @Test
    public void aMessageSentShowsInTheOtherUsersConversationList() throws InterruptedException {
        NotificationUsers me = NotificationUsers.signUp();
        NotificationUsers other = NotificationUsers.signUp();
        signIn(me);
        Context context = RuntimeEnvironment.getApplication();
        // as the other user's profile opens it ("message")
        User them = new User("", "", "user" + other.id, "", "", "", other.id, "0", "0");
        ChatPage page = open(new Intent(context, ChatPage.class).putExtra("chat", them));
        // The conversation counts as ready only once the header shows the other user and the
        // progress bar is gone; typing before that could race with the load.
        StubBackend.waitFor("the conversation", () -> page.findViewById(R.id.tv_chat_user_name) != null
                && ("user" + other.id).equals(text(page.getWindow().getDecorView(), R.id.tv_chat_user_name))
                && page.findViewById(R.id.progress_bar).getVisibility() == View.GONE);

        ((EditText) page.findViewById(R.id.et_message)).setText("Hello there");
        page.findViewById(R.id.btn_send).performClick();
        RecyclerView messages = page.findViewById(R.id.recycler_messages);
        // The single row first shows "Sending..." as its time; waiting until that text changes
        // means the send has finished.
        StubBackend.waitFor("the message stored", () -> messages.getChildCount() == 1
                && !"Sending...".equals(text(messages.getChildAt(0), R.id.tv_message_time)));
        assertEquals("Hello there", text(messages.getChildAt(0), R.id.tv_message));
        // The message is also checked as stored by StubBackend, with the sender id as a string.
        assertEquals("Hello there", lastMessage().get("content").getAsString());
        assertEquals("" + me.id, lastMessage().get("sender_id").getAsString());

        // Switching Paper to the other user makes the next ChatPage load that user's list.
        signIn(other);
        ChatPage list = open(new Intent(context, ChatPage.class));   // as the home's chat button opens it
        View row = firstChat(list);
        // The row's name is polled rather than asserted at once, because it can fill in after the
        // row itself appears.
        StubBackend.waitFor("the sender's name", () -> ("user" + me.id).equals(text(row, R.id.tv_chat)));
        assertEquals("Hello there", text(row, R.id.tv_last_msg));
    }

    @Test
    public void aMessageTheOtherUserSendsShowsInTheOpenConversation() throws InterruptedException {
        NotificationUsers me = NotificationUsers.signUp();
        NotificationUsers other = NotificationUsers.signUp();
        signIn(me);
        ChatPage page = open(new Intent(RuntimeEnvironment.getApplication(), ChatPage.class)
                .putExtra("chat", new User("", "", "", "", "", "", other.id, "0", "0")));
        StubBackend.waitFor("the conversation", () -> page.findViewById(R.id.progress_bar) != null
                && page.findViewById(R.id.progress_bar).getVisibility() == View.GONE);

        // The other user opens a chat with this user through the backend and keeps the returned
        // chat id for sending.
        String chat = other.act("chat/open", "user_id", "" + me.id).getAsJsonObject("chat").get("id").getAsString();
        other.act("chat/send_message", "chat_id", chat, "type", "Text", "content", "On my way");
        // Advancing the main looper by five seconds lets delayed work the page has posted run, so
        // a message that arrived on the backend can reach the open conversation.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        RecyclerView messages = page.findViewById(R.id.recycler_messages);
        // Exactly one row is expected, the message sent above.
        StubBackend.waitFor("the other user's message", () -> messages.getChildCount() == 1);
        assertEquals("On my way", text(messages.getChildAt(0), R.id.tv_message));
    }

    @Test
    public void aPhotoPickedFromTheGalleryIsSentAsAPicture() throws Exception {
        NotificationUsers me = NotificationUsers.signUp();
        NotificationUsers other = NotificationUsers.signUp();
        signIn(me);
        Context context = RuntimeEnvironment.getApplication();
        // Granting the permission up front lets the picker go on to the gallery without asking for
        // it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        ChatPage page = open(new Intent(context, ChatPage.class).putExtra("chat", new User("", "", "", "", "", "", other.id, "0", "0")));
        StubBackend.waitFor("the conversation", () -> page.findViewById(R.id.progress_bar) != null
                && page.findViewById(R.id.progress_bar).getVisibility() == View.GONE);

        page.findViewById(R.id.btn_picker).performClick();
        // The first button only reveals the picker layout; the photo button inside it starts
        // SelectImageGalleryPage for a result.
        assertEquals(View.VISIBLE, page.findViewById(R.id.layout_picker).getVisibility());
        page.findViewById(R.id.btn_pick_photo).performClick();
        ShadowActivity.IntentForResult toPicker = shadowOf(page).getNextStartedActivityForResult();
        SelectImageGalleryPage picker = Robolectric.buildActivity(SelectImageGalleryPage.class, toPicker.intent).setup().get();
        // The picker in turn starts an ACTION_PICK intent for a result, which the test answers
        // itself.
        ShadowActivity.IntentForResult toGallery = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, toGallery.intent.getAction());
        File photo = new File(context.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A 20 by 20 PNG written to the cache directory stands in for the gallery's choice;
            // its file URI is returned as the result data.
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(picker).receiveResult(toGallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertEquals(true, picker.isFinishing());
        // Robolectric does not route results between activities, so the picker's result code and
        // intent are handed to ChatPage manually.
        shadowOf(page).receiveResult(toPicker.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        // The newest stored message must be of type Image and come from this user; lastMessage()
        // is null-checked first because the array may still be empty.
        StubBackend.waitFor("the picture stored", () -> lastMessage() != null && "Image".equals(lastMessage().get("type").getAsString())
                && ("" + me.id).equals(lastMessage().get("sender_id").getAsString()));
        RecyclerView messages = page.findViewById(R.id.recycler_messages);
        StubBackend.waitFor("the picture shown", () -> messages.getChildCount() == 1
                && !"Sending...".equals(text(messages.getChildAt(0), R.id.tv_message_time)));
        assertEquals(View.VISIBLE, messages.getChildAt(0).findViewById(R.id.iv_message_image).getVisibility());
    }

    /**
     * No permission is granted here, so the picker is expected to ask for one, and the test
     * answers that request as denied.
     */
    @Test
    public void thePhotoPickerClosesWhenItsPermissionIsDenied() {
        SelectImageGalleryPage picker = Robolectric.buildActivity(SelectImageGalleryPage.class,
                new Intent(RuntimeEnvironment.getApplication(), SelectImageGalleryPage.class)).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(picker).getLastRequestedPermission();
        picker.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        // Idling runs whatever the picker posted in response, before its finishing state is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(true, picker.isFinishing());
    }

    @Test
    public void aReadConversationNoLongerShowsItsLastMessageAsNew() throws InterruptedException {
        NotificationUsers me = NotificationUsers.signUp();
        NotificationUsers other = NotificationUsers.signUp();
        // The message is sent before this user signs in, so it is already unread when the list
        // first loads.
        String chat = other.act("chat/open", "user_id", "" + me.id).getAsJsonObject("chat").get("id").getAsString();
        other.act("chat/send_message", "chat_id", chat, "type", "Text", "content", "Are you coming?");
        signIn(me);
        Context context = RuntimeEnvironment.getApplication();

        ChatPage page = open(new Intent(context, ChatPage.class));
        View row = firstChat(page);
        // Before the conversation is opened, the row shows the last message's text.
        assertEquals("Are you coming?", text(row, R.id.tv_last_msg));
        row.performClick();
        StubBackend.waitFor("the conversation", () -> {
            RecyclerView messages = page.findViewById(R.id.recycler_messages);
            return messages != null && messages.getChildCount() == 1;
        });
        assertEquals("Are you coming?", text(((RecyclerView) page.findViewById(R.id.recycler_messages)).getChildAt(0), R.id.tv_message));

        // A fresh ChatPage reloads the list; after reading, the row is expected to show "Send a
        // new message" instead of the last message.
        View again = firstChat(open(new Intent(context, ChatPage.class)));
        assertEquals("Send a new message", text(again, R.id.tv_last_msg));
    }

    @Test
    public void aConversationOpenedAfterGoingBackShowsItsOwnMessages() throws InterruptedException {
        NotificationUsers me = NotificationUsers.signUp();
        for (NotificationUsers other : new NotificationUsers[]{NotificationUsers.signUp(), NotificationUsers.signUp()}) {
            String chat = other.act("chat/open", "user_id", "" + me.id).getAsJsonObject("chat").get("id").getAsString();
            other.act("chat/send_message", "chat_id", chat, "type", "Text", "content", "I am user" + other.id);
        }
        signIn(me);
        ChatPage page = open(new Intent(RuntimeEnvironment.getApplication(), ChatPage.class));
        firstChat(page).performClick();
        StubBackend.waitFor("the first conversation", () -> {
            RecyclerView messages = page.findViewById(R.id.recycler_messages);
            return messages != null && messages.getChildCount() == 1;
        });
        // Going back from the first conversation should return the same page to its list, which is
        // then expected to hold both chats.
        page.onBackPressed();
        StubBackend.waitFor("both chats", () -> {
            RecyclerView list = page.findViewById(R.id.recycler_chat_list);
            return list != null && list.getChildCount() == 2;
        });
        View second = ((RecyclerView) page.findViewById(R.id.recycler_chat_list)).getChildAt(1);
        String name = text(second, R.id.tv_chat);
        second.performClick();
        StubBackend.waitFor("the second conversation", () -> {
            RecyclerView messages = page.findViewById(R.id.recycler_messages);
            return messages != null && messages.getChildCount() == 1
                    && ("I am " + name).equals(text(messages.getChildAt(0), R.id.tv_message));
        });
        // The header must also switch to the second chat's user and not keep the first one's name.
        assertEquals(name, text(page.getWindow().getDecorView(), R.id.tv_chat_user_name));
    }
}
