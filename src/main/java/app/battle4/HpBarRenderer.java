/*
 * Draws health bars with one filled ShapeRenderer pass per frame. beforeProcess opens the pass,
 * onEachTarget adds three kinds of rectangles per entity, and afterProcess closes it. attach must
 * run first, since it supplies the camera and creates the renderer. The bar's position comes from
 * the entity's Range: min is used as x and max as y, with the bar's own offsets added.
 */
package app.battle4;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer.ShapeType;

import app.core.Components;
import app.geom.HealthBar;
import app.geom.Range;
import ecs.Aspect;
import ecs.Entity;
import engine.Notification;
import engine.RenderContext;
import game.action.EachTargetAction;

/**
 * Draws the bars of the HealthBar entities above their positions: a dark back, the filled part
 * in the bar colour and, when segments is set, the dividing marks. A bar is drawn while its
 * visible time (fadeSpeed) is not 0; -1 and other negative times keep it shown.
 */
public class HpBarRenderer extends EachTargetAction implements Notification {
	/**
	 * A 60% opaque black, used for both the back plate and the segment marks.
	 */
	private static final Color BACK = new Color(0, 0, 0, 0.6f);
	private ShapeRenderer renderer;
	private Camera camera;

	public HpBarRenderer() {
		super(Aspect.all(Range.class, HealthBar.class));
		// Sorting is turned on for this system, so entities are visited in its sort order.
		setSortingEnabled(true);
	}

	@Override
	public void attach(RenderContext context) {
		camera = context.getCamera();
		// The renderer is created here and not in the constructor, so beforeProcess fails if
		// attach was never called.
		renderer = new ShapeRenderer();
	}

	@Override
	protected void beforeProcess() {
		// Blending must be on for the alpha of BACK to take effect.
		Gdx.gl.glEnable(GL20.GL_BLEND);
		renderer.setProjectionMatrix(camera.combined);
		renderer.begin(ShapeType.Filled);
	}

	@Override
	protected void afterProcess() {
		renderer.end();
	}

	@Override
	protected void onEachTarget(Entity e) {
		HealthBar bar = Components.healthBars.get(e);
		// Skips hidden bars (time 0) and bars without a positive maximum, whose ratio is not
		// usable.
		if (bar.fadeSpeed == 0 || bar.maxValue <= 0) {
			return;
		}
		Range position = Components.positions.get(e);
		// Centres the bar on x. For example, min 100, currentX 0 and width 40 give x = 80.
		float x = position.min + bar.currentX - bar.width / 2f;
		float y = position.max + bar.currentY;
		// Clamps the ratio to [0, 1], so overfull health does not draw past the back and negative
		// health draws nothing.
		float ratio = Math.max(0, Math.min(1, bar.ratio()));
		renderer.setColor(BACK);
		// The back is one pixel larger on each side, which frames the bar.
		renderer.rect(x - 1, y - 1, bar.width + 2, bar.height + 2);
		renderer.setColor(bar.color);
		renderer.rect(x, y, bar.width * ratio, bar.height);
		if (bar.segments > 1) {
			renderer.setColor(BACK);
			// For example, width 40 and 4 segments give a step of 10, with marks at x+10, x+20 and
			// x+30.
			float step = bar.width / (float) bar.segments;
			for (int i = 1; i < bar.segments; i++) {
				renderer.rect(x + step * i, y, 1, bar.height);
			}
		}
	}
}
