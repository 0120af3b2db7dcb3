package app.skill;

import app.core.Components;
import app.game2.EntityFactory;
import app.geom.Range;
import app.task.BaseTask;
import app.task.IdGenerator;
import ecs.Entity;
import ecs.World;
import systems.Context2;

/**
 * After the delay, drops count items (value, an ItemTable.Item) where the entity stands, then
 * removes the entity; time is stored as given.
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
        if (elapsed < delay) return;
        if (value instanceof app.data.ItemTable.Item) {
            Range range = Components.positions.get(entity);
            for (int i = 0; i < count; i++) {
                EntityFactory.createDrop(world, range.min, range.max, (app.data.ItemTable.Item) value, true);
            }
        }
        entity.destroy();
    }
}
