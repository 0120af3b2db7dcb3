/*
 * Runs the wave schedule of one battle level and a once-per-second tick of battle housekeeping.
 * startTurn fills pendingEvents through collectEvents and sorts them by wave, then tick. It
 * appends any boss event after that sort. Each frame onOneShot advances a scaled clock and
 * dispatches, from the front of the queue, every event of currentTurn whose tick has passed. It
 * posts message 9 when the field is empty and the next event belongs to a later wave, and
 * advanceTurn then moves currentTurn to that wave. The once-per-second step sends energy message
 * 17, shows first-level hints and may end the turn through isIdle.
 */
package app.battle4;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;

import java.util.Comparator;

import app.bounds.MathHelper;
import app.battle.ActorRemover;
import app.battle.DescText;
import app.battle.GameUtils;
import app.battle.ParticleSpawner;
import app.battle2.MessageEvent;
import app.data.ArtifactTable2;
import app.data.CardTable;
import app.data.MissionTable;
import app.data.MonsterTable;
import app.data.PetTable2;
import app.data.TimelineTable;
import app.data.WaveTable;
import app.game2.EntityFactory;
import app.game2.GameAssets;
import app.game2.GameWorld;
import app.game2.GameConfig;
import app.game2.GameController;
import app.game2.GameData;
import app.game2.GameGlobals;
import app.game2.ModeFlags;
import app.game2.OverlayManager;
import app.game2.SaveProfile;
import app.game3.ArtifactStats;
import app.game3.BattleHero;
import app.game3.ProgressTracker;
import app.game3.TriggerManager;
import app.skill.PooledObjects;
import app.skill2.MarkSkill;
import app.slot.FloatTween;
import app.core.EventBus;
import app.core.ServiceLocator;
import ecs.Entity;
import game.action.OneShotAction;
import game.effect.EffectFactory;
import systems.EventSystem;
import app.core.CameraEffect;
import app.core.Components;
import app.core.ScreenSize;

public class BattleWaveController extends OneShotAction {
    /**
     * Queue consumed strictly from the front, so it must stay in eventOrder; dispatched events are
     * removed, not marked.
     */
    Array<WaveTable.Wave> pendingEvents = new Array<>();
    BattleHero battleState;
    /**
     * Orders by wave ascending, then tick ascending. For example, (wave 1, tick 8) sorts after
     * (wave 1, tick 5) and before (wave 2, tick 0).
     */
    Comparator<WaveTable.Wave> eventOrder = new Comparator<WaveTable.Wave>() {
        @Override
        public int compare(WaveTable.Wave a, WaveTable.Wave b) {
            if (a.wave > b.wave) {
                return 1;
            }
            if (a.wave < b.wave) {
                return -1;
            }
            if (a.tick > b.tick) {
                return 1;
            }
            if (a.tick < b.tick) {
                return -1;
            }
            return 0;
        }
    };
    /**
     * Turn clock scaled by speedScale and compared against each event's tick; reset to 0 by
     * startTurn and advanceTurn.
     */
    float timeAccum;
    /**
     * Unscaled seconds toward the next once-per-second step; the step subtracts 1 rather than
     * zeroing, so the remainder carries over.
     */
    float tipTimer;
    /**
     * Time spent with no aliens while the head event of the current wave is still not due.
     */
    float idleTimer;
    float spawnTimer;
    float pendingDelay;
    /**
     * Seconds between automatic pickNextAction calls, redrawn at random after each call.
     */
    float spawnInterval;
    /**
     * Multiplier on timeAccum: 1 normally, 30 after fastForward, until the next startTurn or
     * advanceTurn.
     */
    float speedScale;
    /**
     * Wave number whose events may be dispatched; starts at 1 and is set only by startTurn and
     * advanceTurn.
     */
    int currentTurn;
    /**
     * Counts pickNextAction calls in this turn; onOneShot stops calling it once the count reaches
     * 24.
     */
    int attemptCount;

    /**
     * Sends message 18 only when the battle is neither guarded nor active and isIdle reports
     * nothing left to do; called once per second from onOneShot.
     */
    private void maybeEndTurn() {
        if (battleState.guard) {
            return;
        }
        if (battleState.isActive()) {
            return;
        }
        if (isIdle()) {
            MessageEvent mc = MessageEvent.create(18);
            world.getSystem(EventSystem.class).dispatchEvent(mc);
        }
    }

    /**
     * Draws a card from battleState and creates its charge effect. Type 2 and 4 cards get one
     * extra redraw, with 60% chance, when the camera effect is enabled and hasNanSk(1) holds.
     */
    private void pickNextAction() {
        CardTable.Card card = battleState.getCurrentSkill();
        attemptCount++;
        SaveProfile gameState = ServiceLocator.get().getInstance(SaveProfile.class);
        boolean ee = ServiceLocator.get().getInstance(CameraEffect.class).isEnabled();
        if ((card.type == 4 || card.type == 2)) {
            if (ee && gameState.userData.hasNanSk(1) && MathUtils.randomBoolean(0.6f)) {
                card = battleState.getCurrentSkill();
            }
        }
        // With ads enabled, the loop redraws on every pass while the card is flagged ad and the
        // platform state is -1. The counter is checked after each redraw, so at most 102 redraws
        // happen (i from 0 to 101).
        if (!gameState.userData.disableAd) {
            GameController gc = ServiceLocator.get().getInstance(GameController.class);
            int i = 0;
            // redraw while the card needs a selection and nothing is selected, at most about 100 times
            while (true) {
                if (!card.ad) {
                    break;
                }
                if (gc.screen.getPlatform().getState() != -1) {
                    break;
                }
                card = battleState.getCurrentSkill();
                if (i > 100) {
                    break;
                }
                i += 1;
            }
        }
        // The effect uses whichever card the loop ended on, even if it is still flagged ad after
        // the cap.
        EntityFactory.createChargeFx(world, card);
    }

    /**
     * Rebuilds pendingEvents from one of two sources: mission wave lists when the chapter has
     * waves, otherwise the chapter's own wave table filtered by level.
     */
    private void collectEvents() {
        SaveProfile gameState = ServiceLocator.get().getInstance(SaveProfile.class);
        pendingEvents.clear();
        if (battleState.chapter.hasWaves()) {
            // level is 1-based, hence the -1 index into waveIds.
            int k = battleState.chapter.waveIds[battleState.level - 1];
            ParticleSpawner spawner = ServiceLocator.get().getInstance(ParticleSpawner.class);
            MissionTable.MissionInfo mw = gameState.missionWaves.get(k);
            // An unknown mission id leaves the queue empty, so the turn has no scheduled events.
            if (mw == null) {
                return;
            }
            // Each mission entry becomes wave u+1. Type 2 entries expand a timeline template and
            // type 1 entries expand a mirror hero. Entries of other types, or entries whose id or
            // template is missing, add nothing.
            for (int u = 0; u < mw.waves.length; u++) {
                int wid = mw.waves[u];
                ArtifactTable2.ArtifactEntry e = gameState.spawnWaves.get(wid);
                if (e == null) {
                    continue;
                }
                switch (e.type) {
                    case 2:
                        TimelineTable.TimelineInfo ds = gameState.monsterTemplates.get(e.templateId);
                        if (ds != null) {
                            spawner.addBurstSchedule(pendingEvents, e, ds, u + 1);
                        }
                        break;
                    case 1:
                        PetTable2.PetInfo p = gameState.mirrorHeroes.getById(e.templateId);
                        if (p != null) {
                            spawner.addEvents(pendingEvents, e, p, u + 1);
                        }
                }
            }
        } else {
            Array<WaveTable.Wave> l2 = gameState.monsterById.get(battleState.chapter.chapterId).getWaves();
            for (int i = 0; i < l2.size; i += 1) {
                WaveTable.Wave e = l2.get(i);
                if (e.mission == battleState.level) {
                    pendingEvents.add(e);
                }
            }
        }
        // Sorting only covers collected events; startTurn adds the boss after this.
        pendingEvents.sort(eventOrder);
    }


    /**
     * Spawns one scheduled event by spawnType. Types other than 1, 10, 6 and 7 do nothing,
     * although the caller has already removed the event from the queue.
     */
    private void dispatchEvent(WaveTable.Wave evt) {
        SaveProfile gameState = ServiceLocator.get().getInstance(SaveProfile.class);
        MonsterTable.MonsterInfo alienTemplate = gameState.monsters.getMonster(evt.alienId);
        switch (evt.spawnType) {
            case 1: {
                // alienLevel 0 takes the path that also passes alienRef; any other level takes the
                // simple constructor.
                if (evt.alienLevel == 0) {
                    EntityFactory.createMonster(world, GameData.rightX, alienTemplate, evt.alienRef, evt.alienLevel, evt.spawnParam1);
                } else {
                    EntityFactory.createMonsterSimple(world, GameData.rightX, alienTemplate, evt.alienLevel, evt.spawnParam1);
                }
                break;
            }
            case 10: {
                // Boss spawns look up the boss record by id and level together and post event
                // 1019.
                Entity alien1 = EntityFactory.createBossMonster(world, gameState.bosses.get(evt.alienId, evt.alienLevel));
                ServiceLocator.get().getInstance(EventBus.class).post(1019, null);
                // Boss id 10 gets skillIndex 3112 until trigger 716 has fired.
                if (evt.alienId == 10 && !ServiceLocator.get().getInstance(TriggerManager.class).isTriggered(716)) {
                    GameWorld.hitPool.get(alien1).skillIndex = 3112;

                }
                // In mode 3 the boss gets a red warning label, a linear FloatTween that
                // ColorFadeSystem then advances, a move effect, and queued message 46.
                if (ModeFlags.isMode(3)) {
                    GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);
                    EntityFactory.createTextLabel(world, ScreenSize.width + 200, 490, -380, GameUtils.getText("tip_bullet_screen_text11"), assets.getGeneratedFont(), Color.RED);
                    alien1.add(world.createComponent(FloatTween.class)).changedInWorld();
                    GameWorld.sparkPool.get(alien1).interpolation = Interpolation.linear;
                    GameUtils.applyEffectToTarget(world, alien1, EffectFactory.obtainMoveSprite(50, 0.1f, 220));
                    MessageEvent mc = MessageEvent.create(46);
                    world.getSystem(EventSystem.class).queueEvent(mc);
                }
                break;
            }
            case 6: {
                EntityFactory.createMonsterWithConfig(world, GameData.rightX, alienTemplate, evt.alienRef, 0);
                break;
            }
            case 7: {
                // The rage description is posted only when one exists; the spell bullet is created
                // either way on lane offset 2.
                String str = DescText.bossRageSkillDesc(gameState.attackSkills.get(evt.spawnParam1));
                if (str != null) {
                    ServiceLocator.get().getInstance(EventBus.class).post(1031, str);
                }
                EntityFactory.createSpellBullet(world, ScreenSize.width, GameUtils.getLineOffset(2), evt.spawnParam1);
                break;
            }
        }
    }

    /**
     * Called each second only on chapter 1 level 1. Each hint below is gated by its own ModeFlags
     * bit, and several can fire in one call, so a later showTextColored replaces earlier text. The
     * debug variants use "_tv" texts and focus the related HUD actor after event 1036.
     */
    private void showTutorialTips() {
        if (!GameConfig.debugMode && !ModeFlags.hasFlag(1) && GameWorld.alienGroup.size() > 0) {
            GameController gc = ServiceLocator.get().getInstance(GameController.class);
            if (gc.screen.noDialogOpen() && !gc.screen.getHud().isScoreLabelVisible()) {
                OverlayManager em = gc.screen.getHud();
                em.showBoxInRect(new Rectangle((ScreenSize.width - 400f) / 2f, 180, 400, 300), false);
                em.showTextColored(GameUtils.getText("tip_tap_to_attack"), Color.WHITE);

            }
        }
        SaveProfile gameState = ServiceLocator.get().getInstance(SaveProfile.class);
        // Pet level-up hint: energy at least 5 and enough money for the skillB pet's current
        // record.
        if (!ModeFlags.hasFlag(4) && gameState.userData.getEnergy() >= 5) {
            GameController gc = ServiceLocator.get().getInstance(GameController.class);
            if (battleState.skillB != 0 && gameState.pets.getPet(battleState.skillB) != null && gameState.userData.getMoneyCount() >= gameState.pets.getPet(battleState.skillB).getCurrentRecord().lastUpdate && gc.screen.noDialogOpen()) {
                OverlayManager em = gc.screen.getHud();
                if (gc.screen.noDialogOpen() && !em.isScoreLabelVisible()) {
                    Rectangle r1 = gc.screen.getGameScreen().getHud().getLeftPanel().getDragonBounds();
                    em.showBoxInRect(r1, false);
                    em.showTextColored(GameUtils.getText(GameConfig.debugMode ? "tip_tap_to_levelup_tv" : "tip_tap_to_levelup"), Color.WHITE);
                    if (GameConfig.debugMode) {
                        em.getTutorialOverlay().setState(0);
                        ServiceLocator.get().getInstance(EventBus.class).post(1036, null);
                        ActorRemover.focusActor(gc.screen.getGameScreen().getHud().getLeftPanel().getDragonActor());
                    }
                }
            }
        }
        if (!ModeFlags.hasFlag(16)) {
            GameController gc = ServiceLocator.get().getInstance(GameController.class);
            int energy = gameState.userData.getEnergy();
            // Hero level-up hint: energy below 5 and money at least the levelupMoney for the
            // current energy level.
            if (gameState.userData.getMoneyCount() >= gameState.heroes.getLevel(energy).levelupMoney && gc.screen.noDialogOpen() && energy < 5) {
                OverlayManager em = gc.screen.getHud();
                if (gc.screen.noDialogOpen() && !em.isScoreLabelVisible()) {
                    Rectangle r = gc.screen.getGameScreen().getHud().getLeftPanel().getUpgradeBounds();
                    em.showBoxInRect(r, false);
                    em.showTextColored(GameUtils.getText(GameConfig.debugMode ? "tip_tap_to_levelup_hero_tv" : "tip_tap_to_levelup_hero"), Color.WHITE);
                    if (GameConfig.debugMode) {
                        em.getTutorialOverlay().setState(0);
                        ServiceLocator.get().getInstance(EventBus.class).post(1036, null);
                        ActorRemover.focusActor(gc.screen.getGameScreen().getHud().getLeftPanel().getUpgradeActor());
                    }
                }
            }
        }
        // Orb hint: third turn, while the road sprite still holds orbs; OrbLaunchController sets
        // flag 2048 on the first throw.
        if (!ModeFlags.hasFlag(2048) && currentTurn == 3 && GameGlobals.roadSprite != null && GameGlobals.roadSprite.id != -1 && GameWorld.trailPool.get(GameGlobals.roadSprite).items.size > 0) {
            GameController gc = ServiceLocator.get().getInstance(GameController.class);
            OverlayManager em = gc.screen.getHud();
            if (gc.screen.noDialogOpen() && !em.isScoreLabelVisible()) {
                em.showTextColored(GameUtils.getText(GameConfig.debugMode ? "tv_throw_orb" : "tip_throw_orb_to_dragon"), Color.WHITE);
            }
        }
        boolean ena = false;
        if (!ModeFlags.hasFlag(2)) {
            // The swipe hint shows if any alien's tickCount differs from 2.
            for (int i = 0, n = GameWorld.alienGroup.size(); i < n; i += 1) {
                Entity e = GameWorld.alienGroup.get(i);
                if (GameWorld.hitPool.get(e).tickCount != 2) {
                    ena = true;
                    break;
                }
            }
            if (ena) {
                GameController gc = ServiceLocator.get().getInstance(GameController.class);
                OverlayManager em = gc.screen.getHud();
                if (gc.screen.noDialogOpen() && !em.isScoreLabelVisible()) {
                    float fx = ScreenSize.width / 2;
                    String cap = null;
                    if (GameConfig.debugMode) {
                        em.getTutorialOverlay().enter();
                        cap = "tip_swipe_fightline_tv";
                    } else {
                        em.showBoxInRect(new Rectangle(fx, 100, 100, 100), false).playHandTutorial(fx, 100, fx, 400);
                        cap = "tip_swipe_fightline";
                    }
                    em.showTextColored(GameUtils.getText(cap), Color.WHITE);
                }
            }
        }
        // The skill-cast hint exists only in debug mode and sets flag 128 itself, so it shows at
        // most once.
        if (!GameConfig.debugMode || ModeFlags.hasFlag(128)) {
            return;
        }
        ena = false;
        for (int i = 0; i < battleState.progressTrackers.size; i += 1) {
            ProgressTracker ev = battleState.progressTrackers.get(i);
            if (ev.isComplete()) {
                ena = true;
                break;
            }
        }
        if (!ena) {
            return;
        }
        GameController gc = ServiceLocator.get().getInstance(GameController.class);
        OverlayManager em = gc.screen.getHud();
        if (gc.screen.noDialogOpen() && !em.isScoreLabelVisible() && !em.getTutorialOverlay().isActive()) {
            ModeFlags.addFlag(128);
            em.getTutorialOverlay().enter();
            em.showTextColored(GameUtils.getText("tip_swipe_left_right_cast_skill"), Color.WHITE);
        }
    }

    /**
     * Returns false while blocking. Because && binds tighter than ||, it otherwise returns true
     * when the queue, the alien group, defenderSprite and topSprite are all empty. It also returns
     * true whenever roadSprite is null, or when in fast mode with no "tg_swordman" entity.
     */
    public boolean isIdle() {
        boolean isFastForward = battleState.isFastMode();
        if (battleState.blocking) {
            return false;
        }
        if (pendingEvents.size == 0 && GameWorld.alienGroup.size() == 0 &&
                GameGlobals.defenderSprite == null && GameGlobals.topSprite == null || GameGlobals.roadSprite == null || isFastForward && GameWorld.mainAtlas.findEntity("tg_swordman") == null)
            return true;
        return false;
    }

    public void fastForward() {
        speedScale = 30.0f;
    }

    /**
     * Does nothing while blocking. battleState.updateBattle gets the unscaled delta, and only
     * timeAccum uses speedScale; at 30× with delta 0.016, timeAccum grows 0.48 per frame.
     */
    @Override protected void onOneShot() {
        if (battleState.blocking) {
            return;
        }
        timeAccum += speedScale * world.delta;
        tipTimer += world.delta;
        spawnTimer += world.delta;
        battleState.updateBattle(world, world.delta);
        // Automatic picks are skipped entirely in debug mode.
        if (spawnTimer > spawnInterval && !GameConfig.debugMode) {
            spawnTimer = 0;
            spawnInterval = MathHelper.randomInt(55, 75);
            if (attemptCount < 24) {
                pickNextAction();
            }
        }
        // Dispatches every due event of the current wave this frame and stops at the first event
        // that is not yet due or that belongs to another wave.
        while (pendingEvents.size > 0 && pendingEvents.first().wave == currentTurn) {
            WaveTable.Wave evt = pendingEvents.first();
            if (evt.tick <= timeAccum) {
                pendingEvents.removeIndex(0);
                dispatchEvent(evt);
                continue;
            }
            // With the field empty for over 0.5 s, the clock jumps to the head event's tick, so
            // that event dispatches on the next frame; the jump is held while loading.
            if (GameWorld.alienGroup.size() == 0) {
                idleTimer += world.delta;
                if (idleTimer > 0.5f && !GameGlobals.isLoading) {
                    idleTimer = 0;
                    timeAccum = evt.tick;
                }
            }
            break;
        }
        // After 10 scaled seconds with no aliens and the next event in a later wave, message 9
        // fires each frame until that wave starts or the queue empties.
        if (GameWorld.alienGroup.size() == 0 && timeAccum > 10.0f) {
            if (pendingEvents.size > 0 && pendingEvents.first().wave != currentTurn) {
                if (!battleState.paused) {
                    MessageEvent mc = MessageEvent.create(9);
                    world.getSystem(EventSystem.class).dispatchEvent(mc);
                }
            }
        }
        float intervalEnergy = 1;
        if (tipTimer >= 1) {
            tipTimer -= 1;
            MessageEvent mc = MessageEvent.create(17);
            // Energy ratio is 1 + energyBonusPerSec, so a bonus of 0.2 gives 1.2 per second.
            mc.ratio = intervalEnergy * (ServiceLocator.get().getInstance(ArtifactStats.class).energyBonusPerSec + 1);
            mc.time = 0L;
            world.getSystem(EventSystem.class).dispatchEvent(mc);
            if (battleState.chapter.chapterId == 1 && battleState.level == 1) {
                showTutorialTips();
            }
            maybeEndTurn();
        }
    }

    /**
     * Prepares a new level. State is reset first because collectEvents and the boss append build
     * on an empty queue, and currentTurn starts at 1.
     */
    public void startTurn() {
        SaveProfile gameState = ServiceLocator.get().getInstance(SaveProfile.class);
        idleTimer = 0;
        pendingDelay = 0;
        speedScale = 1;
        attemptCount = 0;
        collectEvents();
        int fetter = battleState.level - 1;
        // A boss id above 0 for this level adds a tick-0 event for the combo-step wave at the end
        // of the queue.
        if (battleState.chapter.bossIds[fetter] > 0) {
            WaveTable.Wave evt = new WaveTable.Wave();
            evt.alienId = battleState.chapter.bossIds[fetter];
            evt.alienLevel = battleState.chapter.bossLevels[fetter];
            evt.spawnType = 10;
            evt.tick = 0;
            evt.wave = battleState.getComboStep();
            pendingEvents.add(evt);
        }
        timeAccum = 0;
        tipTimer = 0;
        spawnTimer = 0;
        battleState.hitCount = gameState.userData.prestigeCount;
        battleState.blockCount = gameState.userData.getReincarnationCount();
        // The first auto pick comes after 60–75 s in chapter 101 and after 5–75 s otherwise.
        spawnInterval = MathHelper.randomInt((battleState.chapter.chapterId == 101 ? 60 : 5), 75);
        currentTurn = 1;
        battleState.wave = 1;
        applyStage(false);
        // Chapter 24 level 1 without dress 32 sets blocking, which freezes onOneShot and makes
        // isIdle false, and gives the swordman a MarkSkill state.
        if (battleState.chapter.chapterId == 24 && battleState.level == 1 && !gameState.userData.hasDresses(32)) {
            battleState.blocking = true;
            Entity yy = GameWorld.mainAtlas.findEntity("tg_swordman");
            if (yy != null) {
                Components.stateStacks.get(yy).pushState(PooledObjects.obtain(MarkSkill.class));
            }
        }
    }

    /**
     * Jumps to the wave of the queue's head event, restarts the clock at normal speed and posts
     * 1017; an empty queue leaves everything unchanged.
     */
    public void advanceTurn() {
        if (pendingEvents.size > 0) {
            timeAccum = 0;
            speedScale = 1;
            battleState.wave = pendingEvents.first().wave;
            currentTurn = battleState.wave;
            applyStage(false);
            ServiceLocator.get().getInstance(EventBus.class).post(1017, null);
        }
    }

    public void refresh() {
        applyStage(true);
    }

    @Override
    protected void initialize() {
        super.initialize();

        // battleState must be set before anything else runs, since every other method reads it.
        battleState = ServiceLocator.get().getInstance(BattleHero.class);
        applyStage(true);
    }
}
