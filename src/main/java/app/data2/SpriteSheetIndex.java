/*
 * Parses a JSON array of sprite display settings and indexes every entry by numeric id and by
 * sprite name. parse() is the only way to build an index. While it fills both maps from the same
 * entry objects, it also keeps the entry named "protective" in a public field for direct access.
 * Lookups by name go through getEntry.
 */
package app.data2;

import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;

public class SpriteSheetIndex {

    public static class SpriteEntry implements Json.Serializable {
        public int spriteId;
        public String spriteName;
        public int width;
        public int height;
        public float alpha;
        public float rotate;
        public boolean additive, shine;
        /** Shows the first frame only. */
        public boolean paused;

        public SpriteEntry() {
        }

        @Override
        public void write(Json json) {

        }

        /**
         * Every key except paused must be present, because the one-argument getters throw when a
         * key is missing; paused defaults to false.
         */
        @Override
        public void read(Json json, JsonValue jsonData) {
            this.spriteId = jsonData.getInt("id");
            this.spriteName = jsonData.getString("sprite_name");

            this.width = jsonData.getInt("width");
            this.height = jsonData.getInt("height");
            this.alpha = jsonData.getFloat("alpha");
            this.rotate = jsonData.getFloat("rotate");
            this.additive = jsonData.getBoolean("additive");
            this.shine = jsonData.getBoolean("shine");
            this.paused = jsonData.getBoolean("paused", false);
        }

    }

    /**
     * Both maps hold the same entry objects; a duplicate id or name keeps the last element parsed.
     */
    private IntMap<SpriteEntry> entriesById = new IntMap<SpriteEntry>();
    private ObjectMap<String, SpriteEntry> entriesByName = new ObjectMap<String, SpriteEntry>();

    private SpriteSheetIndex() {
    }

    public static SpriteSheetIndex parse(String content, Json json, JsonReader jsonReader) {
        SpriteSheetIndex index = new SpriteSheetIndex();
        JsonValue array = jsonReader.parse(content);
        for (int i = 0, size = array.size; i < size; i++) {
            SpriteEntry animationEntry = json.readValue(SpriteEntry.class, array.get(i));
            index.entriesById.put(animationEntry.spriteId, animationEntry);
            index.entriesByName.put(animationEntry.spriteName, animationEntry);
            // If several elements are named "protective", the last one wins; the field stays null
            // when none is.
            if ("protective".equals(animationEntry.spriteName)) {
                index.protectiveSprite = animationEntry;
            }
        }
        return index;
    }

    public SpriteEntry protectiveSprite;

    /**
     * Returns null for a name that no entry has.
     */
    public SpriteEntry getEntry(String spriteName) {
        return entriesByName.get(spriteName);
    }
}
