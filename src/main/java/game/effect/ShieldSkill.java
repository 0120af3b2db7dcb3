/*
 * Hides the shield slot on step, then on each check compares the entity's health ratio with
 * threshold. Below it, the actor cooldown rises by healAmount every tick. On the first such tick
 * the slot is shown and a golden pulse sprite is applied. At or above threshold the slot is hidden
 * again. check never finishes the node.
 */
package game.effect;

import app.battle.GameUtils;
import app.core.Components;
import ecs.Entity;
import ecs.World;
import app.game2.GameWorld;
import app.slot.ActorState;
import app.slot.ActorView;
import app.task.ActionNode;
import app.task.IdGenerator;

public class ShieldSkill extends ActionNode {
    public static final int SKILL_TYPE = IdGenerator.nextId();
    public float threshold; // health ratio threshold
    public float healAmount; // added to the cooldown value while shielded, capped at 0.95

    private boolean shielded;
    /**
     * Set in step, so check relies on step having run first.
     */
    ActorView target;

    public ShieldSkill() {
        this.typeId = SKILL_TYPE;
    }

    @Override
    public void enter(World world, Entity entity, float tickTime) {
    }

    @Override
    public void chain(World world, Entity entity, ActionNode node) {
    }

    @Override
    public void step(World world, Entity entity, float tickTime) {
        shielded = false;
        target = GameWorld.bulletPool.get(entity);
        GameUtils.setSlotVisibility(target.model, false);
    }

    @Override
    public boolean check(World world, Entity entity, float tickTime) {
        var combatant = Components.healths.get(entity);

        if (combatant.healthRatio() < threshold) {
            ActorState entry = GameWorld.hitPool.get(entity);

            if (entry != null) {
                // Cooldown 0.9 with healAmount 0.1 gives 0.95, and further ticks keep it there.
                entry.cooldown = Math.min(0.95f, entry.cooldown + healAmount);
            }

            if (!shielded) {
                shielded = true;
                GameUtils.setSlotVisibility(target.model, true);

                var effect = EffectFactory.obtainPulseSprite(2.0f, "shield_golden", 80, 99, 0, 0, false);
                GameUtils.applyEffectToTarget(world, entity, effect);
            }
        } else if (shielded) {
            shielded = false;
            GameUtils.setSlotVisibility(target.model, false);
        }

        return false;
    }
}
