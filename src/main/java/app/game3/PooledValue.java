/*
 * Groups a type id, count, level, rate and value in an object that a libGDX Pool can recycle.
 */
package app.game3;

import com.badlogic.gdx.utils.Pool;

public class PooledValue implements Pool.Poolable {
  public int typeId;

  public int count;

  public int level;

  public float rate;

  public float value;

  @Override
  public void reset() {
  }
}
