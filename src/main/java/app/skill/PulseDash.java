/*
 * Dashes the entity along x by moveDistance over duration, clamped between 180 and panelWidthD,
 * then holds for chargeTime before advancing. Throughout both phases the model colour pulses
 * between white and black, and it is set back to white at the end. start repeats the onStart setup
 * for callers that restart the dash directly.
 */
package app.skill;

import ecs.Entity;
import ecs.World;
import app.game2.GameWorld;
import app.game2.GameData;
import app.geom.Range;
import app.task.BaseTask;
import app.task.IdGenerator;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import app.core.Components;
import app.slot.ActorView;
import systems.Context2;

public class PulseDash extends BaseTask {
    public final static int typeId28 = IdGenerator.nextId();

    public float moveDistance;
    public float duration;
    public float chargeTime;
    /**
     * Null means progress is used as is, giving linear motion.
     */
    public Interpolation interpolation;

    private float startX;
    private float startY;
    private float elapsed;
    private int phase;
    /**
     * Reused every frame so the pulse needs no new Color.
     */
    private Color tint = new Color();

    public PulseDash () {
        typeId = typeId28;
    }

    @Override
    protected void onStart (World world, Context2 context, Entity e, float delta) {
        Range position = Components.positions.get(e);

        startX = position.min;
        startY = position.max;
        elapsed = 0;
        phase = 1;
    }

    @Override
    public void onUpdate (World world, Context2 context, Entity e, float delta) {
        elapsed += delta;

        ActorView drawable = GameWorld.bulletPool.get(e);

        tint.set(Color.WHITE);
        // abs of sin(elapsed times 2 pi times 3) peaks six times a second; because elapsed
        // restarts each phase, the pulse starts again from white.
        tint.lerp(Color.BLACK, Math.abs(MathUtils.sin(elapsed * MathUtils.PI2 * 3)));
        drawable.model.setColor(tint);

        switch (phase) {
            case 1:
                // 前冲阶段
                float progress = elapsed / duration;
                float alpha = interpolation == null ? progress : interpolation.apply(progress);

                Range position = Components.positions.get(e);

                // Past the end the dash snaps to the full distance, e.g. startX 300 and
                // moveDistance 200 end at 500; halfway with linear motion it is at 400.
                if (progress > 1) {
                    // The clamp keeps x within 180 to panelWidthD, e.g. startX 250 and
                    // moveDistance -200 stop at 180, not 50.
                    position.min = MathUtils.clamp(startX + moveDistance, 180, GameData.panelWidthD);
                    phase = 2;
                    elapsed = 0;
                } else {
                    position.min = MathUtils.clamp(startX + moveDistance * alpha, 180, GameData.panelWidthD);
                }
                break;
            case 2:
                // 等待阶段
                if (elapsed > chargeTime) {
                    drawable.model.setColor(Color.WHITE);
                    advance(world, context, e, delta);
                }
                break;
        }
    }

    public void start(Entity e) {
        Range position = Components.positions.get(e);
        startX = position.min;
        startY = position.max;
        elapsed = 0;
        phase = 1;
    }

    @Override
    public void reset () {
        super.reset();
        // Clearing the interpolation makes a reused task default to linear motion.
        interpolation = null;
    }
}
