/*
 * An abstract sprite renderer with its own draw list, sorted on insertion by a packed key so
 * sprites that share blend mode, layer, shader and texture are drawn together. Each pass draws
 * every listed sprite through one SpriteBatch and switches shader or blend function only when a
 * sprite needs a different one. Sprites are placed by anchors packed into zOrder. Subclasses
 * supply prepare, and attach must run first to create the batch.
 */
package systems;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import app.collect.SortableList;
import app.geom.AnimationState;
import app.geom.Range;
import app.geom.SpriteState;
import ecs.Entity;
import ecs.Aspect;
import ecs.RenderSystem;
import app.core.Components;
import engine.Notification;
import engine.RenderContext;

public abstract class SpriteRenderSystem extends RenderSystem implements Notification {
	ArrayList<Entity> sprites;
	SpriteBatch batch;
	Camera camera;
	TextureRegion region;
	/**
	 * Tracks whether the batch is in additive blending. It carries over between frames.
	 */
	boolean blendEnabled;
	ShaderProgram defaultShader;
	ShaderProgram currentShader;

	public SpriteRenderSystem(Aspect family) {
		super(family);
		sprites = new ArrayList<Entity>();
		region = new TextureRegion();
	}

	private Comparator<Entity> sortOrder = new Comparator<Entity>() {

		@Override
		public int compare(Entity e1, Entity e2) {
			// Packs a key: bit 30 for paused sprites, the layer ordinal in bits 22-29, 6
			// shader-hash bits in 14-19 and 8 texture-hash bits in 6-13. Bit 31 stays clear, so
			// keys are non-negative. A layer-2 sprite with nothing else gives 8388608.
			final int shift = 32 - 10;
			/* get animation components */
			final AnimationState a1 = Components.animation.get(e1);
			final AnimationState a2 = Components.animation.get(e2);

			final SpriteState s1 = Components.sprites.get(e1);
			final SpriteState s2 = Components.sprites.get(e2);

			/* highest 1 bit as blend mode */
			int hashcode = s1.paused ? 1 << 30 : 0;
			int hashcode2 = s2.paused ? 1 << 30 : 0;

			/* next 8bit layers */
			hashcode |= ((s1.layer.ordinal()) & 0xff) << shift;
			hashcode2 |= ((s2.layer.ordinal()) & 0xff) << shift;

			/* next 6bit shader id */
			if (s1.shader != null)
				hashcode |= (s1.shader.hashCode() & 0x3f) << (shift - 8);

			if (s2.shader != null)
				hashcode2 |= (s2.shader.hashCode() & 0x3f) << (shift - 8);

			final TextureRegion region1 = a1 == null ? s1.region : a1.getCurrentFrame();
			final TextureRegion region2 = a2 == null ? s2.region : a2.getCurrentFrame();

			/* and last 8bit as texture id */
			if (region1 != null)
				hashcode |= (region1.getTexture().hashCode() & 0xff) << (shift - 16);
			if (region2 != null)
				hashcode2 |= (region2.getTexture().hashCode() & 0xff) << (shift - 16);

			if (hashcode > hashcode2)
				return 1;
			if (hashcode < hashcode2)
				return -1;
			else
				return 0;
		}

	};

	/**
	 * Sprites without a shader fall back to the default captured in attach. Skipping redundant
	 * setShader calls avoids needless batch flushes.
	 */
	private void applyShader(SpriteState sprite) {
		currentShader = batch.getShader();
		ShaderProgram shader;
		if (sprite.shader != null) {
			if (sprite.shader == currentShader) return;
			shader = sprite.shader;
		} else {
			if (currentShader == defaultShader) return;
			shader = defaultShader;
		}
		currentShader = shader;
		batch.setShader(shader);

	}

	protected void drawSprite(Entity e) {
		Range position = Components.positions.get(e);
		SpriteState sprite = Components.sprites.get(e);
		// Returns early and draws nothing when the texture is null or when it is hidden.
		if (sprite.region.getTexture() == null || sprite.hidden) {
			return;
		}

		applyShader(sprite);

		// The sprite's region is copied into a shared scratch region, so flipping never alters it
		// and flips do not build up across frames.
		region.setRegion(sprite.region);

		batch.setColor(sprite.tintR, sprite.tintG, sprite.tintB, sprite.tintA);

		if (sprite.flipX || sprite.flipY)
			region.flip(sprite.flipX, sprite.flipY);

		int width, height;

		// Looping sprites use the region's pixel size and a centred origin. The others take width
		// from frameCount, height from frameIndex and their own origin.
		if (sprite.loop) {
			width = region.getRegionWidth();
			height = region.getRegionHeight();
		} else {
			width = sprite.frameCount;
			height = sprite.frameIndex;
		}

		float x, y;

		/* low nibble: horizontal anchor */
		switch (sprite.zOrder & 0x0f) {

			// 4 ends the sprite at the position, 2 centres it with integer halving (width 15
			// shifts 7), and anything else starts it there.
			case 4:
				x = position.min - width;
				break;

			case 2:
				x = position.min - width / 2;
				break;

			default:
				x = position.min;
		}

		/* high nibble: vertical anchor */
		switch (sprite.zOrder & 0xf0) {

			// 64 ends the sprite at the position, 32 centres it, and anything else starts it
			// there.
			case 64:
				y = position.max - height;
				break;

			case 32:
				y = position.max - height / 2;
				break;

			default:
				y = position.max;
		}

		// Paused sprites draw additively (source alpha, one). The blend function is changed only
		// when the mode flips.
		if (sprite.paused) {
			if (!blendEnabled) {
				batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
				blendEnabled = true;
			}
		} else {
			if (blendEnabled) {
				batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
				blendEnabled = false;
			}
		}

		batch.draw(region,
				x,
				y,
				sprite.loop ? width / 2 : sprite.originX,
				sprite.loop ? height / 2 : sprite.originY,
				width, height, sprite.scaleX, sprite.scaleY,
				sprite.rotation);
	}

	@Override
	public void attach(RenderContext context) {
		camera = context.getCamera();
		batch = new SpriteBatch();
		defaultShader = batch.getShader();
	}

	@Override
	protected void beforeProcess() {
		// begin and end both depend on the same size check, so they stay paired when there are no
		// sprites.
		if (sprites.size() > 0) {
			batch.setProjectionMatrix(camera.combined);
			batch.begin();
		}
	}

	@Override
	protected void afterProcess() {
		if (sprites.size() > 0)
			batch.end();
	}

	@Override
	protected void onAdded(Entity e) {
		prepare(e);
		/* reorder sprites */
		sprites.add(e);
		try {
			// This is the only place the list is sorted, so later changes to paused, layer, shader
			// or frame do not reorder it. Comparator exceptions are printed and not rethrown.
			Collections.sort(sprites, sortOrder);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	protected abstract void prepare(Entity e);

	@Override
	protected void processEntities(SortableList<Entity> ordered) {
		// Draws from this system's own sorted list, not the ordered list passed in.
		int i, l = sprites.size();
		for (i = 0; i < l; ++i) {
			drawSprite(sprites.get(i));
		}
	}

	@Override
	protected void onEntityRemoved(Entity e) {
		super.onEntityRemoved(e);
		sprites.remove(e);
	}
}
