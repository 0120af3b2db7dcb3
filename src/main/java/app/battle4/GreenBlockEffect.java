/*
 * Runs a timed task that rains green sprites and repeatedly applies a sprite effect to a set of
 * entities. onStart zeroes the clocks. Each onUpdate spawns eight entities every 0.8 s and applies
 * an effect built from duration to every entity in items and to the road sprite. It also fades all
 * spawned sprites in the final second and destroys the task's target once elapsed passes lifetime.
 * Spawned entities stay in particles until reset destroys them.
 */
package app.battle4;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;

import app.battle.GameUtils;
import app.collect.SortableList;
import app.game2.EntityFactory;
import app.game2.GameGlobals;
import app.geom.SpriteState;
import app.geom.Vector3Data;
import app.task.BaseTask;
import app.task.IdGenerator;
import app.core.Components;
import app.core.ScreenSize;
import ecs.Entity;
import ecs.World;
import game.effect.EffectFactory;
import app.core.EventBus;
import app.core.ServiceLocator;
import systems.Context2;

/**
 * Effect that spawns green drops until its lifetime ends and, with each batch,
 * applies an effect to every listed item and to the road sprite.
 */
public class GreenBlockEffect extends BaseTask {
    static final public int TYPE = IdGenerator.nextId();
    /**
     * Read on every spawn tick, so it must be assigned before onUpdate first spawns.
     */
    public SortableList<Entity> items;

    /**
     * Total run time in seconds; spawning stops one second before it, and the target is destroyed
     * once elapsed passes it.
     */
    public float lifetime;
    private float spawnTimer;
    private float elapsed;
    public float duration; // passed to the effect applied with each batch
    /**
     * Every entity spawned since the last reset, including ones already destroyed, which the fade
     * loop skips by their id of -1.
     */
    private Array<Entity> particles = new Array<>();

    public GreenBlockEffect() {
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

        // One entity per horizontal band, so each batch spreads four across x from 100 to 1200.
        for (int i1 = 0; i1 < 4; i1++) {
            Entity e = EntityFactory.createBasicEntity(target, rx[i1],
                    MathUtils.random(750, ScreenSize.height + 150), "drop_green",
                    35, 253, 66);

            SpriteState vs = Components.sprites.get(e);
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
            Entity e = EntityFactory.createBasicEntity(target, rx[i1], MathUtils.random(550, ScreenSize.height),
                    "fx_block_pt_green",
                    48, 48, 34);

            SpriteState vs = Components.sprites.get(e);
            vs.tintA = MathUtils.random(0.2f, 0.7f);

            Vector3Data pd = target.createComponent(Vector3Data.class);
            pd.y = -MathUtils.random(150, 300);

            pd.z = MathUtils.random(-600, 600);
            e.add(pd);

            particles.add(e);
        }

    }

    @Override
    protected void onStart(World w, Context2 c, Entity target, float dt) {
        elapsed = 0;
        spawnTimer = 0;
    }

    @Override
    public void onUpdate(World w, Context2 c, Entity target, float dt) {
        elapsed += dt;

        spawnTimer += dt;

        ServiceLocator.get().getInstance(EventBus.class).post(1027, null);

        if (spawnTimer >= 0.8f) {
            // Spawning needs more than a second left: with lifetime 5, batches come at 0.8, 1.6,
            // 2.4 and 3.2 s, but at 4.0 s the sum 4.0 + 1 is not below 5, so none.
            if (elapsed + 1.0f < lifetime) {
                // Subtracting instead of zeroing keeps the overshoot, so uneven frame times do not
                // drift the 0.8 s rhythm.
                spawnTimer -= 0.8f;
                spawnDrops(w);

                // Apply the effect to every item and to the road sprite.
                int s = items.size();
                int i1 = 0;
                for (i1 = 0; i1 < s; i1++)
                    GameUtils.applyEffectToTarget(w, items.get(i1), EffectFactory.obtainFastSprite(duration));

                Entity enm = GameGlobals.roadSprite;
                if (enm != null && enm.id != -1)
                    GameUtils.applyEffectToTarget(w, enm, EffectFactory.obtainFastSprite(duration));
            }
        }

        // Fade the drops out during the last second.
        if (elapsed + 1.0f > lifetime) {
            // At 0.7 alpha per second, the highest spawned alpha of 0.7 reaches 0 within one
            // second, and Math.max keeps it from going negative.
            for (int i1 = 0; i1 < particles.size; i1++) {
                Entity e = particles.get(i1);
                if (e != null && e.id != -1) {
                    SpriteState vs = Components.sprites.get(e);
                    if (vs != null)
                        vs.tintA = Math.max(0, vs.tintA - 0.7f * dt);
                }
            }
        }

        ServiceLocator.get().getInstance(EventBus.class).post(1027, null);

        if (elapsed > lifetime) {
            target.destroy();
        }
    }

    @Override
    public void reset() {
        super.reset();
        // Destroys the spawned entities, which onUpdate only fades and never removes.
        clearParticles();
    }
}
