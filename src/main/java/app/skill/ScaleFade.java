/*
 * Plays a pop-up effect while the entity drifts upward: it swells over 0.2 seconds, holds for 0.5
 * seconds, fades its alpha over 0.2 seconds and then destroys itself.
 */
package app.skill;

import app.core.Components;
import ecs.Entity;
import ecs.World;
import app.geom.Range;
import app.geom.SpriteState;
import app.task.BaseTask;
import app.task.IdGenerator;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import systems.Context2;

public class ScaleFade extends BaseTask {
    public final static int typeId30 = IdGenerator.nextId();

    private float timer;
    private int state;

    public ScaleFade () {
        typeId = typeId30;
    }

    @Override
    protected void onStart (World world, Context2 context, Entity e, float delta) {
        timer = 0;
        state = 1;
    }

    @Override
    public void onUpdate (World world, Context2 context, Entity e, float delta) {
        timer += delta;

        Range position = Components.positions.get(e);
        // Rises 100 units a second in every state.
        position.max += 100 * delta;

        switch (state) {
            case 1:
                // 缩放弹出
                float progress = timer / 0.2f;
                float alpha = Interpolation.swingOut.apply(progress);

                if (progress < 1) {
                    // sin(alpha times pi) is zero at both ends and peaks at scale 1.5; swingOut
                    // overshoots past 1, making sin negative so scale dips just below 1 before
                    // state 2.
                    float scale = 1.0f + 0.5f * MathUtils.sin(alpha * MathUtils.PI);

                    SpriteState sprite = Components.sprites.get(e);
                    sprite.scaleY = scale;
                    sprite.scaleX = scale;
                } else {
                    timer = 0;
                    state = 2;
                }
                break;
            case 2:
                progress = timer / 0.5f;

                // Nothing changes during this 0.5 second hold except the upward drift.
                if (progress >= 1) {
                    timer = 0;
                    state = 3;
                }
                break;
            case 3:
                progress = timer / 0.2f;
                alpha = Interpolation.pow2Out.apply(progress);
                if (progress < 1) {
                    // Alpha is 1 minus pow2Out of progress: at progress 0.5, pow2Out gives 0.75,
                    // so alpha is 0.25.
                    Components.sprites.get(e).tintA = Math.max(0, 1.0f - alpha);
                } else {
                    e.destroy();
                }
                break;
        }
    }

}
