package app.skill;

import app.battle.GameUtils;
import app.battle.ParticleSpawner;
import app.bounds.MathHelper;
import app.core.Components;
import app.core.ScreenSize;
import app.data.MonsterTable.MonsterSpawn;
import app.game2.EntityFactory;
import app.game2.GameWorld;
import app.game2.GameData;
import app.game2.SaveProfile;
import app.core.ServiceLocator;
import app.task.BaseTask;
import app.task.IdGenerator;
import com.badlogic.gdx.utils.FloatArray;
import ecs.Entity;
import ecs.World;
import systems.Context2;

/**
 * Spawns monsters of id 44 at random moments within {@link #spawnRange} seconds.
 *
 * <p>On start, it generates {@link #spawnCount} random spawn times within
 * {@link #spawnRange} seconds and sorts them. Each frame, once the earliest pending
 * time has passed, one monster is created at a random position near the right edge
 * of the panel, marked with the "appear" region and given a spawn effect. The owner
 * is removed when all spawn times have been consumed or the elapsed time exceeds
 * {@link #spawnRange}.</p>
 */
public class SparkSpawnBehavior extends BaseTask {

    /** Unique task type identifier. */
    public static final int typeId45 = IdGenerator.nextId();

    // ---- Configuration fields ----

    /** Not read by this behavior. */
    public float initialDelay;

    /** Spawn time window in seconds; the owner is removed once the elapsed time exceeds it. */
    public float spawnRange;

    /** First coordinate passed to the spawn data of each monster. */
    public long mapX;

    /** Second coordinate passed to the spawn data of each monster. */
    public long mapY;

    /** Number of random spawn times generated when the task starts. */
    public int spawnCount;

    // ---- Transient runtime state ----

    /** Elapsed time since the task started, in seconds. */
    private float elapsed;

    /** Pending spawn times, sorted ascending; each removed entry is one spawned monster. */
    private FloatArray pendingTimes = new FloatArray();

    /** Constructs a SparkSpawnBehavior with its registered type ID assigned. */
    public SparkSpawnBehavior() {
        this.typeId = typeId45;
    }

    /**
     * On start: reset elapsed timer, clear pending times, and generate {@link #spawnCount}
     * random times within {@link #spawnRange}, sorted ascending.
     */
    @Override
    protected void onStart(World world, Context2 ctx, Entity owner, float deltaTime) {
        elapsed = 0f;
        pendingTimes.clear();
        for (int i = 0; i < spawnCount; i++) {
            // Each time lies within spawnRange, so with a fixed frame rate every time is reached
            // before the window closes, apart from ones in the final frame.
            pendingTimes.add(MathHelper.randomFloat(spawnRange));
        }
        // Sorting keeps the earliest time at index 0, so the update only ever has to inspect and
        // remove the first entry.
        pendingTimes.sort();
    }

    /**
     * Per-frame update: accumulate elapsed time; spawn a monster once the earliest pending
     * time is reached, and remove the owner when all times are consumed or elapsed exceeds
     * {@link #spawnRange}.
     */
    @Override
    public void onUpdate(World world, Context2 ctx, Entity owner, float deltaTime) {
        elapsed += deltaTime;

        // The elapsed check runs before the spawn check, so a time that falls in the same frame as
        // the window closing is never spawned; with spawnCount of zero the owner is removed on the
        // first update.
        if (elapsed > spawnRange || pendingTimes.size == 0) {
            owner.destroy();
            return;
        }

        // Only one monster spawns per frame even if several pending times have passed, so a large
        // deltaTime spreads a burst over the next frames.
        if (pendingTimes.get(0) <= elapsed) {
            pendingTimes.removeIndex(0);

            SaveProfile saveProfile = ServiceLocator.get().getInstance(SaveProfile.class);
            int randomCol = GameUtils.randomOneToThree();
            ParticleSpawner particleSpawner = ServiceLocator.get().getInstance(ParticleSpawner.class);
            MonsterSpawn spawnData = particleSpawner.createTimedParticle(44, mapX, mapY);

            Entity enemy = EntityFactory.createMonster(world,
                MathHelper.randomFloat(GameData.panelWidthF + 20f, ScreenSize.width),
                saveProfile.monsters.getMonster(44),
                spawnData,
                0,
                randomCol
            );
            // The "appear" region is set after creation, so it replaces whatever region the
            // factory assigned.
            GameWorld.bulletPool.get(enemy).regionName = "appear";

            // The spawn effect runs for 0.5 seconds on top of the monster's state stack.
            Components.stateStacks.get(enemy).pushState(PooledObjects.waitFor(0.5f));
        }
    }

}
