/*
 * Follows one save through the phone and the server. After 31 s of update, the profile preference
 * holds the DES-encrypted save with the new diamond total. After 240 s more, the server's copy
 * holds it too. Once another phone restores the same hero with its code, the next upload sets
 * restriction flag 4 and shows the data-expired tip.
 */
package app.game2;

import static org.junit.Assert.assertTrue;
import static standin.Steps.answered;
import static standin.Steps.save;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.badlogic.gdx.Gdx;

import app.battle.GameUtils;
import app.bounds.DesCodec;
import game.net.RestrictionFlags;
import standin.Started;
import standin.Steps;

/** Job 57: every 30 s the save is kept on the phone (DES, save key), every 240 s it goes up; a save taken to another phone expires here. */
@RunWith(RobolectricTestRunner.class)
public class SaveUploadTest {
    @Test
    public void saveIsKeptLocallyAndUploadedUntilAnotherPhoneTakesIt() throws Exception {
        Steps.game();
        // The other phone restores with the code this call returns.
        String code = Steps.nameHero("eve");
        SaveProfile save = save();
        save.userData.addDiamondSrc(7, 0);
        // The text expected in both copies, for example "diamond:57" when the total after the 7
        // are added is 57.
        String diamonds = "diamond:" + save.userData.getDiamonds();

        // 31 seconds passes the 30 s local-save interval but not the 240 s upload interval.
        save.update(31);
        String local = Gdx.app.getPreferences("dragon_profile.dat").getString("profile");
        assertTrue(DesCodec.decryptHex(local, SaveProfile.getSaveKey()).contains(diamonds));
        // 240 seconds reaches the upload interval. The update is wrapped so the test waits for
        // saveData to be answered.
        answered("saveData", () -> save.update(240));
        assertTrue(Started.server().savedData("eve").contains(diamonds));
        // Flag 4 stays clear while this phone still holds the save.
        assertTrue(!RestrictionFlags.hasFlag(4));

        Steps.otherPhoneRestores("eve", code);
        // The same upload now finds that the save was taken to the other phone.
        answered("saveData", () -> save.update(240));
        assertTrue(RestrictionFlags.hasFlag(4));
        assertTrue(Steps.showsText(GameUtils.getText("tip_game_data_expire")));
    }
}
