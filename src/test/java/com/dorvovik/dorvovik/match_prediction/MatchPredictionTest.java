/*
 * Walks one poll answer from the match list to the leaderboard: each screen is built from the
 * Intent the previous one started when its first row is tapped, so the steps must run in this
 * order. EarningsUser signs the user in at the start, and signOut runs after each test. The saved
 * choice is read back from the backend's predictions, and the leaderboard is checked for the
 * user's name, prediction count and score.
 */
package com.dorvovik.dorvovik.match_prediction;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvovik.dorvovik.EarningsUser;
import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.StubBackend;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Match prediction: a user answers a poll of an upcoming match and then sees it on the leaderboard. */
@RunWith(RobolectricTestRunner.class)
public class MatchPredictionTest {

    @BeforeClass
    public static void backend() {
        StubBackend.start();
    }

    @After
    public void signOut() {
        // Runs after each test so the next one starts without this user.
        EarningsUser.signOut();
    }

    /** Taps the first row of the list once it shows; returns the activity that starts. */
    private static Intent tapFirst(Activity page, RecyclerView list) throws InterruptedException {
        // Waits for the first row to bind, clicks it and returns the started Intent, from which
        // the caller builds the next screen.
        StubBackend.waitFor("the list", () -> list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        return shadowOf(page).getNextStartedActivity();
    }

    @Test
    public void answeredPollShowsOnTheLeaderboard() throws Exception {
        EarningsUser user = EarningsUser.signIn("Arjun");
        AllMatchesOnlyActivity matches = Robolectric.buildActivity(AllMatchesOnlyActivity.class).setup().get();
        // The upcoming tab's list can only be found once the fragment has a view.
        StubBackend.waitFor("the upcoming tab", () -> matches.upcomingFragment.getView() != null);
        Intent match = tapFirst(matches, matches.upcomingFragment.getView().findViewById(R.id.matches_rv));

        AllMatchQuestionActivity polls = Robolectric.buildActivity(AllMatchQuestionActivity.class, match).setup().get();
        Intent poll = tapFirst(polls, polls.findViewById(R.id.question_rv));

        MatchQuestionsActivity question = Robolectric.buildActivity(MatchQuestionsActivity.class, poll).setup().get();
        assertEquals("Submit", ((Button) question.findViewById(R.id.save)).getText().toString());
        RecyclerView choices = question.findViewById(R.id.choices_rv);
        // Position 1 is the second choice, so it must be bound before it is clicked.
        StubBackend.waitFor("the choices", () -> choices.findViewHolderForAdapterPosition(1) != null);
        choices.findViewHolderForAdapterPosition(1).itemView.performClick();
        question.findViewById(R.id.save).performClick();
        // A finishing activity marks the answer as submitted.
        StubBackend.waitFor("the answer saved", question::isFinishing);
        JsonObject vote = null;
        // The last prediction by this user is kept, and its choice is checked.
        for (JsonElement p : StubBackend.state().getAsJsonArray("predictions")) {
            if (p.getAsJsonObject().get("user").getAsInt() == user.id) {
                vote = p.getAsJsonObject();
            }
        }
        assertEquals(112, vote.get("choice").getAsInt());   // the second choice of the first poll

        polls.findViewById(R.id.leader_board).performClick();
        LeaderBoardActivity board = Robolectric.buildActivity(LeaderBoardActivity.class,
                shadowOf(polls).getNextStartedActivity()).setup().get();
        TextView predictions = board.findViewById(R.id.prediction);
        // The user's name showing means the row has loaded; then one prediction must be counted.
        StubBackend.waitFor("the user's row", () -> "Arjun".equals(((TextView) board.findViewById(R.id.user_name)).getText().toString()));
        assertEquals("1", predictions.getText().toString());
        assertEquals("0", ((TextView) board.findViewById(R.id.score)).getText().toString());   // the match is still to come
    }
}
