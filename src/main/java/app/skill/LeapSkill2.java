/*
 * Moves the entity from its start point to targetX over duration seconds along a sine arc, with
 * its actor state paused during the flight. On landing it restores the start height, unpauses and
 * calls advance. It then sends a damage event with the entity itself as the target and posts event
 * 1021 on the event bus.
 */
package app.skill;

import app.battle2.MessageEvent;
import app.game2.GameWorld;
import app.geom.Range;
import app.slot.ActorState;
import app.task.BaseTask;
import app.task.IdGenerator;
import com.badlogic.gdx.math.MathUtils;
import app.core.Components;
import ecs.Entity;
import ecs.World;
import app.core.EventBus;
import app.core.ServiceLocator;
import systems.Context2;
import systems.EventSystem;

public class LeapSkill2 extends BaseTask {
    public static final int TYPE_ID = IdGenerator.nextId();

    public long damage;
    public float duration;
    public float arcHeight;
    public float targetX;

    private float elapsed;
    private float startX;
    private float startY;

    public LeapSkill2() { typeId = TYPE_ID; }

    @Override
    protected void onStart(World world, Context2 context, Entity entity, float dt) {
        ActorState animComp = GameWorld.hitPool.get(entity);
        Range posComp = Components.positions.get(entity);
        startX = posComp.min;
        startY = posComp.max;
        elapsed = 0.0F;
        animComp.paused = true;
    }

    @Override
    public void onUpdate(World world, Context2 context, Entity entity, float dt) {
        elapsed += dt;
        float progress = elapsed / duration;
        Range posComp = Components.positions.get(entity);
        if (progress < 1.0F) {
            posComp.min = startX + progress * (targetX - startX);
            // Height follows sin(π·progress): an arcHeight of 100 gives +100 at the midpoint and
            // about +70.7 at a quarter of the way.
            posComp.max = startY + arcHeight * MathUtils.sin(progress * 3.1415927F);
        } else {
            posComp.min = targetX;
            posComp.max = startY;
            GameWorld.hitPool.get(entity).paused = false;
            advance(world, context, entity, dt);
            MessageEvent messageEvent = MessageEvent.create(4);
            messageEvent.set(null, entity, damage, 1);
            EventSystem eventSystem = world.getSystem(EventSystem.class);
            // Uses dispatchEvent rather than the queueEvent used elsewhere, and the event has no
            // source entity.
            eventSystem.dispatchEvent(messageEvent);
            ServiceLocator.get().getInstance(EventBus.class).post(1021, null);
        }
    }
}
