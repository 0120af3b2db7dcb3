/*
 * Shows a pad sprite sized by the entity's height. updateEffect finishes when delay reaches
 * duration. If trigger was never called and the entity is alive, it then fires a burst and a hit
 * effect at half the entity's height. trigger pushes delay forward so the effect ends on the next
 * update. chain merges bonus and restarts the timer, and reset clears the triggered flag.
 */
package game.effect;

import app.battle.GameUtils;
import app.core.Components;
import ecs.Entity;
import ecs.World;
import app.game2.EntityFactory;
import app.game2.GameWorld;
import app.slot.ActorView;
import app.slot.NoopComponent;
import app.task.ActionNode;
import app.task.IdGenerator;
import com.badlogic.gdx.math.MathUtils;

/**
 * Pad effect scaled to the entity's size. When its duration ends without having been
 * triggered, fires burst and hit effects on the entity if it is still alive.
 */
public class PadSkill extends EffectSkill {
    public static final int SKILL_TYPE = IdGenerator.nextId();

    public long bonus;

    private boolean triggered;

    public PadSkill() {
        this.typeId = SKILL_TYPE;
    }

    @Override
    public void chain(World world, Entity entity, ActionNode node) {
        // The cast requires the chained node to be a PadSkill; its bonus is summed into this one.
        var action = (PadSkill) node;

        bonus += action.bonus;

        delay = 0;
    }

    @Override
    public Entity createEffect(World world, Entity entity) {
        ActorView visual = GameWorld.bulletPool.get(entity);

        float weight = 150;
        // Size grows with height between 1x and 2x, e.g. height 225 gives 1.5, so 195 by 225.
        float scaleFactor = MathUtils.clamp(visual.height / weight, 1, 2);
        // The clamp bounds the sprite: height 100 gives 130 by 150, height 400 gives 260 by 300.
        float size = 150 * scaleFactor;
        float alpha = 130 * scaleFactor;

        var effect = EntityFactory.createBasicEntity(world, -1000, -1000, "pad_blue", (int) alpha, (int) size, 34);
        NoopComponent action = world.createComponent(NoopComponent.class);
        effect.add(action);

        var view = Components.sprites.get(effect);

        view.tintA = 0.6f;

        return effect;
    }

    @Override
    public boolean updateEffect(World world, Entity entity, float tickTime) {
        delay += tickTime;

        if (delay >= duration) {
            if (!this.triggered) {
                ActorView bulletEntry = GameWorld.bulletPool.get(entity);
                var combatant = Components.healths.get(entity);

                if (combatant.isAlive()) {
                    GameUtils.spawnBurstEffect(world, entity);
                    GameUtils.applyHitEffect(world, entity, 1, 0, bulletEntry.height / 2);
                }
            }

            return true;
        }

        return false;
    }

    /**
     * Adding duration lifts delay to at least duration from a non-negative start, so the next
     * updateEffect ends without the burst; only the first call returns true.
     */
    public boolean trigger() {
        delay += duration;

        if (this.triggered) {
            return false;
        }

        this.triggered = true;

        return true;
    }

    @Override
    public void reset() {
        super.reset();
        triggered = false;
    }
}
