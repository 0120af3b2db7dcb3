package app.game2;

import app.data.BulletTable;
import ecs.Resettable;

/**
 * Pooled component pairing a bullet entry with a start time; reset clears both for reuse.
 */
public class PoolableSlot implements Resettable {
   public BulletTable.Bullet entryRef;
   public long startedAt;

   @Override
   public void reset() {
      this.entryRef = null;
      this.startedAt = 0L;
   }
}
