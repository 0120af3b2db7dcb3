/*
 * Drops the entity from a start point to a target point over duration seconds, speeding up as it
 * falls. On landing it hits every target whose position lies inside a 300 by 400 area centred on
 * the impact. Each hit target is knocked back and gets a queued MessageEvent of kind 4 sourced
 * from the meteor. Two strike effects are then spawned and the meteor entity is destroyed.
 */
package app.skill;

import app.battle.GameUtils;
import app.battle2.MessageEvent;
import app.collect.SortableList;
import app.core.Components;
import ecs.Entity;
import ecs.World;
import app.game2.EntityFactory;
import app.geom.Range;
import app.task.IdGenerator;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Rectangle;
import systems.Context2;
import systems.EventSystem;

public class MeteorStrike extends app.task.BaseTask {
    public static final int skillId = IdGenerator.nextId();

    /** Sky entry point. */
    public float startX;
    public float startY;
    /** Drop target on the battlefield. */
    public float endX;
    public float endY;

    /** Timestamp for the emitted event. */
    public long startTime;
    /** Targets in the blast zone. */
    public SortableList<Entity> targets;
    /** Descent duration in seconds. */
    public float duration;

    /** Elapsed descent time. */
    private float elapsed;

    /** Reused damage rectangle. */
    private Rectangle impactArea = new Rectangle();
    
    public MeteorStrike() {
        typeId = skillId;
    }
    
    @Override
    protected void onStart (World world, Context2 context, Entity entity, float delta) {
        elapsed = 0f;
        // Only the size is set here and the position is set on impact, so one rectangle serves the
        // whole strike.
        impactArea.setSize(300, 400);
    }
    
    @Override
    public void onUpdate (World world, Context2 context, Entity entity, float delta) {
        this.elapsed += delta;
        float t = elapsed / duration;
        // pow2In squares t, so halfway through the time the meteor has covered only a quarter of
        // the path.
        float a = Interpolation.pow2In.apply(t);
        // move
        Range range = Components.positions.get(entity);
        range.min = startX + (endX - startX) * a;
        range.max = startY + (endY - startY) * a;
        // check end
        if (t >= 1f) {
            // explode
            impactArea.setCenter(range.min, range.max);
            // harm
            int n = targets.size();
            for (int i = 0; i < n; i++) {
                Entity target = targets.get(i);
                Range trange = Components.positions.get(target);
                // The area is centred on the last computed position. Only each target's position
                // point is tested, not its size.
                if (impactArea.contains(trange.min, trange.max)) {
                    // knockback
                    GameUtils.applyKnockback(world, target, -400, 0.3f);
                    // send event
                    MessageEvent event = MessageEvent.create(4);
                    event.set(entity, target, startTime, 2);
                    world.getSystem(EventSystem.class).queueEvent(event);
                }
            }
            // effect
            EntityFactory.createEffect(world, range.min, range.max, "fx_strike1");
            EntityFactory.createEffect(world, range.min, range.max, "fx_strike2");
            // destroy
            entity.destroy();
        }
    }
    
}
