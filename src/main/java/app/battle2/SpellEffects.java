/*
 * Runs orb skills during battle. handle reacts to two spawn event levels. Level 1 checks the skill
 * with BattleHero and starts an attack and an orb charge. Level 2 stops the attack and passes the
 * skill id carried in the event's time through dispatchSpell. Each spawn or apply method reads
 * numbers from the skill's params, often scaling the hero's damage by the float param, then either
 * applies a pooled effect to targets or spawns an entity into a named group. The methods share the
 * player entity in GameGlobals, the alien and defender lists and component pools in GameWorld, and
 * the engine field.
 */
package app.battle2;

import app.battle.GameUtils;
import app.battle4.OrbLaunchController;
import app.bounds.UiUtils;
import app.collect.SortableList;
import app.core.ServiceLocator;
import app.data.SkillTable;
import ecs.Entity;
import ecs.World;
import app.game2.EntityFactory;
import app.game2.GameWorld;
import app.game2.GameGlobals;
import app.game2.SaveProfile;
import app.game3.BattleHero;
import app.geom.Range;
import app.geom.StateStack;
import app.geom.Tint;
import app.skill.PooledObjects;
import app.slot.ActorView;
import app.slot.CooldownComponent;
import app.core.Components;
import app.core.ScreenSize;
import game.effect.EffectFactory;

public class SpellEffects extends ComponentHandler<SpawnEvent> {

    /**
     * Applies a spark that lasts param 1 seconds to the hero's current target.
     */
    private void applyCastEffect(SkillTable.Skill skill) {
        Entity player = GameGlobals.roadSprite;
        if (player == null) return;

        // The target is chosen from the line stored in the player's cooldown component; with no
        // target, only the log line runs.
        Entity target = GameUtils.getAlienTarget(GameWorld.coinPool.get(player).line);
        System.out.println("cast bozang on target=" + target + " duration=" + skill.getParam1());
        if (target != null) {
            ActorView v = GameWorld.bulletPool.get(target);
            GameUtils.applyEffectToTarget(engine, target, 
                EffectFactory.obtainSpark(skill.getParam1()));
        }
    }

    /**
     * Damage is total damage times float param 1 plus the cooldown bonus, truncated to long: 1000
     * * 1.5 + 20 gives 1520. The player is read unguarded, so this relies on handle having checked
     * it.
     */
    private void spawnBladeProjectile(SkillTable.Skill skill) {
        Entity player = GameGlobals.roadSprite;
        Range heroRange = Components.positions.get(player);
        CooldownComponent cd = GameWorld.coinPool.get(player);
        BattleHero hero = ServiceLocator.get().getInstance(BattleHero.class);

        float delay = 0.6f;
        float duration = 0.4f;
        long damage = (long) (hero.getTotalDamage()*skill.getFloatParam1()+cd.bonusDamage);

        // The projectile spans the player's range and is aimed at the alien list; param 1 and
        // param 2 are passed through unchanged.
        UiUtils.spawn(engine, PooledObjects.bladeProjectile(delay, heroRange.min, heroRange.max,
                skill.getParam1(), duration, skill.getParam2(), damage, GameWorld.alienGroup));

    }

    /**
     * Builds a 160 by 160 blade entity over the player's range, moving at one screen width, with
     * damage of total damage times float param 1: 800 * 0.5 gives 400.
     */
    private void spawnCurveBlade(SkillTable.Skill skill) {
        Entity player = GameGlobals.roadSprite;

        Range roadRange = Components.positions.get(player);
        BattleHero hero = ServiceLocator.get().getInstance(BattleHero.class);

        float minX = roadRange.min;
        float maxX = roadRange.max;
        float speed = ScreenSize.width;
        float ratio = skill.getFloatParam1();
        long damage = (long) (hero.getTotalDamage() * ratio);

        Entity blade = EntityFactory.createBasicEntity(
                engine,
                minX,
                maxX,
                "curve_blade",
                160,
                160,
                34);

        StateStack stack = engine.createComponent(StateStack.class);
        float time = 2.5f;
        stack.pushState(PooledObjects.curveBlade(time, minX, maxX, speed, maxX, 160, damage, 2));
        blade.add(stack);

        // Filed under gp_spell, like the dragon and the sword storm.
        GameWorld.groups.add(blade, "gp_spell");
    }

    /**
     * Spawns the miss effect at x = param 1 with float param 1, acting on the defender list, and
     * files it under gp_miss rather than gp_spell.
     */
    private void spawnMissEffect(SkillTable.Skill skill) {
        float xPos = skill.getParam1();
        float raw = skill.getFloatParam1();

        SortableList<Entity> targets = GameWorld.defenderGroup;
        Entity fx = UiUtils.spawn(engine, PooledObjects.missEffect(xPos, raw, targets));
        GameWorld.groups.add(fx, "gp_miss");
    }

    /**
     * Assembles the dragon entity by hand: a range of -200 to 200, a hidden decorator view scaled
     * 2x, and a state stack. init runs only after all components are added.
     */
    private void spawnDragonSoul(SkillTable.Skill skill) {
        BattleHero hero = ServiceLocator.get().getInstance(BattleHero.class);

        Entity dragon = engine.createEntity();

        Range roadRange = engine.createComponent(Range.class);
        roadRange.min = -200f;
        roadRange.max = 200f;
        dragon.add(roadRange);

        ActorView v = engine.createComponent(ActorView.class);
        v.width = 290f;
        v.height = 54f;
        v.atlasName = "dragon_soul";
        v.regionName = "move";
        v.flipX = false;
        v.layer = ActorView.RenderLayer.DECORATOR;
        v.visible = false;
        v.scale = 2.0f;
        dragon.add(v);

        StateStack stack = engine.createComponent(StateStack.class);

        // startDelay scales total damage, so 1000 with 3.0 gives 3000. The dragon starts at (-300,
        // 2400) and targets the alien list.
        float startDelay = skill.getFloatParam1();
        float startX = -300f;
        float startY = 2400f;

        stack.pushState(PooledObjects.dragonSoul((long)(hero.getTotalDamage() *startDelay), 240f, 2.0f, startX, startY, GameWorld.alienGroup));
        dragon.add(stack);
        dragon.init();

        GameWorld.groups.add(dragon, "gp_spell");
    }

    /**
     * Applies a stun built from float param 1 to the player itself; nothing happens without a
     * player.
     */
    private void spawnHealEffect(SkillTable.Skill skill) {
        Entity player = GameGlobals.roadSprite;
        if (player == null) return;

        float delay = skill.getFloatParam1();
        GameUtils.applyEffectToTarget(engine, player, EffectFactory.obtainStun(delay));
    }

    /**
     * Tints every defender and then the player with strength param 1, and copies that strength
     * into each one's flash timer or flash strength.
     */
    private void buffNearbySpells(SkillTable.Skill skill) {
        Entity player = GameGlobals.roadSprite;
        // An id of -1 is treated the same as a missing player.
        if (player == null || player.id == -1) return;

        Range roadRange = Components.positions.get(player);
        EntityFactory.createEffect(engine, roadRange.min, roadRange.max, "fx_cast1");

        float bright = skill.getParam1();

        final SortableList<Entity> defenders = GameWorld.defenderGroup;
        for (int i = 0, num = defenders.size(); i < num; i++) {
            Entity defender = defenders.get(i);
            Tint tint = Components.tintMapper.get(defender);
            // A Tint is created and added on first use and reused on later casts, where its
            // elapsed time is reset to 0.
            if (tint == null) {
                tint = engine.createComponent(Tint.class);
                defender.add(tint).changedInWorld();
            }
            tint.elapsed = 0f;
            tint.enabled = true;
            tint.alpha = 0.8f;
            tint.steps = 5;
            tint.strength = bright;
            GameWorld.hitPool.get(defender).flashTimer = tint.strength;
        }

        // The player is read again and tinted with the same settings, with its strength stored in
        // the cooldown component instead of the hit pool.
        Entity player2 = GameGlobals.roadSprite;
        if(player2 != null){
            Tint tint = Components.tintMapper.get(player2);
            if (tint == null) {
                tint = engine.createComponent(Tint.class);
                player2.add(tint).changedInWorld();
            }
            tint.elapsed = 0f;
            tint.enabled = true;
            tint.alpha = 0.8f;
            tint.steps = 5;
            tint.strength = bright;
            CooldownComponent cd = GameWorld.coinPool.get(player2);
            cd.flashStrength = tint.strength;
        }
    }

    /**
     * Applies a slow-bleed effect to at most param 1 aliens, taken from the front of the list. A
     * param 1 of 0 affects none, and a list of 2 with a cap of 3 affects both.
     */
    private void spawnRingBurst(SkillTable.Skill skill) {
        SortableList<Entity> targets = GameWorld.alienGroup;
        int maxTargets = skill.getParam1();
        float delay = skill.getParam2();
        float raw = skill.getFloatParam1();

        int targetCount = 0;
        int num = targets.size();
        int i = 0;
        while (i < num && targetCount < maxTargets) {
            Entity target = targets.get(i);
            i++;
            ActorView v = GameWorld.bulletPool.get(target);
            // A taller target is affected for longer; height 20 gives a duration of 30.
            float duration = 10f + v.height;
            GameUtils.applyEffectToTarget(engine, target, EffectFactory.obtainSlowBleed(delay, raw, 0f, duration));
            targetCount++;
        }
    }

    /**
     * Applies a fire ring to every defender, with no cap. Duration is 10 plus height, as in
     * the ring burst.
     */
    private void spawnWaveBurst(SkillTable.Skill skill) {
        SortableList<Entity> players = GameWorld.defenderGroup;
        float delay = skill.getParam1();
        float raw = skill.getFloatParam1();

        int num = players.size();
        int i = 0;
        while (i < num) {
            Entity target = players.get(i);
            i++;
            ActorView v = GameWorld.bulletPool.get(target);
            float duration = 10f + v.height;
            GameUtils.applyEffectToTarget(engine, target, EffectFactory.obtainFireRing(delay, raw, 0, duration));
        }
    }

    /**
     * Spawns a persistent storm with param 1 as x offset, param 2 passed through and float param 1
     * as lifespan; damage comes from getBestDamage, not total damage.
     */
    private void spawnSwordStorm(SkillTable.Skill skill) {
        Entity player = GameGlobals.roadSprite;

        Range viewRange = Components.positions.get(player);
        float xOffset = skill.getParam1();
        // the storm starts a fixed distance ahead of the player
        float startX = 98.0f + viewRange.min;
        float endX = viewRange.max;
        float lifespan = skill.getFloatParam1();

        BattleHero hero = ServiceLocator.get().getInstance(BattleHero.class);
        long damage = hero.getBestDamage();

        boolean persistent = true;

        SortableList<Entity> targets = GameWorld.alienGroup;

        Entity storm = UiUtils.spawn(engine, PooledObjects.swordStorm(
            xOffset,
            startX,
            endX,
            damage,
            skill.getParam2(),
            persistent,
            lifespan,
            targets
        ));
        GameWorld.groups.add(storm, "gp_spell");
    }


    /**
     * Looks up the skill for the id in the save profile's orb skills and runs the matching spell;
     * an id with no skill, 17, or any id outside 6 to 19 does nothing.
     */
    private void dispatchSpell(Entity player, int targetId) {
        SkillTable.Skill skill = ServiceLocator.get().getInstance(SaveProfile.class).orbSkills.get(targetId);

        if (skill == null) return;

        switch (targetId) {
            case 19: {
                spawnGroundQuake(skill);
                break;
            }
            case 18: {
                spawnPowerRelease(skill);
                break;
            }
            case 16: {
                spawnBladeProjectile(skill);
                break;
            }
            case 15: {
                spawnSkyStrike(skill);
                break;
            }
            case 14: {
                spawnMissEffect(skill);
                break;
            }
            case 13: {
                spawnHealEffect(skill);
                break;
            }
            case 12: {
                spawnSwordStorm(skill);
                break;
            }
            case 11: {
                spawnWaveBurst(skill);
                break;
            }
            case 10: {
                spawnRingBurst(skill);
                break;
            }
            case 9: {
                buffNearbySpells(skill);
                break;
            }
            case 8: {
                spawnDragonSoul(skill);
                break;
            }
            case 7: {
                spawnCurveBlade(skill);
                break;
            }
            case 6: {
                applyCastEffect(skill);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Spawns the summon effect at x = screen width minus 200, with 159 as the second argument.
     */
    private void spawnSkyStrike(SkillTable.Skill skill) {
        Entity lightning = UiUtils.spawn(engine, PooledObjects.createSummonEffectBehavior(ScreenSize.width-200,159));
        GameWorld.groups.add(lightning, "gp_spell");
    }

    /**
     * Applies a timed pulse to the player, built from param 1 and an amount of total damage times
     * float param 1: 500 * 2.0 gives 1000.
     */
    private void spawnPowerRelease(SkillTable.Skill skill) {
        Entity player = GameGlobals.roadSprite;
        if (player == null) return;

        float factor = skill.getParam1();
        float delay = skill.getFloatParam1();

        BattleHero hero = ServiceLocator.get().getInstance(BattleHero.class);
        long x = (long) (hero.getTotalDamage()*delay);
        GameUtils.applyEffectToTarget(engine, player, EffectFactory.obtainTimedPulse(factor,x));
    }

    /**
     * Puts a tick sprite on every alien. Its gravity is minus half the height, so height 30
     * gives -15.
     */
    private void spawnGroundQuake(SkillTable.Skill skill) {
        float slowPercent = skill.getFloatParam1();

        final SortableList<Entity> targets = GameWorld.alienGroup;

        for (int i = 0, num = targets.size(); i < num; i++) {
            Entity target = targets.get(i);

            ActorView v = GameWorld.bulletPool.get(target);
            float duration = 0;
            float gravity = -v.height / 2f;
            GameUtils.applyEffectToTarget(engine, target, EffectFactory.obtainTickSprite(slowPercent, duration, gravity));
        }
    }


    @Override
    public void handle(SpawnEvent event, World world) {

        // Levels other than 1 and 2 are ignored.
        switch (event.level) {
            case 2: {
                // The attack is stopped before the spell, even when no player is present to cast
                // it.
                ServiceLocator.get().getInstance(BattleHero.class).stopAttack();
                Entity player = GameGlobals.roadSprite;
                if (player!=null&&player.id != -1) {
                    // The skill id travels in the event's time field and is truncated to int.
                    dispatchSpell(player, (int) event.time);
                }
                break;
            }
            case 1: {
                SkillTable.Skill skill = (SkillTable.Skill) event.source;
                BattleHero hero = ServiceLocator.get().getInstance(BattleHero.class);
                // Only when isEnemyDefeated answers true is the skill registered, the attack
                // restarted and the orb launcher charged from the skill.
                if (hero.isEnemyDefeated(skill)) {
                    hero.registerEnemy(skill);
                    hero.startAttack();
                    OrbLaunchController controller = world.getSystem(OrbLaunchController.class);
                    controller.beginChargeFromSkill(skill);
                }
                break;
            }
        }
    }

}
