/*
 * Reads the first campaign from StubServer's get_campaigns endpoint over plain HTTP and hands it
 * to CampaignPage as an intent extra, together with position 0. It then checks the guideline text,
 * the text of the share intent, and where the join button leads. Paper's book is wiped before each
 * test, so a test is a guest unless it writes an access token first. The second test writes a
 * token, and its join goes to recording with the campaign's hashtag instead of to login.
 */
package com.dorvovik.dorvovik.discover;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.StubBackend;
import com.dorvovik.dorvovik.bolo_new.ui.login.LoginPage;
import com.dorvovik.dorvovik.upload_video.UploadVideoPage;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import campaign.Campaign;
import io.paperdb.Paper;
import stubs.StubServer;

/**
 * A campaign opened from the home screen (TrendingFollowingPage.openCampaign: the campaign of the home
 * screen's get_campaigns list, its "position"): its guideline, share and join.
 */
@RunWith(RobolectricTestRunner.class)
public class CampaignPageTest {

    @BeforeClass
    public static void backend() {
        StubBackend.start();
    }

    @Before
    public void noStoredState() {   // Paper's book outlives a test in this JVM
        Paper.init(RuntimeEnvironment.getApplication());
        // Leaves no access_token behind from an earlier test; the first test relies on this to be
        // treated as a guest.
        Paper.book().destroy();
    }

    /** The first campaign of the list the home screen loads (api/v3/get_campaigns), read as the home screen reads it. */
    private static Campaign homeCampaign() throws Exception {
        // The URL is built from the host and port StubServer reports, and the trailing slash is
        // part of the requested path.
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + StubServer.address() + "/api/v3/get_campaigns/").openConnection();
        try (InputStream in = c.getInputStream()) {
            String reply = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // Takes results[0] of the reply and parses it with Campaign.fromJson. A reply without
            // "results", or with an empty array, throws JSONException and fails the test.
            return Campaign.fromJson(new JSONObject(reply).getJSONArray("results").getJSONObject(0));
        }
    }

    private static CampaignPage open(Campaign campaign) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CampaignPage.class);
        // The campaign travels as an intent extra, so Campaign must be Parcelable or Serializable
        // for this putExtra call to compile.
        intent.putExtra("campaign", campaign);
        // Matches results[0], the campaign that homeCampaign read.
        intent.putExtra("position", 0);
        return Robolectric.buildActivity(CampaignPage.class, intent).setup().get();
    }

    @Test
    public void aCampaignShowsItsGuidelineSharesItsLinkAndSendsAGuestToLogIn() throws Exception {
        CampaignPage page = open(homeCampaign());
        assertEquals("Post a dance video with #dance by Sunday.",
                ((TextView) page.findViewById(R.id.tv_guideline_info)).getText().toString().trim());

        page.findViewById(R.id.iv_share).performClick();
        Intent chooser = shadowOf(page).getNextStartedActivity();
        // The share is wrapped in a chooser, so the ACTION_SEND intent that carries the text is
        // nested in the chooser's EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Dance week #dance\nhttps://www.videoapp.example/campaign/dance-week", send.getStringExtra(Intent.EXTRA_TEXT));

        page.findViewById(R.id.btn_join_campaign).performClick();
        // A guest's join is started for a result, so it is read with
        // getNextStartedActivityForResult; getNextStartedActivity would not return it.
        assertEquals(LoginPage.class.getName(), shadowOf(page).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void joiningWhenLoggedInRecordsAVideoWithTheCampaignHashtag() throws Exception {
        // Written before the page is built, so the page finds a token and treats the user as
        // logged in.
        Paper.book().write("access_token", "campaign-test-token");
        CampaignPage page = open(homeCampaign());
        page.findViewById(R.id.btn_join_campaign).performClick();
        Intent record = shadowOf(page).getNextStartedActivity();
        assertEquals(UploadVideoPage.class.getName(), record.getComponent().getClassName());
        // The recording page receives the campaign's tag with its leading '#'.
        assertEquals("#dance", record.getStringExtra("hash_tag"));
    }
}
