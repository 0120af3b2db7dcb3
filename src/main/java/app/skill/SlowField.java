/*
 * Spawns a field sprite at x, y with the given width and height, fades it in over 0.5 seconds, and
 * on every update adds tickAmount to buffSpeed and drains buffRange for each target whose position
 * is inside the field. In the last second the sprite fades out, and the task's entity is destroyed
 * once duration has elapsed, or at once if the sprite is gone. The task owns the sprite and
 * releases it when it restarts and on reset.
 */
package app.skill;

import app.collect.SortableList;
import app.core.Components;
import ecs.Entity;
import ecs.World;
import app.game2.EntityFactory;
import app.game2.GameWorld;
import app.game2.SoundManager;
import app.geom.Range;
import app.geom.Vector3Data;
import app.core.ServiceLocator;
import app.slot.ActorState;
import app.slot.NoopComponent;
import app.geom.SpriteState;
import app.task.BaseTask;
import app.task.IdGenerator;
import com.badlogic.gdx.math.Rectangle;
import systems.Context2;

public class SlowField extends BaseTask {
    public final static int typeId35 = IdGenerator.nextId();

    public float tickAmount;
    public float drainRate;
    public float duration;

    /**
     * Set by the creator before start; only targets inside area are affected.
     */
    public SortableList<Entity> targets;

    public int width;
    public int height;
    public String effectName;
    public float x;
    public float y;

    private float elapsed;
    private Entity effect;
    private Rectangle area = new Rectangle();

    public SlowField () {
        typeId = typeId35;
    }

    /**
     * Nulling after destroy makes a second call do nothing.
     */
    private void releaseEffect () {
        if (effect != null) {
            effect.destroy();
            effect = null;
        }
    }

    @Override
    protected void onStart (World world, Context2 context, Entity e, float delta) {
        elapsed = 0;
        // Drops any sprite left from an earlier run before making a new one.
        releaseEffect();

        effect = EntityFactory.createBasicEntity(world, x, y, effectName, width, height, 34);
        effect.add(world.createComponent(NoopComponent.class));

        Vector3Data data = world.createComponent(Vector3Data.class);
        data.z = -360;
        effect.add(data);

        SpriteState state = Components.sprites.get(effect);
        // The sprite starts fully transparent and onUpdate fades it in.
        state.tintA = 0;

        GameWorld.groups.add(effect, "gp_spell");

        area.setSize(width, height);
        area.setCenter(x, y);

        ServiceLocator.get().getInstance(SoundManager.class).playSound("magic_slowdown.mp3");
    }

    @Override
    public void onUpdate (World world, Context2 context, Entity e, float delta) {
        // Elapsed time uses world.delta, while the drain below uses the delta argument.
        elapsed += world.delta;

        // An id of -1 marks a removed sprite; the field then ends along with its entity.
        if (effect == null || effect.id == -1) {
            e.destroy();
        } else {
            SpriteState sprite = Components.sprites.get(effect);
            if (elapsed < 0.5f) {
                sprite.tintA = elapsed / 0.5f;
            } else {
                sprite.tintA = 1;
            }

            for (int idx = 0, n = targets.size(); idx < n; idx++) {
                Entity target = targets.get(idx);
                Range targetPosition = Components.positions.get(target);
                if (area.contains(targetPosition.min, targetPosition.max)) {
                    ActorState state = GameWorld.hitPool.get(target);
                    // buffSpeed grows by a fixed tickAmount per update whatever the frame time,
                    // while buffRange drains drainRate per second, e.g. 10 at delta 0.02 removes
                    // 0.2.
                    state.buffSpeed += tickAmount;
                    state.buffRange -= (drainRate * delta);
                }
            }

            // In the last second alpha equals the time left, e.g. duration 5 and elapsed 4.5 give
            // 0.5; this overrides the fade-in, even from the start if duration is under 1.
            if (elapsed + 1.0f > duration) {
                sprite.tintA = Math.max(0, duration - elapsed);
            }

            if (elapsed >= duration) {
                e.destroy();
            }
        }
    }

    @Override
    public void reset () {
        super.reset();

        // Releasing here keeps a reused task from keeping the previous sprite.
        releaseEffect();
    }
}
