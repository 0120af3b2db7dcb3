package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import com.badlogic.gdx.scenes.scene2d.ui.Label;

import app.battle.GameUtils;
import app.core.ServiceLocator;
import app.endless.HomeTopBar;
import app.endless.PrestigeEffect;
import app.endless.TravelTimeOverlay;
import app.game.GameApp;
import app.game2.ModeFlags;
import app.game3.BattleHero;
import app.game3.PlayerData2;
import app.ui.ChapterView;
import app.ui.HeroInfoPanel;
import standin.Started;
import standin.Steps;

/**
 * Job 26: a trip to the foreign land, where the home dialog opens and (job 28) the swordman's
 * prestige is done and the land's energy is filled with pink diamonds; there the chapter-type tabs
 * list the land's own chapters, and a tapped stage starts its battle.
 */
@RunWith(RobolectricTestRunner.class)
public class ForeignLandTabsTest {
    @After
    public void close() {
        Steps.closeDialogs();
    }

    @Test
    public void aTripBackShowsHomesOwnChapters() throws Exception {
        Steps.game();
        ModeFlags.addFlag(256);
        // earlier: the hero named and the land's entrance opened
        Steps.save().userData.heroName = "hero";
        ModeFlags.addFlag(16384);
        Steps.post(1024, null);
        assertTrue(Steps.waitFor(() -> Steps.shown(HomeTopBar.class) != null));
        assertTrue(Steps.travelToForeignLand());
        // the entrance in the land offers the trip back; its end (1068) turns the menu home
        HomeTopBar bar = Steps.shown(HomeTopBar.class);
        Steps.tapActor(ReflectionHelpers.getField(bar, "challengeEntrance"));
        assertTrue(Steps.tap("text_start_travel_time"));
        assertTrue(Steps.waitFor(() -> !Steps.save().userData.foreignLand
                && Steps.shown(TravelTimeOverlay.class) == null));
        assertEquals(1, bar.getChapterType());
        assertFalse(Steps.shown(ChapterView.class).getChapterData().isForeign());
    }

    @Test
    public void eachTabListsForeignChaptersAndAStageStartsItsBattle() throws Exception {
        GameApp app = Steps.game();
        PlayerData2 user = Steps.save().userData;
        ModeFlags.addFlag(256);
        Steps.post(1024, null);
        assertTrue(Steps.waitFor(() -> Steps.shown(HomeTopBar.class) != null));
        // the home dialog opened once at home is refreshed by the trip's end
        GameScreen home = Steps.router().showHome(0);
        Steps.tapActor(home.closeButton);
        // a free trip (a new day): its end sets the flag and posts 1068, which turns the menu to
        // the land's tabs, and the overlay fades away
        assertTrue(Steps.travelToForeignLand());
        // the home dialog opens in the land on its hero tab; the swordman's tab (bought earlier)
        // has his prestige there: at his reward cap, with the land's stage it names cleared, it
        // is done once confirmed (the server's answer to 17, then its effect)
        user.addDress(16);
        user.swman.setLevel(80);
        for (int stage = 1; stage <= 3; stage++) user.unlockMission(24, stage, 1);
        assertTrue(Steps.router().showHome(0) == home);
        assertTrue(Steps.waitFor(() -> Steps.shown(HeroInfoPanel.class) != null));
        home.selectTab(9);
        Steps.dialogsStill();
        Steps.tapActor(ReflectionHelpers.getField(Steps.shown(ui.hero.HeroInfoPanel.class), "prestigeButton"));
        PrestigeDialog[] prestige = new PrestigeDialog[1];
        assertTrue(Steps.waitFor(() -> (prestige[0] = Steps.shown(PrestigeDialog.class)) != null));
        Steps.tapActor(prestige[0].prestigeButton);
        assertTrue(Steps.tap("text_confirm"));
        assertTrue(Steps.waitFor(() -> user.swman.getPrestige() == 1 && user.swman.getLevel() == 1));
        assertTrue(Steps.waitFor(() -> Steps.shown(PrestigeEffect.class) == null));
        // the hero tab's land banner (dress 8 bought earlier) opens the land energy: the foreign
        // land's is filled for its price in pink diamonds once confirmed
        user.addDress(8);
        Steps.router().showHome(0);
        Steps.dialogsStill();
        int fill = Steps.save().landEnergy.secondary.fillCosts[user.landEnergy.land1.get()].get();
        user.addPinkDiamond(fill, 0);
        int pink = user.getPinkDiamonds();
        Steps.tapActor(home.rewardBanner);
        Object lands = ReflectionHelpers.getField(Steps.shown(BattleBuffDialog.class), "tree");
        Steps.tapActor(ReflectionHelpers.getField(lands, "swordButton"));
        assertTrue(Steps.tap("text_confirm"));
        assertEquals(pink - fill, user.getPinkDiamonds());
        Steps.closeDialogs();
        HomeTopBar bar = Steps.shown(HomeTopBar.class);
        String[] tabs = {"text_chapter_type_normal", "text_chapter_type_elder", "text_chapter_type_challenge"};
        for (int i = 0; i < 3; i++) {
            user.unlockMission(24 + i, 1, 0);
            assertTrue(Steps.tap(tabs[i]));
            assertEquals(101 + i, bar.getChapterType());
            ChapterView card = Steps.shown(ChapterView.class);
            assertEquals(101 + i, card.getChapterData().type);
            assertTrue(card.getChapterData().isForeign());
        }
        // the third tab's first stage
        Steps.dialogsStill();
        assertTrue(Started.device().tap("1. chapter 26 stage 1"));
        BattleHero hero = ServiceLocator.get().getInstance(BattleHero.class);
        assertTrue(Steps.waitFor(() -> hero.alive && hero.chapter.chapterId == 26));
        assertTrue(Steps.waitFor(() -> app.getEngine().update2() == app.getGameScreen()));
    }

    @Test
    public void theLandsCoinBarShowsItsSilverCoins() throws Exception {
        Steps.game();
        PlayerData2 user = Steps.save().userData;
        ModeFlags.addFlag(256);
        Steps.post(1024, null);
        assertTrue(Steps.waitFor(() -> Steps.shown(HomeTopBar.class) != null));
        assertTrue(Steps.travelToForeignLand());
        user.addCoin(1234, 1);
        HomeTopBar bar = Steps.shown(HomeTopBar.class);
        bar.refresh();
        Label coins = ReflectionHelpers.getField(ReflectionHelpers.getField(bar, "coinBar"), "valueLabel");
        assertEquals(GameUtils.formatCompactNumber(user.getCoinCount()), coins.getText().toString());
    }
}
