package app.skill;

import app.core.Components;
import app.data.ItemTable;
import app.game2.EntityFactory;
import app.geom.Range;
import app.task.BaseTask;
import app.task.IdGenerator;
import ecs.Entity;
import ecs.World;
import systems.Context2;

/**
 * Drops the item where the unit stands, once; forward is the drop's effect flag, as
 * EntityFactory.createDrop takes it.
 */
public class ItemSpawnBehavior extends BaseTask {
    public static final int TYPE_ID = IdGenerator.nextId();

    public ItemTable.Item item;
    public boolean forward;

    public ItemSpawnBehavior() {
        this.typeId = TYPE_ID;
    }

    @Override
    protected void onStart(World world, Context2 context, Entity entity, float delta) {
    }

    @Override
    public void onUpdate(World world, Context2 context, Entity entity, float delta) {
        if (item != null) {
            Range range = Components.positions.get(entity);
            EntityFactory.createDrop(world, range.min, range.max, item, forward);
        }
        advance(world, context, entity, delta);
    }
}
