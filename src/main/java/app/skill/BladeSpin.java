/*
 * Drives a spinning blade entity through two phases. First it eases out from (centerX, centerY) to
 * (targetX, targetY). Then it eases in toward the current position of GameGlobals.roadSprite while
 * shrinking, and it is destroyed when that phase's time runs out or the sprite is gone. Every 0.03
 * seconds of accumulated time, a square hit area is recentred on the blade and each target of
 * hitType inside it receives a type 4 MessageEvent. Type 2 also grants gems, and type 3 also
 * checks the road sprite. A cut sound plays on hits, spaced at least 0.1 seconds apart.
 */
package app.skill;

import app.battle.GameUtils;
import app.battle2.MessageEvent;
import app.collect.SortableList;
import app.core.Components;
import ecs.Entity;
import ecs.World;
import app.game2.GameGlobals;
import app.game2.SoundManager;
import app.geom.Range;
import app.geom.SpriteState;
import app.core.ServiceLocator;
import app.task.BaseTask;
import app.task.IdGenerator;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import systems.Context2;
import systems.EventSystem;

public class BladeSpin extends BaseTask
{
    public final static int typeId86 = IdGenerator.nextId();
    public float centerX, centerY, targetX, targetY;
    public long hitSeed;
    public int hitType;
    public float radiusX, radiusY;
    /**
     * totalTime restarts at each phase change, hitTimer drives the 0.03-second damage ticks, and
     * soundTimer records the totalTime of the last cut sound.
     */
    private float totalTime, hitTimer, soundTimer;
    private int phase;
    private Rectangle hitArea = new Rectangle();

    public BladeSpin()
    {
        this.typeId = typeId86;
    }

    @Override
    protected void onStart(World world, Context2 context, Entity entity, float deltaTime)
    {
        Range range = Components.positions.get(entity);
        totalTime = 0;
        hitTimer = 0;
        soundTimer = 0;
        range.min = centerX;
        range.max = centerY;
        phase = 1;

        // The one-argument setSize makes a square of side radiusX, which is recentred on the blade
        // at every damage tick.
        hitArea.setSize(radiusX);
        hitArea.setCenter(centerX, centerY);
    }

    @Override
    public void onUpdate(World world, Context2 context, Entity entity, float deltaTime)
    {
        totalTime += deltaTime;
        hitTimer += deltaTime;
        // radiusY serves as the duration of each phase. For example, with radiusY 0.5, totalTime
        // 0.25 gives ratio 0.5.
        float ratio = totalTime / radiusY;

        SpriteState sprite = Components.sprites.get(entity);
        Range range = Components.positions.get(entity);
        // The blade turns three full times per second in both phases.
        sprite.rotation += 360 * 3 * deltaTime;

        switch (phase)
        {
            case 1:
                if (ratio < 1)
                {
                    // The blade grows from 0 to full size over the first 20% of phase 1. For
                    // example, ratio 0.1 gives scale 0.5.
                    sprite.scaleY = sprite.scaleX = Math.min(ratio / 0.2f, 1);

                    float ratio1 = Interpolation.pow2Out.apply(ratio);
                    range.min = centerX + (targetX - centerX) * ratio1;
                    range.max = centerY + (targetY - centerY) * ratio1;
                }
                else
                {
                    range.min = targetX;
                    range.max = targetY;

                    // Phase 2 starts its ease from the landing point, so the centre is overwritten
                    // and the phase clock restarts.
                    centerX = targetX;
                    centerY = targetY;
                    totalTime = 0;
                    phase = 2;
                }
                break;

            case 2:
                Entity player = GameGlobals.roadSprite;
                // The blade is destroyed as soon as the road sprite is missing or phase 2 time
                // runs out. The damage tick below still runs this frame.
                if (player == null || player.id == -1 || !(ratio < 1))
                {
                    entity.destroy();
                }
                else
                {
                    Range r1 = Components.positions.get(player);
                    // Scale stays at 1 until ratio 0.8, then drops linearly to 0 at ratio 1. For
                    // example, ratio 0.9 gives 1 - 0.1 / 0.2 = 0.5.
                    float alpha = MathUtils.clamp((1 - (ratio - 0.8f) / 0.2f), 0, 1);
                    sprite.scaleX = sprite.scaleY = alpha;

                    float ratio1 = Interpolation.pow2In.apply(ratio);
                    range.min = centerX + (r1.min - centerX) * ratio1;
                    range.max = centerY + (r1.max - centerY) * ratio1;
                }
                break;
        }

        // apply damage every 0.03 seconds
        if (hitTimer >= 0.03f)
        {
            // Subtracting keeps leftover time, but only one tick runs per frame, so a long frame
            // carries its excess into later frames.
            hitTimer -= 0.03f;
            hitArea.setCenter(range.min, range.max);

            EventSystem eventSystem = world.getSystem(EventSystem.class);
            SortableList<Entity> targetList = GameUtils.getTargetListByType(hitType);

            boolean hit = false;
            boolean gem = hitType == 2;

            for (int i = 0; i < targetList.size(); i++)
            {
                Entity actor = targetList.get(i);
                Range ra = Components.positions.get(actor);
                // Only each target's position point is tested against the square.
                if (hitArea.contains(ra.min, ra.max))
                {
                    if (gem)
                    {
                        GameUtils.addGems(hitSeed);
                    }

                    MessageEvent evt = MessageEvent.create(4);
                    evt.set(entity, actor, hitSeed, 2);
                    eventSystem.queueEvent(evt);

                    hit = true;
                }
            }

            // With hitType 3, the road sprite can be hit in addition to the listed targets.
            if (hitType == 3)
            {
                Entity player2 = GameGlobals.roadSprite;
                if (player2 != null && player2.id != -1)
                {
                    Range r2;
                    r2 = Components.positions.get(player2);
                    if (hitArea.contains(r2.min, r2.max))
                    {
                        MessageEvent evt = MessageEvent.create(4);
                        evt.set(entity, player2, hitSeed, 2);
                        eventSystem.queueEvent(evt);
                        hit = true;
                    }
                }
            }

            // sound effect
            if (hit && totalTime - soundTimer > 0.1f)
            {
                soundTimer = totalTime;
                ServiceLocator.get().getInstance(SoundManager.class).playSound("sfx_blade_cut.mp3");
            }
        }
    }
}
