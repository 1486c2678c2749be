/*
 * Checks the live-scheduling screens. The first test checks the form: the date and time pickers
 * write their values into the fields in a fixed format, and the thumbnail picker can be opened and
 * cancelled. The second test checks ScheduleLiveFragment, which shows a user's next upcoming live,
 * shows an empty view when the user has only past lives, and can open the form. Scheduled lives
 * are written both into the stub backend's state and into LiveState. The user's token and id go
 * into Paper, which the fragment reads.
 */
package com.dorvovik.dorvovik.bolo_new.ui.upcomingLive.scheduleList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.StubBackend;
import com.dorvovik.dorvovik.bolo_new.ui.go_live.openlive.activities.LiveState;
import com.dorvovik.dorvovik.notification.NotificationUsers;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import io.paperdb.Paper;
import schedule.ScheduleLiveFragment;

@RunWith(RobolectricTestRunner.class)
public class CreateScheduleLiveTest {

    @BeforeClass
    public static void stub() {
        StubBackend.start();
    }

    @After
    public void forget() {
        // Clears Paper after each test so the token and user id written here do not reach another
        // test.
        Paper.book().destroy();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void theFormTakesTheChosenDayAndStartTime() {
        Context context = RuntimeEnvironment.getApplication();
        // as the profile's schedule screen opens it
        CreateScheduleLive page = Robolectric.buildActivity(CreateScheduleLive.class, new Intent(context, CreateScheduleLive.class)).setup().get();
        assertEquals("Schedule Live Stream", text(page.getWindow().getDecorView(), R.id.tv_heading_edit_prof));

        page.findViewById(R.id.DateScheduledInput).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The month argument counts from zero, so 0 is January and the field is expected to read
        // 01/15/2031.
        date.updateDate(2031, 0, 15);
        date.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("01/15/2031", text(page.getWindow().getDecorView(), R.id.DateScheduledInput));

        page.findViewById(R.id.StartTimeInput).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
        // 19:05 on a 24-hour clock is expected to show as 07:05 PM in 12-hour form.
        time.updateTime(19, 5);
        time.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("07:05 PM", text(page.getWindow().getDecorView(), R.id.StartTimeInput));

        // the thumbnail field offers the gallery and a cancel, both on screen
        page.findViewById(R.id.AddThumbnailInput).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A height above zero means both buttons were laid out with room on screen, not just
        // inflated.
        View picker = ((DialogFragment) page.getSupportFragmentManager().findFragmentByTag("PickerDialog")).requireView();
        assertTrue(picker.findViewById(R.id.btn_pick_gallery).getHeight() > 0 && picker.findViewById(R.id.btn_cancel_picker).getHeight() > 0);
        picker.findViewById(R.id.btn_cancel_picker).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(page.getSupportFragmentManager().findFragmentByTag("PickerDialog"));
    }

    @Test
    public void theScheduleShowsTheNextLaterLiveAndNotOneAlreadyPast() throws InterruptedException {
        NotificationUsers me = NotificationUsers.signUp();
        long now = System.currentTimeMillis();
        JsonArray lives = StubBackend.state().getAsJsonArray("scheduled_lives");
        // Three lives for the same user, one day in the past, three days ahead and one day ahead;
        // only the one a day ahead is the next upcoming one, even though it is added last.
        lives.add(scheduled(me.id, "s" + me.id + "a", "Yesterday's jam", now - 86_400_000L));
        lives.add(scheduled(me.id, "s" + me.id + "b", "Weekend jam", now + 3 * 86_400_000L));
        lives.add(scheduled(me.id, "s" + me.id + "c", "Tomorrow's jam", now + 86_400_000L));
        // The same array is also put into LiveState, so the screen finds the lives whichever of
        // the two sources it reads.
        LiveState.put("scheduled_lives", lives);
        Paper.init(RuntimeEnvironment.getApplication());
        Paper.book().destroy();
        Paper.book().write("access_token", me.token);
        // The user id is stored as a string, next to the token.
        Paper.book().write("user_id", "" + me.id);

        View shown = show();
        StubBackend.waitFor("the scheduled live", () -> "Tomorrow's jam".equals(text(shown, R.id.tv_scheduled_title)));
        assertEquals(View.GONE, shown.findViewById(R.id.tv_empty).getVisibility());

        NotificationUsers other = NotificationUsers.signUp();
        // The second user's only live ended a minute ago. The array still holds the first user's
        // lives, so the fragment has to pick by user id as well as by time.
        lives.add(scheduled(other.id, "s" + other.id, "Done already", now - 60_000L));
        LiveState.put("scheduled_lives", lives);
        // Only user_id changes; the token stays the first user's, and the new fragment reads the
        // second user's id.
        Paper.book().write("user_id", "" + other.id);
        View none = show();
        StubBackend.waitFor("no scheduled live", () -> none.findViewById(R.id.tv_empty).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, none.findViewById(R.id.tv_scheduled_title).getVisibility());

        none.findViewById(R.id.btn_schedule).performClick();
        Intent started = shadowOf((android.app.Activity) none.getContext()).getNextStartedActivity();
        assertEquals(CreateScheduleLive.class.getName(), started.getComponent().getClassName());
    }

    /** The profile's schedule screen, shown over a page as the own profile shows it. */
    private static View show() {
        // A bare FragmentActivity hosts the fragment. commitNow adds it at once, so its view
        // exists when requireView is called.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ScheduleLiveFragment fragment = new ScheduleLiveFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment.requireView();
    }

    /**
     * Builds one scheduled-live row with the fields the tests set; start_time is in epoch
     * milliseconds, the same base as System.currentTimeMillis().
     */
    private static JsonObject scheduled(int user, String id, String title, long start) {
        JsonObject row = new JsonObject();
        row.addProperty("user_id", user);
        row.addProperty("id", id);
        row.addProperty("title", title);
        row.addProperty("start_time", start);
        return row;
    }
}
