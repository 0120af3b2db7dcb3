/*
 * Resolves pooled effect events by type code: handle calls one private routine, which usually
 * destroys the event's source entity, draws a hit sprite and sends MessageEvent type 4 with amount
 * 2 to each entity hit. Bullet data and start time come from the source's GameWorld.slotPool
 * entry, read before the destroy. An entity that is null or has id -1 counts as gone and ends the
 * routine. Area routines compare squared distances with a squared radius and queue one message per
 * entity inside.
 */
package app.battle2;

import com.badlogic.gdx.math.Vector2;

import app.battle.GameUtils;

import app.collect.SortableList;

import app.data.AttackSkillTable;
import app.data.BulletTable;

import app.game2.EntityFactory;
import app.game2.GameWorld;
import app.game2.GameGlobals;
import app.game2.PoolableSlot;
import app.game2.SaveProfile;
import app.game2.SoundManager;

import app.geom.Range;
import app.geom.StateStack;

import app.skill.PooledObjects;
import app.skill.PunchShieldSkill;

import app.slot.ActorState;

import app.task.ActionNode;

import game.effect.EffectFactory;

import app.core.ServiceLocator;

import ecs.Entity;
import ecs.World;

import systems.EventSystem;

import app.core.Components;

public class EffectHandler extends ComponentHandler<EffectEvent> {
	
	/**
	 * The slot is read before the source is destroyed; the sprite is drawn at the target's
	 * position, and the message is dispatched only when the target is still live.
	 */
	private void handleShot(Entity source, Entity target) {
        PoolableSlot slot = GameWorld.slotPool.get(source);
        BulletTable.Bullet bullet = slot.entryRef;
        long time = slot.startedAt;
        
        source.destroy();
        
        if (target == null || target.id == -1) return;
        Range range = Components.positions.get(target);
        if (bullet.hitEffect != null) {
            EntityFactory.createEffect(this.engine, range.min, range.max, bullet.hitEffect);
        }
        
        MessageEvent messageEvent = MessageEvent.create(4);
        messageEvent.set(source, target, time, 2);
        this.getMotion().dispatchEvent(messageEvent);
    }
	
	private void applyEffect(Entity entity, Entity effect, long time) {
		entity.destroy();
		GameUtils.healWithEffect(this.engine, effect, time);
	}

    /**
     * handle passes the event source first, so that is the entity destroyed; the other entity gets
     * the hit3 sprite, gems for the time and a queued message only if it belongs to
     * GameWorld.alienGroup.
     */
    private void hitTarget(Entity target, Entity source, long time) {
        target.destroy();
        if (source == null || source.id == -1) return;

        if (GameWorld.alienGroup.contains(source)) {
            Range range = Components.positions.get(source);
            EntityFactory.createEffect(this.engine, range.min, range.max, "hit3");
            
            GameUtils.addGems(time);
            MessageEvent messageEvent = MessageEvent.create(4);
            messageEvent.set(target, source, time, 2);
            this.engine.getSystem(EventSystem.class).queueEvent(messageEvent);
        }
    }
    
    /**
     * Like handleShot without slot or sprite: the message carries the event's own time rather than
     * a slot start time.
     */
    private void sendDamage(Entity source, Entity target, long time) {
        source.destroy();
        if (target == null || target.id == -1) return;
        
        MessageEvent messageEvent = MessageEvent.create(4);
        messageEvent.set(source, target, time, 2);
        this.getMotion().dispatchEvent(messageEvent);
    }

    /**
     * The explosion argument is unused; radius is the bullet's param1, and the centre sits 100
     * units below the source's y, taking a position Range's min and max as x and y.
     */
    private void explodeArea(Entity source, Entity explosion) {
        PoolableSlot slot = GameWorld.slotPool.get(source);
        BulletTable.Bullet bullet = slot.entryRef;
        Range range = Components.positions.get(source);
        long time = slot.startedAt;
        
        float radius = bullet.param1;
        float x = range.min;
        float y = range.max - 100.0f;
        
        source.destroy();
        if (bullet.hitEffect != null) {
            EntityFactory.createEffect(this.engine, x, y, bullet.hitEffect);
        }
        
        ServiceLocator.get().getInstance(SoundManager.class).playSound("sfx_explosion.mp3");
		SortableList<Entity> entities = GameWorld.alienGroup;
        EventSystem event = this.engine.getSystem(EventSystem.class);
        
        int count = entities.size();
        for (int i = 0; i < count; ++i) {
            Entity entity = entities.get(i);
            Range entityRange = Components.positions.get(entity);
            // Squared distances skip the square root: radius 150 gives 22500, so an alien 120 away
            // (14400) is hit and one 160 away (25600) is not; each hit also adds gems.
            float distance = Vector2.dst2(x, y, entityRange.min, entityRange.max);
            
            if (distance < radius * radius) {
                GameUtils.addGems(time);
                MessageEvent messageEvent = MessageEvent.create(4);
                messageEvent.set(source, entity, time, 2);
                event.queueEvent(messageEvent);
            }
        }
    }
    
    /**
     * The slot is read before the destroy; a target without ActorState gets neither sprite, gems
     * nor message.
     */
    private void applyStatus(Entity source, Entity target) {
    	PoolableSlot slot = GameWorld.slotPool.get(source);
        BulletTable.Bullet bullet = slot.entryRef;
        long time = slot.startedAt;
        
        source.destroy();
        if (target == null || target.id == -1) return;
        
        ActorState actorState = GameWorld.hitPool.get(target);
        if (actorState == null) return;
        
        Range range = Components.positions.get(target);
        if (bullet.hitEffect != null) {
            EntityFactory.createEffect(this.engine, range.min, range.max, bullet.hitEffect);
        }
        
        GameUtils.addGems(time);
        
        MessageEvent messageEvent = MessageEvent.create(4);
        messageEvent.set(source, target, time, 2);
        this.getMotion().dispatchEvent(messageEvent);
        
        // ActorState is read again after the dispatch; a positive pulse skips the status effect
        // for this hit.
        if ((actorState = GameWorld.hitPool.get(target)) != null && actorState.pulse > 0.0f) {
            return;
        }
        
        // Only bullet types 5, 12 and 13 add an effect, each only if the target is still alive;
        // other types end after the damage.
        switch (bullet.type) {
            case 5: {
                if (!Components.healths.get(target).isAlive()) break;
                // The last argument is half the slot start time, e.g. 800 becomes 400.
                ActionNode effect3 = EffectFactory.obtainTimedSpin(3.0f, 0.5f, time / 2L);
                GameUtils.applyEffectToTarget(this.engine, target, effect3);
                break;
            }
            case 12: {
                if (!Components.healths.get(target).isAlive()) break;
                ActionNode effect2 = EffectFactory.obtainRingSprite(0.5f);
                GameUtils.applyEffectToTarget(this.engine, target, effect2);
                break;
            }
            case 13: {
                if (!Components.healths.get(target).isAlive()) break;
                ActionNode effect = EffectFactory.obtainDecaySprite(1.0f, 0L);
                GameUtils.applyEffectToTarget(this.engine, target, effect);
                break;
            }
        }
    }
    
    /**
     * While GameGlobals.isLoading is set it returns before the destroy, so the entity survives;
     * otherwise the second entity gets the hit3 sprite and a magic box drop check.
     */
    private void pierceHit(Entity target, Entity source) {
    	if (GameGlobals.isLoading) {
    		return;
    	}
    	
        target.destroy();
        if (source == null || source.id == -1) return;
        
        Range range = Components.positions.get(source);
        EntityFactory.createEffect(this.engine, range.min, range.max, "hit3");
        GameUtils.handleMagicBoxDrop(this.engine, source);
    }
    
    /**
     * Time and radius come from the event's time and power rather than a slot; the source only
     * supplies the centre before it is destroyed, and GameWorld.defenderGroup is the group tested.
     */
    private void explodeBarlong(Entity source, Entity explosion, long time, float radius) {
		Range range = Components.positions.get(source);
        final float x = range.min;
        final float y = range.max;
        
        source.destroy();
        EntityFactory.createEffect(this.engine, x, y, "barlong_explode");
        
        SortableList<Entity> entities = GameWorld.defenderGroup;
        float radiusSq = radius * radius;
        EventSystem eventSystem = this.engine.getSystem(EventSystem.class); 
		int count = entities.size();
		
		for (int i = 0; i < count; ++i) {
			Entity entity = entities.get(i);
			Range range2 = Components.positions.get(entity);
			float distance = Vector2.dst2(range2.min, range2.max, x, y);
			
			if (distance < radiusSq) {
				MessageEvent messageEvent = MessageEvent.create(4);
				messageEvent.set(source, entity, time, 2);
	            eventSystem.queueEvent(messageEvent);
	        }
		}
		
		// The explosion argument is replaced by GameGlobals.roadSprite, which is tested against
		// the same squared radius and messaged separately when live and inside.
		explosion = GameGlobals.roadSprite;
        if (explosion != null && explosion.id != -1) {
		    Range range3 = Components.positions.get(explosion);
		    float distance = Vector2.dst2(range3.min, range3.max, x, y);
		    
		    if (distance < radiusSq) {
		    	MessageEvent messageEvent = MessageEvent.create(4);
		    	messageEvent.set(source, explosion, time, 2);
		        eventSystem.queueEvent(messageEvent);
		    }
        }
    }

    /**
     * The event's time field carries the potion id, cast to int for the attackSkills lookup; an
     * unknown id or a target already holding the PunchShieldSkill state adds nothing.
     */
    private void applyPotion(Entity source, Entity target, long potionId) {
        source.destroy();
        if (target == null || target.id == -1) return;
        
        SaveProfile save = ServiceLocator.get().getInstance(SaveProfile.class);
        AttackSkillTable.AttackSkillInfo potion = save.attackSkills.get((int) potionId);
        
        if (potion != null) {
            StateStack stack = Components.stateStacks.get(target);
            if (!stack.hasState(PunchShieldSkill.skillId)) {
                ActorState actorState = GameWorld.hitPool.get(target);
                // Example: a roll of 200 with potion damage 50 gives 100.0, cast to long for the
                // buff, dropping any fraction.
                float damageRatio = actorState.rollDamage() * potion.damage / 100.0f;
                stack.pushState(PooledObjects.createBuffState((long) damageRatio, potion.parami1, potion.parami2, 2));
            }
        }
    }
    
    /**
     * Type 2 only commits pending states on the source's StateStack; codes other than 1 to 10 fall
     * through and do nothing.
     */
    @Override
    public void handle(EffectEvent event, World engine) {
    	switch (event.type) {
    		case 1:
    			this.applyStatus(event.source, event.target);
    			break;
    		case 2:
    			Components.stateStacks.get(event.source).commitPending();
    			break;
    		case 3:
    			this.explodeArea(event.source, event.target);
    			break;
    		case 4:
    			this.handleShot(event.source, event.target);
    			break;
    		case 5:
    			this.pierceHit(event.source, event.target);
    			break;
    		case 6:
    			this.hitTarget(event.source, event.target, event.time);
    			break;
    		case 7:
    			this.applyEffect(event.source, event.target, event.time);
    			break;
    		case 8:
    			this.applyPotion(event.source, event.target, event.time);
    			break;
    		case 9:
    			this.explodeBarlong(event.source, event.target, event.time, event.power);
    			break;
    		case 10:
    			this.sendDamage(event.source, event.target, event.time);
    			break;
		}
	}

}
