/*
 * Covers a rectangle with a purple smoke cloud that buffs and debuffs for duration seconds.
 * onStart destroys any previous puffs and creates 30 new ones: four per column in six columns,
 * plus one random puff per column. Every 0.3 seconds, onUpdate gives aliens inside area a
 * damage-reduce effect and defenders inside it a damage-add effect. The puffs fade out in the last
 * second, the owning entity is destroyed after duration, and reset destroys the puffs.
 */
package app.skill;

import app.battle.GameUtils;
import app.collect.SortableList;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;
import app.geom.AnimationState;
import app.geom.Range;
import app.core.Components;
import app.core.ScreenSize;
import ecs.Entity;
import ecs.World;
import game.effect.EffectFactory;
import app.game2.EntityFactory;
import app.game2.GameWorld;
import systems.Context2;
import app.task.BaseTask;
import app.task.IdGenerator;

public class SmokeCloudAction extends BaseTask {
    public static final int typeId63 = IdGenerator.nextId();

    public Rectangle area = new Rectangle();
    public float duration;
    public int count;

    public float reduceAmount;
    public float addAmount;

    private float elapsed;
    private float pulseTimer;
    /**
     * Puff entities owned by this task; clearSmokes destroys and clears them.
     */
    private Array<Entity> smokes = new Array<>();

    public SmokeCloudAction() {
        typeId = typeId63;
    }

    private void clearSmokes() {
        for (int i = 0, n = smokes.size; i < n; i++) {
            smokes.get(i).destroy();
        }
        smokes.clear();
    }

    @Override
    protected void onStart(World world, Context2 context, Entity entity, float deltaTime) {
        elapsed = 0f;
        pulseTimer = 0f;
        clearSmokes();
        // The grid uses a left edge of at least 50 and a width capped at 50 under screen width,
        // while the random puffs below use the raw area.
        float left = Math.max(50f, area.x);
        float width = Math.min(ScreenSize.width  - 50, area.width);
        for (int col = 0; col < 6; col++) {
            // a 6x4 grid of smoke plus one randomly placed puff per column
            for (int row = 0; row < 4; row++) {
                // Column x is 40 plus left plus one sixth of width per column: with left 50 and
                // width 600, column 2 sits at x 290; rows are a quarter of area height apart.
                Entity smoke = EntityFactory.createBasicEntity(world, 40f + (width / 6f * col + left), area.y + (area.height * row / 4f), "purplesmoke", 170, 182, 18);
                AnimationState anim = world.createComponent(AnimationState.class);
                // A random start time keeps the puffs from animating in step.
                anim.stateTime = MathUtils.random();
                smoke.add(anim);
                Components.sprites.get(smoke).tintA = 0.4f;
                smokes.add(smoke);
            }

            Rectangle area = this.area;
            float x = MathUtils.random(area.x + 40f, area.x + area.width - 80f);
            float y = MathUtils.random(area.y + 20f, area.y + area.height - 60f);
            Entity smoke = EntityFactory.createBasicEntity(world, x, y, "purplesmoke", 170, 182, 18);
            AnimationState anim = world.createComponent(AnimationState.class);
            anim.stateTime = MathUtils.random();
            smoke.add(anim);
            Components.sprites.get(smoke).tintA = 0.4f;
            smokes.add(smoke);
        }
    }

    @Override
    public void onUpdate(World world, Context2 context, Entity entity, float deltaTime) {
        elapsed += deltaTime;
        pulseTimer += deltaTime;
        if (pulseTimer > 0.3f) {
            // Reset to zero rather than reduced, so any overshoot past 0.3 is dropped.
            pulseTimer = 0f;
            SortableList<Entity> aliens = GameWorld.alienGroup;
            int aLen = aliens.size();
            for (int i = 0; i < aLen; i++) {
                Entity target = aliens.get(i);
                Range pos = Components.positions.get(target);
                // Only each target's point position is tested, not its size.
                if (area.contains(pos.min, pos.max)) {
                    GameUtils.applyEffectToTarget(world, target, EffectFactory.obtainNamedDrift(reduceAmount, 0.4f, "buff_reduce_dmg"));
                }
            }

            SortableList<Entity> allies = GameWorld.defenderGroup;
            int dLen = allies.size();
            for (int i = 0; i < dLen; i++) {
                Entity target = allies.get(i);
                Range pos = Components.positions.get(target);
                if (area.contains(pos.min, pos.max)) {
                    GameUtils.applyEffectToTarget(world, target, EffectFactory.obtainLabeledPulse(addAmount, 0.4f, "buff_add_dmg"));
                }
            }
        }

        // The fade runs over the final second: with duration 5 and elapsed 4.5, fade is 0.5,
        // pow2Out makes it 0.75, and alpha drops from 0.4 to 0.1.
        if (elapsed + 1f > duration) {
            float fade = Math.max(0f, 1f - (duration - elapsed));
            float eased = Interpolation.pow2Out.apply(fade);
            for (int i = 0, n = smokes.size; i < n; i++) {
                Components.sprites.get(smokes.get(i)).tintA = 0.4f * (1f - eased);
            }
        }

        if (elapsed > duration) {
            entity.destroy();
        }
    }

    @Override
    public void reset() {
        super.reset();
        clearSmokes();
    }
}
