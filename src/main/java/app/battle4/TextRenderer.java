/*
 * Draws text labels in one SpriteBatch pass per frame, opened in beforeProcess and closed in
 * afterProcess, after attach has supplied the camera. Each label is drawn with its own scale and
 * an alpha derived from its tint and, optionally, its remaining lifetime. The font's scale is set
 * for the draw and then restored.
 */
package app.battle4;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;

import app.core.Components;
import app.geom.Gravity;
import app.geom.Range;
import app.geom.TextLabel;
import ecs.Aspect;
import ecs.Entity;
import engine.Notification;
import engine.RenderContext;
import game.action.EachTargetAction;

/**
 * Draws the text labels centred on their positions, in their tint and scale. A label whose
 * lineSpacing holds its lifetime fades out as the lifetime (Gravity) runs down.
 */
public class TextRenderer extends EachTargetAction implements Notification {
	private Camera camera;
	private SpriteBatch batch;
	/**
	 * One Color is reused for every label, to avoid creating one per draw.
	 */
	private final Color color = new Color();

	public TextRenderer() {
		super(Aspect.all(Range.class, TextLabel.class));
	}

	@Override
	public void attach(RenderContext context) {
		camera = context.getCamera();
		batch = new SpriteBatch();
	}

	@Override
	protected void beforeProcess() {
		batch.setProjectionMatrix(camera.combined);
		batch.begin();
	}

	@Override
	protected void afterProcess() {
		batch.end();
	}

	@Override
	protected void onEachTarget(Entity e) {
		TextLabel label = Components.textLabels.get(e);
		if (label.text == null || label.font == null) {
			return;
		}
		Range position = Components.positions.get(e);
		// The tint is copied, so the alpha scaling never changes label.tint itself.
		color.set(label.tint);
		Gravity lifetime = Components.gravity.get(e);
		if (lifetime != null && label.lineSpacing > 0) {
			// For example, lineSpacing 1.5 and force 0.75 halve the alpha. A force above
			// lineSpacing keeps full alpha, and a negative force makes the text invisible.
			color.a *= Math.max(0, Math.min(1, lifetime.force / label.lineSpacing));
		}
		BitmapFont font = label.font;
		// Fonts can be shared between labels, so the old scale is saved and put back after
		// drawing.
		float scaleX = font.getData().scaleX, scaleY = font.getData().scaleY;
		font.getData().setScale(label.scaleX, label.scaleY);
		font.setColor(color);
		// With a wrap width such as 200 and min 100, the text is centred and wrapped in the span
		// 0..200, shifted by padding. With no wrap width, it is centred on min plus padding.
		float width = label.wrapWidth > 0 ? label.wrapWidth : 0;
		font.draw(batch, label.text, position.min - width / 2 + label.padding, position.max, width, Align.center, width > 0);
		font.getData().setScale(scaleX, scaleY);
	}
}
