/*
 * Draws libGDX particle effects for the entities in ParticleUpdateSystem's active list, which is
 * shared rather than copied. Each spawner gets its own effect instance from a cached loaded
 * effect: looping spawners take one from a pool, and the others get a copy. Drawing happens
 * between batch begin and end, and checkProcessing reports work only while the list is non-empty.
 * A spawner without an effect is given one in that pass and is drawn from the next pass on.
 */
package systems;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.ObjectMap;

import app.collect.SortableList;
import app.geom.ParticleSpawner;
import app.geom.Range;
import ecs.Entity;
import app.core.Components;
import engine.Notification;
import engine.RenderContext;
import game.action.OneShotAction;

public class ParticleSystem extends OneShotAction implements Notification {
	SortableList<Entity> entities;
	Camera camera;
	SpriteBatch batch;
	ObjectMap<String, ParticleEffect> effectsByPath;
	ObjectMap<ParticleEffect, ParticleEffectPool> poolsByEffect;

	@Override
	public void attach(RenderContext context) {
		camera = context.getCamera();
		batch = new SpriteBatch();
		entities = world.getSystem(ParticleUpdateSystem.class).getActives();
		effectsByPath = new ObjectMap<>();
		poolsByEffect = new ObjectMap<>();
		int i = 0, l = entities.size();
		for (; i < l; ++i) {
			Entity e = entities.get(i);
			placeEffect(Components.spawner.get(e), Components.positions.get(e));
		}
	}

	@Override
	protected void beforeProcess() {
		batch.begin();
		batch.setProjectionMatrix(camera.combined);
	}

	@Override
	protected boolean checkProcessing() {
		return entities.size() > 0;
	}

	@Override
	protected void afterProcess() {
		batch.end();
	}

	private void placeEffect(ParticleSpawner s, Range position) {
		ParticleEffect effect = effectsByPath.get(s.effectName);
		// effectName serves as both the cache key and the effect file, and effectPath is passed to
		// load as the image directory.
		if (effect == null) {
			effect = new ParticleEffect();
			effect.load(Gdx.files.internal(s.effectName), Gdx.files.internal(s.effectPath));
			effectsByPath.put(s.effectName, effect);
		}
		// Looping spawners get their own copy from a pool. Other spawners get their own copy of the
		// cached instance.
		if (s.looping) {
			// There is one pool per loaded effect, and its sizes come from whichever looping
			// spawner first needs it.
			ParticleEffectPool pool = poolsByEffect.get(effect);
			if (pool == null) {
				pool = new ParticleEffectPool(effect, s.minCount, s.maxCount);
				poolsByEffect.put(effect, pool);
			}
			effect = pool.obtain();
		} else {
			// The copy constructor leaves the cached original unplayed, so each spawner keeps its
			// own emitter state.
			effect = new ParticleEffect(effect);
		}
		s.effect = effect;
		s.effect.setPosition(position.min, position.max);
	}

	@Override
	protected void onOneShot() {
		int i = 0, l = entities.size();
		for (; i < l; ++i) {
			Entity e = entities.get(i);
			ParticleSpawner s = Components.spawner.get(e);
			if (s.effect == null) {
				placeEffect(s, Components.positions.get(e));
			} else
				s.effect.draw(batch);

		}
	}

}
