/*
 * All the damage is done in onStart; the task then only counts time until DURATION and advances.
 * The targets list is read and never changed here. Each live target gets its own effect and its
 * own queued damage message, both sourced from the caster entity.
 */
package app.skill;

import app.battle2.MessageEvent;
import app.collect.SortableList;
import app.core.Components;
import app.game2.EntityFactory;
import app.geom.Range;
import app.task.BaseTask;
import app.task.IdGenerator;
import ecs.Entity;
import ecs.World;
import systems.Context2;
import systems.EventSystem;

/**
 * Direct damage of a pet skill, with no cast animation: on start every live target takes the
 * damage, with a hit effect of the given scale; the task then stays on the caster's stack for
 * its duration, so a second cast in that time adds nothing.
 */
public class BuffEffect extends BaseTask {
    public static final int TYPE_ID = IdGenerator.nextId();

    // Seconds the effect stays on the caster after its hit.
    private static final float DURATION = 0.5f;

    public long damage;
    public SortableList<Entity> targets;
    public float scale;

    private float elapsed;

    public BuffEffect() {
        this.typeId = TYPE_ID;
    }

    @Override
    protected void onStart(World world, Context2 context, Entity entity, float delta) {
        elapsed = 0;
        EventSystem events = world.getSystem(EventSystem.class);
        int count = targets.size();
        for (int i = 0; i < count; i++) {
            Entity target = targets.get(i);
            // Null targets and destroyed ones (id -1) are skipped. Every other target gets an
            // "fx_strike1" effect at its position and message 4 with hit type 2.
            if (target == null || target.id == -1) continue;
            Range range = Components.positions.get(target);
            EntityFactory.createEffectByName(world, range.min, range.max, "fx_strike1", scale);
            MessageEvent event = MessageEvent.create(4);
            event.set(entity, target, damage, 2);
            events.queueEvent(event);
        }
    }

    @Override
    public void onUpdate(World world, Context2 context, Entity entity, float delta) {
        // The hit has already landed, so this is only a timer; at 60 updates a second the task
        // advances after about 30 frames.
        elapsed += delta;
        if (elapsed >= DURATION) {
            advance(world, context, entity, delta);
        }
    }
}
