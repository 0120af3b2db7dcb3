/*
 * Attaches an effect entity named by effectName to the entity's attachments in step. The node then
 * ends on the first check that sees the actor tick at or below zero, or when delay passes
 * duration. enter detaches and destroys that entity, so step must run before it. chain and finish
 * only move the delay.
 */
package game.effect;

import app.core.Components;
import ecs.Entity;
import ecs.World;
import app.game2.EntityFactory;
import app.game2.GameWorld;
import app.slot.ActorState;
import app.task.ActionNode;
import app.task.IdGenerator;

/**
 * Attaches a named effect entity to the entity's ForceField while the entity's tick counter
 * stays positive, until the duration elapses.
 */
public class SpawnEffectSkill extends ActionNode {
    public static final int SKILL_TYPE = IdGenerator.nextId();

    public String effectName;

    private Entity effect;

    public SpawnEffectSkill() {
        this.typeId = SKILL_TYPE;
    }

    private void releaseEffect() {
    }

    @Override
    public void enter(World world, Entity entity, float tickTime) {
        var field = Components.attachments.get(entity);
        field.remove(effect);
        effect.destroy();

    }

    @Override
    public void chain(World world, Entity entity, ActionNode node) {
        delay = 0;
    }

    @Override
    public void step(World world, Entity entity, float tickTime) {
        delay = 0;

        effect = EntityFactory.createBasicEntity(world, -1000, -1000, effectName, 32, 32, 34);

        var forceField = Components.attachments.get(entity);
        forceField.add(effect);
    }

    /** Finishes when the tick counter runs out, or clears it once the duration elapses. */
    @Override
    public boolean check(World world, Entity entity, float tickTime) {
        delay += tickTime;

        ActorState entry = GameWorld.hitPool.get(entity);

        if (entry.tick <= 0) {
            return true;
        }

        // Strict comparison: after finish sets delay to duration, the next check with a positive
        // tick passes it, ends and zeroes the tick.
        if (delay > duration) {
            entry.tick = 0;
            return true;
        }

        return false;
    }

    public void finish() {
        delay = duration;
    }

    @Override
    public void reset() {
        super.reset();
        releaseEffect();
    }
}
