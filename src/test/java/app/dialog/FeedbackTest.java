/*
 * Checks the feedback dialog in one pass. It first sends with empty text, then with the hidden
 * code, then with real text. The server's feedback calls are counted and its records are searched,
 * so a send that happens only on the client can be told apart from one that reaches the server.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static standin.Steps.answered;
import static standin.Steps.count;
import static standin.Steps.frames;
import static standin.Steps.router;
import static standin.Steps.shown;
import static standin.Steps.tap;
import static standin.Steps.type;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.battle.GameUtils;
import standin.Started;
import standin.Steps;

/** Job 61: feedback and contact go to the server; empty text and the hidden code #52037 send nothing. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
    @Test
    public void feedbackIsSentButHiddenCodesActHere() throws Exception {
        Steps.game();
        router().showFeedback();
        frames(3);
        FeedbackDialog dialog = shown(FeedbackDialog.class);
        // Sending with nothing typed only shows the empty-text tip.
        tap(dialog, "text_send");
        assertTrue(Steps.showsText(GameUtils.getText("tip_feedback_is_empty")));
        // The code is typed with spaces on both sides, and it still acts, so the text is matched
        // without its surrounding spaces.
        type(dialog, 0, " #52037 ");
        tap(dialog, "text_send");
        // The hidden code opens DailyRewardDialog instead of sending anything.
        assertTrue(shown(DailyRewardDialog.class) != null);
        // No feedback call was made for either the empty text or the code.
        assertEquals(0, count("feedback"));
        Steps.closeDialogs();

        router().showFeedback();
        type(dialog, 0, "the game froze");
        // Field 0 holds the feedback text and field 1 the contact; both must appear in the server
        // record that starts with "feedback ".
        type(dialog, 1, "qq 123");
        answered("feedback", () -> tap(dialog, "text_send"));
        assertTrue(Started.server().records().stream().anyMatch(r -> r.startsWith("feedback ") && r.contains("the game froze") && r.contains("qq 123")));
        assertTrue(Steps.showsText(GameUtils.getText("tip_feedback_success")));
    }
}
