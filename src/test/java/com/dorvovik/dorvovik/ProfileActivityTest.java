package com.dorvovik.dorvovik;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import com.facebook.FacebookSdk;
import com.google.gson.JsonElement;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.paperdb.Paper;

/** The older profile screen of another user, opened as the older notification list opens it ("user_id_following"). */
@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

    @BeforeClass
    public static void backend() {
        StubBackend.start();
    }

    /** The screen holds a Facebook token tracker; the SDK is started as the app's manifest entry starts it (login area). */
    @Before
    public void facebookSdk() {
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.setApplicationId("fb100000000000000");
            FacebookSdk.sdkInitialize(RuntimeEnvironment.getApplication());
        }
    }

    @After
    public void forgetSession() {
        Paper.book().destroy();
    }

    private static int followerCount(int id) {
        for (JsonElement u : StubBackend.state().getAsJsonArray("users")) {
            if (u.getAsJsonObject().get("id").getAsInt() == id) {
                return u.getAsJsonObject().getAsJsonObject("userprofile").get("follower_count").getAsInt();
            }
        }
        throw new AssertionError("no user " + id);
    }

    @Test
    public void followRaisesTheFollowerCount() throws Exception {
        SignedInUser.signUp(RuntimeEnvironment.getApplication(), "Legacy Follower");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class).putExtra("user_id_following", "3");
        ProfileActivity page = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
        View follow = page.findViewById(R.id.follow);
        StubBackend.waitFor("the profile", () -> page.user != null && follow.getVisibility() == View.VISIBLE);
        assertEquals("Meena Iyer", page.user_name.getText().toString());
        int before = followerCount(3);
        assertEquals(String.valueOf(before), page.follower.getText().toString());

        follow.performClick();
        StubBackend.waitFor("the follow at the backend", () -> followerCount(3) == before + 1);
        StubBackend.waitFor("the new count", () -> page.follower.getText().toString().equals(String.valueOf(before + 1)));
        assertEquals(View.VISIBLE, page.findViewById(R.id.un_follow).getVisibility());
    }
}
