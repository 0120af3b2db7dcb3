/*
 * Loads timeline rows keyed by id. Each TimelineInfo keeps an id, a min and max pair, and four
 * arrays parsed from JSON strings: timeline with ratio, and eventTime with eventIds. The map is
 * private and reached only through get.
 */
package app.data;

import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

public class TimelineTable {
	public static class TimelineInfo implements Json.Serializable {
		public int id;
		public int min;
		public int max;
		
		public float[] timeline;
		public float[] ratio;
		
		public float[] eventTime;
		public int[] eventIds;

		@Override
		public void read(Json json, JsonValue jsonData) {
			this.id = jsonData.getInt("id");
			this.min = jsonData.getInt("min");
			this.max = jsonData.getInt("max");

			// Each of the four columns is a JSON array written as a string and parsed with
			// fromJson. read does not check that their lengths agree.
			this.timeline = json.fromJson(float[].class, jsonData.getString("timeline"));
			this.ratio = json.fromJson(float[].class, jsonData.getString("ratio"));
			this.eventTime = json.fromJson(float[].class, jsonData.getString("event_time"));
			this.eventIds = json.fromJson(int[].class, jsonData.getString("event_ids"));
		}

		@Override
		public void write(Json json) {

		}
	}

	private IntMap<TimelineInfo> entries = new IntMap<TimelineInfo>();

	private TimelineTable() {
	}

	public static TimelineTable load(String content, Json json,
			JsonReader reader) {
		TimelineTable table = new TimelineTable();
		JsonValue arrayData = reader.parse(content);
		for (int i = 0; i < arrayData.size; ++i) {
			JsonValue jsonData = arrayData.get(i);
			TimelineInfo entry = json.readValue(TimelineInfo.class, jsonData);
			// A repeated id replaces the earlier row.
			table.entries.put(entry.id, entry);
		}
		return table;
	}

	/**
	 * The argument is matched against the rows' id key. Returns null when no row has it.
	 */
	public TimelineInfo get(int panelId) {
		return entries.get(panelId);
	}

}
