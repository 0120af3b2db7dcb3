/*
 * Keeps a fixed set of 31 reusable contact records so none are allocated per step; activeCount
 * marks how many at the front are in use.
 */
package app.physics;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.utils.Array;

public class ContactPool {

    public static class Contact {
        public boolean touching;
        public Fixture fixtureA;
        public Fixture fixtureB;
        public Vector2 position = new Vector2();
        public Vector2 normal = new Vector2();
        public Vector2 tangent = new Vector2();

        /**
         * Clears the flags, fixtures, normal and tangent so the record can be reused.
         */
        public void reset() {
            touching = false;
            fixtureA = null;
            fixtureB = null;
            normal.setZero();
            tangent.setZero();
        }
    }

    public Array<Contact> contacts = new Array<Contact>();
    public int activeCount = 0;

    public ContactPool() {
        // Initialize with 31 pre-allocated Contact objects
        for (int i = 0; i < 31; i++) {
            contacts.add(new Contact());
        }
    }

    public void resetAll() {
        // Only the first activeCount entries are cleared, and activeCount itself is left
        // unchanged.
        for (int i = 0; i < activeCount; i++) {
            contacts.get(i).reset();
        }
    }
}
