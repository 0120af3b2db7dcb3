/*
 * Shows a shield sprite at (x,y) for duration seconds. Every update it adds bonus to cooldown for
 * each entity in targets whose anchor lies inside a width by height box centred there. The shield
 * is tracked by id through GameWorld.skinAtlas, so it can be found and destroyed on restart or
 * reset. In the last second its alpha fades to the time remaining. After duration, the task's
 * entity is destroyed.
 */
package app.skill;

import app.bounds.UiUtils;
import app.collect.SortableList;
import app.game2.EntityFactory;
import app.game2.GameWorld;
import app.task.BaseTask;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Pools;
import ecs.Entity;
import ecs.World;
import systems.Context2;
import app.core.Components;

/** “封” 封印技能制造的护盾 */
public class SealShield extends BaseTask {
    public float x, y;
    public float duration;
    public float width, height;
    public float bonus;
    public SortableList<Entity> targets;

    private float elapsed;
    /**
     * The id is -1 before any shield exists, and releaseShield sets it to -2 after destroying one.
     */
    private long shieldId = -1;

    private void releaseShield() {
        var shield = GameWorld.skinAtlas.getEntity(shieldId);
        if (UiUtils.isActive(shield)) {
            shield.destroy();
            shieldId = -2;
        }
    }

    @Override
    protected void onStart(World world, Context2 ctx, Entity entity, float dt) {
        releaseShield();
        elapsed = 0;

        var shield = EntityFactory.createBasicEntity(world, x, y, "fx_seal_shield", (int) width, (int) height, 34);
        Components.sprites.get(shield).tintA = 0.7f;
        shieldId = shield.id;
    }

    @Override
    public void onUpdate(World world, Context2 ctx, Entity entity, float dt) {
        elapsed += dt;

        // A pooled Rectangle is borrowed and freed within each update, so no rectangle is
        // allocated per frame.
        var eRect = Pools.obtain(Rectangle.class);
        eRect.width = width;
        eRect.height = height;
        eRect.setCenter(x, y);

        int size = targets.size();
        for (int i = 0; i < size; i++) {
            var next = targets.get(i);
            var pos = Components.positions.get(next);
            if (eRect.contains(pos.min, pos.max)) {
                var hitState = GameWorld.hitPool.get(next);
                // bonus is added on every update while the target stays inside and is not scaled
                // by dt.
                hitState.cooldown += bonus;
            }
        }
        Pools.free(eRect);

        // 接近消失时, 动画透明度减淡
        if (elapsed + 1 > duration) {
            // Example: with duration 5 and elapsed 4.6, alpha becomes 0.4. It reaches 0 at the
            // end.
            var alpha = Math.max(0, duration - elapsed);
            var shield = GameWorld.skinAtlas.getEntity(shieldId);
            if (UiUtils.isActive(shield)) {
                Components.sprites.get(shield).tintA = alpha;
            }
        }

        if (elapsed > duration) {
            entity.destroy();
        }
    }

    @Override
    public void reset() {
        super.reset();
        releaseShield();
    }
}
