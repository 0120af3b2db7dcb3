/*
 * Parses a JSON array of animation definitions into entries keyed by sprite name. The constructor
 * is private, so parse() is the only way to create a table; it reads each array element through
 * AnimationEntry.read and stores the result. getAnimation then looks entries up by that sprite
 * name.
 */
package app.data2;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;

public class AnimationTable {

    /**
     * Filled by Json through read(); write() is empty, so writing an entry back out produces no
     * fields.
     */
    public static final class AnimationEntry implements Json.Serializable {

        public String spriteName;
        public String animationName;
        public String resource;
        public float frameDuration;
        public Animation.PlayMode playMode;
        public int cols, rows, type;

        public AnimationEntry() {
        }

        @Override
        public void write(Json json) {

        }

        @Override
        public void read(Json json, JsonValue jsonData) {
            this.spriteName = jsonData.getString("sprite_name");
            this.animationName = jsonData.getString("animation_name");
            // The string "0" means there is no animation name, so it is stored as null.
            if ("0".equals(this.animationName)) {
                this.animationName = null;
            }
            this.resource = jsonData.getString("resource");
            this.frameDuration = jsonData.getFloat("frame_duration");
            this.cols = jsonData.getInt("cols");
            this.rows = jsonData.getInt("rows");
            this.type = jsonData.getInt("type");
            // Any failure while reading play_mode falls back to NORMAL, whether the key is missing
            // or the name matches no PlayMode constant.
            try {
                this.playMode = Animation.PlayMode.valueOf(jsonData.getString("play_mode"));
            } catch (Exception e) {
                this.playMode = Animation.PlayMode.NORMAL;
            }
        }
    }

    ObjectMap<String, AnimationEntry> animations = new ObjectMap<String, AnimationEntry>();

    private AnimationTable() {
    }

    public static AnimationTable parse(String content, Json json, JsonReader jsonReader) {
        AnimationTable table = new AnimationTable();
        JsonValue array = jsonReader.parse(content);
        for (int i = 0, size = array.size; i < size; i++) {
            AnimationEntry animationEntry = json.readValue(AnimationEntry.class, array.get(i));
            // If two elements share a sprite_name, the later one replaces the earlier one.
            table.animations.put(animationEntry.spriteName, animationEntry);
        }
        return table;
    }

    /**
     * Returns null when no entry has that sprite name.
     */
    public AnimationEntry getAnimation(String name) {
        return this.animations.get(name);
    }

}
