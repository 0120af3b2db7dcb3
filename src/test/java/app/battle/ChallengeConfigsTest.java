/*
 * Checks that ChallengeConfigs.parseConfigs reads an array of rules and that getConfig and
 * hasConfig resolve a wave to the rule whose range holds it.
 */
package app.battle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.badlogic.gdx.utils.JsonReader;

import org.junit.Test;

public class ChallengeConfigsTest {
    /**
     * Builds one rule as relaxed JSON with unquoted keys, which libGDX's JsonReader accepts; only
     * start, end and scene_id vary.
     */
    private static String rule(int start, int end, int scene) {
        return "{start:" + start + ",end:" + end + ",min:1,max:3,scene_id:" + scene + ",bomb_id:0,rage_pkg:0,"
                + "can:\"[1,2]\",boss:5,chance:\"[0.1,0.2]\",elder_can:\"[7,30]\",giant_can:\"[8,10]\"}";
    }

    /** An issuedConfig reply's rules answer for the waves they cover, and only those. */
    @Test
    public void rulesAnswerForTheirWaveRange() {
        ChallengeConfigs configs = new ChallengeConfigs();
        configs.parseConfigs(new JsonReader().parse("[" + rule(1, 250, 2) + "," + rule(251, 500, 3) + "]"));
        assertEquals(2, configs.getConfig(1).sceneId);
        assertEquals(3, configs.getConfig(300).sceneId);
        // Both range ends are inclusive, so wave 500 still matches the second rule. Waves 501 and
        // 0 match none, and getConfig returns null for 0.
        assertEquals(3, configs.getConfig(500).sceneId);
        assertFalse(configs.hasConfig(501));
        assertNull(configs.getConfig(0));
    }
}
