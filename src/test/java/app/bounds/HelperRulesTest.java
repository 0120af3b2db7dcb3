/*
 * Plain unit checks on three app.bounds helpers: Validators for identity numbers and names,
 * JsonUtils for writing an IntIntMap under a key and reading it back, and MathHelper.randomInt for
 * whether its range includes both ends.
 */
package app.bounds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.IntIntMap;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import org.junit.Test;

/** Rules of the shared helpers: real-name checks, the save format of int maps, random ranges. */
public class HelperRulesTest {
    @Test
    public void identityNumberNeedsItsCheckCharacter() {
        // The accepted and refused numbers differ only in their last, check character, and a
        // lower-case x is also accepted in that place.
        assertTrue(Validators.isValidId("440300199001011238"));
        assertTrue(Validators.isValidId("11010519491231002x"));
        assertFalse(Validators.isValidId("440300199001011237"));
        // A number that is one character short is refused.
        assertFalse(Validators.isValidId("44030019900101123"));
        assertTrue(Validators.isValidName("张三"));
        // Latin letters with a space are refused, while two CJK characters pass.
        assertFalse(Validators.isValidName("Zhang San"));
    }

    @Test
    public void intMapSurvivesSaveAndLoad() {
        IntIntMap saved = new IntIntMap();
        saved.put(101, 3);
        // A negative value checks that the format keeps the sign.
        saved.put(7, -2);
        Json json = new Json();
        java.io.StringWriter out = new java.io.StringWriter();
        json.setWriter(out);
        json.writeObjectStart();
        // The map is written inside an object, so the parsed root has a "chapterEgg" member to
        // read back.
        JsonUtils.writeIntIntMap(saved, json, "chapterEgg");
        json.writeObjectEnd();

        IntIntMap loaded = new IntIntMap();
        // This pre-filled entry must be gone afterwards (size 2), so reading replaces the target's
        // contents instead of merging into them.
        loaded.put(5, 5);
        JsonValue root = new JsonReader().parse(out.toString());
        JsonUtils.readIntIntMap(loaded, root.get("chapterEgg"));
        assertEquals(2, loaded.size);
        assertEquals(3, loaded.get(101, 0));
        assertEquals(-2, loaded.get(7, 0));
    }

    @Test
    public void wholeNumberRangesIncludeBothEnds() {
        // The fixed seed makes the 200 draws the same on every run, so seeing both 0 and 3 does
        // not depend on luck.
        MathUtils.random.setSeed(1);
        boolean low = false, high = false;
        for (int i = 0; i < 200; i++) {
            // randomInt(3) must give values from 0 to 3 inclusive, which is four possible values.
            int v = MathHelper.randomInt(3);
            assertTrue(v >= 0 && v <= 3);
            low |= v == 0;
            high |= v == 3;
        }
        assertTrue(low && high);
    }
}
