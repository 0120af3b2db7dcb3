/*
 * Tints the entity's model black when started and sets it back to white once more than duration
 * seconds have passed, then advances to the next task. resetTimer restarts the countdown without
 * tinting again.
 */
package app.skill;

import ecs.Entity;
import ecs.World;
import app.game2.GameWorld;
import app.slot.ActorView;
import app.task.BaseTask;
import app.task.IdGenerator;
import com.badlogic.gdx.graphics.Color;
import systems.Context2;

public class FlashTint extends BaseTask {
    public final static int typeId33 = IdGenerator.nextId();

    public float duration;
    private float timer;

    public FlashTint () {
        typeId = typeId33;
    }

    @Override
    protected void onStart (World world, Context2 context, Entity e, float delta) {
        ActorView view = GameWorld.bulletPool.get(e);

        // An entity without a view or model skips the tint, but the timing still runs.
        if (view != null && view.model != null) {
            view.model.getColor().set(Color.BLACK);
        }

        timer = 0;
    }

    @Override
    public void onUpdate (World world, Context2 context, Entity e, float delta) {
        timer += delta;
        // The comparison is strict, so even a duration of 0 waits for an update with a positive
        // delta.
        if (timer > duration) {
            ActorView view = GameWorld.bulletPool.get(e);

            if (view != null && view.model != null) {
                view.model.getColor().set(Color.WHITE);
            }

            advance(world, context, e, delta);
        }
    }

    public void resetTimer () {
        timer = 0;
    }
}
