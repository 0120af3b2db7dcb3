package app.skill;

import app.battle.GameUtils;
import app.battle2.MessageEvent;
import app.collect.SortableList;
import app.core.Components;
import ecs.Entity;
import ecs.World;
import app.game2.EntityFactory;
import app.game2.GameWorld;
import app.game2.SoundManager;
import app.geom.Range;
import app.core.ServiceLocator;
import app.task.BaseTask;
import app.task.IdGenerator;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import systems.Context2;
import systems.EventSystem;

/**
 * Sends repeated blasts at random points inside area. Each blast damages the targets within radius
 * of it, every interval seconds, until duration runs out.
 */
public class PulseArea extends BaseTask {
    public static final int skillId = IdGenerator.nextId();

    /** Area in which the blasts are centered. */
    public Rectangle area = new Rectangle();
    /** Potential targets. */
    public SortableList<Entity> targets;

    /** Distance from each blast's center to a target that it can reach. */
    public float radius;
    /** Time between blasts in seconds. */
    public float interval;
    /** Total lifespan in seconds. */
    public float duration;

    /** Timestamp for emitted {@link MessageEvent}s. */
    public long startTime;

    /** Elapsed seconds over the whole lifespan. */
    private float elapsed;
    /** Seconds since the last blast. */
    private float tickElapsed;
    
    public PulseArea() {
        typeId = skillId;
    }
    
    @Override
    protected void onStart (World world, Context2 context, Entity entity, float delta) {
        elapsed = 0f;
        tickElapsed = 0f;
    }
    
    @Override
    public void onUpdate (World world, Context2 context, Entity entity, float delta) {
        // add elapsed
        elapsed += delta;
        tickElapsed += delta;
        // Expiry is checked before blasting, so no blast happens on the frame the area ends.
        if (elapsed > duration) {
            entity.destroy();
            return;
        }
        // Blasts start after the first interval has passed, not at time 0.
        if (tickElapsed > interval) {
            // Leftover time is kept, but a frame longer than interval still yields only one blast.
            tickElapsed -= interval;
            // spawn blast effect at a random point
            Vector2 newPosition = GameUtils.randomPointInRect(area);
            Entity explosion = EntityFactory.createTweenSprite(world, newPosition.x, newPosition.y, "fx_hit_yellow", 184, 170, 34, 0.15f, 0.3f, null);
            GameWorld.groups.add(explosion, "gp_spell");
            ServiceLocator.get().getInstance(SoundManager.class).playSound("sfx_silver_explode.mp3");
            //
            float radiusSquared = radius * radius;
            EventSystem eventSystem = world.getSystem(EventSystem.class);
            int n = targets.size();
            for (int i = 0; i < n; i++) {
                Entity target = targets.get(i);
                Range targetRange = Components.positions.get(target);
                // Strictly less than the radius, so a target exactly at the edge is not hit.
                if (Vector2.dst2(targetRange.min, targetRange.max, newPosition.x, newPosition.y) < radiusSquared) {
                    // send event
                    MessageEvent event = MessageEvent.create(4);
                    event.set(entity, target, startTime, 1);
                    eventSystem.queueEvent(event);
                }
            }
        }
    }
}
