/*
 * Counts cycles for each Particle entity: the first cycle is counted and announced with a type-39
 * MessageEvent when the entity joins, each later one when accumulated life exceeds size, and the
 * entity is destroyed once age reaches cycle.
 */
package app.battle4;

import app.battle2.MessageEvent;
import app.geom.Particle;
import app.core.Components;
import ecs.Aspect;
import ecs.Entity;
import game.action.EachTargetAction;
import systems.EventSystem;

/**
 * A system that counts the cycles of each Particle, dispatching an event per
 * cycle and removing the entity once all cycles are done.
 */
public class CounterSystem extends EachTargetAction {
    public CounterSystem() {
        super(Aspect.all(Particle.class));
    }

    @Override
    protected void onAdded(Entity target) {
        super.onAdded(target);

        Particle p = Components.particle.get(target);
        p.age++;

        MessageEvent ee = MessageEvent.create(39);
        ee.source = p;
        world.getSystem(EventSystem.class).dispatchEvent(ee);
    }

    @Override
    protected void onEachTarget(Entity target) {
        Particle part = Components.particle.get(target);
        // Example: size 0.5 and cycle 3 give events at join, about 0.5 s and 1 s later, then
        // destruction; with age starting at 0, cycle 1 or less destroys on the first pass.
        if (part.age < part.cycle) {
            part.life = part.life + world.delta;
            if (!(part.life > part.size))
                return;

            part.life = part.life - part.size;
            part.age++;

            MessageEvent ee = MessageEvent.create(39);
            ee.source = part;
            world.getSystem(EventSystem.class).dispatchEvent(ee);

            if (part.age < part.cycle)
                return;
        }

        target.destroy();
    }
}
