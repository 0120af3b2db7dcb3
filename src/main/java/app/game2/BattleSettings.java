/*
 * Applies attack skills in battle and keeps a weighted pool of skills for each actor state id.
 * recordSkillLevel fills the pool in buffStates, using a skill's level as its weight, then tops
 * slot 0 up so the weights total 100. triggerSkill rolls an id from the pool for the owner's
 * stateId and passes the matching skill to applySkill. applySkill switches on the skill type to
 * spawn falling objects, effects and tweens, to heal, or to send damage events. Damage is derived
 * from the owner's rolled damage, scaled by skill.damage as a percentage. A rolled id with no
 * entry in attackSkills applies nothing.
 */
package app.game2;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.Pools;

import app.task.ActionNode;
import app.battle.GameUtils;
import app.battle2.MessageEvent;
import app.bounds.UiUtils;
import app.bounds.WeightedPool;
import app.collect.SortableList;
import app.data.AttackSkillTable.AttackSkillInfo;
import app.geom.Health;
import app.geom.Range;
import app.geom.SpriteState;
import app.geom.StateStack;
import app.geom.Vector3Data;
import app.skill.AreaDamageEmitter;
import app.skill.PooledObjects;
import app.slot.ActorState;
import app.slot.MoveTween;
import app.slot.NoopComponent;
import ecs.Entity;
import ecs.World;
import game.effect.EffectFactory;
import app.core.Components;
import app.core.ServiceLocator;
import systems.EventSystem;

public class BattleSettings {
    /**
     * Weighted skill pools keyed by actor stateId; recordSkillLevel creates each pool the first
     * time it is needed.
     */
    IntMap<WeightedPool> buffStates = new IntMap<WeightedPool>();
    /**
     * Resolved at construction, so a SaveProfile must be registered with the service locator
     * first.
     */
    SaveProfile skillConfig = ServiceLocator.get().getInstance(SaveProfile.class);

    private void applySkill(World world, Entity owner, Entity targets, AttackSkillInfo skill) {
        ActorState damageComp = GameWorld.hitPool.get(owner);
        // When blocked is true, the defender group is hit instead of the alien group or line
        // targets, and currency grants are skipped.
        boolean blocked = damageComp.hasSkill();
        // Returns before any effect when there is no target, including for skills such as 410 that
        // act only on the owner.
        if (targets == null) {
            return;
        }
        long damage;
        switch (skill.type) {
        case 401: {
            // A Range's min and max serve as the x and y position throughout these cases.
            Range rg = Components.positions.get(targets);
            // Damage is the rolled damage times skill.damage percent; for example, 2000 rolled
            // with skill.damage 150 gives 3000, truncated to long.
            damage = (long) (damageComp.rollDamage() * skill.damage / 100f);
            // The rock spawns 300 units above the target and falls onto the target point.
            float destY = rg.max + 300;
            Entity egg = EntityFactory.createBasicEntity(world, rg.min, destY, "rock_stone", 128, 128, 34);
            StateStack st = world.createComponent(StateStack.class);
            st.pushState(PooledObjects.createFallAttack(rg.min, destY, rg.min, rg.max, damage, 100, 0.5f, "fx_explode1", "sfx_explosion.mp3", blocked ? GameWorld.defenderGroup : GameWorld.alienGroup));
            egg.add(st);
            break;
        }
        case 402: {
            ActionNode ns = EffectFactory.obtainPulse(skill.parami1);
            GameUtils.applyEffectToTarget(world, owner, ns);
            break;
        }
        case 404: {
            // The label's value scales the owner's animFrame by parami1 percent; animFrame 1.2
            // with parami1 50 gives 0.6.
            ActionNode node = EffectFactory.obtainLabelSprite(skill.parami2, damageComp.animFrame * (skill.parami1 / 100f), "buff_slowdown");
            GameUtils.applyEffectToTarget(world, targets, node);
            break;
        }
        case 403: {
            // Uses rollFinalDamage, as every later damage case does, whereas case 401 uses
            // rollDamage.
            damage = (long) (skill.damage * damageComp.rollFinalDamage() / 100f);
            ActionNode node = EffectFactory.obtainTimedCore(skill.parami1, skill.paramf1, damage);
            GameUtils.applyEffectToTarget(world, targets, node);
            break;
        }
        case 405: {
            EventSystem eventSys;
            Range rg = Components.positions.get(targets);
            damage = (long) (damageComp.rollFinalDamage() * skill.damage / 100f);
            EntityFactory.createTweenSprite(world, rg.min, rg.max, "fx_lightning1", 216, 260, 18, 0.10f, 0.4f, null);
            if (!blocked) {
                // Currency is granted once for the strike, passing the owner's tickCount.
                GameUtils.grantCurrency(damageComp.tickCount, damage);
            }
            MessageEvent event = MessageEvent.create(4);
            event.set(owner, targets, damage, 2);
            eventSys = world.getSystem(EventSystem.class);
            // This case dispatches its event immediately, while the area cases below queue theirs.
            eventSys.dispatchEvent(event);
            ActionNode node = EffectFactory.obtainShake(0.4f);
            GameUtils.applyEffectToTarget(world, targets, node);
            break;
        }
        case 406: {
            damage = (long) (skill.damage * damageComp.rollFinalDamage() / 100f);
            // The heal reuses the damage formula but replaces the passed target with the last
            // entity of the group opposite the one attacks hit.
            targets = GameUtils.getLastTarget(blocked ? GameWorld.alienGroup : GameWorld.defenderGroup);
            if (targets != null) {
                GameUtils.healWithEffect(world, targets, damage);
            }
            GameUtils.showReflexEffect(owner, "skill", false, true, 2);
            ServiceLocator.get().getInstance(SoundManager.class).playSound("sfx_healing.mp3");
            break;
        }
        case 407: {
            ActionNode node = EffectFactory.obtainDecaySprite(skill.parami1, 0);
            GameUtils.applyEffectToTarget(world, targets, node);
            break;
        }
        case 408: {
            Range alienRg = Components.positions.get(targets);
            damage = (long) (damageComp.rollFinalDamage() * skill.damage / 100f);
            float destY = alienRg.max + 30;
            EntityFactory.createEffectByName(world, alienRg.min, destY, "tigrex_claw", 2);
            Entity secondEf = EntityFactory.createEffectByName(world, alienRg.min, destY, "tigrex_claw", 2);
            Components.sprites.get(secondEf).flipY = true;
            // Candidates are the defenders when blocked, otherwise the target line list for the
            // owner's tickCount.
            SortableList<Entity> comp = blocked ? GameWorld.defenderGroup : GameUtils.getTargetLineList(damageComp.tickCount);
            EventSystem eventSys = world.getSystem(EventSystem.class);
            int max = comp.size();
            for (int i = 0; i < max; i++) {
                Entity e = comp.get(i);
                Range rg = Components.positions.get(e);
                // Only entities whose x lies within 300 units of the target's x are hit, and each
                // hit grants currency separately.
                if (Math.abs(rg.min - alienRg.min) < 300) {
                    if (!blocked) {
                        GameUtils.grantCurrency(damageComp.tickCount, damage);
                    }
                    MessageEvent event = MessageEvent.create(4);
                    event.set(owner, e, damage, 1);
                    eventSys.queueEvent(event);
                }
            }
            break;
        }
        case 409: {
            Range rg = Components.positions.get(targets);
            damage = (long) (damageComp.rollFinalDamage() * skill.damage / 100f);
            EntityFactory.createTweenSprite(world, rg.min, rg.max + 50, "holy_light", 302, 300, 34, 0.2f, 0.3f, Interpolation.pow2Out);
            SortableList<Entity> comp = blocked ? GameWorld.defenderGroup : GameWorld.alienGroup;
            EventSystem eventSys = world.getSystem(EventSystem.class);
            int max = comp.size();
            // A pooled Rectangle that must go back through Pools.free at the end of this case.
            Rectangle bound = Pools.obtain(Rectangle.class);
            bound.setSize(300, 540);
            // The 300x540 box centred 50 units above the target spans x from -150 to +150 and y
            // from -220 to +320 relative to the target.
            bound.setCenter(rg.min, rg.max + 50);
            for (int i = 0; i < max; i++) {
                Entity hellgate = comp.get(i);
                Range hellgateR = Components.positions.get(hellgate);
                // contains tests each entity's position point, not its extent.
                if (bound.contains(hellgateR.min, hellgateR.max)) {
                    if (!blocked) {
                        GameUtils.grantCurrency(damageComp.tickCount, damage);
                    }
                    MessageEvent event = MessageEvent.create(4);
                    event.set(owner, hellgate, damage, 1);
                    eventSys.queueEvent(event);
                }
            }
            Pools.free(bound);
            break;
        }
        case 410: {
            // Self-heal: uses the owner's own position and Health, and an owner without Health
            // skips only the heal, not the effects.
            Range rg = Components.positions.get(owner);
            damage = (long) (damageComp.rollFinalDamage() * skill.damage / 100f);
            Health health = Components.healths.get(owner);
            if (health != null) {
                health.heal(damage);
            }
            EntityFactory.createEffect(world, rg.min, rg.max, "fx_redup");
            EntityFactory.createTweenEffect(world, rg.min, rg.max, "sprite_extract", 160, 160, 34, 0.2f, 0.3f,
                    0.3f, null);
            GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);
            // Shows the healed amount in red as "+" followed by the compact number form, 30 units
            // above the owner.
            GameUtils.spawnEffectText(world, rg.min, rg.max + 30, assets.getGeneratedFont(), "+" + GameUtils.formatCompactNumber(damage),
                    Color.RED);
            break;
        }
        case 411: {
            Range rg = Components.positions.get(targets);
            damage = (long) (damageComp.rollFinalDamage() * skill.damage / 100f);
            float destY = rg.max + 400;
            Entity ns = EntityFactory.createBasicEntity(world, rg.min, destY, "sprite_stone", 112, 142, 34);
            StateStack pool = world.createComponent(StateStack.class);
            // The falling spells 411, 412 and 414 differ only in sprite, size, fall timing,
            // explosion effect and the final argument; each spawns 400 units above the target and
            // joins gp_spell.
            pool.pushState(PooledObjects.createFallSpell(rg.min, destY, rg.min, rg.max, skill.parami1, 0.3f, damage, "fx_explode1", "sfx_explosion.mp3", GameWorld.defenderGroup, 1));
            ns.add(pool);
            GameWorld.groups.add(ns, "gp_spell");
            break;
        }
        case 412: {
            Range rg = Components.positions.get(targets);
            damage = (long) (damageComp.rollFinalDamage() * skill.damage / 100f);
            float destY = rg.max + 400;
            Entity ns = EntityFactory.createBasicEntity(world, rg.min, destY, "sprite_ice", 174, 232, 34);
            StateStack pool = world.createComponent(StateStack.class);
            pool.pushState(PooledObjects.createFallSpell(rg.min, destY, rg.min, rg.max, skill.parami1, 0.3f, damage, null, "sfx_explosion.mp3", GameWorld.defenderGroup, 2));
            ns.add(pool);
            GameWorld.groups.add(ns, "gp_spell");
            break;
        }
        case 413: {
            Range rg = Components.positions.get(targets);
            float posx = rg.min, posy = rg.max + 60;
            damage = (long) (damageComp.rollFinalDamage() * skill.damage / 100f);
            EntityFactory.createTweenEffect(world, posx, posy, "fx_blackdragon", 160, 249, 34, 0.1f, 0.2f, 0.2f, null);
            EntityFactory.createEffect(world, rg.min, rg.max, "barlong_explode");
            AreaDamageEmitter cp = PooledObjects.createAreaDamage(6, damage, "barlong_explode", "sfx_explode_short.mp3", 0.2f, 200,
                    GameWorld.defenderGroup, true, new Rectangle(posx - 130 / 2, posy - 130 / 2, 130, 130));
            GameWorld.groups.add(UiUtils.spawn(world, cp), "gp_spell");
            ServiceLocator.get().getInstance(SoundManager.class).playSound("sfx_cast_drop_evil.mp3");
            break;
        }
        case 414: {
            Range rg = Components.positions.get(targets);
            damage = (long) (damageComp.rollFinalDamage() * skill.damage / 100f);
            float destY = rg.max + 400;
            Entity ns = EntityFactory.createBasicEntity(world, rg.min, destY, "sprite_lava_fire", 200, 200, 34);
            Vector3Data pt = world.createComponent(Vector3Data.class);
            pt.z = -180;
            ns.add(pt);
            StateStack pool = world.createComponent(StateStack.class);
            pool.pushState(
                    PooledObjects.createFallSpell(rg.min, destY, rg.min, rg.max, skill.parami1, 0.5f, damage, null, "sfx_explosion.mp3", GameWorld.defenderGroup, 3));
            ns.add(pool);
            GameWorld.groups.add(ns, "gp_spell");
            break;
        }
        case 415: {
            Range rg = Components.positions.get(targets);
            damage = (long) (damageComp.rollFinalDamage() * skill.damage / 100f);
            float destY = rg.max - 30;
            Entity ns = EntityFactory.createTweenSprite(world, rg.min, destY, "park_area", 150, 63, 34, 0.2f, 0.2f, null);
            SpriteState sp = Components.sprites.get(ns);
            sp.setTint(Color.PINK);
            ns.add(world.createComponent(NoopComponent.class));
            MoveTween mt = world.createComponent(MoveTween.class);
            mt.weight = 6;
            mt.velocityX = 3;
            ns.add(mt);
            GameWorld.groups.add(ns, "gp_spell");
            // parami1 becomes the horizontal hit radius and parami2 the knockback strength, both
            // as floats.
            float breakDo = skill.parami1, push = skill.parami2;
            SortableList<Entity> list = blocked ? GameWorld.defenderGroup : GameUtils.getTargetLineList(damageComp.tickCount);
            EventSystem eventSys = world.getSystem(EventSystem.class);
            int max = list.size();
            for (int i = 0; i < max; i++) {
                Entity alienEnt = list.get(i);
                Range rg1 = Components.positions.get(alienEnt);
                if (Math.abs(rg1.min - rg.min) < breakDo) {
                    if (!blocked) {
                        GameUtils.grantCurrency(damageComp.tickCount, damage);
                    }
                    // Knockback is applied before the damage event is queued.
                    GameUtils.applyKnockback(world, alienEnt, push, 0.05f);
                    MessageEvent event = MessageEvent.create(4);
                    event.set(owner, alienEnt, damage, 1);
                    eventSys.queueEvent(event);
                }
            }
            break;
        }
        case 416: {
            Range rg = Components.positions.get(targets);
            damage = (long) (damageComp.rollFinalDamage() * skill.damage / 100f);
            float destX = rg.min, destY = rg.max - 20;
            float push = skill.paramf1;
            EntityFactory.createTweenEffect(world, destX, destY, "silver_claw", 243, 262, 34, 0.0f, 0.15f,
                    0.05f, null);
            Entity secondEf = EntityFactory.createTweenEffect(world, destX, destY, "silver_claw", 243, 262, 34, 0.0f, 0.15f,
                    0.05f, null);
            Components.sprites.get(secondEf).flipX = true;

            SortableList<Entity> comp = blocked ? GameWorld.defenderGroup : GameUtils.getTargetLineList(damageComp.tickCount);
            EventSystem eventSys = world.getSystem(EventSystem.class);
            int max = comp.size();
            for (int i = 0; i < max; i++) {
                Entity e = comp.get(i);
                Range rg1 = Components.positions.get(e);
                if (Math.abs(rg1.min - rg.min) < 300) {
                    if (!blocked) {
                        GameUtils.grantCurrency(damageComp.tickCount, damage);
                    }
                    MessageEvent event = MessageEvent.create(4);
                    event.set(owner, e, damage, 1);
                    eventSys.queueEvent(event);
                    // A positive paramf1 also applies a hit effect at half the entity's bulletPool
                    // height.
                    if (push > 0) {
                        float col = GameWorld.bulletPool.get(e).height;
                        GameUtils.applyHitEffect(world, e, push, 0, col / 2);
                    }
                }
            }
            break;
        }
        case 417: {
            // picks another skill at random and applies it instead
            int type = GameData.skillIds.random();
            AttackSkillInfo info = skillConfig.attackSkills.get(type);
            applySkill(world, owner, targets, info);
            break;
        }
        }
    }

    /**
     * Sets the weight of slot 0 so that all weights in the pool sum to 100. For example, other
     * weights of 30 and 20 give slot 0 a weight of 50. Slot 0 is added when absent and overwritten
     * when present; other weights of 100 or more leave it out.
     */
    private void normalizeBuffs(WeightedPool pool) {
        // random is slot 0's current weight, and count is the sum of all other weights.
        int random = pool.getWeight(0);
        int count = pool.getTotalWeight() - random;
        int rest = Math.max(0, 100 - count);
        // If slot 0 exists and the other weights reach 100, its weight is set to 0 rather than
        // removed.
        if (random > 0) {
            pool.setWeight(0, rest);
        }
        else if (rest > 0) {
            pool.add(0, rest);
        }
    }

    public void triggerSkill(World world, Entity owner, Entity targets, ActorState owList) {
        // The owner's stateId picks the pool; states with no recorded skills roll nothing.
        WeightedPool pool = buffStates.get(owList.stateId);

        if (pool != null && pool.size() > 0) {
            int id = pool.roll();
            AttackSkillInfo info = skillConfig.attackSkills.get(id);
            if (info != null) {
                applySkill(world, owner, targets, info);
            }
        }
    }

    public void recordSkillLevel(int stateId, AttackSkillInfo info, int level) {
        // Only category 3 skills with levels from 1 to 100 enter the pools; anything else is
        // ignored.
        if (info.category != 3 || level <= 0 || level > 100) {
            return;
        }
        WeightedPool pool = buffStates.get(stateId);
        if (pool == null) {
            pool = new WeightedPool();
            buffStates.put(stateId, pool);
        }
        // A skill's weight only rises: a higher level replaces it, and an equal or lower level
        // returns without renormalising. For example, recording level 20 and then 40 leaves weight
        // 40, with slot 0 at 60 if nothing else is present.
        int orig = pool.getWeight(info.id);
        if (orig == 0) {
            pool.add(info.id, level);
        }
        else if (level > orig) {
            pool.setWeight(info.id, level);
        }
        else {
            return;
        }
        normalizeBuffs(pool);
    }
}
