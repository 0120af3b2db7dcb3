/*
 * Shows a golden bubble over an entity for duration seconds and lets callers make it bounce.
 * createEffect plays a sound and creates the sprite at 0.8 alpha, and updateEffect finishes once
 * delay passes duration. emitPulse adds a swing-out move tween to the sprite, at most once per 0.3
 * seconds of delay. chain resets both delay and the last pulse time.
 */
package game.effect;

import app.core.Components;
import ecs.Entity;
import ecs.World;
import app.game2.EntityFactory;
import app.game2.SoundManager;
import app.geom.Range;
import app.core.ServiceLocator;
import app.slot.MoveTween;
import app.task.ActionNode;
import app.task.IdGenerator;
import com.badlogic.gdx.math.Interpolation;

public class GoldenBubbleSkill extends EffectSkill {
    public static final int SKILL_TYPE = IdGenerator.nextId();

    public float interval;
    private float lastPulse;

    public GoldenBubbleSkill() {
        this.typeId = SKILL_TYPE;
    }

    @Override
    public void chain(World world, Entity entity, ActionNode node) {
        delay = 0;
        lastPulse = 0;
    }

    @Override
    public Entity createEffect(World world, Entity entity) {
        ServiceLocator.get().getInstance(SoundManager.class).playSound("sfx_golden_bubble.mp3");

        Range range = Components.positions.get(entity);

        var effect = EntityFactory.createBasicEntity(world, range.min, range.max, "protective_gold", 150, 200, 34);
        var view = Components.sprites.get(effect);

        view.tintA = 0.8f;

        return effect;
    }

    @Override
    public boolean updateEffect(World world, Entity entity, float tickTime) {
        delay += tickTime;

        return delay > duration;
    }

    public void emitPulse(World world) {
        if (this.effect == null || this.effect.id == -1) {
            return;
        }

        // A pulse at delay 0.5 lets the next fire only after delay passes 0.8; because chain
        // resets delay and lastPulse together, the gap is measured within one application.
        if (Math.abs(this.delay - lastPulse) > 0.3f) {
            lastPulse = delay;

            MoveTween action = world.createComponent(MoveTween.class);
            action.offsetY = 0.8f;
            action.weight = 4;
            action.interpolation = Interpolation.swingOut;

            effect.add(action);
            effect.changedInWorld();
        }
    }
}
