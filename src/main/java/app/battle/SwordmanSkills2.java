/*
 * Runs the swordman's active skills. Both methods look up the swordman entity and the road sprite,
 * and stop quietly if either is missing. They then read view, hit-state and position components
 * from the shared pools. playSwordmanSpell branches on skill type to spawn a spell, a multi-cut
 * shadow the swordman follows, or lane slashes. playSwordmanPunch hides both views, posts the cast
 * on the event bus and may spawn a punch. Damage scales a base by the skill percent and the hero's
 * damage bonus.
 */
package app.battle;

import app.bounds.UiUtils;
import app.data.AttackSkillTable;
import app.data.AvatarTable;
import app.data.UpgradeTable;
import app.game2.EntityFactory;
import app.game2.GameConfig;
import app.game2.GameData;
import app.game2.GameGlobals;
import app.game2.GameWorld;
import app.game2.SaveProfile;
import app.game2.SoundManager;
import app.game3.BattleHero;
import app.game3.PooledValue;
import app.geom.Range;
import app.geom.StateStack;
import app.skill.MultiCutSkill;
import app.skill.PooledObjects;
import app.skill.SwordmanBehavior;
import app.slot.ActorState;
import app.slot.ActorView;
import app.slot.CooldownComponent;
import app.core.Components;
import app.core.ScreenSize;
import app.core.EventBus;
import app.core.ServiceLocator;
import ecs.Entity;
import ecs.World;

public class SwordmanSkills2 {
    public static void playSwordmanSpell(World world, AttackSkillTable.AttackSkillInfo skill) {
        Entity swordman = GameWorld.mainAtlas.findEntity("tg_swordman");
        Entity lineSprite = GameGlobals.roadSprite;
        // An id of -1 counts as a dead entity, the same as null, so no component lookup below runs
        // on it.
        if (swordman == null || swordman.id == -1 || lineSprite == null || lineSprite.id == -1) {
            return;
        }

        ActorView av1 = GameWorld.bulletPool.get(lineSprite);
        ActorView av2 = GameWorld.bulletPool.get(swordman);
        ActorState tex1 = GameWorld.hitPool.get(swordman);

        BattleHero battleHero = ServiceLocator.get().getInstance(BattleHero.class);

        Range range1 = Components.positions.get(swordman);
        Range range2 = Components.positions.get(lineSprite);
        // A one-second move delay is the default for every type; the multi-cut branch raises it to
        // ten.
        tex1.setMoveDelay(1f);
        av1.hidden = false;
        av2.hidden = false;
        if (skill.type == 3001) {
            // Damage is max damage × skill percent × (1 + bonus), truncated to long; e.g. 1000
            // max, damage 150 and bonus 0.2 give 1000 × 1.5 × 1.2 = 1800.
            long value = (long) (tex1.getMaxDamage() * (skill.damage / 100f) * (battleHero.damageBonus + 1));
            Entity sd = UiUtils.spawn(world, PooledObjects.obtainSpell(skill.paramf1, skill.paramf2, skill.parami1, value, 2));
            GameWorld.groups.add(sd, "gp_spell");
        } else if (skill.type == 3004) {
            Entity shadow = EntityFactory.createBasicEntity(world, range1.min, range1.max, "sprite_swordman_shadow", 260, 150, 34);
            // Unlike the other branches, this one bases damage on a rolled hit rather than on the
            // maximum.
            MultiCutSkill multiCutSkill = PooledObjects.obtainMultiCut((long) (tex1.rollDamage() * (skill.damage / 100f) * (battleHero.damageBonus + 1)), 1700f, skill.parami1);
            // The multi-cut is the top state of a fresh stack on the shadow, so the shadow
            // performs the cuts.
            StateStack stateStack = world.createComponent(StateStack.class);
            stateStack.pushState(multiCutSkill);
            shadow.add(stateStack);
            // Pausing, a long delay and a disabled behaviour keep the swordman's usual logic from
            // competing with the move-to pushed below.
            tex1.paused = true;
            tex1.setMoveDelay(10f);
            StateStack stack2 = Components.stateStacks.get(swordman);
            SwordmanBehavior swordmanBehavior = (SwordmanBehavior) stack2.findState(SwordmanBehavior.ID);
            if (swordmanBehavior != null) {
                swordmanBehavior.setDisabled(true);
            }
            // The cut path length from the swordman's position feeds both the move-to state and
            // the road's visible extent.
            float gapLength = multiCutSkill.pathLength(range1.min, range1.max);
            stack2.pushState(PooledObjects.obtainMoveTo(gapLength, ScreenSize.width, GameUtils.getLineOffset(1) + 66f));
            CooldownComponent coinAv = GameWorld.coinPool.get(lineSprite);
            // Math.max only ever widens the road's visible value; e.g. 800 stays 800 when the gap
            // is 600.
            coinAv.visible = Math.max(coinAv.visible, gapLength);
            GameWorld.groups.add(shadow, "gp_spell");
        } else if (skill.type == 3003) {
            long value = (long) (tex1.getMaxDamage() * (skill.damage / 100f) * (battleHero.damageBonus + 1));
            // Lanes 1 to 3: the lane equal to the tick count gets the swordman's own slash, every
            // other lane a slashing decorator; tick count 2 puts decorators on 1 and 3, and a
            // count outside 1 to 3 puts them on all three.
            int[] pos = {1, 2, 3};
            SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
            UpgradeTable.UpgradeLevel levels = profile.getSwordman().getByLevel(profile.userData.swman.getLevel());
            AvatarTable.AvatarInfo avatarInfo = profile.resources.get(levels.rid);
            for (int i = 0; i < 3; i++) {
                int p = pos[i];
                if (p == tex1.tickCount) {
                    StateStack actor = Components.stateStacks.get(swordman);
                    actor.pushState(PooledObjects.obtainSlash(range1.min, value, false));
                } else {
                    Entity entity = EntityFactory.createDecorator(world, range1.min, GameUtils.getLineOffset(p) + avatarInfo.height / 2f, avatarInfo.skeleton, "move",
                            avatarInfo.width, avatarInfo.height);
                    StateStack stack = world.createComponent(StateStack.class);
                    stack.pushState(PooledObjects.obtainSlash(range1.min, value, true));
                    entity.add(stack);
                }
            }
        }
    }

    public static void playSwordmanPunch(World world, AttackSkillTable.AttackSkillInfo skill) {
        Entity swordman = GameWorld.mainAtlas.findEntity("tg_swordman");
        Entity lineSprite = GameGlobals.roadSprite;

        if (swordman == null || swordman.id == -1 || lineSprite == null || lineSprite.id == -1) {
            return;
        }
        ActorView av1 = GameWorld.bulletPool.get(lineSprite);
        ActorView av2 = GameWorld.bulletPool.get(swordman);
        ActorState tex1 = GameWorld.hitPool.get(swordman);
        SoundManager soundManager = ServiceLocator.get().getInstance(SoundManager.class);
        soundManager.playSound("sfx_two_punch_start2.mp3");

        Range range1 = Components.positions.get(swordman);
        Range range2 = Components.positions.get(lineSprite);
        av1.hidden = true;
        av2.hidden = true;
        tex1.setMoveDelay(10f);
        // A new PooledValue carries the road range as whole numbers, the skill id and the
        // swordman's position range, and goes out on the event bus under code 1069.
        PooledValue pooledValue = new PooledValue();
        pooledValue.typeId = (int) range2.min;
        pooledValue.level = (int) range2.max;
        pooledValue.count = skill.id;
        pooledValue.rate = range1.min;
        pooledValue.value = range1.max;
        ServiceLocator.get().getInstance(EventBus.class).post(1069, pooledValue);

        // Only type 3002 spawns a punch; other types still get the sound, the hidden views and the
        // event.
        if (skill.type == 3002) {
            Entity action = UiUtils.spawn(world, PooledObjects.obtainPunch(skill.parami1, ScreenSize.width / 2,
                    28f,
                    skill.parami2, skill.paramf1, skill.paramf2, 2));
            GameWorld.groups.add(action, "gp_spell");
        }
    }
}
