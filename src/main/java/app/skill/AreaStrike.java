/*
 * Moves a projectile entity along x each frame by speed times delta, then tests a width-by-height
 * box centred on it, first against the defender group and then against the road sprite. The first
 * defender whose position point lies inside the box is knocked back and sent a damage message, and
 * the projectile is destroyed. The road sprite is tested only when no defender was hit, and a road
 * hit also triggers the pain animation. The projectile is destroyed once its x falls below zero.
 */
package app.skill;

import app.battle.GameUtils;
import app.battle2.MessageEvent;
import app.collect.SortableList;
import app.core.Components;
import ecs.Entity;
import ecs.World;
import app.game2.GameWorld;
import app.game2.GameGlobals;
import app.geom.Range;
import app.task.BaseTask;
import app.task.IdGenerator;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Pools;
import systems.Context2;
import systems.EventSystem;

public class AreaStrike extends BaseTask {
    public final static int typeId27 = IdGenerator.nextId();

    public float speed;
    public long damage;
    public float force;
    public float width;
    public float height;

    public AreaStrike () {
        typeId = typeId27;
    }

    @Override
    protected void onStart (World world, Context2 context, Entity e, float delta) {
    }

    @Override
    public void onUpdate (World world, Context2 context, Entity e, float delta) {
        // 1. 移动投射物
        Range position = Components.positions.get(e);
        // The rectangle is borrowed from the libGDX pool for this one update and freed at the end
        // of the method, so no reference to it may be kept.
        Rectangle area = Pools.obtain(Rectangle.class);

        // position.min serves as x and position.max as y, as setCenter shows; a negative speed
        // moves left, e.g. speed -300 at delta 0.016 moves the strike 4.8 units.
        position.min += speed * delta;

        area.setSize(width, height);
        area.setCenter(position.min, position.max);

        // 2. 检查是否命中
        boolean hit = false;
        SortableList<Entity> list = GameWorld.defenderGroup;
        for (int idx = 0, n = list.size(); idx < n; idx++) {
            Entity target = list.get(idx);
            Range targetPosition = Components.positions.get(target);
            // 检查碰撞
            if (area.contains(targetPosition.min, targetPosition.max)) {
                // 命中目标
                e.destroy();
                hit = true;
                // 击退
                GameUtils.applyKnockback(world, target, force, 0.05f);

                EventSystem eventSystem = world.getSystem(EventSystem.class);
                MessageEvent msg = MessageEvent.create(4);
                msg.set(e, target, damage, 1);
                eventSystem.queueEvent(msg);

                // Stopping after the first hit means one strike damages at most one defender.
                break;
            }
        }

        // A road sprite whose id is -1 is treated as gone and skipped.
        if (!hit && GameGlobals.roadSprite != null && GameGlobals.roadSprite.id != -1) {
            Range roadPosition = Components.positions.get(GameGlobals.roadSprite);
            if (area.contains(roadPosition.min, roadPosition.max)) {
                // 命中目标
                e.destroy();
                // 事件
                EventSystem eventSystem = world.getSystem(EventSystem.class);
                MessageEvent msg = MessageEvent.create(4);
                msg.set(e, GameGlobals.roadSprite, damage, 1);
                eventSystem.queueEvent(msg);
                GameUtils.triggerPainAnimation();
            }
        }

        // Walking off the left side at x below zero removes the projectile even when it hit
        // nothing.
        if (position.min < 0) {
            e.destroy();
        }
        Pools.free(area);
    }

}
