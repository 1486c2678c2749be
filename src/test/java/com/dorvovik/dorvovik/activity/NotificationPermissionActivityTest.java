/*
 * Checks where the start activity forwards for four sets of stored values. With nothing stored it
 * goes to language choice. With only a language it goes to login. With a token and language but no
 * categories it goes to category choice. With a token and categories it goes to the landing
 * screen. Each case wipes Paper, writes only the non-null values, builds the activity and reads
 * the first activity it started.
 */
package com.dorvovik.dorvovik.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dorvovik.dorvovik.CategoryActivity;
import com.dorvovik.dorvovik.ChooseLanguageActivity;
import com.dorvovik.dorvovik.landing.LandingActivity;
import com.dorvovik.dorvovik.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.paperdb.Paper;

/** The oldest start: on a phone of no listed maker it forwards at once, by the stored token, categories and language. */
@RunWith(RobolectricTestRunner.class)
public class NotificationPermissionActivityTest {

    /**
     * Destroying the book first keeps values from an earlier case or test class out of this one.
     */
    private static String startLeadsTo(String token, String categories, String language) {
        Paper.init(RuntimeEnvironment.getApplication());
        Paper.book().destroy();
        // A null argument leaves the key absent instead of writing null.
        if (token != null) {
            Paper.book().write("access_token", token);
        }
        if (categories != null) {
            Paper.book().write("categories", categories);
        }
        if (language != null) {
            Paper.book().write("language", language);
        }
        NotificationPermissionActivity page = Robolectric.buildActivity(NotificationPermissionActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NotificationPermissionActivity.class)).setup().get();
        // If nothing was started, getNextStartedActivity returns null and this line throws,
        // failing the test.
        return shadowOf(page).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void routesByTokenCategoriesAndLanguage() {
        assertEquals(ChooseLanguageActivity.class.getName(), startLeadsTo(null, null, null));
        assertEquals(LoginActivity.class.getName(), startLeadsTo(null, null, "Hindi"));
        assertEquals(CategoryActivity.class.getName(), startLeadsTo("token", null, "Hindi"));
        // The landing screen is reached with no language stored at all, so a token plus categories
        // is enough.
        assertEquals(LandingActivity.class.getName(), startLeadsTo("token", "1,2,3", null));
    }
}
