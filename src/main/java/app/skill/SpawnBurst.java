/*
 * Drops count effects, one every interval seconds. Each starts from a random x around spawnX at
 * spawnY and falls with pow2In easing over 0.3 seconds to a random y around spreadX. When an
 * effect lands, it is destroyed, targets of type minDelay within 100 units take elapsedTime
 * damage, an optional effect named by startSound is created, and endSound plays. Once count
 * reaches 0, the task destroys its entity when its timer passes 2. Effects in flight are destroyed
 * by clearSpawned on start and on reset.
 */
package app.skill;

import app.battle.GameUtils;
import app.bounds.MathHelper;
import app.bounds.StringUtils;
import app.core.Components;
import ecs.Entity;
import ecs.World;
import app.game2.EntityFactory;
import app.game2.SoundManager;
import app.geom.Range;
import app.core.ServiceLocator;
import app.task.BaseTask;
import app.task.IdGenerator;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.utils.Array;
import systems.Context2;

public class SpawnBurst extends BaseTask
{
    public final static int typeId85 = IdGenerator.nextId();
    public String effectName;
    public int count;
    public float interval;
    public long elapsedTime;
    public float spawnX, spawnY;
    public float spreadX, spreadY;
    public int minDelay, maxDelay;
    public String startSound, endSound;
    private float timer;
    /**
     * This holds only the effects still in flight, and each entry is removed when it lands.
     */
    private Array<SpawnedEffect> spawned = new Array<SpawnedEffect>();

    public SpawnBurst()
    {
        this.typeId = typeId85;
    }

    /**
     * Holds per-effect flight state. Its timer runs independently of the task's spawn timer.
     */
    private class SpawnedEffect
    {
        Entity effect;
        float startX, startY;
        float targetX, targetY;
        float timer, duration;
    }

    private void clearSpawned()
    {
        // Every tracked effect is destroyed before the list is emptied, so no flying effect
        // outlives a restart or reset.
        for (int i = 0, z = spawned.size; i < z; i++)
        {
            spawned.get(i).effect.destroy();
        }

        spawned.clear();
    }

    @Override
    protected void onStart(World world, Context2 context, Entity entity, float deltaTime)
    {
        timer = 0;
        clearSpawned();
    }

    @Override
    public void onUpdate(World world, Context2 context, Entity entity, float deltaTime)
    {
        // animate spawned effects
        for (int i = 0; i < spawned.size; i++)
        {
            SpawnedEffect spawnedEffect = spawned.get(i);

            spawnedEffect.timer += deltaTime;
            float ratio = spawnedEffect.timer / spawnedEffect.duration;

            Range range;
            if (ratio < 1)
            {
                float ratio2 = Interpolation.pow2In.apply(ratio);

                range = Components.positions.get(spawnedEffect.effect);
                range.min = spawnedEffect.startX + (spawnedEffect.targetX - spawnedEffect.startX) * ratio2;
                range.max = spawnedEffect.startY + (spawnedEffect.targetY - spawnedEffect.startY) * ratio2;
            }
            else
            {
                spawnedEffect.effect.destroy();
                // Removing an entry during the forward loop shifts later entries down one place,
                // so i-- revisits the slot that now holds the next entry.
                spawned.removeValue(spawnedEffect, true);
                i--;

                // Damage lands at the stored target point. The effect's last drawn position came
                // from the previous frame.
                GameUtils.damageTargetsInRadius(world, spawnedEffect.targetX, spawnedEffect.targetY, 100, elapsedTime, GameUtils.getTargetListByType(minDelay), 1);

                // impact effect and sound
                  if (!StringUtils.isBlank(startSound))
                  {
                	  EntityFactory.createEffect(world, spawnedEffect.targetX, spawnedEffect.targetY, startSound);
                  }

                if (!StringUtils.isBlank(endSound))
                {
                    ServiceLocator.get().getInstance(SoundManager.class).playSound(endSound);
                }

            }
        }

        // spawn effects
        if (count > 0)
        {
            timer += deltaTime;
            // Subtracting interval keeps the leftover, but at most one effect spawns per frame.
            if (timer >= interval)
            {
                timer -= interval;
                count--;

                // Both the start x and the landing y use spreadY as their spread.
                float x = spawnX + MathHelper.randomSpread(spreadY);
                float y = spawnY;

                SpawnedEffect spawnedEffect = new SpawnedEffect();
                spawnedEffect.effect = EntityFactory.createBasicEntity(world, x, y, effectName, -1, -1, maxDelay);
                spawnedEffect.startX = x;
                spawnedEffect.startY = y;
                spawnedEffect.targetX = x;
                spawnedEffect.duration = 0.3f;
                spawnedEffect.targetY = spreadX + MathHelper.randomSpread(spreadY);

                spawned.add(spawnedEffect);
            }
        }
        else
        {
            // The timer keeps the leftover from the last spawn, so the 2-second wait can be
            // slightly shorter.
            timer += deltaTime;

            if (timer > 2)
            {
                entity.destroy();
            }
        }
    }

    @Override
    public void reset()
    {
        super.reset();
        clearSpawned();
    }
}
