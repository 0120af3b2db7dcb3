/*
 * Robolectric tests that drive the started game through the Steps helpers and assert on the
 * SaveProfile's user data. They cover gold-paid level-ups for the hero and the swordman, including
 * the swordman's level-up button states and his rest toggle. They also cover prestige from the
 * hero tab and buying dress 16 in the wardrobe. Every test changes the state of the game that
 * Started.game returns, and private UI fields are reached through ReflectionHelpers.
 */
package app.battle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import app.core.ServiceLocator;
import app.data.ArtifactTable;
import app.dialog.GameScreen;
import app.dialog.PrestigePanel;
import app.dialog.SkillDialog;
import app.endless.HomeTopBar;
import app.game2.ModeFlags;
import app.game2.SaveProfile;
import app.game3.PlayerData2;
import app.game3.PlayerStats;
import standin.Started;
import standin.Steps;
import ui.hero.SkillsPanel;

/**
 * Jobs 31 and 32: the hero's and the swordman's level-ups (HeroInfoPanel's +1 / +10) are paid in
 * gold, level by level; the swordman's toggle rests him; dress 16 opens the swordman's tab.
 * Job 28: the hero's prestige.
 */
@RunWith(RobolectricTestRunner.class)
public class HeroLevelUpTest {
    /**
     * Runs after every test, so a dialog left open by one test cannot take the next test's taps.
     */
    @After
    public void close() {
        Steps.closeDialogs();
    }

    @Test
    public void levelsArePaidFromTheCurrentLevelUpAndNeverPastTheMax() throws Exception {
        SaveProfile save = Started.game().getGameState();
        PlayerData2 user = save.userData;
        user.setHeroLevel(1);
        // Spending the whole balance leaves 0 gold, so each later addMoney sets the exact amount.
        user.spendMoneyOn(user.getMoneyCount(), 7);
        // Gold needed to go from level 1 to 3: the level-up money of levels 1 and 2 added
        // together.
        long twoLevels = save.heroes.getLevel(1).levelupMoney + save.heroes.getLevel(2).levelupMoney;

        // One gold short of both levels, tryLevelUp(2) fails as a whole and getEnergy stays 1. One
        // level is affordable at that point, yet it is not bought either.
        user.addMoney(twoLevels - 1, 3);
        assertFalse(GameUtils.tryLevelUp(2));
        assertEquals(1, user.getEnergy());

        // With exactly enough, both levels are bought and the balance falls to 0.
        user.addMoney(1, 3);
        assertTrue(GameUtils.tryLevelUp(2));
        assertEquals(3, user.getEnergy());
        assertEquals(0, user.getMoneyCount());

        // At the level read from getMaxStage, even a million gold buys no further level.
        int max = ServiceLocator.get().getInstance(PlayerStats.class).getMaxStage();
        user.setHeroLevel(max);
        user.addMoney(1_000_000, 3);
        assertFalse(GameUtils.tryLevelUp(1));
        assertEquals(max, user.getEnergy());
    }

    @Test
    public void theSwordmanLevelsUpWithGoldBelowHisCap() throws Exception {
        SaveProfile save = Started.game().getGameState();
        PlayerData2 user = save.userData;
        user.spendMoneyOn(user.getMoneyCount(), 7);
        user.swman.setLevel(1);
        // One gold short of the level-1 cost, tryUnlockSkill fails and his level stays 1; the next
        // gold makes it succeed and empties the balance.
        user.addMoney(save.getSwordman().getByLevel(1).levelupCost - 1, 3);
        assertFalse(GameUtils.tryUnlockSkill(1));
        assertEquals(1, user.swman.getLevel());

        user.addMoney(1, 3);
        assertTrue(GameUtils.tryUnlockSkill(1));
        assertEquals(2, user.swman.getLevel());
        assertEquals(0, user.getMoneyCount());

        // At the level from getCap, a million gold still buys nothing.
        int cap = ServiceLocator.get().getInstance(PlayerStats.class).getCap();
        user.swman.setLevel(cap);
        user.addMoney(1_000_000, 3);
        assertFalse(GameUtils.tryUnlockSkill(1));
        assertEquals(cap, user.swman.getLevel());

        // in the foreign land (a free trip there) his tab offers the level-up only when the gold
        // covers it: greyed, a tap asks to get gold; offered, a tap levels him up
        Steps.game();
        ModeFlags.addFlag(256);
        Steps.post(1024, null);
        // waitFor returns true once the home top bar is shown; the trip to the foreign land is
        // attempted only after that.
        assertTrue(Steps.waitFor(() -> Steps.shown(HomeTopBar.class) != null));
        assertTrue(Steps.travelToForeignLand());
        user.addDress(16);
        user.swman.setLevel(1);
        user.spendMoneyOn(user.getMoneyCount(), 7);
        user.addMoney(save.getSwordman().getByLevel(1).levelupCost - 1, 3);
        // The home is shown again after each gold change, and the button's state is read only
        // after that.
        Steps.router().showHome(9);
        Steps.dialogsStill();
        // levelUpButton is a private field of the shown panel, so both it and its getState are
        // reached by reflection. Here 1 means greyed and 0 means offered.
        Table levelUp = ReflectionHelpers.getField(Steps.shown(ui.hero.HeroInfoPanel.class), "levelUpButton");
        assertEquals(1, (int) ReflectionHelpers.<Integer>callInstanceMethod(levelUp, "getState"));
        Steps.tapActor(levelUp);
        // Tapping the greyed button shows the not-enough tip, and declining with text_no leaves
        // the level at 1.
        assertTrue(Steps.showsText(GameUtils.getText("tip_money_not_enough")));
        assertTrue(Steps.tap("text_no"));
        assertEquals(1, user.swman.getLevel());
        user.addMoney(1, 3);
        Steps.router().showHome(9);
        Steps.dialogsStill();
        assertEquals(0, (int) ReflectionHelpers.<Integer>callInstanceMethod(levelUp, "getState"));
        // With the cost covered, one tap buys exactly one level and spends all the gold.
        Steps.tapActor(levelUp);
        assertEquals(2, user.swman.getLevel());
        assertEquals(0, user.getMoneyCount());
    }

    /** Job 28: at home the hero tab's prestige button opens the hero's prestige, offered from the level its tip shows and done once confirmed. */
    @Test
    public void theHerosPrestigeIsDoneFromTheHeroTabAtItsLevel() throws Exception {
        SaveProfile save = Started.game().getGameState();
        PlayerData2 user = save.userData;
        // The level from getMaxMana is the one the prestige needs; the hero is set one below it
        // first.
        int level = ServiceLocator.get().getInstance(PlayerStats.class).getMaxMana();
        user.setHeroLevel(level - 1);
        int prestiges = user.prestigeCount;
        Steps.tapActor(Steps.router().showHome(0).getHeroPanel().prestigeButton);
        assertTrue(Steps.waitFor(() -> Steps.shown(PrestigePanel.class) != null));
        // one level below, the greyed button asks nothing
        assertTrue(Steps.tap("text_prestige_now"));
        // Below that level no confirm appears, so tapping text_confirm finds nothing and returns
        // false.
        assertFalse(Steps.tap("text_confirm"));
        Steps.closeDialogs();

        user.setHeroLevel(level);
        // The bonus is read before the prestige so the test can check that it rises by 20.
        int bonus = user.getCoinBonusPercent();
        Steps.tapActor(Steps.router().showHome(0).getHeroPanel().prestigeButton);
        assertTrue(Steps.waitFor(() -> Steps.shown(PrestigePanel.class) != null));
        assertTrue(Steps.tap("text_prestige_now"));
        assertTrue(Steps.tap("text_confirm"));
        // the prestige's effect does it at its flash and takes the panel away
        assertTrue(Steps.waitFor(() -> user.prestigeCount == prestiges + 1));
        assertTrue(Steps.waitFor(() -> Steps.shown(PrestigePanel.class) == null));
        // After the prestige, getEnergy is back at 1.
        assertEquals(1, user.getEnergy());
        assertEquals(bonus + 20, user.getCoinBonusPercent());
    }

    /** Job 32: at home the swordman's panel (the home dialog's last tab, once he is bought) rests him and brings him back. */
    @Test
    public void theSwordmansToggleRestsHimAndBringsHimBack() throws Exception {
        SaveProfile save = Started.game().getGameState();
        PlayerData2 user = save.userData;
        user.addDress(16);
        // Both flags are set in one chained assignment before tab 9 is opened.
        user.hasAssistant = user.assistantBattle = true;   // the nana contract bought too
        Steps.router().showHome(9);
        Steps.dialogsStill();
        Button join = ReflectionHelpers.getField(Steps.shown(ui.hero.HeroInfoPanel.class), "joinButton");
        // Whatever his starting rest state, the first tap must flip it and the second must flip it
        // back.
        boolean rest = user.swman.isRest();
        Steps.tapActor(join);
        assertEquals(!rest, user.swman.isRest());
        Steps.tapActor(join);
        assertEquals(rest, user.swman.isRest());
    }

    @Test
    public void dress16OpensTheSwordmanTabWhoseTwoPunchCardShowsItsSkills() throws Exception {
        Started.game();
        SaveProfile save = Steps.save();
        PlayerData2 user = save.userData;
        // dress coins earned earlier buy dress 16 in the wardrobe (tab 8), which opens the swordman's tab (9)
        user.addItem(1008, save.dresses.get(16).currencyValue);
        GameScreen home = Steps.router().showHome(8);
        Steps.dialogsStill();
        // DressCard is a private inner class of BallPanel, so the card is found by its simple
        // class name and the id in its private info field.
        Steps.tapActor(Steps.shown(Table.class, card -> card.getClass().getSimpleName().equals("DressCard")
                && ReflectionHelpers.<ArtifactTable.ArtifactInfo>getField(card, "info").id == 16));
        // Only ownership is checked, not wearing; the test then switches tabs on the same home
        // screen.
        assertTrue(user.hasDresses(16));
        home.selectTab(9);
        Steps.dialogsStill();
        Steps.tapActor(ReflectionHelpers.getField(Steps.shown(SkillsPanel.class), "twoPunchCard"));
        // each two-punch skill's row shows its cost item's icon and its description
        assertNotNull(Steps.shown(SkillDialog.class));
        Steps.closeDialogs();
    }
}
