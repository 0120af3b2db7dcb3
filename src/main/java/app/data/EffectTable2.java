/*
 * Reads visual effect rows from a JSON array into a map keyed by the effect's name string. get
 * returns the row for a name, or null.
 */
package app.data;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;

public class EffectTable2 {
	
	/**
	 * A duplicate name overwrites the earlier row.
	 */
	private ObjectMap<String, EffectEntry> map = new ObjectMap<>();
	
	private EffectTable2() {
		
	}
	
	public static EffectTable2 load(String json, Json jsonLoader, JsonReader reader) {
		EffectTable2 table = new EffectTable2();
		JsonValue raw = reader.parse(json);
		for (int i = 0, len = raw.size; i < len; ++i) {
			EffectEntry entry = jsonLoader.readValue(EffectEntry.class, raw.get(i));
			table.map.put(entry.name, entry);
		}
		return table;
	}
	
	public EffectEntry get(String id) {
		return map.get(id);
	}
	
	public static class EffectEntry implements Json.Serializable {
		public String name;
		public String resName;
		public int align;
		public int width;
		public int height;
		public boolean flipX;
		public boolean additive;
		public float duration; 
		/**
		 * 34 is both the field default and the fallback that read uses when z_order is absent.
		 */
		public int zOrder = 34;
		public boolean paused;
		
		@Override
		public void write(Json json) {
			
		}
		
		@Override
		public void read(Json json, JsonValue data) {
			name = data.getString("name");
			resName = data.getString("res_name");
			align = data.getInt("align");
			width = data.getInt("width");
			height = data.getInt("height");
			flipX = data.getBoolean("flip_x"); 
			additive = data.getBoolean("additive");
			duration = data.getFloat("duration");
			// Only z_order and paused are optional; the other keys have no fallback.
			zOrder = data.getInt("z_order", 34);
			paused = data.getBoolean("paused", false);
		}
	}
}
