/*
 * Keeps a follower sprite pinned to the bullet sprite and can boost the road entity while the node
 * runs. step attaches a buff entity to the road's attachments when rate is positive, and zeroes
 * the offsets and timer. Each check adds a rate-scaled damage bonus to the road's cooldown
 * component, then calls updateTracking, which moves the follower and, every half second, may
 * re-roll offsets and the hero's queued input and writes comboOpen. Both sprites and the hero come
 * from shared globals and the service locator, so every method reads their current state. enter
 * and reset detach and destroy the buff.
 */
package game.effect;

import app.battle.GameUtils;
import app.bounds.MathHelper;
import app.core.Components;
import ecs.Entity;
import ecs.World;
import app.game2.EntityFactory;
import app.game2.GameWorld;
import app.game2.GameGlobals;
import app.game3.BattleHero;
import app.geom.Range;
import app.core.ServiceLocator;
import app.slot.ActorView;
import app.slot.CooldownComponent;
import app.task.ActionNode;
import app.task.IdGenerator;

/**
 * Keeps the secondary sprite next to the bullet sprite at an offset that is re-rolled
 * with a small chance every half second, and optionally adds the ox buff to the road
 * entity, boosting its progress.
 */
public class FollowBuffSkill extends ActionNode {
    public static final int SKILL_TYPE = IdGenerator.nextId();
    public int level;
    public float rate; // progress boost for the road entity
    // Track state
    private Entity buffEffect;
    /**
     * Seconds since the last half-second roll; only updateTracking advances it, and only while the
     * bullet sprite exists.
     */
    private float timer;
    private float offsetX; // random offset from the bullet sprite
    private float offsetY;

    public FollowBuffSkill() {
        this.typeId = SKILL_TYPE;
    }

    /**
     * Called from every check: first pins the follower to the bullet, then every half second
     * either rolls new offsets or, with no follower, spawns a weak target, and sets comboOpen to
     * level, or to 1 when level is zero or the bullet is gone.
     */
    private void updateTracking(World world, Entity entity, float tickTime) {
        Entity bulletEntity = GameGlobals.bulletSprite;

        // With no bullet the special target is released and the method returns before the timer
        // advances, so the half-second window pauses instead of running on.
        if (bulletEntity == null || bulletEntity.id == -1) {
            clearState();
            return;
        }

        Entity parkasEntity = GameGlobals.parkasSprite;

        if (parkasEntity != null && parkasEntity.id != -1) {
            Range ghostPos = Components.positions.get(parkasEntity);
            Range bulletPos = Components.positions.get(GameGlobals.bulletSprite);

            // Range min and max serve as x and y here: a bullet at (100, 200) with offsets 12 and
            // 30 puts the follower at (112, 230).
            ghostPos.min = bulletPos.min + offsetX;
            ghostPos.max = bulletPos.max + offsetY;
        }

        this.timer += tickTime;

        // The timer is zeroed, not reduced by 0.5, so overshoot is dropped: 0.48 plus a 0.05 tick
        // gives 0.53, which restarts at 0.
        if (this.timer > 0.5f) {
            this.timer = 0;

            if (level > 0 && GameGlobals.bulletSprite != null && GameGlobals.bulletSprite.id != -1) {
                var hero = ServiceLocator.get().getInstance(BattleHero.class);

                // Roll for offset
                if (parkasEntity != null && parkasEntity.id != -1) {
                    // A 6 percent chance per window; on a miss the offsets and queued input keep
                    // their previous values.
                    if (MathHelper.chance(0.06f)) {
                        hero.queuedInput = GameUtils.randomOneToThree();

                        ActorView bulletEntry = GameWorld.bulletPool.get(GameGlobals.bulletSprite);
                        // Horizontal offset is within 40 percent of the bullet's width either
                        // way.
                        float range = bulletEntry.width * 0.4f;
                        offsetX = MathHelper.randomFloat(-range, range);

                        // Lanes 1 and 3 sit a third of the height above or below; lane 2 is
                        // centred.
                        switch (hero.queuedInput) {
                            case 1 -> offsetY = bulletEntry.height / 3f;
                            case 2 -> offsetY = 0;
                            case 3 -> offsetY = -bulletEntry.height / 3f;
                        }
                    }
                } else {
                    // Without a follower a weak target is spawned far off-screen and the centre
                    // lane is queued, again on every window while the follower stays missing.
                    GameUtils.spawnWeakTarget(world, -10000, -10000);
                    hero.queuedInput = 2;
                }

                hero.comboOpen = level;
            } else {
                ServiceLocator.get().getInstance(BattleHero.class).comboOpen = 1;
            }
        }
    }

    private void clearState() {
        GameUtils.releaseSpecialTarget();
    }

    @Override
    public void enter(World world, Entity entity, float tickTime) {
        if (this.buffEffect != null) {
            // Removes the effect from the road entity's field, where step added it.
            Entity road = GameGlobals.roadSprite;
            if (road != null && road.id != -1) {
                var field = Components.attachments.get(road);
                field.remove(buffEffect);
            }

            buffEffect.destroy();
            buffEffect = null;
        }
    }

    @Override
    public void chain(World world, Entity entity, ActionNode node) {

    }

    @Override
    public void step(World world, Entity entity, float tickTime) {
        Entity gemEntity = GameGlobals.roadSprite;

        if (gemEntity != null && gemEntity.id != -1) {
            if (this.rate > 0) {
                var forceField = Components.attachments.get(gemEntity);

                this.buffEffect = EntityFactory.createBasicEntity(world, -1000, -1000, "buff_ox", 32, 32, 34);
                forceField.add(buffEffect);
            }
        }

        this.offsetX = 0;
        this.offsetY = 0;
        this.timer = 0;
    }

    @Override
    public boolean check(World world, Entity entity, float tickTime) {
        Entity gemEntity = GameGlobals.roadSprite;

        if (gemEntity != null && gemEntity.id != -1) {
            if (this.rate > 0) {
                CooldownComponent visual = GameWorld.coinPool.get(gemEntity);
                // Added, not assigned, on every check: damage 10 and rate 0.2 add 2 per tick, 10
                // after five ticks.
                visual.damageBonus += visual.data.damage * this.rate;
            }
        }

        updateTracking(world, entity, tickTime);

        // Always false, so the node does not finish by itself; stop disables it instead.
        return false;
    }

    public void stop() {
        this.setEnabled(false);
    }

    @Override
    public void reset() {
        // Unlike enter, the buff is destroyed and cleared only while the road entity is still
        // valid; otherwise buffEffect keeps its reference.
        if (this.buffEffect != null) {
            Entity road = GameGlobals.roadSprite;

            if (road != null && road.id != -1) {
                var field = Components.attachments.get(road);
                field.remove(this.buffEffect);

                buffEffect.destroy();
                buffEffect = null;
            }
        }

        // Reset also releases the special target and restores comboOpen to 1, which enter does not
        // do.
        clearState();
        ServiceLocator.get().getInstance(BattleHero.class).comboOpen = 1;
    }
}
