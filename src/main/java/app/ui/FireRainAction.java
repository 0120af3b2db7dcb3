/*
 * Runs a timed area spell as a task: a fire rain effect fades in, damages listed targets inside a
 * fixed rectangle at each interval, then fades out and removes both itself and the task's entity.
 * The caller sets the public fields first, and onStart must run before onUpdate because it creates
 * the effect.
 */
package app.ui;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Rectangle;

import app.battle2.MessageEvent;
import app.collect.SortableList;
import app.task.BaseTask;
import app.task.IdGenerator;
import app.core.ServiceLocator;
import ecs.Entity;
import ecs.World;
import app.game2.EntityFactory;
import app.game2.GameWorld;
import app.game2.SoundManager;
import systems.Context2;
import systems.EventSystem;
import app.core.Components;
import app.geom.Range;

public class FireRainAction extends BaseTask {

    public final static int TYPE_ID = IdGenerator.nextId();

    public float centerX;
    public float centerY;
    public float duration;
    public float tickInterval;
    public float damage;
    public SortableList<Entity> targets;

    private float elapsed;
    private float tickElapsed;
    private Entity effect;
    private Rectangle area = new Rectangle();

    public FireRainAction () {
        super();
        this.typeId = TYPE_ID;
    }

    private void releaseEffect () {
        if (effect != null) {
            effect.destroy();
            effect = null;
        }
    }

    @Override
    protected void onStart (World world, Context2 context, Entity entity, float delta) {
        tickElapsed = 0;
        elapsed = 0;

        // Centering the 400 by 300 rectangle 150 above the given point puts its bottom edge on
        // centerY and spans 200 to each side of centerX.
        area.setSize(400, 300);
        area.setCenter(centerX, centerY + 150);

        releaseEffect();
        effect = EntityFactory.createBasicEntity(world, centerX, centerY, "fire_rain", -1, -1, 18);
        Components.sprites.get(effect).tintA = 0;
        GameWorld.groups.add(effect, "gp_spell");
        ServiceLocator.get().getInstance(SoundManager.class).playSound("sfx_lavabeast_a1.mp3");
    }

    @Override
    public void onUpdate (World world, Context2 context, Entity entity, float delta) {
        elapsed += delta;
        tickElapsed += delta;

        if (elapsed < 0.5f) {
            Components.sprites.get(effect).tintA = elapsed / 0.5f;
        }

        // Subtracting the interval keeps the remainder, so ticks stay on schedule, with at most
        // one damage tick per frame.
        if (tickElapsed > tickInterval) {
            tickElapsed -= tickInterval;
            EventSystem es = world.getSystem(EventSystem.class);

            for (int i = 0, size = targets.size(); i < size; i ++) {
                Entity target = targets.get(i);
                Range pos = Components.positions.get(target);
                // The position component's min and max are used as the x and y of the point tested
                // against the area.
                if (area.contains(pos.min, pos.max)) {
                    MessageEvent msg = MessageEvent.create(4);
                    msg.set(entity, target, (long)damage, 2);
                    es.queueEvent(msg);
                }
            }
        }

        float fadeoutTime = 0.5f;

        if (elapsed + fadeoutTime > duration) {
            // For example, with duration 3 and elapsed 2.75 the ratio is 0.5 and pow2Out gives 1
            // minus 0.5 squared, an alpha of 0.75; this runs after the fade-in, so it wins where
            // both apply.
            float alpha = Math.max(0, Interpolation.pow2Out.apply((duration - elapsed) / fadeoutTime));
            Components.sprites.get(effect).tintA = alpha;
        }
        if (elapsed > duration) {
            releaseEffect();
            entity.destroy();
        }
    }

    @Override
    public void reset () {
        super.reset();
        releaseEffect();
    }
}
