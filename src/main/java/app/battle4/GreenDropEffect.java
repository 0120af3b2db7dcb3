/*
 * Runs a timed task that rains red-tinted sprites and periodically rescales a set of entities.
 * onStart zeroes three clocks. Each onUpdate spawns eight entities every 0.8 s while more than a
 * second of duration remains. Whenever intervalTimer passes resetInterval, it sets the root bone
 * scale of each entity in items and refreshes its health bar. It fades the spawned sprites in the
 * last second and destroys the target once elapsed passes duration. Spawned entities stay in
 * particles until reset.
 */
package app.battle4;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;

import app.battle.GameUtils;
import app.collect.SortableList;
import app.game2.EntityFactory;
import app.geom.SpriteState;
import app.geom.Vector3Data;
import app.task.BaseTask;
import app.task.IdGenerator;
import app.core.Components;
import app.game2.GameWorld;
import app.core.ScreenSize;
import ecs.Entity;
import ecs.World;
import systems.Context2;

/**
 * An effect that keeps spawning red-tinted green drops while it lasts
 * and periodically rescales the listed items.
 */
public class GreenDropEffect extends BaseTask {
    static final public int TYPE = IdGenerator.nextId();

    /**
     * Seconds between rescales; the check is strict, so with 2.0 the first rescale happens on the
     * first frame after 2 s.
     */
    public float resetInterval;
    public float scale; // applied to every item each resetInterval

    private float spawnTimer;
    /**
     * Total run time in seconds, used both as the spawn cutoff and as the lifetime.
     */
    public float duration;
    public SortableList<Entity> items;
    private float elapsed;
    private float intervalTimer;
    private Array<Entity> particles = new Array<>();

    public GreenDropEffect() {
        typeId = TYPE;
    }

    private void clearParticles() {
        for (int i = 0; i < particles.size; i++)
            particles.get(i).destroy();
        particles.clear();
    }

    private void spawnDrops(World target) {
        // Falling drops above the screen
        float[] rx = {
                MathUtils.random(100, 300),
                MathUtils.random(400, 600),
                MathUtils.random(700, 900),
                MathUtils.random(1000, 1200)
        };

        // Four entities per batch, one in each x band between 100 and 1200, starting between 750
        // and 150 above the screen height.
        for (int i1 = 0; i1 < 4; i1++) {
            Entity e = EntityFactory.createBasicEntity(target, rx[i1], MathUtils.random(750, ScreenSize.height + 150),
                    "drop_green",
                    35, 253, 66);

            SpriteState vs = Components.sprites.get(e);
            vs.setTint(Color.RED);
            vs.tintA = MathUtils.random(0.2f, 0.7f);

            Vector3Data pd = target.createComponent(Vector3Data.class);
            pd.y = -MathUtils.random(400, 600);
            e.add(pd);

            particles.add(e);
        }

        rx = new float[] {
                MathUtils.random(100, 300),
                MathUtils.random(400, 600),
                MathUtils.random(700, 900),
                MathUtils.random(1000, 1200)
        };

        for (int i1 = 0; i1 < 4; i1++) {
            Entity e = EntityFactory.createBasicEntity(target, rx[i1],
                    MathUtils.random(550, ScreenSize.height),
                    "fx_block_pt_green",
                    48, 48, 34);

            SpriteState vs = Components.sprites.get(e);
            vs.setTint(Color.RED);
            vs.tintA = MathUtils.random(0.2f, 0.7f);

            Vector3Data pd = target.createComponent(Vector3Data.class);
            pd.y = -MathUtils.random(150, 300);

            // Only the block sprites get a random z from -600 to 600; the drops do not set it.
            pd.z = MathUtils.random(-600, 600);
            e.add(pd);

            particles.add(e);
        }

    }

    @Override
    protected void onStart(World w, Context2 c, Entity target, float dt) {
        elapsed = intervalTimer = spawnTimer = 0;
    }

    @Override
    public void onUpdate(World w, Context2 c, Entity target, float dt) {
        elapsed += dt;
        intervalTimer += dt;
        spawnTimer += dt;

        if (spawnTimer >= 0.8f) {
            // With duration 3, batches come at 0.8 and 1.6 s; at 2.4 s the sum 2.4 + 1 exceeds 3,
            // so spawning stops while spawnTimer keeps growing.
            if (elapsed + 1.0f < duration) {
                spawnTimer -= 0.8f;
                spawnDrops(w);
            }
        }

        if (intervalTimer > resetInterval) {
            // Zeroing rather than subtracting drops the overshoot, so each rescale can land up to
            // a frame later than the interval.
            intervalTimer = 0;
            int s = items.size();
            int i1 = 0;

            for (i1 = 0; i1 < s; i1++) {
                Entity enm = items.get(i1);
                // Each item is expected to have an ActorView in bulletPool with a model.
                GameWorld.bulletPool.get(enm).model.getRootBone().setScale(scale);

                GameUtils.syncHealthBar(enm);
            }
        }

        // Fade the drops out during the last second.
        if (elapsed + 1.0f > duration) {
            for (int i1 = 0; i1 < particles.size; i1++) {
                Entity e = particles.get(i1);
                if (e != null && e.id != -1) {
                    SpriteState vs = Components.sprites.get(e);
                    vs.tintA = Math.max(0, vs.tintA - 0.7f * dt);
                }
            }
        }

        if (elapsed > duration) {
            target.destroy();
        }
    }

    @Override
    public void reset() {
        super.reset();
        // Destroys every spawned entity and empties the list, since onUpdate only fades them.
        clearParticles();
    }
}
