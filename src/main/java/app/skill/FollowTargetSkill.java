/*
 * Pins the owner to its target's position plus (offsetX, offsetY) each update and pulses its
 * sprite scale; while the target is null, has id -1 or has no position, the owner is parked at
 * (-300, -300).
 */
package app.skill;

import app.geom.Range;
import app.geom.SpriteState;
import app.task.BaseTask;
import app.task.IdGenerator;
import com.badlogic.gdx.math.MathUtils;
import app.core.Components;
import ecs.Entity;
import ecs.World;
import systems.Context2;

public class FollowTargetSkill extends BaseTask {
    private float elapsed;
    public float offsetX;
    public float offsetY;
    public static final int skillId = IdGenerator.nextId();
    public Entity target;

    public FollowTargetSkill() {
        this.typeId = FollowTargetSkill.skillId;
    }

    @Override
    protected void onStart(final World world, final Context2 context, final Entity owner, final float delta) {
        this.elapsed = 0.0f;
    }

    @Override
    public void onUpdate(final World world, final Context2 context, final Entity owner, final float delta) {
        final Range myTf = Components.positions.get(owner);
        // An id of -1 is taken as a removed entity.
        if (this.target != null && this.target.id != -1) {
            final Range targetTf = Components.positions.get(this.target);
            if (targetTf != null) {
                // elapsed advances only while following, so the pulse holds its phase while
                // parked.
                this.elapsed += delta;
                myTf.min = targetTf.min + this.offsetX;
                myTf.max = targetTf.max + this.offsetY;
                final SpriteState sprite = Components.sprites.get(owner);
                // Scale is 1 + |sin(2π·elapsed)|·0.2, between 1 and 1.2, peaking twice a second:
                // elapsed 0.25 gives 1.2, elapsed 0.5 gives 1.0.
                sprite.scaleY = (sprite.scaleX = Math.abs(MathUtils.sin(this.elapsed * 6.2831855f) * 0.2f) + 1.0f);
                return;
            }
        }
        // park off screen while there is no target
        final float n = -300.0f;
        myTf.max = n;
        myTf.min = n;
    }

    public void setTarget(final Entity targetEntity) {
        this.target = targetEntity;
    }
}
