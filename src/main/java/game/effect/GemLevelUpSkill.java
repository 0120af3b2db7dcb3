/*
 * Shows a level-up sprite over an entity and plays a sound. step creates the sprite fully
 * transparent at the entity's position. Each check fades it in, keeps it offset from the entity
 * and fades it out near the end, finishing once delay passes duration. chain restarts the delay
 * and replays the sound. Only reset destroys the sprite; check leaves it in place when it
 * finishes.
 */
package game.effect;

import app.core.Components;
import ecs.Entity;
import ecs.World;
import app.game2.EntityFactory;
import app.game2.SoundManager;
import app.geom.Range;
import app.core.ServiceLocator;
import app.task.ActionNode;
import app.task.IdGenerator;
import com.badlogic.gdx.math.Interpolation;

/**
 * Level-up effect that follows the entity, fading in at the start
 * and fading out during the last 0.4 seconds of its duration.
 */
public class GemLevelUpSkill extends ActionNode {
    public static final int SKILL_TYPE = IdGenerator.nextId();

    private Entity effect;

    public GemLevelUpSkill() {
        this.typeId = SKILL_TYPE;
    }

    private void releaseEffect() {
        if (this.effect != null) {
            this.effect.destroy();
            this.effect = null;
        }
    }

    @Override
    public void enter(World world, Entity entity, float tickTime) {
    }

    @Override
    public void chain(World world, Entity entity, ActionNode node) {
        this.delay = 0;

        ServiceLocator.get().getInstance(SoundManager.class).playSound("magic-cure1.mp3");
    }

    @Override
    public void step(World world, Entity entity, float tickTime) {
        this.delay = 0;

        Range range = Components.positions.get(entity);

        this.effect = EntityFactory.createBasicEntity(world, range.min, range.max, "fx_gem_levelup", 184, 177, 34);

        var view = Components.sprites.get(this.effect);
        view.tintA = 0f;

        ServiceLocator.get().getInstance(SoundManager.class).playSound("magic-cure1.mp3");
    }

    @Override
    public boolean check(World world, Entity entity, float tickTime) {
        this.delay += tickTime;

        Range range = Components.positions.get(entity);

        if (this.effect != null && this.effect.id != -1) {
            var view = Components.sprites.get(this.effect);

            if (this.delay < 0.2f) {
                // pow2Out eases quickly: at delay 0.1 the ratio is 0.5 and alpha is 1 - (0.5 -
                // 1)^2 = 0.75.
                view.tintA = Interpolation.pow2Out.apply(this.delay / 0.2f);
            } else {
                view.tintA = 1f;
            }

            var range2 = Components.positions.get(this.effect);

            // Updated every tick, so the sprite follows the entity at plus 10 on min and minus 5
            // on max.
            range2.min = range.min + 10;
            range2.max = range.max - 5;

            // Runs after the fade-in, so it wins where they overlap: with duration 0.5 the
            // fade-out starts at delay 0.1. With duration 1.0 and delay 0.8, a is 0.5 and alpha
            // 0.75; past the duration a clamps to 0.
            if (this.delay + 0.4f > this.duration) {
                float a = (this.duration - this.delay) / 0.4f;
                a = Math.max(a, 0);
                view.tintA = Interpolation.pow2Out.apply(a);
            }
        }

        return this.delay > this.duration;
    }

    @Override
    public void reset() {
        super.reset();

        releaseEffect();
    }
}
