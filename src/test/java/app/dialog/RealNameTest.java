/*
 * verify opens RealNameDialog through the router, types a name and an ID into its first and second
 * fields, and taps the submit button. It returns the dialog so a test can advance the dialog's
 * clock with act. The first test sends inputs that must not reach the server, then a valid
 * adult's, which is kept in the save. It also checks that a second request is held until 5 s have
 * passed. The second test calls Validators directly.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static standin.Steps.answered;
import static standin.Steps.count;
import static standin.Steps.frames;
import static standin.Steps.router;
import static standin.Steps.save;
import static standin.Steps.shown;
import static standin.Steps.type;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.bounds.Validators;
import standin.Started;
import standin.Steps;

/** Job 5: the real-name check sends nameCardIdCheck only for a valid adult, agreed and not within 5 s of the last. */
@RunWith(RobolectricTestRunner.class)
public class RealNameTest {
    @After
    public void stop() {
        Steps.closeDialogs();
    }

    private static RealNameDialog verify(String name, String id) throws Exception {
        router().showRealName();
        Steps.dialogsStill();
        RealNameDialog dialog = shown(RealNameDialog.class);
        type(dialog, 0, name);
        type(dialog, 1, id);
        Started.device().tap("立即认证");
        frames(5);
        return dialog;
    }

    @Test
    public void anAdultsNameAndIdAreCheckedByTheServerAndKept() throws Exception {
        Steps.game();
        // Nothing is sent before the agreement tap, even for an otherwise valid ID; act(5) moves
        // the dialog's clock on 5 s so this attempt does not hold back the later ones.
        verify("张三", "11010519491231002X").act(5);
        assertEquals(0, count("nameCardIdCheck"));
        Started.device().tap("我已阅读并同意");
        // This ID's birth date makes the holder a minor, so no request goes out.
        verify("张三", "110105202001010015");
        // This ID fails the check-character test, as the validator test below also asserts.
        verify("张三", "110105199003071238");
        assertEquals(0, count("nameCardIdCheck"));

        answered("nameCardIdCheck", () -> verify("张三", "11010519491231002x"));
        // The ID is kept exactly as typed, lowercase x included.
        assertEquals("11010519491231002x", save().realId);
        assertTrue(Steps.waitFor(() -> shown(RealNameDialog.class) == null));
        // opened again within 5 s of that request, it waits however valid the input
        RealNameDialog again = verify("李四", "110105850312001");
        assertEquals(1, count("nameCardIdCheck"));
        // Advancing 5 s lifts the wait, so the same input now sends its request.
        again.act(5);
        answered("nameCardIdCheck", () -> verify("李四", "110105850312001"));
        assertEquals("李四", save().realName);
    }

    @Test
    public void namesAreChineseOfTwoToFifteenAndIdsCarryTheirCheckCharacter() {
        assertTrue(Validators.isValidName("欧阳·娜娜"));
        assertFalse(Validators.isValidName("张"));
        assertFalse(Validators.isValidName("Zhang San"));
        assertFalse(Validators.isValidName("张三张三张三张三张三张三张三张三"));
        // A 15-digit ID has no check character and passes on digits alone, while a letter in it
        // fails.
        assertTrue(Validators.isValidId("110105850312001"));
        assertFalse(Validators.isValidId("11010585031200X"));
        assertFalse(Validators.isValidId("110105199003071238"));
    }
}
