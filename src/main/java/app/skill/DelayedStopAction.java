/*
 * Holds an entity still for a short beat. onStart sets a move delay of 10 on its GameWorld.hitPool
 * component. Once more than 0.15 seconds have passed, onUpdate clears the delay, advances the task
 * and sets the view's visibility to the value of hidden.
 */
package app.skill;

import ecs.Entity;
import ecs.World;
import app.game2.GameWorld;
import systems.Context2;
import app.task.BaseTask;
import app.task.IdGenerator;
import app.slot.ActorView;

public class DelayedStopAction extends BaseTask {
    public static final int typeId62 = IdGenerator.nextId();

    public boolean hidden;

    private float elapsed;
    private ActorView body;

    public DelayedStopAction() {
        typeId = typeId62;
    }

    @Override
    protected void onStart(World world, Context2 context, Entity entity, float deltaTime) {
        elapsed = 0f;
        GameWorld.hitPool.get(entity).setMoveDelay(10f);
        body = GameWorld.bulletPool.get(entity);
    }

    @Override
    public void onUpdate(World world, Context2 context, Entity entity, float deltaTime) {
        elapsed += deltaTime;
        if (elapsed > 0.15f) {
            GameWorld.hitPool.get(entity).setMoveDelay(0f);
            advance(world, context, entity, deltaTime);
            body.visible = hidden;
        }
    }
}
