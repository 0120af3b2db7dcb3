/*
 * A trap that slides horizontally at speed, damaging and knocking back each target it overlaps, at
 * most once per pass. onStart picks the target list by range and caches the position and sprite
 * components that onUpdate then changes. When the trap leaves the screen, it turns around once if
 * returning is set; otherwise it destroys its entity.
 */
package app.skill;

import app.battle.GameUtils;
import app.battle2.MessageEvent;
import app.collect.SortableList;
import app.game2.GameWorld;
import app.geom.Range;
import app.geom.SpriteState;
import app.slot.ActorView;
import app.task.BaseTask;
import app.task.IdGenerator;
import com.badlogic.gdx.utils.Array;
import app.core.Components;
import app.core.ScreenSize;
import ecs.Entity;
import ecs.World;
import systems.Context2;
import systems.EventSystem;

public class BouncingTrapSkill extends BaseTask {
    public static final int TYPE_ID = IdGenerator.nextId();

    private Range position;
    private SpriteState spriteState;
    private SortableList<Entity> targets;

    public float speed;
    public long damage;
    public int range;
    public int knockback;
    public boolean returning;
    /**
     * Targets already hit during the current pass; the list is cleared on turnaround so each
     * target can be hit again on the way back.
     */
    private Array<Entity> hitEntities = new Array<>();

    public BouncingTrapSkill() {
        typeId = TYPE_ID;
    }

    @Override
    protected void onStart(World world, Context2 context, Entity entity, float dt) {
        position = Components.positions.get(entity);
        spriteState = Components.sprites.get(entity);
        targets = GameUtils.getTargetListByType(range);
        hitEntities.clear();
    }

    @Override
    public void onUpdate(World world, Context2 context, Entity entity, float dt) {
        // Only min, used as x, moves; a negative speed moves the trap left.
        position.min += speed * dt;
        if (targets != null) {
            EventSystem eventSystem = world.getSystem(EventSystem.class);
            int count = targets.size();
            for (int i = 0; i < count; i++) {
                Entity target = targets.get(i);
                ActorView bullet = GameWorld.bulletPool.get(target);
                Range targetRange = Components.positions.get(target);

                // Counts as overlap when the horizontal gap is at most half the target's width
                // plus half of frameCount (integer division). Example: gap 40, width 50 and
                // frameCount 30 give 40 - 25 - 15 = 0, which is a hit.
                if (Math.abs(position.min - targetRange.min) - bullet.width / 2.0F - spriteState.frameCount / 2 <= 0.0F) {
                    if (!hitEntities.contains(target, true)) {
                        hitEntities.add(target);
                        // The sign of speed makes the knockback follow the direction of travel.
                        GameUtils.applyKnockback(world, target, knockback * Math.signum(speed), 0.1F);
                        GameUtils.applyBlinkIfNeeded(world, target);
                        MessageEvent event = MessageEvent.create(4);
                        event.set(entity, target, damage, 2);
                        eventSystem.queueEvent(event);
                    }
                }
            }
        }
        // Once off screen: come back from the other edge if returning, otherwise remove the trap.
        if (position.min + spriteState.frameCount < 0.0F || position.min - spriteState.frameCount > ScreenSize.width) {
            if (returning) {
                // The trap is placed half a frameCount outside the edge it crossed; a min below
                // ScreenSize.width means it left on the left. It then travels back with the sprite
                // flipped. Clearing returning makes the next exit destroy it.
                position.min = position.min < ScreenSize.width ? -(spriteState.frameCount / 2) : ScreenSize.width + spriteState.frameCount / 2;
                returning = false;
                speed = -speed;
                hitEntities.clear();
                spriteState.flipX = !spriteState.flipX;
            } else {
                entity.destroy();
            }
        }
    }
}
