package app.geom;

import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import ecs.Resettable;

/**
 * Configuration component for a particle effect. On reset a pooled effect is returned to its pool.
 */
public class ParticleSpawner implements Resettable {
  public String effectName;

  public boolean looping;

  public String effectPath;

  public int minCount = 3;
  public int maxCount = 15;

  public ParticleEffect effect;

  @Override
  public void reset() {
    this.looping = false;
    // A pooled effect goes back to its pool, while any other effect is only dropped.
    if (effect != null) {
      // If it's a PooledEffect, return it to the GDX pool
      if (effect instanceof ParticleEffectPool.PooledEffect) {
        ((ParticleEffectPool.PooledEffect) effect).free();
      }
      effect = null;
    }
  }
}
