/*
 * Moves the entity from the start point to the target point over duration seconds, optionally
 * shaping progress with interpolation. It also spins the sprite by riseSpeed per second. Each
 * target of group that comes within radius gets one queued damage event. hitList records entities
 * already damaged, so each is hurt at most once per run, and onStart clears it. When progress
 * reaches 1, the entity is destroyed instead of moved.
 */
package app.skill;

import app.battle2.MessageEvent;
import app.battle.GameUtils;
import app.task.BaseTask;
import app.task.IdGenerator;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import ecs.Entity;
import ecs.World;
import systems.Context2;
import systems.EventSystem;
import app.core.Components;

/** 沿插值路径移动, 对半径内的目标各造成一次伤害 */
public class ProjectileSweep extends BaseTask {
    public static final int ID = IdGenerator.nextId();

    public float startX, startY, targetX, targetY;
    public float duration;
    public Interpolation interpolation;

    public float radius; // 碰撞半径
    public int group; // 伤害目标分组
    public long damage;

    public float riseSpeed; // 每秒旋转量

    private float elapsed;
    private Array<Entity> hitList = new Array();

    public ProjectileSweep() {
        this.typeId = ID;
    }

    @Override
    protected void onStart(World world, Context2 ctx, Entity entity, float dt) {
        elapsed = 0f;
        hitList.clear();
    }

    @Override
    public void onUpdate(World world, Context2 ctx, Entity entity, float dt) {
        elapsed += dt;

        // Example: elapsed 0.25 over duration 0.5 gives p 0.5, the midpoint under linear motion.
        // With duration 0 and a positive elapsed, p is infinite and the entity is destroyed on the
        // first update.
        float p = elapsed / duration;
        if (p < 1f) {
            if (interpolation != null) p = interpolation.apply(p);

            var pos = Components.positions.get(entity);
            var sprite = Components.sprites.get(entity);
            pos.min = startX + (targetX - startX) * p;
            pos.max = startY + (targetY - startY) * p;

            sprite.rotation += riseSpeed * dt;

            // 伤害逻辑
            var toHurt = GameUtils.getTargetListByType(group);
            if (toHurt != null) {
                // Comparing squared distances avoids a square root per target.
                float radius2 = radius * radius;
                var eventSystem = world.getSystem(EventSystem.class);
                int size = toHurt.size();
                for (int i = 0; i < size; i++) {
                    var next = toHurt.get(i);
                    var pos2 = Components.positions.get(next);
                    if (Vector2.dst2(pos2.min, pos2.max, pos.min, pos.max) < radius2) {
                        // The check uses identity, and the array is scanned linearly, so the cost
                        // grows with the number of entities already hit.
                        if (hitList.contains(next, true)) { // 避免重复伤害
                            continue;
                        }
                        hitList.add(next);

                        var msg = MessageEvent.create(4);
                        msg.set(entity, next, damage, 1);
                        eventSystem.queueEvent(msg);
                    }
                }
            }
        } else {
            entity.destroy();
        }
    }
}
