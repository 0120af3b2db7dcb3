/*
 * Exercises dragon 2 through the lanes tab, the detail panel, egg hatching and the color dragon
 * upgrade. Setup keeps the save's PlayerData2 and the PetInfo of dragon 2 in fields. Each test
 * sets both the user's dragons map and the pet's own level so the two stay in step. Every money or
 * diamond check is made against the amount read just before the action and the cost taken from the
 * same tables the game charges from.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static standin.Steps.answered;
import static standin.Steps.router;
import static standin.Steps.save;
import static standin.Steps.shown;
import static standin.Steps.tapActor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.battle.GameUtils;
import app.data.PetTable3;
import app.endless.EggHatchView;
import app.game3.PetUpgradeDialog;
import app.game3.PlayerData2;
import app.bounds.ProtectedInt;
import app.ui.SkillInfoPanel2;
import standin.Steps;

/** Job 33: the dragons of the lanes tab level up, hatch for diamonds and open their details; the color dragon stars up. */
@RunWith(RobolectricTestRunner.class)
public class DragonsTest {
    PlayerData2 user;
    /**
     * The PetInfo is the save table's own object, so setLevel here changes what the game's panels
     * read.
     */
    PetTable3.PetInfo dragon;

    @Before
    public void start() throws Exception {
        Steps.game();
        user = save().userData;
        dragon = save().pets.getPet(2);
    }

    @After
    public void stop() {
        Steps.closeDialogs();
    }

    @Test
    public void dragonLevelsUpForGoldAndShowsItsDetails() throws Exception {
        // ProtectedInt(1) and setLevel(1) give the same level in the user map and in the pet
        // table; the asserts after the tap check both counts.
        user.dragons.put(2, new ProtectedInt(1));
        dragon.setLevel(1);
        // 100,000 gold is added so the level-up can be paid for whatever it costs.
        user.addMoney(100_000, 0);
        long money = user.getMoneyCount();
        SkillInfoPanel2 slot = lanesSlot();
        tapActor(slot.getEvolveButton());
        // One tap raises both counters from 1 to 2.
        assertEquals(2, dragon.skillCounter.get());
        assertEquals(2, user.getDragonLevel(2));
        // The gold charged is read from lastUpdate on the pet's first record, so the check follows
        // that table value rather than a fixed number.
        assertEquals(money - dragon.records.get(0).lastUpdate, user.getMoneyCount());

        // The slot's first child is tapped to open the dragon's detail panel.
        tapActor(slot.getChildren().first());
        assertTrue(Steps.waitFor(() -> shown(DragonDetailPanel.class) != null));
    }

    /** A dragon with no level yet (the travel dialog opens the home's current one) shows its details, level-up disabled. */
    @Test
    public void levelZeroDragonShowsDetailsWithLevelUpDisabled() throws Exception {
        user.dragons.put(2, new ProtectedInt(0));
        dragon.setLevel(0);
        user.addMoney(100_000, 0);
        router().showDragonDetail(dragon);
        assertTrue(Steps.waitFor(() -> shown(DragonDetailPanel.class) != null));
        // At level 0 the panel still opens, but its evolve button is disabled.
        assertTrue(shown(DragonDetailPanel.class).evolveButton.isDisabled());
    }

    /** An egg still incubating hatches at once for diamonds (by its time left); the hatch then plays. */
    @Test
    public void eggHatchesForDiamonds() throws Exception {
        user.dragons.put(2, new ProtectedInt(0));
        // Dragon 2 is at level 0 with 600 in incubation, and minutesToLevel(600) turns that into
        // the diamond price checked after the confirm.
        user.incubation.put(2, 600);
        user.addDiamondSrc(100, 0);
        int diamonds = user.getDiamonds();
        SkillInfoPanel2 slot = lanesSlot();
        tapActor(slot.getEvolveButton());
        assertTrue(Steps.showsText(GameUtils.formatText("tip_inbocate_egg_by_diamond", GameUtils.getText(dragon.name))));
        Steps.tap("text_confirm");
        assertEquals(diamonds - GameUtils.minutesToLevel(600), user.getDiamonds());
        assertEquals(1, user.getDragonLevel(2));
        assertTrue(Steps.waitFor(() -> shown(EggHatchView.class) != null));
        // The hatch view is removed by hand so it does not stay on stage after the test.
        shown(EggHatchView.class).remove();
    }

    /** The color dragon stars up for diamonds once the server has action 14. */
    @Test
    public void colorDragonStarsUpForDiamonds() throws Exception {
        // The star-up cost is read from colorDragons entry 1, which matches this starting level;
        // after one tap the level must be 2.
        user.colorDragonLevel.set(1);
        user.addDiamondSrc(100, 0);
        int diamonds = user.getDiamonds();
        router().showPetUpgrade();
        answered("connectServer", () -> Steps.tap(shown(PetUpgradeDialog.class), "text_levelup"));
        assertEquals(2, user.colorDragonLevel.get());
        assertEquals(diamonds - save().colorDragons.get(1).levelupCost, user.getDiamonds());
    }

    /**
     * Opens home on tab 1, waits for the dialogs to settle, and returns the SkillInfoPanel2 whose
     * user object is this test's dragon; the test fails if no such slot is shown.
     */
    SkillInfoPanel2 lanesSlot() throws Exception {
        router().showHome(1);
        Steps.dialogsStill();
        SkillInfoPanel2 slot = shown(SkillInfoPanel2.class, p -> p.getUserObject() == dragon);
        assertNotNull(slot);
        return slot;
    }
}
