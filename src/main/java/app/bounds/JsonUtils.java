/*
 * Stores int collections as plain JSON arrays: each write method opens a named array and writes
 * its values, and readIntIntMap turns such an array back into a map.
 */
package app.bounds;

import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.IntIntMap;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

/**
 * Writes and reads int collections of the save data. A map is stored as one flat array of
 * (key, value) pairs, like the trace maps of PlayerData2.
 */
public class JsonUtils {

    public static void writeIntArray(IntArray array, Json json, String name) {
        json.writeArrayStart(name);
        for (int i = 0; i < array.size; i++) {
            // Passing int.class writes each element as a plain number.
            json.writeValue(array.get(i), int.class);
        }
        json.writeArrayEnd();
    }

    public static void writeIntIntMap(IntIntMap map, Json json, String name) {
        json.writeArrayStart(name);
        // The pairs follow the map's iteration order, which is not sorted. For example, {3=7, 5=1}
        // may be written as [3,7,5,1] or [5,1,3,7].
        for (IntIntMap.Entry entry : map.entries()) {
            json.writeValue(entry.key, int.class);
            json.writeValue(entry.value, int.class);
        }
        json.writeArrayEnd();
    }

    /** Replaces the map's entries with the pairs of the array; an odd last value is left out. */
    public static void readIntIntMap(IntIntMap map, JsonValue data) {
        // Any entries already in the map are discarded first, so the result holds only the stored
        // pairs.
        map.clear();
        int[] pairs = data.asIntArray();
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            // A key that appears twice keeps its last value. For example, [1,2,1,9,4] gives {1=9},
            // and the trailing 4 is ignored.
            map.put(pairs[i], pairs[i + 1]);
        }
    }
}
