/*
 * Plays a short smoke burst at posX, posY. onStart replaces any earlier fx_smoke1 entity with a
 * new one. After 0.25 seconds, onUpdate calls EntityFactory.createPinkSmall once with duration,
 * seed and count unless the game is loading, and it destroys the owning entity at 0.4 seconds.
 * Both reset and each restart destroy the tracked smoke entity.
 */
package app.skill;

import ecs.Entity;
import ecs.World;
import app.game2.EntityFactory;
import app.game2.GameGlobals;
import systems.Context2;
import app.task.BaseTask;
import app.task.IdGenerator;

public class SmokePuffAction extends BaseTask {
    public static final int typeId66 = IdGenerator.nextId();

    public float posX;
    public float posY;
    public float duration;
    public long seed;
    public int count;

    private float elapsed;
    private boolean spawned;
    private Entity effect;

    public SmokePuffAction() {
        typeId = typeId66;
    }

    private void releaseEffect() {
        if (effect != null) {
            effect.destroy();
            effect = null;
        }
    }

    @Override
    protected void onStart(World world, Context2 context, Entity entity, float deltaTime) {
        releaseEffect();
        elapsed = 0f;
        spawned = false;
        effect = EntityFactory.createBasicEntity(world, posX, posY, "fx_smoke1", 60, 85, 34);
    }

    @Override
    public void onUpdate(World world, Context2 context, Entity entity, float deltaTime) {
        elapsed += deltaTime;
        // spawned keeps this to a single call across all later frames.
        if (elapsed > 0.25f && !spawned) {
            spawned = true;
            if (!GameGlobals.isLoading) {
                EntityFactory.createPinkSmall(world, posX, posY, duration, seed, count);
            }
        }
        if (elapsed >= 0.4f) {
            entity.destroy();
        }
    }

    @Override
    public void reset() {
        super.reset();
        releaseEffect();
    }
}
