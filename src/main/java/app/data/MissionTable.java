/*
 * Maps mission ids to their list of wave ids. Each row of the JSON array gives mission_id and a
 * waves array encoded as a string. load fills the map once, and get returns null for an unknown
 * mission.
 */
package app.data;

import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

public class MissionTable {

	public static final class MissionInfo implements Json.Serializable {
		public int missionId;
		
		public int[] waves;
		
		@Override
		public void read(Json json, JsonValue jsonData) {
			missionId = jsonData.getInt("mission_id");
			// The waves string is parsed a second time into an int array.
			waves = json.fromJson(int[].class, jsonData.getString("waves"));
		}

		@Override
		public void write(Json json) {
		}
	}

	IntMap<MissionInfo> entries = new IntMap<MissionInfo>();

	private MissionTable() {
	}

	public static MissionTable load(String content, Json json,
			JsonReader reader) {
		MissionTable table = new MissionTable();
		JsonValue arrayData = reader.parse(content);
		
		for (int i = 0; i < arrayData.size; ++i) {
			JsonValue jsonData = arrayData.get(i);
			MissionInfo entry = json
					.readValue(MissionInfo.class, jsonData);
			// Keyed by mission_id, so a later row with the same id replaces the earlier one.
			table.entries.put(entry.missionId, entry);
		}
		return table;
	}

	public MissionInfo get(int id) {
		return entries.get(id);
	}
}
