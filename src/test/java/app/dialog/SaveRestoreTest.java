/*
 * Names the hero through NameInputDialog, restores saves through SafeCodeLoginDialog and
 * RestoreSaveDialog, and checks the upload poll's SyncProgressDialog. nameHero does the naming
 * only while code is still null. The static code and codeShown fields then carry the safe code and
 * screen text from that single run into later tests. NAME_ASCENDING order runs the title test
 * first, before any naming. Each test closes its dialogs afterwards.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static standin.Steps.answered;
import static standin.Steps.frames;
import static standin.Steps.router;
import static standin.Steps.save;
import static standin.Steps.shown;
import static standin.Steps.tap;
import static standin.Steps.type;

import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;

import com.badlogic.gdx.Gdx;

import app.battle.GameUtils;
import app.game2.SaveProfile;
import standin.Started;
import standin.Steps;

/** Jobs 55 and 58: a save named through the game, restored through its restore dialog. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the title's test first, before the others pass the title
public class SaveRestoreTest {
    /**
     * Static so the value survives JUnit's new instance per test; set by the first nameHero call
     * and reused after.
     */
    static String code;
    static String codeShown;

    @After
    public void stop() {
        Steps.closeDialogs();
    }

    /** The game names its hero once: names wider than 12 (a Chinese character counts 2) or with symbols only show a tip. */
    private static String nameHero() throws Exception {
        Steps.game();
        // Later calls only restart the game and return the kept code.
        if (code == null) {
            router().showNameInput();
            frames(3);
            NameInputDialog dialog = shown(NameInputDialog.class);
            int uploads = Steps.count("saveUserName");
            // The first two names must be refused: seven Chinese characters count 14, over the
            // limit of 12, and the second holds a symbol. Only the third is accepted and uploaded.
            for (String name : new String[] {"龙龙龙龙龙龙龙", "cy!", "ann"}) {
                type(dialog, 0, name);
                if (name.equals("ann")) {
                    // Only the accepted name waits for the server's answer, since the refused ones
                    // send nothing.
                    answered("saveUserName", () -> tap("text_confirm"));
                } else {
                    tap("text_confirm");
                }
                // The upload count must read uploads, uploads, then uploads + 1 across the three
                // names.
                assertEquals(uploads + (name.equals("ann") ? 1 : 0), Steps.count("saveUserName"));
            }
            code = Started.server().safeCode("ann");
            // The screen text is caught right after naming, while the safe code is still on
            // screen.
            codeShown = Started.device().screenText();
        }
        return code;
    }

    /** The title's code-login button opens the restore by name and safe code, which finds a save named on another phone. */
    @Test
    public void codeLoginOnTheTitleFindsASaveNamedOnAnotherPhone() throws Exception {
        Started.title();
        SaveProfile theirs = new SaveProfile();
        theirs.userData.heroName = "bob";
        // Registers a profile named bob as if named on another phone and returns its safe code for
        // typing into the login.
        String code = Steps.otherPhoneNames("bob", theirs.toJsonString());
        assertTrue(tap("text_transfer_data"));
        SafeCodeLoginDialog login = shown(SafeCodeLoginDialog.class);
        type(login, 0, "bob");
        type(login, 1, code);
        // queryUserData must be answered before RestoreSaveDialog can open.
        answered("queryUserData", () -> tap("text_confirm"));
        assertNotNull(shown(RestoreSaveDialog.class));
    }

    /** Job 55: the name and the whole save go up; the server's safe code is kept and shown. */
    @Test
    public void namingTheHeroUploadsTheSaveAndShowsTheSafeCode() throws Exception {
        String code = nameHero();
        assertEquals(code, save().userData.safeCode);
        assertTrue(codeShown.contains(GameUtils.formatText("tip_safe_code_is", code)));
        assertTrue(Started.server().savedData("ann").contains("heroName:ann"));
    }

    /** Job 58: the named save comes back over local changes through SafeCodeLoginDialog and RestoreSaveDialog. */
    @Test
    public void savedGameIsRestoredByNameAndSafeCode() throws Exception {
        String code = nameHero();
        int diamonds = save().userData.getDiamonds();
        // The 500 extra diamonds are a local change the restore must undo; diamonds keeps the
        // value from before it.
        save().userData.addDiamondSrc(500, 0);

        router().showRecharge();
        frames(3);
        SafeCodeLoginDialog login = shown(SafeCodeLoginDialog.class);
        type(login, 0, "ann");
        type(login, 1, "wrong1");
        answered("queryUserData", () -> tap("text_confirm"));
        // A wrong safe code opens no RestoreSaveDialog and leaves the login dialog open for the
        // second try below.
        assertNull(shown(RestoreSaveDialog.class));

        type(login, 1, code);
        answered("queryUserData", () -> tap("text_confirm"));
        tap("tip_restore_immediately");
        answered("confirmUserData", () -> tap("text_confirm"));
        // Confirming the restore finishes the activity; a new SaveProfile then reads what was
        // stored.
        assertTrue(((android.app.Activity) Gdx.app).isFinishing());

        SaveProfile restored = new SaveProfile();
        assertEquals("ann", restored.userData.heroName);
        assertEquals(diamonds, restored.userData.getDiamonds());
    }

    /**
     * Job 57: the 240 s upload poll finds the uploads behind the server's sync interval
     * (the last ones failed) and holds play on the sync dialog until the server has stored one.
     */
    @Test
    public void overdueUploadHoldsPlayOnTheSyncDialogUntilStored() throws Exception {
        Steps.game();
        SaveProfile save = save();
        // With syncTime equal to gameTime the uploads are current, so the 240 s poll shows no sync
        // dialog.
        save.userData.syncTime = (long) save.userData.gameTime;
        answered("saveData", () -> save.update(240));
        assertNull(shown(SyncProgressDialog.class));

        // Putting syncTime 100 s behind gameTime makes the uploads overdue, so the same poll
        // raises SyncProgressDialog and keeps it up until a new saveData is counted.
        save.userData.syncTime = (long) save.userData.gameTime - 100;
        int uploads = Steps.count("saveData");
        save.update(240);
        assertTrue(Steps.waitFor(() -> shown(SyncProgressDialog.class) != null));
        assertTrue(Steps.waitFor(() -> Steps.count("saveData") > uploads));
        assertTrue(Steps.waitFor(() -> shown(SyncProgressDialog.class) == null));
        // needsSync turns false once the server has stored the upload.
        assertTrue(!save.userData.needsSync());
    }
}
