/*
 * Drives a bullet that looks for a trigger target within 40 units on x whose ActorState tickCount
 * equals ownerType or is zero. On a trigger it spawns the explosion effect and destroys the
 * bullet, then a second pass over the same list damages every target within 120 units whose
 * tickCount equals ownerType or that reports hasSkill. When nothing triggered and explodes is set,
 * the road sprite is tested instead, gated by its CooldownComponent line matching ownerType. The
 * targets list must be assigned before the first update.
 */
package app.skill;

import app.battle.GameUtils;
import app.battle2.MessageEvent;
import app.collect.SortableList;
import app.core.Components;
import ecs.Entity;
import ecs.World;
import app.game2.EntityFactory;
import app.game2.GameWorld;
import app.game2.GameGlobals;
import app.geom.Range;
import app.slot.ActorState;
import app.slot.ActorView;
import app.slot.CooldownComponent;
import app.task.BaseTask;
import app.task.IdGenerator;
import systems.Context2;
import systems.EventSystem;

public class BarlongBlast extends BaseTask {
    public final static int typeId34 = IdGenerator.nextId();

    /**
     * Enables the road sprite check; it has no effect when a listed target triggered.
     */
    public boolean explodes;
    public int ownerType;
    public long damage;

    /**
     * The list scanned for both the trigger and the area pass; when it is not the defender group,
     * area hits also heal.
     */
    public SortableList<Entity> targets;

    public BarlongBlast () {
        typeId = typeId34;
    }

    @Override
    protected void onStart (World world, Context2 context, Entity e, float delta) {
        // The move animation loops at three times its normal scale for the whole flight.
        ActorView view = GameWorld.bulletPool.get(e);
        view.playAnimationScaled(0, "move", true, 3.0f);
    }

    @Override
    public void onUpdate (World world, Context2 context, Entity e, float delta) {
        Range position = Components.positions.get(e);
        boolean hit = false;

        // 检查碰撞
        for (int idx = 0, n = targets.size(); idx < n; idx++) {
            Entity target = targets.get(idx);
            Range targetPosition = Components.positions.get(target);
            ActorState state = GameWorld.hitPool.get(target);

            // Only horizontal distance is compared and y is ignored; a bullet at x 500 triggers on
            // a target at 530 (gap 30) but not on one at 545 (gap 45).
            if (Math.abs(position.min - targetPosition.min) < 40) {
                // A tickCount of zero lets any type trigger the blast, while the area pass below
                // does not accept zero.
                if (state.tickCount == ownerType || state.tickCount == 0) {
                    // 爆炸主目标
                    EntityFactory.createEffect(world, targetPosition.min, targetPosition.max, "barlong_explode");
                    e.destroy();
                    hit = true;
                    break;
                }
            }
        }

        // The bullet's position was read before destroy, so the area check uses the spot where it
        // exploded.
        if (hit) {
            // 检查aoe范围
            EventSystem eventSystem = world.getSystem(EventSystem.class);

            for (int idx = 0, n = targets.size(); idx < n; idx++) {
                Entity target = targets.get(idx);
                Range targetPosition = Components.positions.get(target);
                ActorState state = GameWorld.hitPool.get(target);

                // The area radius is three times the trigger radius; the trigger target itself is
                // damaged here only if it also passes the type check.
                if (Math.abs(position.min - targetPosition.min) < 120) {
                    if (state.tickCount == ownerType || state.hasSkill()) {
                        if (targets != GameWorld.defenderGroup) {
                            // healTargetsOfType runs once per area hit, so three targets in range
                            // heal three times.
                            GameUtils.healTargetsOfType(9, damage);
                        }
                        // 爆炸AOE目标
                        MessageEvent msg = MessageEvent.create(4);
                        msg.set(e, target, damage, 2);
                        eventSystem.queueEvent(msg);
                    }
                }
            }
        }

        // Only a bullet that missed every listed target can hit the road sprite.
        if (!hit && explodes && GameGlobals.roadSprite != null) {
            CooldownComponent cooldown = GameWorld.coinPool.get(GameGlobals.roadSprite);
            Range arrowPosition = Components.positions.get(GameGlobals.roadSprite);

            // The road sprite reacts only when its cooldown line equals ownerType; the distance
            // rule matches the 40-unit trigger range.
            if (cooldown.line == ownerType) {
                if (Math.abs(position.min - arrowPosition.min) < 40) {
                    MessageEvent msg = MessageEvent.create(4);
                    msg.set(e, GameGlobals.roadSprite, damage, 2);

                    EventSystem eventSystem = world.getSystem(EventSystem.class);
                    eventSystem.queueEvent(msg);

                    EntityFactory.createEffect(world, arrowPosition.min, arrowPosition.max, "barlong_explode");
                    e.destroy();
                }
            }
        }
    }

}
