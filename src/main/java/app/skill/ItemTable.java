/*
 * Sends one message after a delay. elapsed accumulates until it reaches delay, and then a message
 * of type count is built with the entity as source, value as target and time. The message is
 * dispatched at once (dispatchEvent, not the queueEvent the other tasks use), and afterwards the
 * entity is destroyed if it still exists.
 */
package app.skill;

import app.battle2.MessageEvent;
import app.task.BaseTask;
import app.task.IdGenerator;
import ecs.Entity;
import ecs.World;
import systems.Context2;
import systems.EventSystem;

/**
 * Flight timer of a thrown or falling shot (arrows, fireballs, falling fire): after the delay
 * the shot has landed, so the battle message count (41 arrow, 43 fireball, 58 falling fire) is
 * sent once from the entity, with time (the damage its caster gave) and value as the target, and
 * the shot is removed. The message is handled at once, while the shot still stands where it
 * landed.
 */
public class ItemTable extends BaseTask {
    public static final int TYPE_ID = IdGenerator.nextId();

    public float delay;
    public int count;
    public long time;
    public Object value;

    private float elapsed;

    public ItemTable() {
        this.typeId = TYPE_ID;
    }

    @Override
    protected void onStart(World world, Context2 context, Entity entity, float delta) {
        elapsed = 0;
    }

    @Override
    public void onUpdate(World world, Context2 context, Entity entity, float delta) {
        elapsed += delta;
        // A delay of 0 or less fires on the first update.
        if (elapsed < delay) return;
        MessageEvent event = MessageEvent.create(count);
        event.source = entity;
        event.target = value;
        event.time = time;
        // Dispatching before the destroy lets the handler still read the shot entity.
        world.getSystem(EventSystem.class).dispatchEvent(event);
        // The handler may already have destroyed the entity; the id -1 check avoids destroying it
        // twice.
        if (entity.id != -1) {
            entity.destroy();
        }
    }
}
