/*
 * Checks when ads are requested around the magic chest and after stage clears. @Before replaces
 * the game's private sdk field with a dynamic Proxy over PlatformService, which counts showAd
 * calls in adsAsked and forwards every call to the real platform. @After puts the original back
 * and resets disableAd. startStage and clearStage drive the battle by queuing MessageEvents on the
 * controller's world, not by tapping through menus.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static standin.Steps.post;
import static standin.Steps.save;
import static standin.Steps.shown;

import java.lang.reflect.Proxy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import app.battle2.MessageEvent;
import app.core.ServiceLocator;
import app.data.CardTable;
import app.game.GameApp;
import app.game2.GameController;
import app.game2.PlatformService;
import app.game3.BattleHero;
import app.game3.PlayerData2;
import standin.Steps;

/** Job 46: a rewarded video for the magic chest and an interstitial after a stage; on this channel no ad comes back. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    GameApp app;
    PlatformService launcher;
    PlayerData2 user;
    BattleHero hero;
    GameController controller;
    int adsAsked;

    @Before
    public void start() throws Exception {
        app = Steps.game();
        user = save().userData;
        hero = ServiceLocator.get().getInstance(BattleHero.class);
        controller = ServiceLocator.get().getInstance(GameController.class);
        // the platform as the game holds it, with its showAd counted (the vivo launcher shows no ad)
        launcher = app.getPlatform();
        ReflectionHelpers.setField(app, "sdk", Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {PlatformService.class}, (p, m, a) -> {
                    if (m.getName().equals("showAd")) adsAsked++;
                    // Every call is forwarded with its own arguments, so the platform behaves as
                    // before and only the count is added.
                    return m.invoke(launcher, a);
                }));
    }

    @After
    public void stop() {
        ReflectionHelpers.setField(app, "sdk", launcher);
        user.disableAd = false;
        Steps.closeDialogs();
    }

    void startStage(int stage) {
        // Event 3 starts a stage, with extra1 carrying the stage number; the single update below
        // handles it at once.
        MessageEvent start = MessageEvent.create(3);
        start.time = 1;
        start.extra1 = stage;
        controller.entityWorld.queueEvent(start);
        controller.update(0.05f);
    }

    /** Job 46: "watch video" asks for an ad and, with none shown, grants nothing; with ads removed the chest pays at once. */
    @Test
    public void magicChestPaysOnlyWithoutAds() throws Exception {
        startStage(1);
        CardTable.Card card = save().magicBubbles.get(2);
        // Message 1029 with a card opens the magic chest dialog for that card, as the
        // MagicChestDialog wait below shows.
        post(1029, card);
        Steps.dialogsStill();
        assertTrue(Steps.tap("text_watch_video"));
        assertEquals(1, adsAsked);
        // With no ad shown, the card stays as hero.activeCard and its skill is not granted.
        assertSame(card, hero.activeCard);
        assertFalse(hero.hasSkill(card.id));
        // The dialog still closes even though nothing was granted.
        assertTrue(Steps.waitFor(() -> shown(MagicChestDialog.class) == null));

        user.disableAd = true;
        post(1029, card);
        Steps.dialogsStill();
        // With disableAd set, the dialog offers "text_gain_immediately"; the tap grants the skill
        // and clears activeCard without asking for another ad, so the count stays at 1.
        assertTrue(Steps.tap("text_gain_immediately"));
        assertTrue(Steps.waitFor(() -> hero.hasSkill(card.id)));
        assertNull(hero.activeCard);
        assertEquals(1, adsAsked);
    }

    void clearStage(int stage) throws Exception {
        // Dialogs left by an earlier clear are closed first, so the wait below can only find the
        // new StageClearDialog2.
        Steps.closeDialogs();
        startStage(stage);
        controller.entityWorld.queueEvent(MessageEvent.create(18));
        controller.update(0.05f);
        assertTrue(Steps.waitFor(() -> shown(StageClearDialog2.class) != null));
    }

    /** Job 46: a cleared stage past the first shows an interstitial, unless ads were bought off. */
    @Test
    public void stageClearAsksForAnInterstitialUnlessAdsAreRemoved() throws Exception {
        // Clearing stage 1 asks for no ad, clearing stage 2 asks for one, and clearing stage 2
        // again with disableAd set asks for none, so the count stays at 1.
        clearStage(1);
        assertEquals(0, adsAsked);
        clearStage(2);
        assertEquals(1, adsAsked);

        user.disableAd = true;
        clearStage(2);
        assertEquals(1, adsAsked);
    }
}
