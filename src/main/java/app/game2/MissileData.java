/*
 * Pooled missile data: reset clears it so a reused instance starts with no bullet and zero damage.
 */
package app.game2;

import app.data.BulletTable.Bullet;
import ecs.Resettable;

/**
 * Component of a seeking or homing missile: the bullet it was made from and the damage it deals
 * on arrival.
 */
public class MissileData implements Resettable {
    public Bullet bullet;
    public long damage;

    @Override
    public void reset() {
        this.bullet = null;
        this.damage = 0;
    }
}
