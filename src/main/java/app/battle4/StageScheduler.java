package app.battle4;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntIntMap;

import app.battle.GameUtils;
import app.battle2.MessageEvent;
import app.data.ItemTable;
import app.data.MonsterTable;
import app.data.ParamTable;
import app.data.WaveTable;
import app.game2.EntityFactory;
import app.game2.GameWorld;
import app.game2.GameData;
import app.game2.GameGlobals;
import app.game2.SaveProfile;
import app.game2.SkeletonRegistry;
import app.game3.ArtifactStats;
import app.game3.BattleHero;
import app.game3.TriggerManager;
import app.slot.ActorState;
import app.slot.ActorView;
import app.core.Components;
import ecs.Entity;
import game.action.OneShotAction;
import app.core.EventBus;
import app.core.ServiceLocator;
import systems.EventSystem;

/**
 * Timeline-driven engine that fires wave spawns for the current combat stage.
 * Drives the idle check, energy ticks, and boss branches by
 * reacting to hero state and dispatching MessageEvents.
 */
public class StageScheduler extends OneShotAction {
    /**
     * Wave events of the current stage, in table order; only the head is examined each frame, so
     * events must be grouped by wave and sorted by tick within a group.
     */
    Array<WaveTable.Wave> pendingEvents = new Array<>();
    float elapsed;
    BattleHero state;

    int activeGroup;
    float secondTimer;
    float idleTime;
    /** Time spent with no aliens on screen once the stage clock is past 10 seconds. */
    float quietTime;

    // Maps a boss alien id to the item id looked up in the save profile.
    IntIntMap effectIdMap = new IntIntMap() {
        {
            put(11, 2001);
            put(12, 2003);
            put(13, 2002);
            put(14, 2006);
            put(15, 2005);
            put(16, 2007);
            put(17, 2008);
            put(18, 2009);
            put(19, 2004);
            put(20, 2010);
            put(21, 2011);
            put(1216, 2012);
        }
    };

    // Maps a boss alien id to the skill index shown while its trigger is not yet set.
    IntIntMap itemIdMap = new IntIntMap() {
        {
            put(301, 3101);
            put(302, 3102);
            put(303, 3103);
            put(304, 3104);
            put(305, 3105);
            put(306, 3106);
            put(307, 3107);
            put(308, 3108);
            put(309, 3109);
            put(310, 3110);
            put(311, 3111);
        }
    };

    /**
     * Collects the wave events of the current combat stage, resets timers
     * and activates the first combat group.
     */
    public void loadStageEvents() {
        SaveProfile hd = ServiceLocator.get().getInstance(SaveProfile.class);
        // Waves come from the monster entry keyed by the encounter mode id, then are filtered to
        // the current combat stage.
        Array<WaveTable.Wave> source = hd.monsterById.get(state.chapter.chapterId).getWaves();
        pendingEvents.clear();

        for (int i = 0; i < source.size; i++) {
            WaveTable.Wave e = source.get(i);
            // Negative wave numbers are dropped, so those rows never spawn through this scheduler.
            if (e.mission == state.level && e.wave >= 0)
                pendingEvents.add(e);
        }

        // Reset timers and activate the first combat group.
        idleTime = elapsed = secondTimer = quietTime = 0;
        // Group 1 is assumed to be the opening group; attackSlot mirrors activeGroup so the hero
        // sees the same group number.
        activeGroup = state.wave = 1;
        applyStage(false);
    }

    /**
     * Activates the combat group of the next pending event immediately.
     */
    public void startWave() {
        if (pendingEvents.size > 0) {
            // Both clocks restart so the new group's ticks count from zero and the quiet-time
            // request does not fire again at once.
            elapsed = quietTime = 0;

            // Activate the next combat group immediately.
            activeGroup = state.wave = pendingEvents.first().wave;
            applyStage(false);
            ServiceLocator.get().getInstance(EventBus.class).post(1017, null);
        }
    }

    /**
     * Returns true when nothing is left to spawn or fight, when there is no
     * road sprite, or when rhythm mode is on and "tg_swordman" cannot be found.
     */
    public boolean isIdle() {
        // Idle when everything is exhausted and no chest or popup is left, or at any time the road
        // sprite is gone.
        if ((pendingEvents.size == 0 && GameWorld.alienGroup.size() == 0 && GameGlobals.defenderSprite == null
                && GameGlobals.topSprite == null)
                || GameGlobals.roadSprite == null) {
            return true;
        }

        return state.rhythmMode && GameWorld.mainAtlas.findEntity("tg_swordman") == null;
    }

    /** Moves the stage clock 40 seconds forward. */
    public void advanceClock() {
        // Events whose tick falls inside the skipped 40 seconds fire together on the next frame,
        // since the loop drains every due event.
        elapsed += 40.0F;
    }

    public void refresh() {
        applyStage(true);
    }

    @Override
    protected void initialize() {
        super.initialize();
        state = ServiceLocator.get().getInstance(BattleHero.class);
        applyStage(true);
    }

    @Override
    protected void onOneShot() {
        elapsed += world.delta;
        secondTimer += world.delta;

        // Only events of the active group fire; the first event of another group stops the loop
        // until startWave or a wave request moves the group on.
        while (pendingEvents.size > 0) {
            WaveTable.Wave e = pendingEvents.first();
            if (e.wave != activeGroup)
                break;

            // Several events can fire in one frame when a long delta or a clock jump passes their
            // ticks.
            if (e.tick <= elapsed) {
                pendingEvents.removeIndex(0);
                dispatchEvent(e);
            } else {
                // Next event is still in the future.
                if (GameWorld.alienGroup.size() == 0) {
                    // idleTime is not cleared when aliens reappear, so short empty gaps add up
                    // toward the half-second skip.
                    idleTime += world.delta;
                    // With no aliens left, skip the wait after half a second unless loading.
                    if (idleTime > 0.5f && !GameGlobals.isLoading) {
                        idleTime = 0;
                        // Jump directly to the next event instead of waiting in real time.
                        elapsed = e.tick;
                    }
                }
                break;
            }
        }

        // Past the first 10 seconds with no aliens alive, request the next wave
        // once nothing else is pending and the next event belongs to another group.
        if (GameWorld.alienGroup.size() == 0 && elapsed > 10) {
            quietTime += world.delta;
            if (GameGlobals.defenderSprite == null && GameGlobals.topSprite == null
                    && quietTime > 0.5f
                    && GameWorld.dropableGroup.size() == 0
                    && !state.paused
                    && pendingEvents.size > 0
                    && pendingEvents.first().wave != activeGroup) {
                // Event 9 is sent every frame while the conditions hold, not once, because
                // quietTime is not cleared here.
                MessageEvent e = MessageEvent.create(9);
                world.getSystem(EventSystem.class).dispatchEvent(e);
            }
        } else // Otherwise let the hero update the battle.
            state.updateBattle(world, world.delta);

        if (secondTimer >= 1.0f) {
            // Subtracting rather than zeroing keeps the leftover time, so a 1.3 second frame
            // leaves 0.3 toward the next tick.
            secondTimer -= 1.0f;

            MessageEvent e = MessageEvent.create(17);
            // With an energyBonusPerSec of 0.5 the ratio is 1.5.
            e.ratio = 1 + (1 * ServiceLocator.get().getInstance(ArtifactStats.class).energyBonusPerSec);
            e.time = 0;
            world.getSystem(EventSystem.class).dispatchEvent(e);

            maybeShowHint();
        }
    }

    private void maybeShowHint() {
        // No hint while guarding, even when isIdle holds.
        if (state.guard)
            return;

        if (isIdle()) {
            MessageEvent e = MessageEvent.create(18);
            world.getSystem(EventSystem.class).dispatchEvent(e);
        }
    }

    /**
     * Routes a due wave event to the correct spawn handler.
     * Bosses are handled separately from regular monsters
     * because their setup depends on the encounter mode.
     */
    private void dispatchEvent(WaveTable.Wave e) {
        SaveProfile hd = ServiceLocator.get().getInstance(SaveProfile.class);
        if (e.spawnType == 10) { // boss
            Entity boss = EntityFactory.createBossMonster(world, hd.bosses.get(e.alienId, e.alienLevel));
            ServiceLocator.get().getInstance(EventBus.class).post(1019, null);

            // Each encounter mode sets the boss up differently; only some paths
            // end by halving its scale.
            int mode = state.chapter.chapterId;
            // Modes 100 and 105 may return early; only when the drop item for the current group is
            // in userData does the boss reach the halving at the end.
            if (mode == 100 || mode == 105) {
                int idd = effectIdMap.get(e.alienId, 0);

                ItemTable.Item itm = hd.items.get(idd);
                // If the mapped item exists and its point1 is not in userData, the boss only gets
                // the item id as skill index and keeps full scale.
                if (itm != null && !hd.userData.isInSlot((int) itm.point1)) {
                    ActorState fx = GameWorld.hitPool.get(boss);
                    fx.skillIndex = itm.id;
                    return;
                }

                ServiceLocator.get().getInstance(SkeletonRegistry.class).attachSkeleton(world, boss);

                ActorView fx = GameWorld.bulletPool.get(boss);
                // activeGroup is 1-based and clamped to the last entry, so groups past the table
                // length reuse the last drop item.
                int grt = GameData.dropSequence[Math.min(GameData.dropSequence.length - 1, activeGroup - 1)];
                boolean locked = hd.userData.isInSlot(grt);

                if (!locked) {
                    GameUtils.setExclusiveToggle(fx.model, true);
                    return;
                }
                GameUtils.setExclusiveToggle(fx.model, false);
            } else if (mode == 104) {
                int idd = e.alienId;
                // Ids not in itemIdMap yield skill index 0.
                int result = itemIdMap.get(idd, 0);

                ParamTable.ParamEntry trigger = hd.triggers.get(e.alienId);
                TriggerManager triggers = ServiceLocator.get().getInstance(TriggerManager.class);

                // A boss with no trigger entry is left at full scale with no skill index.
                if (trigger == null)
                    return;

                if (!triggers.isTriggered(trigger.id)) {
                    ActorState fx = GameWorld.hitPool.get(boss);
                    fx.skillIndex = result;
                    return;
                }
            } else {
                // Any other mode leaves the boss at full scale.
                return;
            }

            // Reached only for mode 104 with the trigger set, or modes 100 and 105 with the drop
            // item held.
            GameWorld.bulletPool.get(boss).scale /= 2;
        } else { // regular monster
            MonsterTable.MonsterInfo assets = hd.monsters.getMonster(e.alienId);
            // Regular monsters always spawn at the right edge.
            EntityFactory.createMonsterSimple(world, GameData.rightX, assets, e.alienLevel, e.spawnParam1);
        }
    }
}
