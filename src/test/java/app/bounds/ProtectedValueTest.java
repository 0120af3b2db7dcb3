/*
 * Checks ProtectedInt's arithmetic and its tamper check. add and subtract must leave the value
 * readable, and a change made straight to hiddenValue must make get throw a RuntimeException with
 * the message "data modified".
 */
package app.bounds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

/** The memory tamper check: a value changed behind the class's back is refused. */
public class ProtectedValueTest {
    @Test
    public void keepsValueAcrossChangesAndRefusesTampering() {
        ProtectedInt value = new ProtectedInt(100);
        value.add(25);
        value.subtract(5);
        // 100 + 25 - 5 = 120.
        assertEquals(120, value.get());

        // Changes the stored field directly, bypassing add and subtract, which is the kind of
        // change get must refuse.
        value.hiddenValue += 1000;
        try {
            value.get();
            fail("a tampered value must be refused");
        } catch (RuntimeException expected) {
            assertEquals("data modified", expected.getMessage());
        }
    }
}
