/*
 * Reads sprite parts and groups them by cid, so get returns every part that shares one cid, each
 * with its name, size, position and layer.
 */
package app.data;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

/**
 * 雪碧图的表格, 对应的是碎片分配到的雪碧图
 * */

public class SpriteTable {
	IntMap<Array<SpritePart>> sprites;
	
	private SpriteTable() {
		sprites = new IntMap<>();
		
	}
	
	public static SpriteTable load(String data, Json json, JsonReader reader) {
		SpriteTable table = new SpriteTable();
		
		JsonValue root = reader.parse(data);
		for (int i =0; i < root.size; i++) {
			JsonValue child = root.get(i);
			SpritePart p = json.readValue(SpritePart.class, child);
			// Parts keep file order within each group; unlike the dialog table, nothing is sorted
			// here, so any ordering by layer is left to the caller.
			Array<SpritePart> parts = table.sprites.get(p.cid);
			if (parts == null) {
				parts = new Array<>();
				table.sprites.put(p.cid, parts);
			}
			
			parts.add(p);
		}
		
		return table;
	}
	
	/**
	 * Returns null when no part has this cid.
	 */
	public Array<SpritePart> get(int cid) {
		return sprites.get(cid);
	}
	
	public static final class SpritePart implements Json.Serializable {
		public int cid;
		public String name;
		public int width;
		public int height;
		public float x;
		public float y;
		public int layer;
		
		@Override
		public void write(Json json) {
		}

		@Override
		public void read(Json json, JsonValue jsonData) {
			cid = jsonData.getInt("cid");
			name = jsonData.getString("name");
			width = jsonData.getInt("width");
			height = jsonData.getInt("height");
			x = jsonData.getFloat("x");
			y = jsonData.getFloat("y");
			layer = jsonData.getInt("layer");
		}
		
	}
}
