/*
 * Loads unlock rows from a JSON array into UnlockInfo objects keyed by id. Each row holds display
 * strings and two unlock amounts, one in fragments and one in diamonds. get looks up one row, and
 * getEntries exposes the live map.
 */
package app.data;

import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

public class UnlockTable {

	public static final class UnlockInfo implements Json.Serializable {
		public int id;
		public String icon;
		public String name;

		public String desc;

		public int unlockFragment;
		public int unlockDiamond;

		@Override
		public void read(Json json, JsonValue jsonData) {
			this.id = jsonData.getInt("id");
			this.name = jsonData.getString("name");
			this.icon = jsonData.getString("icon");

			this.desc = jsonData.getString("desc");
			// All six keys are read without defaults, so each row must contain them.
			this.unlockDiamond = jsonData.getInt("unlock_diamond");
			this.unlockFragment = jsonData.getInt("unlock_fragment");
		}

		@Override
		public void write(Json json) {
		}
	}

	IntMap<UnlockInfo> entries = new IntMap<UnlockInfo>();

	private UnlockTable() {
	}

	public static UnlockTable load(String content, Json json, JsonReader reader) {
		UnlockTable pt = new UnlockTable();
		JsonValue arrayData = reader.parse(content);
		for (int i = 0; i < arrayData.size; ++i) {
			JsonValue jsonData = arrayData.get(i);
			UnlockInfo pi = json.readValue(UnlockInfo.class, jsonData);
			// A repeated id overwrites the earlier row.
			pt.entries.put(pi.id, pi);
		}
		return pt;
	}

	public UnlockInfo get(int id) {
		return entries.get(id);
	}

	public IntMap<UnlockInfo> getEntries() {
		return entries;
	}
}
