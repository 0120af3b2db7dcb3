/*
 * Deals damage over time with two timers: elapsed bounds the whole effect and tickTimer spaces the
 * hits. Both timers are cleared in onStart, and each update can end the task.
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
 * A potion's effect on a unit: while it is the top task the unit stands still, and every interval
 * seconds it takes amount damage of the given style, until the duration is over.
 */
public class BuffState extends BaseTask {
    public static final int TYPE_ID = IdGenerator.nextId();

    public long amount;
    public float duration;
    public float interval;
    public int style;

    private float elapsed;
    private float tickTimer;

    public BuffState() {
        this.typeId = TYPE_ID;
    }

    @Override
    protected void onStart(World world, Context2 context, Entity entity, float delta) {
        elapsed = 0;
        tickTimer = 0;
    }

    @Override
    public void onUpdate(World world, Context2 context, Entity entity, float delta) {
        elapsed += delta;
        tickTimer += delta;
        // Subtracting the interval instead of zeroing it keeps the leftover time, so ticks stay on
        // schedule. At most one tick fires per update, even if delta spans several intervals.
        if (tickTimer >= interval) {
            tickTimer -= interval;
            MessageEvent event = MessageEvent.create(4);
            // The unit is both source and target, and style is passed as the hit type.
            event.set(entity, entity, amount, style);
            world.getSystem(EventSystem.class).queueEvent(event);
        }
        // The end is checked after the tick, so a tick due on the last frame still fires: duration
        // 3 with interval 1 ticks at about 1, 2 and 3 seconds.
        if (elapsed >= duration) {
            advance(world, context, entity, delta);
        }
    }
}
