/*
 * Parses a JSON array of entries, builds each DropEntry through its own read method and stores it
 * by id; get gives null for an id the table does not hold.
 */
package app.data;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

/**
 * Gem name entries by id: the text key, icon, color and rarity of a gem, and the chances and
 * multipliers of its attributes.
 */
public class DropTable {
	IntMap<DropEntry> entries = new IntMap<>();

	/**
	 * Private, so tables can only be made through load.
	 */
	private DropTable() {

	}

	public static DropTable load(String json, Json jsonLoader, JsonReader reader) {
		DropTable table = new DropTable();
		JsonValue raw = reader.parse(json);
		// Entries are stored by id, so a later entry with the same id replaces the earlier one.
		for (int i = 0; i < raw.size; ++i) {
			DropEntry entry = jsonLoader.readValue(DropEntry.class, raw.get(i));
			table.entries.put(entry.id, entry);
		}
		return table;
	}

	public DropEntry get(int id) {
		return entries.get(id);
	}

	public static class DropEntry implements Json.Serializable {
		public int id;
		public int rarity;
		/**
		 * Number of primary attributes, listed first among a gem's attributes.
		 */
		public int count;
		public long baseValue;
		public float multiplier;
		public String nameKey;
		public String icon;
		public Color color;
		/**
		 * Chance of each attribute slot being rolled when a gem of this name is made.
		 */
		public float[] probs;
		/**
		 * Exp multiplier of each attribute index.
		 */
		public float[] multipliers;

		@Override
		public void read(Json json, JsonValue jsonData) {
			// id has no default, so an entry without it fails the whole load; rarity, count and
			// base_value default to 0 and multiplier to 1.
			id = jsonData.getInt("id");
			rarity = jsonData.getInt("rarity", 0);
			count = jsonData.getInt("count", 0);
			baseValue = jsonData.getLong("base_value", 0);
			multiplier = jsonData.getFloat("multiplier", 1);
			nameKey = jsonData.getString("name");
			icon = jsonData.getString("icon");
			// getString needs a string value, so both arrays are read as JSON text and parsed a
			// second time; a missing probs gives an empty array and a missing multipliers gives
			// [1].
			probs = json.fromJson(float[].class, jsonData.getString("probs", "[]"));
			multipliers = json.fromJson(float[].class, jsonData.getString("multipliers", "[1]"));
			try {
				// A missing or malformed color falls back to white instead of failing the load.
				color = Color.valueOf(jsonData.getString("color"));
			} catch (Exception e) {
				color = Color.WHITE;
			}
		}

		@Override
		public void write(Json json) {

		}
	}
}
