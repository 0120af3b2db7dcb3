package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static standin.Steps.frames;
import static standin.Steps.router;
import static standin.Steps.save;
import static standin.Steps.shown;
import static standin.Steps.tap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import app.battle.GameUtils;
import app.game2.GamePrefs;
import app.game2.SaveProfile;
import standin.Steps;

/** Job 60: a save handed to SaveFileDialog2 replaces the phone's save; text that is no save opens nothing. */
@RunWith(RobolectricTestRunner.class)
public class LocalSaveFileTest {
    @Test
    public void handedSaveReplacesThePhonesSave() throws Exception {
        Steps.game();
        router().showSaveData("{not a save");
        frames(3);
        assertNull(shown(SaveFileDialog2.class));

        save().userData.setHeroLevel(5);
        String kept = save().toJsonString();
        save().userData.setHeroLevel(1);
        router().showSaveData(kept);
        frames(3);
        tap(shown(SaveFileDialog2.class), "tip_restore_immediately");
        tap("text_confirm");
        assertEquals(5, new SaveProfile().userData.getEnergy());
    }

    /** A stored save that cannot be decrypted (garbage restored from the server) starts a fresh profile. */
    @Test
    public void undecryptableSaveStartsFresh() throws Exception {
        Steps.game();
        Preferences stored = Gdx.app.getPreferences("dragon_profile.dat");
        String kept = stored.getString("profile", null);
        stored.putString("profile", "no save from the server").flush();
        try {
            // a new profile's starting gold and first dragon
            SaveProfile fresh = new SaveProfile();
            assertEquals(800, fresh.userData.getMoneyCount());
            assertEquals(1, fresh.userData.getDragonLevel(1));
        } finally {
            stored.putString("profile", kept).flush();
        }
    }

    /** A save file stored as the wand's reset stores it opens, and explains the save's restore. */
    @Test
    public void storedSaveFileExplainsItsRestore() throws Exception {
        Steps.game();
        GamePrefs.setOldData(save().toEncryptedString());
        router().showSaveFile();
        frames(3);
        String tip = GameUtils.getText("tip_restore_save_file");
        SaveFileDialog dialog = shown(SaveFileDialog.class);
        assertNotNull(shown(Label.class, l -> tip.contentEquals(l.getText()) && l.isDescendantOf(dialog)));
    }
}
