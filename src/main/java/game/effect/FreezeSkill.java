/*
 * Freezes an entity under an ice sprite. createEffect sizes the sprite from the screen size of the
 * entity's bullet view. Each updateEffect call holds the last animation frame, pauses the actor
 * state and disables the CollisionPushAction state. It finishes once delay passes duration,
 * queueing an event that carries bonus. enter turns those three flags back off, and chain restarts
 * the delay when the freeze is applied again.
 */
package game.effect;

import app.battle.GameUtils;
import app.battle2.MessageEvent;
import app.core.Components;
import ecs.Entity;
import ecs.World;
import app.game2.EntityFactory;
import app.game2.GameWorld;
import app.skill.CollisionPushAction;
import app.slot.ActorState;
import app.slot.ActorView;
import app.task.ActionNode;
import app.task.IdGenerator;
import systems.EventSystem;

public class FreezeSkill extends EffectSkill {
    public static final int SKILL_TYPE = IdGenerator.nextId();
    public long bonus;

    public FreezeSkill() {
        this.typeId = SKILL_TYPE;
    }

    @Override
    public void enter(World world, Entity entity, float tickTime) {
        super.enter(world, entity, tickTime);

        CollisionPushAction stack = (CollisionPushAction) Components.stateStacks.get(entity).findState(CollisionPushAction.typeId78);

        if (stack != null) {
            stack.setDisabled(false);
        }

        ActorView target = GameWorld.bulletPool.get(entity);
        target.holdLastFrame = false;

        ActorState entry = GameWorld.hitPool.get(entity);

        entry.paused = false;
    }

    @Override
    public void chain(World world, Entity entity, ActionNode node) {
        delay = 0;
    }

    @Override
    public Entity createEffect(World world, Entity entity) {
        ActorView bulletEntry = GameWorld.bulletPool.get(entity);
        var size = GameUtils.getScreenSize(bulletEntry.width, bulletEntry.height);

        var effect = EntityFactory.createBasicEntity(world, 0, 0, "freeze_ice3", (int) size.x, (int) size.y, 34);

        return effect;
    }

    @Override
    public boolean updateEffect(World world, Entity entity, float tickTime) {
        delay += tickTime;

        ActorView target = GameWorld.bulletPool.get(entity);
        target.holdLastFrame = true;

        ActorState entry = GameWorld.hitPool.get(entity);

        entry.paused = true;

        // Without this state the effect finishes on this call with the freeze flags already set;
        // enter clears them.
        CollisionPushAction stack = (CollisionPushAction) Components.stateStacks.get(entity).findState(CollisionPushAction.typeId78);

        if (stack != null) {
            stack.setDisabled(true);
        } else {
            return true;
        }

        if (delay > duration) {
            // No event is queued when bonus is zero or negative.
            if (this.bonus > 0) {
                var event = MessageEvent.create(4);
                event.set(null, entity, this.bonus, 2);
                world.getSystem(EventSystem.class).queueEvent(event);
            }

            return true;
        }

        return false;
    }

    /**
     * After this call delay already exceeds duration, so the next updateEffect that finds the push
     * state finishes at once.
     */
    public void setTimings() {
        this.delay = 0.2f;
        this.duration = 0.1f;
    }
}
