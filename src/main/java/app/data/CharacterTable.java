/*
 * Reads character rows from a JSON array into CharacterInfo objects keyed by id. Each row's read
 * copies scalar columns and parses unlock_points, parami1 and paramf1, which hold JSON arrays
 * encoded as strings. get looks up one character, and getEntries hands out the map itself.
 */
package app.data;

import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

public class CharacterTable {

	public static final class CharacterInfo implements Json.Serializable {
		public int id;
		public String name;
		public String icon;

		public int normalLevel;
		public int foreignLevel;

		/**
		 * read never sets extra, so it stays 0 on loaded rows.
		 */
		public int extra;

		public float normalLand;
		public float foreignLand;

		public int[] unlockPoints;

		public int[] intParams1;
		public float[] floatParams1;

		@Override
		public void read(Json json, JsonValue jsonData) {
			this.id = jsonData.getInt("id");
			this.name = jsonData.getString("name");
			this.icon = jsonData.getString("icon");
			
			this.normalLand = jsonData.getFloat("normal_land");
			this.foreignLand = jsonData.getFloat("foreign_land");

			this.normalLevel = jsonData.getInt("normal_level");
			this.foreignLevel = jsonData.getInt("foreign_level");

			// The string column is parsed again into an int array. The two parameter columns below
			// work the same way.
			this.unlockPoints = json.fromJson(int[].class,
					jsonData.getString("unlock_points"));
			
			this.intParams1 = json.fromJson(int[].class,
					jsonData.getString("parami1"));
			this.floatParams1 = json.fromJson(float[].class,
					jsonData.getString("paramf1"));
		}

		@Override
		public void write(Json json) {
		}
	}

	IntMap<CharacterInfo> entries = new IntMap<CharacterInfo>();

	private CharacterTable() {
	}

	public static CharacterTable load(String content, Json json,
			JsonReader reader) {
		CharacterTable pt = new CharacterTable();
		JsonValue arrayData = reader.parse(content);
		for (int i = 0; i < arrayData.size; ++i) {
			JsonValue jsonData = arrayData.get(i);
			CharacterInfo pi = json.readValue(CharacterInfo.class,
					jsonData);
			// A repeated id overwrites the earlier character.
			pt.entries.put(pi.id, pi);
		}
		return pt;
	}

	public CharacterInfo get(int id) {
		return entries.get(id);
	}

	/**
	 * Returns the backing map, not a copy, so changes made through it are seen by later get calls.
	 */
	public IntMap<CharacterInfo> getEntries() {
		return entries;
	}

}
