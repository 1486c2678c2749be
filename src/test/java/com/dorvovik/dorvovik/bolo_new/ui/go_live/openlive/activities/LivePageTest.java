/*
 * Covers LivePage for both hosts and viewers against StubBackend's live_streams, wallets and chat
 * state, plus the Agora RTM messaging used between phones. A host goes live by opening the page
 * with key_client_role 1 and filling in the setup; a viewer opens it with a liveId. Rooms are
 * often created straight through act calls, and a second RtmClient plays the other phone where a
 * test needs one. room and roomOf read the backend's state afresh on each call, so polling lambdas
 * see later changes. Paper holds the signed-in user and is cleared after each test.
 */
package com.dorvovik.dorvovik.bolo_new.ui.go_live.openlive.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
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
import com.dorvovik.dorvovik.Utils.AcraApplication;
import com.dorvovik.dorvovik.bolo_new.ui.go_live.thumbnail.CropImagePage;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import io.agora.rtm.ErrorInfo;
import io.agora.rtm.ResultCallback;
import io.agora.rtm.RtmChannelAttribute;
import io.agora.rtm.RtmClient;
import io.agora.rtm.RtmClientListener;
import io.agora.rtm.RtmMessage;
import io.agora.rtm.SendMessageOptions;
import io.paperdb.Paper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LivePageTest {

    @BeforeClass
    public static void stub() {
        StubBackend.start();
    }

    @After
    public void forget() {
        Paper.book().destroy();
    }

    /** The user the app is signed in as, with what the live page reads of them. */
    static void signIn(NotificationUsers user) {
        // Paper must be initialised before its book is used, and destroying it first drops the
        // previous user's keys.
        Paper.init(RuntimeEnvironment.getApplication());
        Paper.book().destroy();
        Paper.book().write("access_token", user.token);
        Paper.book().write("user_id", "" + user.id);
        // The username is written as "user" plus the id, the same form the tests expect in the
        // host name view.
        Paper.book().write("username", "user" + user.id);
    }

    /** The room as the backend holds it. */
    static JsonObject room(String id) {
        // Returns the room whose id string matches, or null if there is none.
        for (JsonElement r : StubBackend.state().getAsJsonArray("live_streams")) {
            if (r.getAsJsonObject().get("id").getAsString().equals(id)) {
                return r.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * Scans every room and keeps the last one whose user_id matches, so it returns the most
     * recently stored room of that host, or null if the host has none.
     */
    static JsonObject roomOf(int host) {
        JsonObject found = null;
        for (JsonElement r : StubBackend.state().getAsJsonArray("live_streams")) {
            if (r.getAsJsonObject().get("user_id").getAsInt() == host) {
                found = r.getAsJsonObject();
            }
        }
        return found;
    }

    /** As the viewer's callers open it (a live in the home's lists, a push of a live session). */
    static LivePage watch(String liveId) {
        Context context = RuntimeEnvironment.getApplication();
        return Robolectric.buildActivity(LivePage.class, new Intent(context, LivePage.class).putExtra("liveId", liveId)).setup().get();
    }

    private static String text(LivePage page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void hostGoesLiveAndEndsTheLive() throws InterruptedException {
        NotificationUsers host = NotificationUsers.signUp();
        LivePage page = goLive(host, "Sunset songs");
        JsonObject room = roomOf(host.id);
        // Going live through the page leaves the backend room with status "live" and the typed
        // title.
        assertEquals("live", room.get("status").getAsString());
        assertEquals("Sunset songs", room.get("title").getAsString());
        assertEquals("Sunset songs", text(page, R.id.tv_live_title));
        assertEquals(View.GONE, page.findViewById(R.id.layout_go_live_setup).getVisibility());
        // The gift button is hidden for the host of the room.
        assertEquals(View.GONE, page.findViewById(R.id.btn_gift).getVisibility());

        // Pressing back as host asks for confirmation; the positive button ends the live.
        page.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        String id = room.get("id").getAsString();
        // The room is looked up again on each poll so its status is read from the current state.
        StubBackend.waitFor("the live to end", () -> page.isFinishing() && "ended".equals(room(id).get("status").getAsString()));
    }

    /** The host goes live through the page, as the profile's "go live" opens it. */
    private static LivePage goLive(NotificationUsers host, String title) throws InterruptedException {
        signIn(host);
        Context context = RuntimeEnvironment.getApplication();
        // key_client_role 1 opens the page as a host with the setup form; without it, the page is
        // opened as a viewer with a liveId.
        LivePage page = Robolectric.buildActivity(LivePage.class, new Intent(context, LivePage.class).putExtra("key_client_role", 1)).setup().get();
        ((EditText) page.findViewById(R.id.et_live_title)).setText(title);
        page.findViewById(R.id.btn_go_live).performClick();
        // The live controls becoming visible marks the live as started.
        StubBackend.waitFor("the live to start", () -> page.findViewById(R.id.layout_live_controls).getVisibility() == View.VISIBLE);
        return page;
    }

    @Test
    public void aThumbnailPickedAndCroppedGoesLiveWithTheRoom() throws Exception {
        NotificationUsers host = NotificationUsers.signUp();
        signIn(host);
        Context context = RuntimeEnvironment.getApplication();
        LivePage page = Robolectric.buildActivity(LivePage.class, new Intent(context, LivePage.class).putExtra("key_client_role", 1)).setup().get();
        page.findViewById(R.id.iv_live_thumbnail).performClick();
        // Tapping the thumbnail starts CropImagePage for a result, which in turn asks the gallery
        // to pick.
        ShadowActivity.IntentForResult toCrop = shadowOf(page).getNextStartedActivityForResult();
        CropImagePage crop = Robolectric.buildActivity(CropImagePage.class, toCrop.intent).setup().get();

        // the gallery answers the crop page's pick with a picture
        ShadowActivity.IntentForResult toGallery = shadowOf(crop).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, toGallery.intent.getAction());
        File picture = new File(context.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A 40 by 30 PNG is written to the cache and returned as the gallery's pick.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(crop).receiveResult(toGallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // Idling lets the crop page load the picked picture before saving.
        shadowOf(Looper.getMainLooper()).idle();
        crop.findViewById(R.id.btn_save).performClick();
        StubBackend.waitFor("the crop to be saved", crop::isFinishing);
        // Robolectric does not pass results between activities, so the crop page's result is given
        // to LivePage manually.
        shadowOf(page).receiveResult(toCrop.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());

        ((EditText) page.findViewById(R.id.et_live_title)).setText("With a cover");
        page.findViewById(R.id.btn_go_live).performClick();
        StubBackend.waitFor("the live to start", () -> page.findViewById(R.id.layout_live_controls).getVisibility() == View.VISIBLE);
        JsonObject room = roomOf(host.id);
        // The stored thumbnail is expected at a URL built from the room id, for example
        // ".../live/12.png" for room 12.
        assertEquals("https://media.example/live/" + room.get("id").getAsString() + ".png", room.get("thumbnail").getAsString());
    }

    @Test
    public void aViewersRequestReachesTheHostWhoseAllowingMakesThemACoHost() throws InterruptedException {
        NotificationUsers host = NotificationUsers.signUp();
        LivePage page = goLive(host, "Jam session");
        // The channel id is set only once the room's messaging is up, so it is read after the
        // wait.
        StubBackend.waitFor("the room's messaging", () -> page.getChannelController().getChannelId() != null);
        String channel = page.getChannelController().getChannelId();

        // the viewer's phone: its own messaging client
        String viewer = "" + NotificationUsers.signUp().id;
        List<String> heard = new ArrayList<>();
        RtmClient phone;
        try {
            // The viewer's client records every message it gets as peer id, colon, text, the form
            // the approval check below looks for.
            phone = RtmClient.createInstance(RuntimeEnvironment.getApplication(), "viewer-app", new RtmClientListener() {
                @Override public void onConnectionStateChanged(int state, int reason) { }
                @Override public void onMessageReceived(RtmMessage message, String peerId) { heard.add(peerId + ":" + message.getText()); }
                @Override public void onTokenExpired() { }
                @Override public void onPeersOnlineStatusChanged(Map<String, Integer> status) { }
            });
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // The viewer logs in under their own user id, so the host sees the request coming from
        // them.
        phone.login(null, viewer, null);
        phone.sendMessageToPeer("" + host.id, phone.createMessage(LivePage.MSG_USER_REQUEST), new SendMessageOptions(), null);
        StubBackend.waitFor("the request dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // The request count shows 1 while the dialog is open.
        assertEquals("1", text(page, R.id.tv_request_count));

        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Allowing must both message the viewer and add them to the pending co-hosts; the count
        // view is then hidden.
        StubBackend.waitFor("the approval to reach the viewer", () -> heard.contains(host.id + ":" + LivePage.MSG_REQUEST_ALLOWED)
                && page.getPendingCoHosts().contains(viewer));
        assertEquals(View.GONE, page.findViewById(R.id.tv_request_count).getVisibility());

        // the viewer's video arrives: the engine reports them joined
        ((AcraApplication) page.getApplication()).eventHandler.onUserJoined(Integer.parseInt(viewer), 0);
        List<String> coHosts = new ArrayList<>();
        // getChannelAttributes answers through a callback, so each poll asks again and checks what
        // earlier answers collected; the list may gather repeats, and contains needs only one.
        StubBackend.waitFor("the co-host attribute", () -> {
            phone.getChannelAttributes(channel, new ResultCallback<List<RtmChannelAttribute>>() {
                @Override public void onSuccess(List<RtmChannelAttribute> attributes) {
                    for (RtmChannelAttribute a : attributes) {
                        if (a.getKey().equals(LivePage.ATTR_CO_HOSTS)) {
                            coHosts.add(a.getValue());
                        }
                    }
                }
                @Override public void onFailure(ErrorInfo error) { }
            });
            return coHosts.contains(viewer);
        });
        assertTrue(page.getCoHosts().contains(viewer));
        phone.release();
    }

    @Test
    public void anotherUserJoinsTheLiveAndIsCountedOnce() throws Exception {
        NotificationUsers host = NotificationUsers.signUp();
        // The room is created directly through the backend, and its details supply both the id and
        // the channel name.
        JsonObject details = host.act("live/create_room", "title", "Cook-along").getAsJsonObject("room").getAsJsonObject("details");
        String id = details.get("id").getAsString();
        // the host's phone is in the room's channel, as a streaming host is
        RtmClient hostPhone = RtmClient.createInstance(RuntimeEnvironment.getApplication(), "host-app", null);
        // The host logs in and joins the room's channel, so the channel has a member before the
        // viewer arrives.
        hostPhone.login(null, "" + host.id, null);
        hostPhone.createChannel(details.get("channel_name").getAsString(), null).join(null);
        NotificationUsers viewer = NotificationUsers.signUp();
        signIn(viewer);

        LivePage page = watch(id);
        StubBackend.waitFor("the live", () -> "Cook-along".equals(text(page, R.id.tv_live_title)));
        // Idling lets the channel's member count arrive and be shown.
        shadowOf(Looper.getMainLooper()).idle();   // the channel's member count
        assertEquals("user" + host.id, text(page, R.id.tv_host_name));
        assertEquals("1", text(page, R.id.tv_viewer_count));   // the viewer, not the host
        // A viewer sees the co-host request button and not the guests button.
        assertEquals(View.VISIBLE, page.findViewById(R.id.btn_request_cohost).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.btn_guests).getVisibility());

        // Opening the same live a second time must not add the viewer again: viewer_ids still
        // holds one id and viewer_count is "1".
        LivePage again = watch(id);
        StubBackend.waitFor("the live again", () -> "Cook-along".equals(text(again, R.id.tv_live_title)));
        assertEquals("[" + viewer.id + "]", room(id).getAsJsonArray("viewer_ids").toString());
        assertEquals("1", room(id).get("viewer_count").getAsString());
        hostPhone.release();
    }

    @Test
    public void aViewerWhoClosesTheLiveIsNoLongerCounted() throws InterruptedException {
        NotificationUsers host = NotificationUsers.signUp();
        String id = host.act("live/create_room", "title", "Quick one").getAsJsonObject("room").getAsJsonObject("details").get("id").getAsString();
        signIn(NotificationUsers.signUp());
        ActivityController<LivePage> viewer = Robolectric.buildActivity(LivePage.class,
                new Intent(RuntimeEnvironment.getApplication(), LivePage.class).putExtra("liveId", id)).setup();
        StubBackend.waitFor("the live", () -> "Quick one".equals(text(viewer.get(), R.id.tv_live_title)));
        // Opening the page counts the viewer once at the backend.
        assertEquals("1", room(id).get("viewer_count").getAsString());

        viewer.get().onBackPressed();
        // Driving the controller through pause, stop and destroy runs the page's teardown, after
        // which the viewer should be removed.
        viewer.pause().stop().destroy();
        StubBackend.waitFor("the viewer to leave", () -> "0".equals(room(id).get("viewer_count").getAsString()));
        // Leaving also removes the viewer's id, not just the count.
        assertEquals(0, room(id).getAsJsonArray("viewer_ids").size());
    }

    @Test
    public void aLiveThatHasEndedClosesWithANote() throws InterruptedException {
        NotificationUsers host = NotificationUsers.signUp();
        String id = host.act("live/create_room", "title", "Short one").getAsJsonObject("room").getAsJsonObject("details").get("id").getAsString();
        // The room is ended before any viewer opens it.
        host.act("live/end_room", "live_id", id);
        signIn(NotificationUsers.signUp());

        LivePage page = watch(id);
        StubBackend.waitFor("the page to close", page::isFinishing);
        assertEquals("This live has ended", ShadowToast.getTextOfLatestToast());
        // A viewer who opens an ended live is not recorded in viewer_ids.
        assertEquals(0, room(id).getAsJsonArray("viewer_ids").size());
    }

    @Test
    public void aGiftTakesTheViewersDiamondsAndNeedsEnoughOfThem() throws InterruptedException {
        NotificationUsers host = NotificationUsers.signUp();
        String id = host.act("live/create_room", "title", "Gift night").getAsJsonObject("room").getAsJsonObject("details").get("id").getAsString();
        NotificationUsers viewer = NotificationUsers.signUp();
        signIn(viewer);
        LivePage page = watch(id);
        StubBackend.waitFor("the live", () -> "Gift night".equals(text(page, R.id.tv_live_title)));

        page.findViewById(R.id.btn_gift).performClick();
        RecyclerView gifts = page.findViewById(R.id.recycler_gifts);
        // Three gifts are expected; the second, a Heart, costs 10 diamonds.
        StubBackend.waitFor("the gifts", () -> gifts.getChildCount() == 3);
        // A new viewer starts with a balance of 0, so the first tap has to be refused.
        assertEquals("0", text(page, R.id.tv_diamond_balance));
        gifts.getChildAt(1).performClick();   // a Heart, 10 diamonds: the viewer has none
        StubBackend.waitFor("the refusal", () -> "Could not send the gift".equals(ShadowToast.getTextOfLatestToast()));

        // The viewer's wallet in the backend state is replaced with 25 diamonds and no beans, and
        // the wallets object is handed to LiveState.put before the second tap.
        JsonObject wallets = StubBackend.state().getAsJsonObject("wallets");
        JsonObject wallet = new JsonObject();
        wallet.addProperty("diamonds", 25);
        wallet.addProperty("beans", 0);
        wallets.add("" + viewer.id, wallet);
        LiveState.put("wallets", wallets);
        gifts.getChildAt(1).performClick();
        // Sending the 10-diamond gift again leaves 25 - 10 = 15 diamonds.
        StubBackend.waitFor("the new balance", () -> "15".equals(text(page, R.id.tv_diamond_balance)));
        // The host's beans are compared against the wallet_start seed, since the host's wallet is
        // expected to begin from it.
        long opening = StubBackend.state().getAsJsonObject("wallet_start").get("beans").getAsLong();   // the host's wallet as earnings seeds it
        // For a 10-diamond gift the host is expected to gain 8 beans, for example from 100 beans
        // to 108.
        assertEquals(opening + 8, StubBackend.state().getAsJsonObject("wallets").getAsJsonObject("" + host.id).get("beans").getAsLong());
        // The gift is also expected to add at least one entry to the live comments list.
        assertTrue(((RecyclerView) page.findViewById(R.id.recycler_live_comments)).getAdapter().getItemCount() > 0);
    }
}
