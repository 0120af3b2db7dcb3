/*
 * Loads skill rows from a JSON array into a map keyed by id, and get returns the row or null. Each
 * row carries per-skill metadata plus several arrays that read parses from JSON strings embedded
 * in the row.
 */
package app.data;

import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import app.bounds.ProtectedInt;
import app.bounds.UiUtils;

public class SkillTable2 {
	/**
	 * A later row with a repeated id replaces the earlier one.
	 */
	private IntMap<SkillEntry> map = new IntMap<>();
	
	public static SkillTable2 load(String json, Json jsonLoader, JsonReader jsonReader) {
		SkillTable2 table = new SkillTable2();
		JsonValue raw = jsonReader.parse(json);
		for (int i = 0, len = raw.size; i < len; ++i) {
			SkillEntry entry = jsonLoader.readValue(SkillEntry.class, raw.get(i));
			table.map.put(entry.id, entry);
		}
		return table;
	}
	
	public SkillEntry get(int id) {
		return map.get(id);
	}
	
	public static final class SkillEntry implements Json.Serializable {
		public int id;
		public String name;
		public String icon;
		public int type;
		public int maxLevel;
		public int index;
		public ProtectedInt[] levelupCost;
		public int[] parami1;
		public int[] parami2;
		public float[] paramf1;
		public float[] paramf2;
		public boolean leaf;
		
		@Override
		public void write(Json json) {
			
		}
		
		@Override
		public void read(Json json, JsonValue data) {
			id = data.getInt("id");
			name = data.getString("name");
			icon = data.getString("icon");
			type = data.getInt("type");
			index = data.getInt("index");
			maxLevel = data.getInt("max_level");
			leaf = data.getBoolean("leaf");
			// Costs go through UiUtils.toProtectedInts and are held as ProtectedInt values, while
			// the parami and paramf arrays stay primitive.
			levelupCost = UiUtils.toProtectedInts(json.fromJson(int[].class, data.getString("levelup_cost")));
			parami1 = json.fromJson(int[].class, data.getString("parami1"));
			parami2 = json.fromJson(int[].class, data.getString("parami2"));
			paramf1 = json.fromJson(float[].class, data.getString("paramf1"));
			paramf2 = json.fromJson(float[].class, data.getString("paramf2"));
		}
		
		
	}
}
