/*
 * Hides an entity far off to the left for delay seconds, then places it at (targetX, targetY) and
 * hands control on through advance. onStart caches the entity's state and position components, so
 * onUpdate uses them without lookups.
 */
package app.skill;

import app.task.BaseTask;
import app.task.IdGenerator;
import app.game2.GameWorld;
import app.geom.Range;
import app.slot.ActorState;
import ecs.World;
import ecs.Entity;
import systems.Context2;
import app.core.Components;

public class DelayedMoveAction extends BaseTask {
    public static final int typeId43 = IdGenerator.nextId();
    ActorState stateComponent;
    Range positionComponent;
    private float elapsed;
    public float delay;
    public float targetX;
    public float targetY;

    public DelayedMoveAction() {
        this.typeId = typeId43;
    }

    @Override
    protected void onStart(World world, Context2 context, Entity e, float dt) {
        this.elapsed = 0.0F;
        this.stateComponent = GameWorld.hitPool.get(e);
        this.positionComponent = Components.positions.get(e);
        // The delay is also copied into the state component's pulse field at start.
        this.stateComponent.pulse = this.delay;
    }

    /*
    * 延迟出现：在 delay 秒内将实体移到极远左侧（-10000），之后移到目标位置
    * */
    @Override
    public void onUpdate(World world, Context2 context, Entity e, float dt) {
        this.elapsed += dt;
        if (this.elapsed < this.delay) {
            // Only x is moved during the wait; y keeps whatever it had.
            this.positionComponent.min = -10000.0F;
        } else {
            Range pos = this.positionComponent;
            pos.min = this.targetX;
            pos.max = this.targetY;
            // advance runs on the first frame where elapsed reaches delay, after the position is
            // set.
            this.advance(world, context, e, dt);
        }

    }
}
