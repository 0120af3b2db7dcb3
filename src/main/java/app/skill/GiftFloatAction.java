/*
 * Recomputes the icon's position from elapsed on every update, so restart only needs to zero the
 * timer. The icon is destroyed after its final position is written.
 */
package app.skill;

import com.badlogic.gdx.math.MathUtils;

import app.core.Components;
import app.core.ScreenSize;
import app.data.EpicArtifactTable;
import app.geom.Range;
import app.task.BaseTask;
import app.task.IdGenerator;
import ecs.Entity;
import ecs.World;
import systems.Context2;

/**
 * Floats the gift icon (it holds the artifact it gives) from the top right corner across the
 * screen on a gentle wave; restart sends it across again from the start.
 */
public class GiftFloatAction extends BaseTask {
    public static final int ID = IdGenerator.nextId();

    // Seconds for one crossing, and the height of the wave.
    private static final float CROSS_TIME = 12f;
    private static final float WAVE = 40f;

    public EpicArtifactTable.EpicArtifactInfo artifact;

    private float elapsed;

    public GiftFloatAction() {
        this.typeId = ID;
    }

    public void restart() {
        elapsed = 0;
    }

    @Override
    protected void onStart(World world, Context2 context, Entity entity, float delta) {
        elapsed = 0;
    }

    @Override
    public void onUpdate(World world, Context2 context, Entity entity, float delta) {
        elapsed += delta;
        float t = Math.min(1f, elapsed / CROSS_TIME);
        Range range = Components.positions.get(entity);
        // x runs from width + 50 at t 0 to width + 50 - (width + 100) = -50 at t 1, so the icon
        // starts and ends 50 units off screen.
        range.min = ScreenSize.width + 50 - t * (ScreenSize.width + 100);
        // sin(elapsed * PI) has a two-second period, which gives six full waves over the
        // twelve-second crossing, 40 units either side of three quarters of the screen height.
        range.max = ScreenSize.height * 0.75f + WAVE * MathUtils.sin(elapsed * MathUtils.PI);
        if (t >= 1f) {
            entity.destroy();
        }
    }
}
