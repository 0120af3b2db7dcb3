package game.effect;

import app.core.Components;
import ecs.Entity;
import ecs.World;
import app.game2.EntityFactory;
import app.game2.GameWorld;
import app.game2.GameGlobals;
import app.geom.ForceField;
import app.geom.Range;
import app.slot.ActorState;
import app.slot.CooldownComponent;
import app.task.ActionNode;
import app.task.IdGenerator;

/**
 * Ox buff that passively adds regeneration to the entity.
 * Once per second, checks whether the road entity's last tick matches the entity's tick count.
 * - If yes: attach the ox effect and enable regeneration.
 * - If no: remove the ox effect and disable regeneration.
 */
public class OxBuffSkill extends ActionNode {
    public static final int SKILL_TYPE = IdGenerator.nextId();
    /** Regeneration multiplier applied to the damage roller's rate while active */
    public float regenRate;

    // Runtime state
    private float timer;
    private boolean active;
    private Entity buffEffect;

    public OxBuffSkill() {
        this.typeId = SKILL_TYPE;
    }

    private void releaseEffect() {
        if (this.buffEffect != null) {
            this.buffEffect.destroy();
            this.buffEffect = null;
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
        active = false;
        timer = 0;
    }

    @Override
    public boolean check(World world, Entity entity, float tickTime) {
        timer += tickTime;

        // Regeneration runs every tick while active, but active only changes on the
        // once-per-second check below.
        if (active) {
            // Per-frame passive regeneration via regenAccum
            ActorState damageEntry = GameWorld.hitPool.get(entity);
            damageEntry.extraDamage += damageEntry.damageRoller.get() * regenRate;
        }

        // Subtracting keeps the leftover time so checks stay near one per second even with uneven
        // ticks.
        if (timer > 1) {
            timer -= 1;
            Entity gemEntity = GameGlobals.roadSprite;

            // With no live road entity, regeneration is turned off and the buff effect is left as
            // is.
            if (gemEntity != null && gemEntity.id != -1) {
                CooldownComponent visual = GameWorld.coinPool.get(gemEntity);
                ActorState damageEntry = GameWorld.hitPool.get(entity);

                if (visual.line == damageEntry.tickCount) {
                    // Add buff effect to ForceField
                    ForceField forceField = Components.attachments.get(entity);

                    // The buff entity is created once and reused on later activations.
                    if (buffEffect == null) {
                        buffEffect = EntityFactory.createBasicEntity(world, -1000, -1000, "buff_ox", 32, 32, 34);
                        GameWorld.groups.add(buffEffect, "gp_miss");
                    }

                    forceField.add(buffEffect);
                    active = true;
                } else {
                    // Remove buff effect
                    if (buffEffect != null && buffEffect.id != -1) {
                        ForceField forceField = Components.attachments.get(entity);
                        forceField.remove(buffEffect);
                        Range offBuff = Components.positions.get(buffEffect);
                        // Moving the effect off screen hides it while it is still kept for reuse.
                        offBuff.min = -10000;
                    }

                    active = false;
                }
            } else {
                active = false;
            }
        }

        // Never finishes; it runs until reset.
        return false;
    }

    @Override
    public void reset() {
        super.reset();
        releaseEffect();
    }
}
