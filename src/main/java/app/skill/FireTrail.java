/*
 * Every interval seconds, spawns a column of three fire entities, one for each line level 1 to 3.
 * Each column is placed at x = baseX - spacing * count, so the columns step left. The task
 * destroys itself after the first column placed left of endX. Each fire starts one screen height
 * above its line, falls at 1300 units per second, and carries a delayed action with damage whose
 * delay matches the fall time.
 */
package app.skill;

import app.battle.GameUtils;
import app.core.ScreenSize;
import ecs.Entity;
import ecs.World;
import app.game2.EntityFactory;
import app.game2.GameWorld;
import app.geom.StateStack;
import app.geom.Vector3Data;
import app.task.BaseTask;
import app.task.IdGenerator;
import systems.Context2;

public class FireTrail extends BaseTask
{
    public final static int typeId89 = IdGenerator.nextId();
    public float baseX, endX, spacing;
    public long damage;
    public float interval;
    private float timer;
    private int count;

    public FireTrail()
    {
        this.typeId = typeId89;
    }

    private void spawnFire(World world, float x, int level)
    {
        float y = ScreenSize.height + GameUtils.getLineOffset(level);
        float targetY = GameUtils.getLineOffset(level);
        Entity entity = EntityFactory.createBasicEntity(world, x, y, "fx_vestige_park_fire", 178, 235, 18);
        Vector3Data vec = world.createComponent(Vector3Data.class);
        vec.y = -1300f;
        entity.add(vec);

        StateStack stack = world.createComponent(StateStack.class);
        // Fall time is distance over speed. The drop is always ScreenSize.height, so a height of
        // 1300 gives 1 second.
        float duration = Math.abs((targetY - y) / 1300f);
        stack.pushState(PooledObjects.delayedAction(duration, 58, damage, null));
        entity.add(stack);
        GameWorld.groups.add(entity, "gp_spell");
    }

    @Override
    protected void onStart(World world, Context2 context, Entity entity, float deltaTime)
    {
        timer = 0;
        count = 0;
    }

    @Override
    public void onUpdate(World world, Context2 context, Entity entity, float deltaTime)
    {
        timer += deltaTime;
        if (timer > interval)
        {
            // Resetting to 0 rather than subtracting discards any time beyond interval.
            timer = 0;
            float x = baseX - spacing * count;
            spawnFire(world, x, 1);
            spawnFire(world, x, 2);
            spawnFire(world, x, 3);
            count++;

            // The column at x is spawned before this check, so the last column lies left of endX.
            if (x < endX)
            {
                entity.destroy();
            }
        }
    }
}
