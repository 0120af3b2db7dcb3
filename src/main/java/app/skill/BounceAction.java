/*
 * Launches the entity on a random arc and applies constant downward acceleration to its velocity
 * each update. Its x is clamped between 20 and 1150. When its y drops below 70, it is pinned there
 * and stopped, and the gravity component's force fades over half a second. After that the entity
 * is destroyed. flipped sends the arc toward negative x.
 */
package app.skill;

import app.bounds.MathHelper;
import app.core.Components;
import ecs.Entity;
import ecs.World;
import app.geom.Range;
import app.geom.Vector3Data;
import app.task.BaseTask;
import app.task.IdGenerator;
import com.badlogic.gdx.math.Interpolation;
import systems.Context2;

public class BounceAction extends BaseTask {
    public static final int typeId76 = IdGenerator.nextId();
    public boolean flipped;
    private float fallTime;

    public BounceAction() {
        typeId = typeId76;
    }

    @Override
    protected void onStart(World world, Context2 ec, Entity entity, float delta) {
        Vector3Data velocity=Components.velocity.get(entity);

        // Upward speed comes from randomInt over 300 to 500 and sideways speed from 120 to 180,
        // negated when flipped.
        velocity.y=MathHelper.randomInt(300,500);
        velocity.x=MathHelper.randomInt(120,180) * (flipped ? -1 : 1);

        fallTime = 0f;
    }

    @Override
    public void onUpdate(World world, Context2 ec, Entity entity, float delta) {
        final float MIN_Y = 70, MIN_X = 20, MAX_X = 1150;

        Range position = Components.positions.get(entity);

        Vector3Data velocity=Components.velocity.get(entity);
        // Subtracts 1500 per second from vertical speed; a launch at 400 reaches zero vertical
        // speed after about 0.27 s.
        velocity.y+=-1500*delta;

        if(position.min<MIN_X){
            position.min=MIN_X;
        }

        if(position.min>MAX_X){
            position.min=MAX_X;
        }

        if (position.max < MIN_Y) {
            position.max=MIN_Y;

            velocity.x=0;
            velocity.y=0;

            // fallTime grows only on frames spent at the floor; after 0.25 s there alpha is 0.5,
            // and at 0.5 s the entity is destroyed.
            float alpha = (fallTime += delta) / 0.5f;
            if (alpha < 1) {
               // The lifetime falls from 1 toward 0 as the fade runs.
               Components.gravity.get(entity).force=1-Interpolation.pow3Out.apply(alpha);

            } else {
                entity.destroy();
            }
        }
    }
}
