package com.dorvovik.dorvovik;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.dorvovik.dorvovik.edit_profile.EditPhoneNumActivity;
import com.dorvovik.dorvovik.edit_profile.EditProfileNewActivity;
import com.facebook.FacebookSdk;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.paperdb.Paper;

/** The older own profile, opened as the older notification list opens it; its edit button opens the older editor. */
@RunWith(RobolectricTestRunner.class)
public class CurrentUserProfileActivityTest {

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

    @Test
    public void showsTheOwnProfileAndOpensTheEditor() throws Exception {
        SignedInUser me = SignedInUser.signUp(RuntimeEnvironment.getApplication(), "Older Self");
        CurrentUserProfileActivity page = Robolectric.buildActivity(CurrentUserProfileActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CurrentUserProfileActivity.class)).setup().get();
        TextView name = page.findViewById(R.id.tv_name);
        StubBackend.waitFor("the own profile", () -> "Older Self".equals(name.getText().toString()));

        page.findViewById(R.id.edit_profile).performClick();
        Intent started = shadowOf(page).getNextStartedActivity();
        assertEquals(EditProfileNewActivity.class.getName(), started.getComponent().getClassName());
        EditProfileNewActivity editor = Robolectric.buildActivity(EditProfileNewActivity.class, started).setup().get();
        assertEquals(me.username, ((TextView) editor.findViewById(R.id.tv_username)).getText().toString());

        // the phone row opens the number page with the number shown
        String phone = ((TextView) editor.findViewById(R.id.tv_phone_number)).getText().toString();
        editor.findViewById(R.id.rl_phone_number).performClick();
        EditPhoneNumActivity number = Robolectric.buildActivity(EditPhoneNumActivity.class, shadowOf(editor).getNextStartedActivity()).setup().get();
        assertEquals(phone, ((TextView) number.findViewById(R.id.et_phone)).getText().toString());
    }
}
