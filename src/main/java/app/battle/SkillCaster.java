/*
 * Casts a pet's talent skill for an entity picked by id. castSkill checks that no load is in
 * progress, finds the entity, refuses if a blocking state is on its stack, then reads the pet and
 * its attack-skill row from the SaveProfile and dispatches on the skill's type code to one cast
 * method. Each cast method reads the pet's gem-power state, an epic-artifact bonus (artifact 9)
 * and sometimes a badge entry, and turns them into damage and tuning numbers. It then pushes a
 * skill animation onto the caster's StateStack and spawns pooled effect entities, often later
 * through runDelayed or the animation's callback. Spawned entities are tagged in GameWorld.groups
 * as "gp_spell" or "gp_miss".
 */
package app.battle;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Rectangle;

import app.battle2.MessageEvent;
import app.bounds.UiUtils;
import app.collect.SortableList;
import app.core.EventBus;
import app.core.ServiceLocator;
import app.data.AttackSkillTable.AttackSkillInfo;
import app.data.PetTable3.PetInfo;
import app.dialog.PetSkillTable.PetSkillEntry;
import ecs.Entity;
import ecs.World;
import app.game2.EntityFactory;
import app.game2.GameAssets;
import app.game2.GameWorld;
import app.game2.GameGlobals;
import app.game2.ModeFlags;
import app.game2.SaveProfile;
import app.game2.SoundManager;
import app.game2.StatsReporter;
import app.game3.BattleHero;
import app.game3.GemPowers;
import app.game3.GemPowers.GemPowerState;
import app.geom.Range;
import app.geom.StateStack;
import app.skill.AttackSkill;
import app.skill.BuffEffect;
import app.skill.ClawSwipe;
import app.skill.PooledObjects;
import app.slot.ActorState;
import app.slot.ActorView;
import app.slot.NoopComponent;
import systems.EventSystem;
import app.core.Components;
import app.core.ScreenSize;
import game.effect.EffectFactory;

public class SkillCaster {

    /**
     * Returns false with no side effects when loading, when no entity matches, when its id is -1,
     * or when its stack holds the ClawSwipe state. Otherwise it removes the hero event, sets mode
     * flag 128, casts, logs stats event 9 and returns true.
     */
    public static boolean castSkill(World world, int id) {
        if (GameGlobals.isLoading)
            return false;
        Entity entity = GameUtils.findTargetByKind(id);
        if (entity == null)
            return false;
        if (entity.id == -1)
            return false;
        BattleHero hero = ServiceLocator.get().getInstance(BattleHero.class);
        ActorState skillEvent = GameWorld.hitPool.get(entity);
        // The blocking-state check runs before removeEvent and addFlag, so a refused cast leaves
        // hero events and mode flags untouched.
        if (Components.stateStacks.get(entity).hasState(ClawSwipe.typeId31))
            return false;
        // Clears the hero's pending event that matches this actor's stateId before anything is
        // cast.
        hero.removeEvent(skillEvent.stateId);
        ModeFlags.addFlag(128);
        SaveProfile sm = ServiceLocator.get().getInstance(SaveProfile.class);
        PetInfo petInfo = sm.pets.getPet(skillEvent.heroData.petId);
        AttackSkillInfo SkillInfo = sm.attackSkills.get(petInfo.talentSkill);
        // gp is true when the user holds this pet's badge; the cast methods use it to add
        // badge-entry bonuses such as extra waves, damage or size.
        boolean gp = sm.userData.hasBadge(petInfo.id);
        
        // Direct casts pass useGp true, so gem-power talent bonuses apply; only castByTalent can
        // turn them off. A type code outside 101..113 casts nothing, yet the stats event is still
        // logged and true is returned.
        switch (SkillInfo.type) {
        case 101:
        	castBillyShots(world, entity, sm, petInfo, SkillInfo, gp, true);
        	break;
        case 102:
        	castWatsonRain(world, entity, sm, petInfo, SkillInfo, gp, true);
        	break;
        case 103:
        	castTargetedShot(world, entity, sm, petInfo, SkillInfo, gp, true);
        	break;
        case 104:
        	castAreaShot(world, entity, sm, petInfo, SkillInfo, gp, true);
        	break;
        case 105:
        	castHealing(world, entity, sm, petInfo, SkillInfo, gp, true);
        	break;
        case 106:
        	castRockSkill(world, entity, sm, petInfo, SkillInfo, gp, true);
        	break;
        case 107:
        	castPowerBolt(world, entity, sm, petInfo, SkillInfo, gp, true);
        	break;
        case 108:
        	castWhiteBurst(world, entity, sm, petInfo, SkillInfo, gp, true);
        	break;
        case 109:
        	castBarlongSummon(world, entity, sm, petInfo, SkillInfo, gp, true);
        	break;
        case 110:
        	castBuff(world, entity, sm, petInfo, SkillInfo, gp, true);
        	break;
        case 111:
        	castParkSummon(world, entity, sm, petInfo, SkillInfo, gp, true);
        	break;
        case 112:
        	castDirectDamage(world, entity, sm, petInfo, SkillInfo, gp, true);
        	break;
        case 113:
        	// Type 113 ignores the pet looked up above; castByTalent replaces petInfo, skillInfo
        	// and gp with the rage skill's pet.
        	castByTalent(world, entity, sm, petInfo, SkillInfo, gp);
        	break;
        default:
        	break;
        }
        
        
        ServiceLocator.get().getInstance(StatsReporter.class).logEvent(9, 1L);
        return true;
    }

    /**
     * Summons three-lane spell waves after a one-second delay. With an artifact bonus the roll is
     * rollDamageScaled(0.12) times (talentDmg+1+gpDmg); otherwise it is rollDamage times
     * (talentDmg+1). Both are then scaled by skillInfo.damage percent. Example without the
     * artifact: roll 1000, talentDmg 0.5, damage 150 gives 1000*1.5*150/100 = 2250.
     */
    private static void castBarlongSummon(final World world, Entity srcEntity, SaveProfile sm, PetInfo petInfo, AttackSkillInfo skillInfo, boolean gp, boolean useGp) {
        ActorState heroState = GameWorld.hitPool.get(srcEntity);
        StateStack eb = Components.stateStacks.get(srcEntity);
        PetSkillEntry skill = sm.badges.getEntry(9);
        GemPowers gm = ServiceLocator.get().getInstance(GemPowers.class);
        GemPowerState gpower = gm.getState(petInfo.id);
        float gpDmg = sm.epicArtifacts.get(9).getParamF(petInfo.id);
        final long max_dmg = gpDmg > 0.0f
                ? (long) (heroState.rollDamageScaled(0.12f) * ((useGp ? gpower.talentDmg : 0.0f) + 1.0f + gpDmg) * skillInfo.damage / 100.0f)
                : (long) (heroState.rollDamage() * ((useGp ? gpower.talentDmg : 0.0f) + 1.0f) * skillInfo.damage / 100.0f);
        // Wave count is parami1 plus badge 9's param1 when the badge is held.
        int line_count = skillInfo.parami1 + (gp ? skill.param1 : 0);
        final int hits = skillInfo.parami2;
        eb.pushState(PooledObjects.createSkillEffect(1.0f, "skill", 1.0f, null));
        ServiceLocator.get().getInstance(SoundManager.class).playSound("sfx_barlong_summon.mp3");

        final int finalLineCount = line_count;
        // The delayed body rechecks isLoading, because a load may start during the one-second wait
        // and the spawns would then be skipped.
        GameUtils.runDelayed(world, 1.0f, new Runnable() {
            @Override
            public void run() {
                if (GameGlobals.isLoading)
                    return;
                int x = -10;
                GameAssets gameAssets = ServiceLocator.get().getInstance(GameAssets.class);
                // The background effect is spawned only when GameAssets reports a non-null
                // background; the waves are spawned either way.
                if (gameAssets.getBgMusic() != null) {
                    Entity gp_spell = UiUtils.spawn(world, PooledObjects.createBackgroundEffect(3.0f, gameAssets.getBgMusic()));
                    GameWorld.groups.add(gp_spell, "gp_spell");
                }
                // Each pass spawns one wave on each of the three lane groups at the same x, then
                // steps x 60 to the left. With three passes the x values are -10, -70 and -130.
                for (int i = 0; i < finalLineCount; i++) {
                    World world2 = world;
                    float f = (float) x;
                    EntityFactory.createSpellWave(world2, f, 1, max_dmg, hits, GameWorld.topGroup, false);
                    EntityFactory.createSpellWave(world, f, 2, max_dmg, hits, GameWorld.middleGroup, false);
                    EntityFactory.createSpellWave(world, f, 3, max_dmg, hits, GameWorld.bottomGroup, false);
                    x -= 60;
                }
            }
        });
    }

    /**
     * Sends fire trails from beyond the right screen edge after 0.7 seconds. With the badge it
     * sends one trail per lane; without it, one trail on the caster's own lane.
     */
    private static void castBillyShots(final World world, Entity srcEntity, SaveProfile sm, PetInfo petInfo,
                                       AttackSkillInfo skillInfo, boolean gp, boolean useGp) {

        ActorState heroState = GameWorld.hitPool.get(srcEntity);
        Range stateRef = Components.positions.get(srcEntity);
        ActorView stateView = GameWorld.bulletPool.get(srcEntity);

        StateStack eb = Components.stateStacks.get(srcEntity);
        GemPowers gm = ServiceLocator.get().getInstance(GemPowers.class);
        GemPowerState gpower = gm.getState(petInfo.id);
        float gpDmg = sm.epicArtifacts.get(9).getParamF(petInfo.id);
        // With an artifact bonus, the reference position is moved 100 left of the caster's range
        // min and clamped at 0; otherwise the min is used as is.
        float dmgRef = (gpDmg > 0.0f) ? Math.max(0.0f, stateRef.min - 100.0f): stateRef.min;

        // Interval shrinks with talent frequency but is floored at 0.2. For example, frequency 1
        // gives 0.5/2 = 0.25, and frequency 2 gives 0.1667, which is raised to 0.2.
        final float speed = Math.max(0.2f, 0.5f/(gpower.talentFrequency+1.0f));
        // Vertical start is the top of the caster's range, minus half its sprite height, minus 14.
        final float yPos = stateRef.max - stateView.height/2f - 14f;
        final long max_dmg;
        // tickCount is captured now and used as the lane index for the single-trail case.
        int line = heroState.tickCount;
        // Travel distance paramf1 is stretched by talentDuration only when useGp is set.
        final float dist = skillInfo.paramf1 * ((useGp ? gpower.talentDuration : 0f) + 1.0f);
        final float param2 = skillInfo.paramf2;
        final int talent = useGp ? gpower.step : 0;



        // The base damage here is multiplied by paramf2, not by skillInfo.damage. The talentDmg
        // term is applied whether or not useGp is set.
        if (gpDmg>0) {
            max_dmg = (long) (heroState.rollDamageScaled(0.2f)
                    * param2
                    * (gpower.talentDmg + 1.0f + gpDmg));
        } else {
            max_dmg = (long) (heroState.rollDamage()
                    * param2
                    * (gpower.talentDmg + 1.0f));
        }
        eb.pushState(PooledObjects.createSkillEffect(1.0f, "skill", 1.0f, null));
        ServiceLocator.get().getInstance(SoundManager.class).playSound("sfx_ts_billy.mp3");

        // Queue delayed spawn
        GameUtils.runDelayed(world, 0.7f, new Runnable() {
            @Override
            public void run() {

                if (GameGlobals.isLoading)
                    return;
                // Trails start 20 px past the right edge of the screen.
                final float xPos = (float) (ScreenSize.width + 20);

                // With the badge, three trails are spawned at lane offsets 1..3 with their lane
                // groups and tagged. The early return keeps the single trail below from also being
                // created.
                if (gp) {
                    Entity line1 = UiUtils.spawn(world, PooledObjects.fireTrail(dmgRef, xPos, GameUtils.getLineOffset(1), dist, max_dmg, speed, GameWorld.topGroup, 1, talent));
                    Entity line2 = UiUtils.spawn(world, PooledObjects.fireTrail(dmgRef, xPos, GameUtils.getLineOffset(2), dist, max_dmg, speed, GameWorld.middleGroup, 2, talent));
                    Entity line3 = UiUtils.spawn(world, PooledObjects.fireTrail(dmgRef, xPos, GameUtils.getLineOffset(3), dist, max_dmg, speed, GameWorld.bottomGroup, 3, talent));
                    GameWorld.groups.add(line1, "gp_spell");
                    GameWorld.groups.add(line2, "gp_spell");
                    GameWorld.groups.add(line3, "gp_spell");
                    return;
                }

                // Without the badge, the entity is assembled by hand. A StateStack holding the
                // trail for the captured lane is attached before init is called, and the entity is
                // then tagged like the badge trails.
                Entity entity = world.createEntity();
                StateStack eb = world.createComponent(StateStack.class);
                eb.pushState(PooledObjects.fireTrail(dmgRef, xPos, yPos, dist, max_dmg, speed, GameUtils.getTargetLineList(line), line, talent));
                entity.add(eb);
                entity.init();
                GameWorld.groups.add(entity, "gp_spell");
            }
        });

    }

    /**
     * Casts whatever skill belongs to the hero's current rage skill id, which is used as a pet id.
     * It reloads petInfo, skillInfo and gp for that pet and disables talent bonuses in assistant
     * battles.
     */
    private static void castByTalent(final World world, Entity srcEntity, SaveProfile sm, PetInfo petInfo,
                                     AttackSkillInfo skillInfo, boolean gp) {
        BattleHero parent = ServiceLocator.get().getInstance(BattleHero.class);
        int currentType = parent.getRageSkillId();

        petInfo = sm.pets.getPet(currentType);
        skillInfo = sm.attackSkills.get(petInfo.talentSkill);
        gp = sm.userData.hasBadge(currentType);
        int comboIndex = parent.chapter.index;
        final boolean useGp = !sm.userData.assistantBattle;
        // The rage counter is reset before dispatch, so it is cleared even when the id matches no
        // case.
        parent.rageCounter = 0;
        
        // Dispatch is by pet id, not by type code, and the order differs from castSkill. Id 2
        // casts the targeted shot while type 103 does, and id 3 casts the rain while type 102
        // does. Ids outside 1..12 cast nothing.
        switch (currentType)
        {
        case 1:
        	castBillyShots(world, srcEntity, sm, petInfo, skillInfo, gp, useGp);
        	return;
        case 2:
        	castTargetedShot(world, srcEntity, sm, petInfo, skillInfo, gp, useGp);
        	return;
        case 3:
        	castWatsonRain(world, srcEntity, sm, petInfo, skillInfo, gp, useGp);
        	return;
        case 4:
        	castAreaShot(world, srcEntity, sm, petInfo, skillInfo, gp, useGp);
        	return;
        case 5:
        	castHealing(world, srcEntity, sm, petInfo, skillInfo, gp, useGp);
        	return;
        case 6:
        	castRockSkill(world, srcEntity, sm, petInfo, skillInfo, gp, useGp);
        	return;
        case 7:
        	castPowerBolt(world, srcEntity, sm, petInfo, skillInfo, gp, useGp);
        	return;
        case 8:
        	castWhiteBurst(world, srcEntity, sm, petInfo, skillInfo, gp, useGp);
        	return;
        case 9:
        	castBarlongSummon(world, srcEntity, sm, petInfo, skillInfo, gp, useGp);
        	return ;
        case 10:
        	castBuff(world, srcEntity, sm, petInfo, skillInfo, gp, useGp);
        	return ;
        case 11:
        	castParkSummon(world, srcEntity, sm, petInfo, skillInfo, gp, useGp);
        	return;
        case 12:
        	castDirectDamage(world, srcEntity, sm, petInfo, skillInfo, gp, useGp);
        	return;
        	
        }

    }

    /**
     * Spawns a power bolt at the caster's x and a fixed y of 160, with no delay and no animation
     * pushed. Its first value comes from parami1 scaled by talentDuration plus badge 7's param1,
     * not from a damage roll.
     */
    private static void castPowerBolt(final World world, Entity srcEntity, SaveProfile sm, PetInfo petInfo, AttackSkillInfo skillInfo, boolean gp, boolean useGp) {
        GemPowers gm = ServiceLocator.get().getInstance(GemPowers.class);
        GemPowerState gp2 = gm.getState(petInfo.id);
        PetSkillEntry skill = sm.badges.getEntry(7);
        float gpDmg = sm.epicArtifacts.get(9).getParamF(petInfo.id);
        final float max_dmg = skillInfo.parami1 * ((useGp ? gp2.talentDuration : 0.0f) + 1.0f) + (gp ? skill.param1 : 0);
        final float param2 = skillInfo.paramf2 + (gp ? skill.paramFloat1 : 0.0f);
        // The artifact bonus adds to the size multiplier here: paramf1*(talentBuff+1+gpDmg).
        final float size = skillInfo.paramf1 * ((useGp ? gp2.talentBuff : 0.0f) + 1.0f + gpDmg);
        // Speed factor is 1, plus talentArea when useGp is set, plus 0.5 with the badge.
        final float speed = (useGp ? gp2.talentArea : 0.0f) + 1.0f + (gp ? 0.5f : 0.0f);
        Range stateRef = Components.positions.get(srcEntity);
        final float y = 160.0f;
        final int talent = useGp ? gp2.step : 0;
        final float x = stateRef.min;
        Entity charge = UiUtils.spawn(world, PooledObjects.createPowerBolt(max_dmg, param2, size, x, y, speed, talent));
        GameWorld.groups.add(charge, "gp_spell");
    }

    /**
     * Computes parami1*(talentDuration+1), plus badge 10's paramFloat1 with the badge, plus gpDmg.
     * After 0.5 seconds it posts event 1026 with gold and writes that value to the hero's
     * stunTimer, replacing any earlier value. Example: parami1 5, talentDuration 0.2, no badge or
     * artifact gives 6.
     */
    private static void castBuff(World world, final Entity srcEntity, SaveProfile sm, PetInfo petInfo, AttackSkillInfo skillInfo, boolean gp, boolean useGp) {
        StateStack eb = Components.stateStacks.get(srcEntity);
        eb.pushState(PooledObjects.createSkillEffect(1.0f, "skill", 1.0f, null));
        GemPowers gm = ServiceLocator.get().getInstance(GemPowers.class);
        GemPowerState gemPower = gm.getState(petInfo.id);
        float gpDmg = sm.epicArtifacts.get(9).getParamF(petInfo.id);
        PetSkillEntry skill = sm.badges.getEntry(10);
        final float damage = skillInfo.parami1 * ((useGp ? gemPower.talentDuration : 0.0f) + 1.0f)
                + (gp ? skill.paramFloat1 : 0.0f) + gpDmg;

        GameUtils.runDelayed(world, 0.5f, new Runnable() {
            @Override
            public void run() {
                ServiceLocator.get().getInstance(EventBus.class).post(1026, Color.GOLD);
                ServiceLocator.get().getInstance(BattleHero.class).stunTimer = damage;
            }
        });
    }

    /**
     * Damage is rollFinalDamage times (talentDmg+1+gpDmg) times damage percent. tickCount is
     * captured at cast time. After 0.5 seconds, event 1026 is posted with white and the blast is
     * spawned against the alien group.
     */
    private static void castWhiteBurst(World world, Entity srcEntity, SaveProfile sm, PetInfo petInfo, AttackSkillInfo skillInfo, boolean gp, boolean useGp) {

        ActorState heroState = GameWorld.hitPool.get(srcEntity);
        StateStack eb = Components.stateStacks.get(srcEntity);
        GemPowers gm = ServiceLocator.get().getInstance(GemPowers.class);
        GemPowerState gemPower = gm.getState(petInfo.id);
        float gpDmg = sm.epicArtifacts.get(9).getParamF(petInfo.id);

        eb.pushState(PooledObjects.createSkillEffect(1.0f, "skill", 1.0f, null));
        final float param1 = skillInfo.parami1;
        final long max_dmg = (long) (heroState.rollFinalDamage() * ((useGp ? gemPower.talentDmg : 0.0f) + 1.0f + gpDmg) * skillInfo.damage / 100.0f);
        final int lineOffset = heroState.tickCount;
        final int talent = useGp ? gemPower.step : 0;
        GameUtils.runDelayed(world, 0.5f, new Runnable() {
            @Override
            public void run() {
                ServiceLocator.get().getInstance(EventBus.class).post(1026, Color.WHITE);
                UiUtils.spawn(world, PooledObjects.createAlienBlast(1.0f, param1, max_dmg, GameWorld.alienGroup, lineOffset, talent));
            }
        });
    }

    /**
     * Heals at once rather than after a delay. The amount is the caster's damage average times
     * (talentDmg+1+gpDmg) times (damage + badge 5's param1) percent. Example: average 400, talent
     * 0.25, no artifact, damage 80 and badge param 20 gives 400*1.25*100/100 = 500.
     */
    private static void castHealing(final World world, Entity srcEntity, SaveProfile sm, PetInfo petInfo, AttackSkillInfo skillInfo, boolean gp, boolean useGp) {
        StateStack eb = Components.stateStacks.get(srcEntity);
        GemPowers gm = ServiceLocator.get().getInstance(GemPowers.class);
        GemPowerState gemPower = gm.getState(petInfo.id);
        float gpDmg = sm.epicArtifacts.get(9).getParamF(petInfo.id);
        PetSkillEntry skill = sm.badges.getEntry(5);
        final long damage = (long) (GameWorld.hitPool.get(srcEntity).getDamageAverage() * ((useGp ? gemPower.talentDmg : 0.0f) + 1.0f + gpDmg) * (skillInfo.damage + (gp ? skill.param1 : 0)) / 100.0f);
        SortableList<Entity> activePets = GameWorld.defenderGroup;
        // Every entity in the defender group receives the same heal amount.
        for (int i = 0, n = activePets.size(); i < n; i++) {
            Entity entity = activePets.get(i);
            GameUtils.healWithEffect(world, entity, damage);
        }
        // The pulse sprite is shown only when talent bonuses are on and the gem-power step is
        // above zero.
        if (gemPower.step > 0 && useGp)
            GameUtils.applyEffectToTarget(world, srcEntity, EffectFactory.obtainPulseSprite(1.0f, "orb_skill_bg", 178, 177, 0.0f, 0.0f, true));
        eb.pushState(PooledObjects.createSkillEffect(1.0f, "skill", 1.0f, null));
        ServiceLocator.get().getInstance(SoundManager.class).playSound("sfx_healing.mp3");
    }

    /**
     * Queues park missiles from the animation's callback, keeping at most 20 and replacing one
     * when full.
     */
    private static void castParkSummon(final World world, final Entity srcEntity, SaveProfile sm, PetInfo petInfo, AttackSkillInfo skillInfo, boolean gp, boolean useGp) {
        ActorState heroState = GameWorld.hitPool.get(srcEntity);
        StateStack eb = Components.stateStacks.get(srcEntity);
        GemPowers gm = ServiceLocator.get().getInstance(GemPowers.class);
        GemPowerState gemPower = gm.getState(petInfo.id);
        PetSkillEntry skill = sm.badges.getEntry(11);
        float gpDmg = sm.epicArtifacts.get(9).getParamF(petInfo.id);
        System.out.println("gemPower.talentDmg=" + gemPower.talentDmg);
        final long max_dmg;
        // Multipliers are summed here, not chained. Badge 11's param1 is added to the skill
        // percent whether or not gp is set. For example, param1 20 and damage 80 give 1.0, plus
        // gpDmg and talentDmg.
        if (gpDmg>0) {
            max_dmg = (long) (heroState.rollDamageScaled(0.1f)

                    * ( (skill.param1 + skillInfo.damage) / 100f + gpDmg + (useGp?gemPower.talentDmg:0f) ));
        } else {
            max_dmg = (long) (heroState.getDamageAverage()
                    * ( (skill.param1 + skillInfo.damage) / 100f + (useGp?gemPower.talentDmg:0f)  ));
        }
        // Interval is paramf1/(paramFloat1+1+talentFrequency), floored at 0.5. Example: paramf1 3,
        // paramFloat1 0.5, frequency 0.5 gives 3/2 = 1.5.
        final float speed =
                Math.max(0.5f,
                        skillInfo.paramf1 / (skill.paramFloat1 + 1.0f + (useGp ? gemPower.talentFrequency : 0.0f)));
        ServiceLocator.get().getInstance(SoundManager.class).playSound("sfx_park_summon.mp3");
        eb.pushState(PooledObjects.createSkillEffect(0.8f, "skill", 1.0f, new Runnable() {
            @Override
            public void run() {
                if (GameGlobals.isLoading)
                    return;
                Entity target = null;
                // Below 20 missiles, the new one takes slot n at x = width-(n+1)*60, so slot 0
                // sits at width-60 and slot 1 at width-120. The last argument is 100, or 200 with
                // the badge.
                if (GameWorld.missGroup.size() < 20) {
                    int n = GameWorld.missGroup.size();
                    Entity missile = UiUtils.spawn(world, PooledObjects.createParkMissile(ScreenSize.width - (n + 1) * 60, 339f, speed, (long) max_dmg, (gp?100:0) + 100));
                    GameWorld.groups.add(missile, "gp_miss");
                    return;
                }
                // At 20 or more, the missile with the smallest AttackSkill maxCount below 2000 is
                // chosen; missiles without that component are skipped.
                SortableList<Entity> pets = GameWorld.missGroup;
                int count2 = 2000;
                for (int i = 0, n = pets.size(); i < n; i++) {
                    Entity pet = pets.get(i);

                    AttackSkill moveData = (AttackSkill)
                            GameUtils.getTargetBar(pet, AttackSkill.TYPE_ID);

                    if (moveData == null)
                        continue;

                    if (moveData.maxCount < count2) {
                        target = pet;
                        count2 = moveData.maxCount;
                    }
                }
                // The new missile takes the chosen missile's x before the old one is destroyed.
                // When none qualifies, nothing is spawned.
                if (target != null) {
                    Range stateRef = Components.positions.get(target);
                    GameWorld.groups.add(UiUtils.spawn(world, PooledObjects.createParkMissile(stateRef.min, 339f, speed, (long) max_dmg, (gp?100:0) + 100)), "gp_miss");
                    target.destroy();
                }
            }
        }));
    }

    /**
     * Drops a rock on every alien inside a rectangle around the caster, from the animation's
     * callback. The animation is "skill2" when the hero's stateId is 13.
     */
    private static void castRockSkill(final World world, Entity srcEntity, SaveProfile sm, PetInfo petInfo, AttackSkillInfo skillInfo, boolean gp, boolean useGp) {
        final ActorState heroState = GameWorld.hitPool.get(srcEntity);
        StateStack eb = Components.stateStacks.get(srcEntity);
        GemPowers gm = ServiceLocator.get().getInstance(GemPowers.class);
        GemPowerState gemPower = gm.getState(petInfo.id);
        float gpDmg = sm.epicArtifacts.get(9).getParamF(petInfo.id);
        PetSkillEntry skill = sm.badges.getEntry(6);
        Range stateRef = Components.positions.get(srcEntity);
        final long max_dmg;
        // With an artifact, the roll is rollDamageScaled(0.3) times (talentDmg+1+gpDmg); otherwise
        // it is rollFinalDamage times (talentDmg+1). Both are then scaled by (damage plus badge
        // 6's param1) percent.
        if (gpDmg>0) {
            max_dmg = (long) (heroState.rollDamageScaled(0.3f)
                    * ((useGp ? gemPower.talentDmg : 0.0f) + 1.0f + gpDmg)
                    * (skillInfo.damage + (gp ? skill.param1 : 0)) / 100.0f);
        } else {
            max_dmg =
                    (long) (heroState.rollFinalDamage() * ((useGp ? gemPower.talentDmg : 0.0f) + 1.0f)
                    * (skillInfo.damage + (gp ? skill.param1 : 0)) / 100.0f);
        }

        final float x = stateRef.min;
        final float y = stateRef.max - 100.0f;
        final float radius = skillInfo.paramf1;
        final int lineOffset = heroState.tickCount;
        final Rectangle rect = new Rectangle();
        // The box is 600 by 400 scaled by (1+talentArea), with 240 and 100 more when the badge is
        // held. It is centred at the caster's x and at y plus 100 (plus 50 with the badge), where
        // y is the range max minus 100. Example with talentArea 0.5 and no badge: 900 by 600,
        // centred on the range max.
        rect.width = ((useGp ? gemPower.talentArea : 0.0f) + 1.0f) * 600.0f + (gp ? 240 : 0);
        rect.height = ((useGp ? gemPower.talentArea : 0.0f) + 1.0f) * 400.0f + (gp ? 100 : 0);
        rect.setCenter(x, (gp ? 50 : 100) + y);

        eb.pushState(PooledObjects.createSkillEffect(0.7f, heroState.stateId == 13 ? "skill2" : "skill", 1.0f, new Runnable() {
            @Override
            public void run() {
                if (GameGlobals.isLoading) return;

                Entity entity = EntityFactory.createEffectByName(world, x, y, "fx_rock_skill", gp?3.0f:2.0f );
                entity.add(world.createComponent(NoopComponent.class));
                SortableList<Entity> aliens = GameWorld.alienGroup;
                EventSystem eventSystem = world.getSystem(EventSystem.class);
                long total_dmg = 0L;

                // Range min and max are treated as an alien's x and y. Each alien inside gets a
                // hit effect and a type-4 damage message. The summed damage is granted as currency
                // for the captured lane, and then event 1021 is posted.
                for (int i = 0, n = aliens.size(); i < n; i++) {
                    Entity alien = aliens.get(i);
                    Range r = Components.positions.get(alien);
                    if (rect.contains(r.min, r.max)) {

                        ActorView stateSprite = GameWorld.bulletPool.get(alien);
                        GameUtils.applyHitEffect(world, alien, radius, 0.0f, stateSprite.height / 2.0f);
                        MessageEvent msgEvent = MessageEvent.create(4);
                        msgEvent.set(null, alien, max_dmg, 2);
                        total_dmg += max_dmg;
                        eventSystem.queueEvent(msgEvent);
                    }
                }
                GameUtils.grantCurrency(lineOffset, total_dmg);
                ServiceLocator.get().getInstance(SoundManager.class).playSound("sfx_explosion.mp3");
                ServiceLocator.get().getInstance(EventBus.class).post(1021, 0.5f);
            }
        }));
    }

    /**
     * Damage mixes factors additively: (damage percent + talentDmg) times the base. Heroes at
     * level 200 or above use rollDamageScaled(0.5); others use the damage average.
     */
    private static void castDirectDamage(World world, final Entity srcEntity, SaveProfile sm, PetInfo petInfo, AttackSkillInfo skillInfo, boolean gp, boolean useGp) {
        ActorState heroState = GameWorld.hitPool.get(srcEntity);
        StateStack eb = Components.stateStacks.get(srcEntity);
        GemPowers gm = ServiceLocator.get().getInstance(GemPowers.class);
        GemPowerState gemPower = gm.getState(petInfo.id);
        
        long max_dmg = 0L;
        
        if (heroState.heroData.level >= 200)
        {
        	max_dmg = (long) (heroState.rollDamageScaled(0.5f)
        			 * (skillInfo.damage / 100f + (useGp ? gemPower.talentDmg : 0f) ));
        }
        else
        max_dmg = (long) (heroState.getDamageAverage()
                 * (skillInfo.damage / 100f + (useGp ? gemPower.talentDmg : 0f) ));
        
        

        long max_dmg2 = (long) max_dmg;
        // Scale is 1 plus talentArea capped at 2, so the added area never exceeds 2.
        final float scale = Math.min(2f, (useGp ? gemPower.talentArea : 0f)) + 1f;

        // The buff is pushed only when none is already on the stack, so a recast during an active
        // buff adds nothing here.
        if (!eb.hasState(BuffEffect.TYPE_ID))
            eb.pushState(PooledObjects.createBuffEffect(max_dmg2, GameWorld.alienGroup, scale));
    }

    /**
     * Spawns a targeted shot at once. Damage is rollFinalDamage times damage percent times
     * (talentDmg+1, plus gpDmg if positive); talentDmg and talentFrequency are applied here
     * regardless of useGp.
     */
    private static void castTargetedShot(World world, Entity srcEntity, SaveProfile sm, PetInfo petInfo, AttackSkillInfo skillInfo, boolean gp, boolean useGp) {
        final ActorState heroState = GameWorld.hitPool.get(srcEntity);
        StateStack eb = Components.stateStacks.get(srcEntity);
        GemPowers gm = ServiceLocator.get().getInstance(GemPowers.class);
        GemPowerState gemPower = gm.getState(petInfo.id);
        float gpDmg = sm.epicArtifacts.get(9).getParamF(petInfo.id);

        final long max_dmg;
        if (gpDmg > 0.0f) {
            max_dmg = (long) (heroState.rollFinalDamage() * (skillInfo.damage / 100.0F) * (gemPower.talentDmg + 1.0F + gpDmg));
        } else {
            max_dmg = (long) (heroState.rollFinalDamage() * (skillInfo.damage / 100.0F) * (gemPower.talentDmg + 1.0F));
        }

        final float param1 = skillInfo.paramf1 * ((useGp ? gemPower.talentDuration : 0f) + 1.0f);
        // Interval paramf2/(talentFrequency+1) is floored at 0.15. Example: paramf2 0.6 with
        // frequency 1 gives 0.3.
        final float param2 = Math.max(0.15f, skillInfo.paramf2 / (gemPower.talentFrequency + 1.0f));
        final float paran3 = 1f;
        final int level = heroState.tickCount;
        
        final int talent = useGp ? gemPower.step : 0;

        eb.pushState(PooledObjects.createSkillEffect(1.0f, "skill", 1.0f, null));
        final Entity missile = UiUtils.spawn(world, PooledObjects.createTargetedShot(param1, param2, paran3, max_dmg, GameWorld.alienGroup, level, talent));
        GameWorld.groups.add(missile, "gp_spell");
    }

    /**
     * Sets a movement effect on every defender after 0.8 seconds. The badge 4 entry and the
     * artifact bonus are read when the delay ends, not at cast time.
     */
    private static void castAreaShot(World world, Entity srcEntity, final SaveProfile sm, PetInfo petInfo, final AttackSkillInfo skillInfo, boolean gp, boolean useGp) {
        StateStack eb = Components.stateStacks.get(srcEntity);
        final GemPowers gm = ServiceLocator.get().getInstance(GemPowers.class);
        final GemPowerState gemPower = gm.getState(petInfo.id);
        eb.pushState(PooledObjects.createSkillEffect(1.0f, "skill", 1.0f, null));

        GameUtils.runDelayed(world, 0.8f, new Runnable() {
            @Override
            public void run() {
                PetSkillEntry skill = sm.badges.getEntry(4);
                float gpDmg = sm.epicArtifacts.get(9).getParamF(petInfo.id);

                // Duration is parami1 scaled by talentDuration plus badge 4's param1. param3 adds
                // talentBuff to paramf1 and the badge float. param5 is paramf2 times
                // (talentFrequency+1+gpDmg).
                float param1 = skillInfo.parami1 * ((useGp ? gemPower.talentDuration : 0.0f) + 1.0f) + (gp ? skill.param1 : 0);
                int param2 = (skillInfo.parami2);
                float param3 = (useGp ? gemPower.talentBuff : 0.0f) + (skillInfo.paramf1 + (gp ? skill.paramFloat1 : 0.0f));
                float param5 = skillInfo.paramf2 * ((useGp ? gemPower.talentFrequency : 0.0f) + 1.0f + gpDmg);

                SortableList<Entity> activePets = GameWorld.defenderGroup;
                for (int i = 0, n = activePets.size(); i < n; i++) {
                    Entity pet = activePets.get(i);
                    GameUtils.setTargetMovement(world, pet, param1, param3, param5, param2, 0.5f);
                }
            }
        });
    }

    /**
     * Starts a damage rain on the alien group from the animation's callback. The float damage is
     * truncated to long at spawn.
     */
    private static void castWatsonRain(final World world, Entity srcEntity, SaveProfile sm, PetInfo petInfo, AttackSkillInfo skillInfo, boolean gp, boolean useGp) {
        ActorState heroState = GameWorld.hitPool.get(srcEntity);
        StateStack eb = Components.stateStacks.get(srcEntity);
        GemPowers gm = ServiceLocator.get().getInstance(GemPowers.class);
        GemPowerState gemPower = gm.getState(petInfo.id);
        float gpDmg = sm.epicArtifacts.get(9).getParamF(petInfo.id);

        final float max_dmg;
        if (gpDmg>0) {
            // With an artifact, the roll is rollDamageScaled(0.2) times (talentDmg+1+gpDmg);
            // otherwise it is rollFinalDamage times (talentDmg+1). Both are then scaled by damage
            // percent.
            max_dmg = heroState.rollDamageScaled(0.2f) * ((useGp ? gemPower.talentDmg : 0.0f) + 1.0f + gpDmg)
                    * skillInfo.damage / 100.0f;
        } else {
            max_dmg = heroState.rollFinalDamage() * ((useGp ? gemPower.talentDmg : 0.0f) + 1.0f) * skillInfo.damage / 100.0f;
        }
        final float baseDp = (skillInfo.parami1 * ((useGp ? gemPower.talentDuration : 0.0f) + 1.0f));
        final float paramHit = skillInfo.parami2;
        // Interval is paramf1/(talentFrequency+1), floored at 0.2. For example, paramf1 1 gives
        // 0.25 at frequency 3, and 0.1667 at frequency 5, which is raised to 0.2.
        final float dist = (skillInfo.paramf1 / ((useGp ? gemPower.talentFrequency : 0.0f) + 1.0f));
        final float speed = Math.max(0.2f, dist);
        // Scale is 1, plus talentArea when useGp is set, plus 0.5 with the badge.
        final float scale = (useGp ? gemPower.talentArea : 0.0f) + 1.0f + (gp ? 0.5f : 0.0f);
        final boolean sequential = false;
        final int talent = useGp ? gemPower.step : 0;

        final int level = heroState.tickCount;

        ServiceLocator.get().getInstance(SoundManager.class).playSound("sfx_cast_watson.mp3");
        ServiceLocator.get().getInstance(SoundManager.class).playSound("sfx_rain_drop.mp3");
        eb.pushState(PooledObjects.createSkillEffect(0.5f, "skill", 1.0f, new Runnable() {
            @Override
            public void run() {
                Entity rainEff = UiUtils.spawn(world, PooledObjects.createRainTask(baseDp, (long) max_dmg, scale, speed, paramHit, GameWorld.alienGroup, level, sequential, talent));
                GameWorld.groups.add(rainEff, "gp_spell");
            }
        }));
    }
}
