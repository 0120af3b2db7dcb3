/*
 * Plays smoke on an entity, removes the entity, then sends a hit at an alien. step creates the
 * smoke sprite, pauses the actor state and plays a sound. check keeps the smoke on the entity and
 * fades the entity's model out. After 0.42 seconds it destroys the entity and, if getAlienByLine
 * finds a target, spawns an ice sprite carrying a hit task with power. Only reset or the next step
 * destroys the smoke.
 */
package game.effect;

import app.battle.GameUtils;
import app.core.Components;
import ecs.Entity;
import ecs.World;
import app.game2.EntityFactory;
import app.game2.GameWorld;
import app.game2.SoundManager;
import app.geom.Range;
import app.geom.StateStack;
import app.core.ServiceLocator;
import app.skill.PooledObjects;
import app.slot.ActorState;
import app.slot.ActorView;
import app.task.ActionNode;
import app.task.IdGenerator;

public class ReviveSkill extends ActionNode {
    public static final int SKILL_TYPE = IdGenerator.nextId();
    public int range;

    public int power;

    private Entity effect;

    public ReviveSkill() {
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

    }

    @Override
    public void step(World world, Entity entity, float tickTime) {
        releaseEffect();

        this.delay = 0;

        Range range = Components.positions.get(entity);

        this.effect = EntityFactory.createBasicEntity(world, range.min, range.max, "fx_smoke1", 120, 170, 34);
        ActorState entry = GameWorld.hitPool.get(entity);
        entry.paused = true;

        ServiceLocator.get().getInstance(SoundManager.class).playSound("sfx_revive_pet.mp3");
    }

    @Override
    public boolean check(World world, Entity entity, float tickTime) {
        Range range = Components.positions.get(entity);
        Range range2 = Components.positions.get(effect);

        range2.min = range.min;
        range2.max = range.max;

        this.delay += tickTime;

        ActorView target = GameWorld.bulletPool.get(entity);
        // Alpha falls linearly to 0 over 0.3 seconds, e.g. 0.5 at delay 0.15, then stays 0 until
        // removal at 0.42.
        target.model.getColor().a = 1.0f - Math.min(this.delay / 0.3f, 1.0f);

        if (this.delay > 0.42f) {
            entity.destroy();

            // The local range holds positions; the field this.range is what is passed as the line.
            var targetEntity = GameUtils.getAlienByLine(this.range);

            if (targetEntity == null || targetEntity.id == -1) {
                return true;
            }

            // This local is the new ice sprite, separate from the smoke field, and it starts where
            // the smoke last was.
            var effect = EntityFactory.createBasicEntity(world, range2.min, range2.max, "bullet_ice", 48, 48, 34);
            StateStack holder = world.createComponent(StateStack.class);
            holder.pushState(PooledObjects.obtainHitTask(targetEntity, this.power, range2.min, range2.max, 1));
            effect.add(holder);

            return true;
        }

        return false;
    }

    @Override
    public void reset() {
        super.reset();
        releaseEffect();
    }
}
