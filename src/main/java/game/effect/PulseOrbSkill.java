/*
 * Heals an entity while a pulsing orb follows it. step resets both timers and creates the orb at
 * the entity's position. Each check moves the orb onto the entity and sets its alpha from the
 * pulse time. It heals the entity until it dies or delay reaches duration. chain restarts only
 * delay, so the pulse keeps its phase; enter and reset destroy the orb.
 */
package game.effect;

import app.battle.GameUtils;
import app.core.Components;
import ecs.Entity;
import ecs.World;
import app.game2.EntityFactory;
import app.geom.Range;
import app.task.ActionNode;
import app.task.IdGenerator;
import com.badlogic.gdx.math.MathUtils;

/**
 * Pulsing orb that follows the entity and heals it over time.
 */
public class PulseOrbSkill extends ActionNode {
    public static final int SKILL_TYPE = IdGenerator.nextId();
    public float speed;
    private Entity effect;

    public PulseOrbSkill() {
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
        releaseEffect();
    }

    @Override
    public void chain(World world, Entity entity, ActionNode node) {
        delay = 0;
    }

    @Override
    public void step(World world, Entity entity, float tickTime) {
        delay = 0;
        time = 0;

        Range bulletExtent = Components.positions.get(entity);

        releaseEffect();

        effect = EntityFactory.createBasicEntity(world, bulletExtent.min, bulletExtent.max, "lvqiu", 120, 120, 34);
    }

    /**
     * Drives only the pulse; unlike delay, chain does not reset it.
     */
    private float time;

    @Override
    public boolean check(World world, Entity entity, float tickTime) {
        delay += tickTime;

        time += tickTime;

        Range bulletExtent = Components.positions.get(entity);
        // check relies on the orb created by step.
        Range orbExtent = Components.positions.get(effect);

        orbExtent.min = bulletExtent.min;
        orbExtent.max = bulletExtent.max;

        var visual = Components.sprites.get(effect);

        // |sin(pi t)| repeats every second, so alpha runs from 0.2 at whole seconds to 0.8 at half
        // seconds.
        float pulseStrength = Math.abs(MathUtils.sin(this.time * MathUtils.PI));
        visual.tintA = pulseStrength * 0.6f + 0.2f;

        var combatant = Components.healths.get(entity);
        boolean isAlive = combatant.isAlive();

        if (!isAlive) {
            return true;
        }

        // Heals a fraction of max health per second: maxHp 1000 and speed 0.05 heal 50 per second,
        // 0.8 on a 0.016 tick.
        combatant.heal(combatant.maxHp * speed * tickTime);

        GameUtils.syncHealthBar(entity);

        if (delay >= duration) {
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
