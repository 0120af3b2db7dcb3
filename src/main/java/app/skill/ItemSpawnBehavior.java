/*
 * Throws a drop and watches it land. onStart records the landing height and gives the drop a
 * random upward and sideways velocity. onUpdate changes only the velocity and watches the position
 * for the return to groundY. On landing the drop is stopped and the task advances, and the next
 * effect is pushed on the same entity's state stack.
 */
package app.skill;

import app.core.Components;
import app.data.ItemTable;
import app.bounds.MathHelper;
import app.geom.Range;
import app.geom.Vector3Data;
import app.task.BaseTask;
import app.task.IdGenerator;
import ecs.Entity;
import ecs.World;
import systems.Context2;

/**
 * Bounce of a dropped item (EntityFactory.createDrop pushes it on the drop itself): the drop is
 * thrown up and sideways from where it fell, falls back to that height under gravity and then
 * is picked up (PickupBehavior grants it). forward is the drop's effect flag, as createDrop takes it: an
 * effect drop is thrown forward (to the right), any other one to a random side.
 */
public class ItemSpawnBehavior extends BaseTask {
    public static final int TYPE_ID = IdGenerator.nextId();

    public ItemTable.Item item;
    public boolean forward;

    private float groundY;

    public ItemSpawnBehavior() {
        this.typeId = TYPE_ID;
    }

    @Override
    protected void onStart(World world, Context2 context, Entity entity, float delta) {
        Vector3Data velocity = Components.velocity.get(entity);
        // The drop lands back at the height where it appeared.
        groundY = Components.positions.get(entity).max;
        velocity.y = MathHelper.randomInt(300, 500);
        // Because || short-circuits, a forward drop skips the coin flip and always goes right; any
        // other drop gets a random sign.
        velocity.x = MathHelper.randomInt(60, 120) * (forward || MathHelper.randomBoolean() ? 1 : -1);
    }

    @Override
    public void onUpdate(World world, Context2 context, Entity entity, float delta) {
        Range position = Components.positions.get(entity);
        Vector3Data velocity = Components.velocity.get(entity);
        // Gravity here is fixed at 1500 units per second squared, not scaled.
        velocity.y += -1500 * delta;
        // Requiring a falling velocity keeps the first frames, while the drop still sits at
        // groundY and is rising, from counting as a landing.
        if (position.max < groundY && velocity.y < 0) {
            position.max = groundY;
            velocity.x = 0;
            velocity.y = 0;
            // The item is kept in a local before advance, so the pushed effect gets it whatever
            // advance does to this task.
            ItemTable.Item landed = item;
            advance(world, context, entity, delta);
            Components.stateStacks.get(entity).pushState(PooledObjects.createZ1Effect(landed));
        }
    }
}
