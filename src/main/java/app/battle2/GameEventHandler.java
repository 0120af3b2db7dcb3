/*
 * Routes entity events by checking the event entity against a fixed order of groups and
 * GameGlobals sprite slots and running the first routine that matches: magic box drop, wand
 * decorator toggle, boss chest opening, enemy AI attack, replay flag toggle, artifact pickup, or
 * the swordman skill. Events whose entity is null or has id -1 are dropped. Each routine pulls its
 * services, such as SaveProfile, SoundManager or BattleHero, from ServiceLocator. Some routines
 * rewrite GameGlobals slots, which changes the branch later events take.
 */
package app.battle2;

import events.EntityEvent;

import app.data.AttackSkillTable;
import app.data.ItemTable;

import app.dialog.PetSkillTable;

import app.game2.AnimationCache;
import app.game2.EntityFactory;
import app.game2.GameWorld;
import app.game2.GameGlobals;
import app.game2.SaveProfile;
import app.game2.SkillEffects;
import app.game2.SoundManager;

import app.game3.BattleHero;

import app.battle.GameUtils;

import app.data2.SpriteSheetIndex;

import app.geom.GenericSlot;
import app.geom.Gravity;
import app.geom.KeyedEffects;
import app.geom.Range;
import app.geom.SpriteState;
import app.geom.StateStack;

import app.skill.EnemyAiSkill;
import app.skill.PlayerCombatBehavior;
import app.skill.PooledObjects;
import app.skill.SwordmanBehavior;

import app.slot.ActorState;
import app.slot.NoopComponent;

import game.effect.TaijiSwordSkill;

import app.core.EventBus;
import app.core.ServiceLocator;

import ecs.Entity;
import ecs.World;

import app.core.Components;

public class GameEventHandler extends ComponentHandler<EntityEvent> {

    /**
     * Acts only on generic slots with index 102, whose owner must be an ItemTable.Item; it
     * disables the entity's collision, pushes a Z1 effect state built from the item, posts the
     * pickup tip on EventBus code 1031 and clears GameGlobals.topSprite.
     */
    private void handleArtifactPickup(Entity entity, GenericSlot generic) {
        if (generic.index != 102) return;
        
        Components.collisions.get(entity).disabled = true;
        ItemTable.Item item = (ItemTable.Item) generic.owner;
        StateStack stack = Components.stateStacks.get(entity);
        stack.pushState(PooledObjects.createZ1Effect(item));
        
        // The item name is wrapped in the [#ffcb21] ... [] colour markup form.
        String msg = GameUtils.formatText("tip_get_artifact", "[#ffcb21]" + GameUtils.getText(item.name) + "[]");
        ServiceLocator.get().getInstance(EventBus.class).post(1031, msg);
        
        // For item type 2, point1 is used as a badge id, and that badge's buff skill and buff
        // chance are recorded against its pet id.
        if (item.itemType == 2) {
            PetSkillTable.PetSkillEntry badge = ServiceLocator.get().getInstance(SaveProfile.class).badges.findEntry((int) item.point1);
            AttackSkillTable.AttackSkillInfo petSkill = ServiceLocator.get().getInstance(SaveProfile.class).attackSkills.get(badge.buffSkillId);
            ServiceLocator.get().getInstance(SkillEffects.class).recordSkillLevel(badge.petId, petSkill, badge.buffChance);
        }
        
        SoundManager sound = ServiceLocator.get().getInstance(SoundManager.class);
        sound.playSound("decision8.mp3");
        GameGlobals.topSprite = null;
    }

    /**
     * Opens the chest: collisions go off, the sprite is renamed and its region reapplied, a
     * monster sprite spawns at the chest with the slot's count, and 10 gem drops (item 1003) and
     * 20 coin drops (item 1002) scatter from its position.
     */
    private void openBossChest(Entity entity) {
        SaveProfile save = ServiceLocator.get().getInstance(SaveProfile.class);
        Components.collisions.get(entity).disabled = true;
        
        SpriteState sprite = Components.sprites.get(entity);
        Range range = Components.positions.get(entity);
        
        sprite.name = "boss_chest_open";
        ServiceLocator.get().getInstance(AnimationCache.class).applyRegion(this.engine, entity);
        
        ServiceLocator.get().getInstance(SoundManager.class).playSound("sfx_open_bosschest.mp3");
        
        final GenericSlot generic = Components.genericSlots.get(entity);
        Entity popupEntity = EntityFactory.createMonsterSprite(this.engine, range.min, range.max, generic.count);
        Gravity gravity = this.engine.createComponent(Gravity.class);
        gravity.force = 1.0f;
        entity.add(gravity).init();
        
        // Clearing defenderSprite means later events on the chest no longer reach this routine,
        // while topSprite now points at the spawned popup.
        GameGlobals.defenderSprite = null;
        GameGlobals.topSprite = popupEntity;
        
        ItemTable.Item gem = save.items.get(1003);
        ItemTable.Item coin = save.items.get(1002);
        for (int i = 0; i < 10; ++i) {
            EntityFactory.createDrop(this.engine, range.min, range.max, gem, true);
        }
        for (int i = 0; i < 20; ++i) {
            EntityFactory.createDrop(this.engine, range.min, range.max, coin, true);
        }
    }

    /**
     * Does nothing if naLks holds 2; when nanSks holds 2 it flips GameGlobals.isReplay and, unless
     * loading, refreshes the idle animation of the entity's PlayerCombatBehavior.
     */
    private void togglePause(Entity entity) {
        SaveProfile save = ServiceLocator.get().getInstance(SaveProfile.class);
        if (save.userData.naLks.contains(2)) return;
        
        if (save.userData.nanSks.contains(2)) {
            GameGlobals.isReplay = !GameGlobals.isReplay;

            PlayerCombatBehavior behavior = (PlayerCombatBehavior) GameUtils.getTargetBar(entity, PlayerCombatBehavior.typeId47);
            if (behavior != null && !GameGlobals.isLoading) {
                behavior.updateIdleAnimation();
            }
        }
    }

    /**
     * Needs the swman passive skill level for 2 to be at least 10, then asks the entity's
     * EnemyAiSkill state to attack; a missing stack or state is skipped.
     */
    private void activateAbility(Entity entity) {
        SaveProfile save = ServiceLocator.get().getInstance(SaveProfile.class);
        if (save.userData.swman.getPassiveSkillLevel(2) >= 10) {
            StateStack stack = Components.stateStacks.get(entity);
            if (stack != null) {
                EnemyAiSkill ability = (EnemyAiSkill) stack.findState(EnemyAiSkill.ID);
                if (ability != null) {
                    ability.tryAttack();
                }
            }
        }
    }

    /**
     * Each event flips hero.comboReady while the hero is alive, then syncs the wand decorator on
     * the road sprite: it is attached only when comboWindow is positive and comboReady is now
     * true, and removed in every other case where it exists. Example: comboWindow 0.5 with
     * comboReady turning true attaches it; the next event turns comboReady false and removes it.
     */
    private void applyWandEffect(Entity entity) {
        BattleHero hero = ServiceLocator.get().getInstance(BattleHero.class);
        
        if (hero.alive) {
            hero.comboReady = !hero.comboReady;
            Entity roadSprite = GameGlobals.roadSprite;
            if (roadSprite != null) {
                KeyedEffects effects = Components.effects.get(roadSprite);
                SpriteSheetIndex.SpriteEntry spriteInfo = ServiceLocator.get().getInstance(SaveProfile.class).decorators.getEntry("sprite_wand_effect");
                
                if (spriteInfo != null) {
                    if (hero.comboWindow > 0.0f) {
                        if (hero.comboReady) {
                            if (!effects.hasEffect(spriteInfo)) {
                                // Storing the decorator under the sprite entry lets hasEffect
                                // prevent a second copy on later toggles.
                                Entity wandEffect = EntityFactory.attachDecorator(engine, spriteInfo, entity, 8f, -56f, 100, 47);
                                wandEffect.add(engine.createComponent(NoopComponent.class));
                                effects.putEffect(spriteInfo, wandEffect);
                            }
                            return;
                        }
                        if (!effects.hasEffect(spriteInfo)) {
                            return;
                        }
                    } else if (!effects.hasEffect(spriteInfo)) {
                        return;
                    }
                    
                    effects.removeEffect(spriteInfo);
                }
            }
        }
    }

    @SuppressWarnings("unused")
	private void applySwordmanBonus(Entity entity) {
        BattleHero hero = ServiceLocator.get().getInstance(BattleHero.class);
        
        if (!hero.alive) return;
        if (hero.guard) return;
        if (hero.rightSkillId == 0) return;
        if (GameGlobals.isLoading) return;
        
        SaveProfile save = ServiceLocator.get().getInstance(SaveProfile.class);
        ActorState actorState = GameWorld.hitPool.get(entity);
        SwordmanBehavior swordman = (SwordmanBehavior) GameUtils.getTargetBar(entity, SwordmanBehavior.ID);
        
        if (swordman == null) return;
        if (swordman.getMoveState() != 0) return;
        
        // The swordman and the taiji effect are stopped before the skill id is checked, so an id
        // other than 9 or 10 still stops them without setting a pending skill.
        swordman.stopAll();
        GameUtils.stopEffectAnimation(entity, TaijiSwordSkill.typeId18);
        
        int skillId = 0;
        switch (hero.rightSkillId) {
            case 9:
                skillId = 2421;
                break;
            case 10:
                skillId = 2411;
                break;
            default:
                return;
        }
        
        actorState.pendingSkill = skillId;
        actorState.hitStun += actorState.speed;
    }
    
    /**
     * Branch order matters: an entity in bubbleGroup or in a GameGlobals slot never reaches the
     * genericSlots check, and the tg_swordman lookup runs only when every earlier test fails.
     */
    @Override
    public void handle(EntityEvent event, World engine) {
        Entity eventEntity = event.entity;
        if (eventEntity == null || eventEntity.id == -1) return;
        
        if (GameWorld.bubbleGroup.contains(eventEntity)) {
            GameUtils.handleMagicBoxDrop(engine, eventEntity);
        } else if (GameGlobals.roadSprite == eventEntity) {
            this.applyWandEffect(eventEntity);
        } else if (GameGlobals.defenderSprite == eventEntity) {
            this.openBossChest(eventEntity);
        } else if (GameGlobals.spellSprite == eventEntity) {
            this.activateAbility(eventEntity);
        } else if (GameGlobals.middleSprite == eventEntity) {
            this.togglePause(eventEntity);
        } else if (Components.genericSlots.contains(eventEntity)) {
            this.handleArtifactPickup(eventEntity, Components.genericSlots.get(eventEntity));
        } else if (GameWorld.mainAtlas.findEntity("tg_swordman") == eventEntity) {
            this.applySwordmanBonus(eventEntity);
        }
    }
}
