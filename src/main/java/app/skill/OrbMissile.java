/*
 * Runs a four-phase missile barrage from an orb entity that this task creates and keeps. The orb
 * fades in at (targetX, targetY) over 0.5 seconds, then glides over 1 second to the launch point
 * at half screen width and y 580. It then fires a tracked missile every spawnInterval seconds for
 * duration seconds, and finally fades out over 0.5 seconds, after which the task's own entity is
 * destroyed. Missile damage comes from the hero's best damage or from elapsedTime, scaled by
 * damageScale. clearOrb removes the orb on start and on reset.
 */
package app.skill;

import app.battle.GameUtils;
import app.bounds.MathHelper;
import app.collect.SortableList;
import app.core.Components;
import app.core.ScreenSize;
import ecs.Entity;
import ecs.World;
import app.game2.EntityFactory;
import app.game2.GameGlobals;
import app.game2.SoundManager;
import app.game3.BattleHero;
import app.geom.Range;
import app.geom.SpriteState;
import app.core.ServiceLocator;
import app.task.BaseTask;
import app.task.IdGenerator;
import com.badlogic.gdx.math.Interpolation;
import systems.Context2;

public class OrbMissile extends BaseTask
{
    public final static int typeId80 = IdGenerator.nextId();
    public float duration, targetX, targetY, spawnInterval, damageScale;
    /**
     * elapsedTime is the base damage when fromPlayer is false.
     */
    public long elapsedTime;
    public boolean fromPlayer;
    public SortableList<Entity> targets;
    private float timer;
    private float spawnTimer;
    private Entity orb;
    private int phase;
    private float launchX, launchY;

    public OrbMissile()
    {
        this.typeId = typeId80;
        this.launchX = ScreenSize.width / 2;
        this.launchY = 580;
    }

    private void fireMissile(World world)
    {
        Entity target = null;

        // For non-player attacks, the road sprite is chosen whenever randomBoolean is true.
        // Otherwise the last listed target is used, with the road sprite as the fallback when the
        // list is empty. Player attacks use only the list.
        if (!fromPlayer && GameGlobals.roadSprite != null && GameGlobals.roadSprite.id != -1 && MathHelper.randomBoolean())
        {
            target = GameGlobals.roadSprite;
        }
        else if (targets.size() > 0)
        {
            target = GameUtils.getLastTarget(targets);
        }
        else if (!fromPlayer && GameGlobals.roadSprite != null && GameGlobals.roadSprite.id != -1)
        {
            target = GameGlobals.roadSprite;
        }

        // No missile is created and no sound plays when no target was found or the chosen target's
        // health reports it dead.
        if (target != null && Components.healths.get(target).isAlive())
        {
            // For example, fromPlayer false, elapsedTime 200 and damageScale 1.5 give hp 300, and
            // the cast to long drops any fraction.
            long hp = (long) ((fromPlayer ? ServiceLocator.get().getInstance(BattleHero.class).getBestDamage() : elapsedTime) * damageScale);
            EntityFactory.createTrackedSprite(world, launchX, launchY, "missile_m1", 110, 129, 0.7f, 0, hp, target);
            ServiceLocator.get().getInstance(SoundManager.class).playSound("launch_missile_stanley2.mp3");
        }
    }

    private void clearOrb()
    {
        if (orb != null)
        {
            orb.destroy();
            orb = null;
        }
    }

    @Override
    protected void onStart(World world, Context2 context, Entity entity, float deltaTime)
    {
        timer = 0;
        clearOrb();
        phase = 1;
        // The orb starts fully transparent at the target point, and phase 1 fades it in.
        orb = EntityFactory.createBasicEntity(world, targetX, targetY, "magic_orb", 233, 221, 34);
        Components.sprites.get(orb).tintA = 0;
    }

    @Override
    public void onUpdate(World world, Context2 context, Entity entity, float deltaTime)
    {
        timer += deltaTime;
        // The orb spins twice per second in every phase.
        SpriteState sprite = Components.sprites.get(orb);
        sprite.rotation += 360 * 2 * deltaTime;

        float ratio = 0f;

        switch (phase)
        {
            case 1:
                ratio = timer / 0.5f;
                float alpha = 0;
                if (ratio < 1)
                {
                    alpha = Interpolation.pow2Out.apply(ratio);
                    sprite.tintA = alpha;
                }
                else
                {
                    timer = 0;
                    phase = 2;
                }
                break;

            case 2:
                ratio = timer / 1f;
                Range range = Components.positions.get(orb);
                if (ratio < 1)
                {
                    alpha = Interpolation.pow2Out.apply(ratio);
                    // Alpha 0 places the orb at (targetX, targetY) and alpha 1 at (launchX,
                    // launchY), so this glides it out to the launch point.
                    range.min = targetX + (launchX - targetX) * alpha;
                    range.max = targetY + (launchY - targetY) * alpha;
                }
                else
                {
                    timer = 0;
                    phase = 3;
                }
                break;

            case 3:
                ratio = timer / duration;
                spawnTimer += deltaTime;

                if (ratio < 1)
                {
                    // At most one missile fires per frame. Subtracting keeps the remainder, so
                    // interval 0.2 and a 0.25 frame leave 0.05 toward the next missile.
                    if (spawnTimer >= spawnInterval)
                    {
                        spawnTimer -= spawnInterval;
                        fireMissile(world);
                    }
                }
                else
                {
                    timer = 0;
                    phase = 4;
                }
                break;

            case 4:
                ratio = timer / 0.5f;
                float alpha2 = 0;
                if (ratio < 1)
                {
                    // This is a linear fade. For example, 0.25 seconds in gives alpha 0.5.
                    alpha2 = Math.max(0, 1 - ratio);
                    sprite.tintA = alpha2;
                }
                else
                {
                    // This destroys the task's own entity, while the orb is left to clearOrb.
                    entity.destroy();
                }
                break;
        }
    }

    @Override
    public void reset()
    {
        super.reset();
        clearOrb();
    }
}
