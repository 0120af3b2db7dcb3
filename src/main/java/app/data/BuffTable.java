/*
 * Turns a JSON array of buff rows into an IntMap keyed by id. load builds the table once, and get
 * returns the entry or null for an unknown id.
 */
package app.data;

import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

public class BuffTable {
	/**
	 * A repeated id keeps only the last row read.
	 */
	IntMap<BuffEntry> map = new IntMap<>();
	
	public static BuffTable load(String json, Json jsonLoader, JsonReader jsonReader) {
		BuffTable table = new BuffTable();
		JsonValue raw = jsonReader.parse(json);
		for (int i = 0, len = raw.size; i < len; ++i) {
			BuffEntry entry = jsonLoader.readValue(BuffEntry.class, raw.get(i));
			table.map.put(entry.id, entry);
		}
		return table;
	}
	
	public BuffEntry get(int id) {
		return map.get(id); 
	}
	
	public static final class BuffEntry implements Json.Serializable {
		public int id;
		public int type;
		public int param1;
		public int param2;
		public float paramFloat1;
		public float paramFloat2;
		
		@Override
		public void write(Json json) {
			
		}
		
		@Override
		public void read(Json json, JsonValue data) {
			// The short column names pi1, pi2, pf1 and pf2 feed param1, param2, paramFloat1 and
			// paramFloat2.
			id = data.getInt("id");
			type = data.getInt("type");
			param1 = data.getInt("pi1");
			param2 = data.getInt("pi2");
			paramFloat1 = data.getFloat("pf1");
			paramFloat2 = data.getFloat("pf2");
		}
		
		
	}
}
