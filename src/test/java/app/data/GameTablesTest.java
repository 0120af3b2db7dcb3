/*
 * Loads DropTable and GameConfigTable from inline JSON to check their lookups and defaults. probs
 * and multipliers arrive as JSON text inside strings and are parsed into float arrays. A color
 * that cannot be parsed falls back to white, and missing keys take defaults: empty probs,
 * multipliers starting at 1 and empty swordPrices. A missing id gives null, and a slot index past
 * slot_rates gives 0.
 */
package app.data;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class GameTablesTest {

    @Test
    public void gemNamesAreFoundByIdAndMissingKeysTakeDefaults() {
        String data = "[{\"id\":107,\"name\":\"gem_107\",\"icon\":\"ic_gem\",\"rarity\":3,\"count\":2,"
                + "\"base_value\":500,\"probs\":\"[1,0.5]\",\"multipliers\":\"[1,0.8]\",\"color\":\"bad\"},"
                + "{\"id\":999,\"name\":\"gem_999\",\"icon\":\"ic_999\",\"color\":\"56c1f1\"}]";
        DropTable table = DropTable.load(data, new Json(), new JsonReader());

        DropTable.DropEntry gem = table.get(107);
        assertEquals("gem_107", gem.nameKey);
        assertEquals(2, gem.count);
        assertEquals(500L, gem.baseValue);
        assertEquals(0.5f, gem.probs[1], 0f);
        // "bad" is not a hex colour, so the entry gets Color.WHITE.
        assertEquals(Color.WHITE, gem.color);

        DropTable.DropEntry plain = table.get(999);
        // Entry 999 has no probs key, so it gets an empty array, while its missing multipliers
        // still start with 1.
        assertEquals(0, plain.probs.length);
        assertEquals(1f, plain.multipliers[0], 0f);
        assertEquals(Color.valueOf("56c1f1"), plain.color);
        assertNull(table.get(1));
    }

    @Test
    public void forgeSlotsPastTheRateTableGetNothing() {
        String data = "{\"slot_rates\":[0.5,0.25],\"max_reincarnation_coin_bonus\":[20,40],\"extra_attr_chance\":0.1}";
        GameConfigTable config = GameConfigTable.load(data, new Json(), new JsonReader());

        assertEquals(0.25f, config.getSlotRate(1), 0f);
        // slot_rates has entries only at indices 0 and 1, so index 2 returns 0 rather than
        // throwing.
        assertEquals(0f, config.getSlotRate(2), 0f);
        assertEquals(40, config.maxReincarnationCoinBonus[1]);
        assertEquals(0, config.swordPrices.length);
    }
}
