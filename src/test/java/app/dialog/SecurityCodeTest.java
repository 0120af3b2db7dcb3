/*
 * Walks the security-code screen through a Robolectric run. A new hero's code must show on screen,
 * and then the modify dialog gets invalid entries, one valid entry and a second change. Each
 * result is checked against both the save's userData.safeCode and the code held by
 * Started.server() for the hero, and count and answered watch the modifyUserCode requests.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static standin.Steps.answered;
import static standin.Steps.count;
import static standin.Steps.frames;
import static standin.Steps.router;
import static standin.Steps.save;
import static standin.Steps.shown;
import static standin.Steps.tap;
import static standin.Steps.type;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Started;
import standin.Steps;

/** Job 56: the security code is shown, and changed once, to six characters with letters and digits. */
@RunWith(RobolectricTestRunner.class)
public class SecurityCodeTest {
    @Test
    public void securityCodeChangesOnceToSixLettersAndDigits() throws Exception {
        Steps.game();
        String code = Steps.nameHero("dan");
        router().showSecurityCode();
        frames(3);
        assertTrue(Steps.showsText(code));
        tap("text_modify_security_code");
        ModifySecurityCodeDialog dialog = shown(ModifySecurityCodeDialog.class);
        // An all-letter entry, an all-digit entry and a five-character entry are each refused
        // before any request goes out, so the modifyUserCode count stays at zero.
        for (String wrong : new String[] {"abcdef", "123456", "ab12c"}) {
            type(dialog, 0, wrong);
            tap(dialog, "text_confirm_modify");
        }
        assertEquals(0, count("modifyUserCode"));

        // Spaces are stripped, so this nine-character entry becomes ab12c3: six characters that
        // mix letters and digits.
        type(dialog, 0, " ab 12c3 ");
        answered("modifyUserCode", () -> tap(dialog, "text_confirm_modify"));
        assertEquals("ab12c3", save().userData.safeCode);
        assertEquals("ab12c3", Started.server().safeCode("dan"));

        // The second change is valid and answered, yet both copies stay ab12c3, because the code
        // may be changed only once.
        router().showModifySecurityCode();
        frames(3);
        type(dialog, 0, "zz9999");
        answered("modifyUserCode", () -> tap(dialog, "text_confirm_modify"));
        assertEquals("ab12c3", save().userData.safeCode);
        assertEquals("ab12c3", Started.server().safeCode("dan"));
    }
}
