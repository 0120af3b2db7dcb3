/*
 * Releases a swarm of bat entities at random moments spread over a time window. onStart draws
 * batCount spawn times and sorts them; onUpdate advances a clock and, for every time now reached,
 * calls spawnBat. spawnBat places a bat near a fixed point beyond the top-right screen corner,
 * points its Camera2D at the last defender target or at GameGlobals.roadSprite, and gives it an
 * eased state. The owning entity is destroyed once the times run out or the window ends.
 */
package app.skill;

import app.battle.GameUtils;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.utils.FloatArray;
import app.geom.Camera2D;
import app.geom.Range;
import app.geom.StateStack;
import app.core.Components;
import app.core.ScreenSize;
import ecs.Entity;
import ecs.World;
import app.game2.EntityFactory;
import app.game2.GameWorld;
import app.game2.GameGlobals;
import app.game2.SoundManager;
import app.core.ServiceLocator;
import systems.Context2;
import app.task.BaseTask;
import app.task.IdGenerator;
import app.bounds.MathHelper;

public class BatSwarmAction extends BaseTask {
    public static final int typeId65 = IdGenerator.nextId();

    /**
     * Passed unchanged to each bat's eased action, together with spread.
     */
    public long seed;
    public float spread;
    public int batCount;
    public float spawnDuration;

    private float elapsed;
    /**
     * Pending spawn times in seconds since start, kept in ascending order so only the head needs
     * checking.
     */
    private FloatArray spawnTimes = new FloatArray();

    /**
     * Base spawn point lies 300 right of and 250 above the screen size; each bat is jittered by up
     * to 100 on both axes.
     */
    static float spawnX = ScreenSize.width + 300;
    static float spawnY = ScreenSize.height + 250;
    public BatSwarmAction() {
        typeId = typeId65;
    }

    private void spawnBat(World world) {
        Entity target;
        if (GameWorld.defenderGroup.size() > 0) {
            target = GameUtils.getLastTarget(GameWorld.defenderGroup);
        }else {
            target = GameGlobals.roadSprite;
        }
        // An id of -1 marks a dead target; with no usable target no bat is made, though the spawn
        // time is still used up.
        if (target != null && target.id != -1) {

            Range pos = Components.positions.get(target);
            // Spawn jittered around a fixed off-screen point and fly toward the target's position
            float alienX = spawnX + MathHelper.randomInt(-100, 100);
            float alienY = spawnY + MathHelper.randomInt(-100, 100);
            // The Range component holds x in min and y in max.
            float tx = pos.min;
            float ty = pos.max;

            Entity alien = EntityFactory.createDecorator(world, alienX, alienY, "black_bat", "fly2", 61, 40);
            Camera2D movement = world.createComponent(Camera2D.class);
            movement.setPosition(tx, ty, 1);
            alien.add(movement);



            StateStack state = world.createComponent(StateStack.class);
            state.pushState(PooledObjects.obtainEasedAction(1, 9, seed, spread, Interpolation.pow2Out));
            alien.add(state);


            GameWorld.groups.add(alien, "gp_spell");
            ServiceLocator.get().getInstance(SoundManager.class).playSound("sfx_bat_flap.mp3");

        }

    }

    @Override
    protected void onStart(World world, Context2 context, Entity entity, float deltaTime) {
        elapsed = 0f;
        spawnTimes.clear();

        for (int i = 0; i < batCount; i++) {
            spawnTimes.add(MathHelper.randomFloat(spawnDuration));
        }
        // Sorting lets onUpdate stop at the first time still in the future.
        spawnTimes.sort();
    }

    @Override
    public void onUpdate(World world, Context2 context, Entity entity, float deltaTime) {
        elapsed += deltaTime;

        FloatArray times = spawnTimes;
        if (times.size == 0) {
            entity.destroy();
            return;
        }

        // Several bats can hatch in one frame: with times 0.4, 1.1 and 1.7 and elapsed reaching
        // 1.2, the loop pops and spawns two bats and leaves 1.7 for later.
        while (times.first() <= elapsed) {
            times.removeIndex(0);
            spawnBat(world);
            // first() must not be called on an empty array, so the loop stops as soon as the last
            // time is removed.
            if (times.size <= 0) {
                break;
            }
        }

        // Ends the swarm at the window's end even if some times are still queued.
        if (elapsed >= spawnDuration) {
            entity.destroy();
        }
    }
}
