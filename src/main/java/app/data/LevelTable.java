/*
 * Loads level rows keyed by id. Each LevelInfo carries per-level arrays (scores, costs,
 * parameters) and a levelCounter. The getters read the slot for the current counter, so counter 1
 * maps to index 0. A counter of 0 short-circuits to a fixed value instead of indexing. isMaxLevel
 * compares the counter with the number of levelScore entries.
 */
package app.data;

import app.bounds.ProtectedInt;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

public class LevelTable {
	public static class LevelInfo implements Json.Serializable {
		public int id;
		public String name;
		public String spriteName;

		public int index;
		
		public int[] levelScore;
		public int[] levelupCost;

		public int[] parami1;
		public int[] parami2;

		public int[] attachParami1;
		public float[] attachParamF1;

		public int unlockType;
		public int unlockParam;

		/**
		 * One-based current level, starting at 1 and read through get(). Each getter indexes its
		 * array at this value minus one, so the counter must not exceed that array's length.
		 */
		public ProtectedInt levelCounter = new ProtectedInt(1);

		/**
		 * For example, counter 3 reads attachParamF1[2], while counter 0 returns 0 without
		 * touching the array.
		 */
		public float getAttachParamF1() {
			int lc = levelCounter.get();
			if (lc == 0) {
				return 0;
			}
			return attachParamF1[lc - 1];
		}

		public int getAttachParami1() {
			int lc = levelCounter.get();
			if (lc == 0) {
				return 0;
			}
			return attachParami1[lc - 1];
		}

		public int getLevelScore() {
			int lc = levelCounter.get();
			if (lc == 0) {
				return 0;
			}
			return levelScore[lc - 1];
		}

		/**
		 * With a counter of 0 this returns -1 rather than 0, as do getParami1 and getParami2.
		 */
		public int getLevelupCost() {
			int lc = levelCounter.get();
			if (lc == 0) {
				return -1;
			}
			return levelupCost[lc - 1];
		}

		public int getParami1() {
			int lc = levelCounter.get();
			if (lc == 0) {
				return -1;
			}
			return parami1[lc - 1];
		}

		public int getParami2() {
			int lc = levelCounter.get();
			if (lc == 0) {
				return -1;
			}
			return parami2[lc - 1];
		}

		/**
		 * With 5 levelScore entries, counters of 5 and above count as max level, while 4 does not.
		 */
		public boolean isMaxLevel() {
			return levelCounter.get() >= levelScore.length;
		}

		@Override
		public void read(Json json, JsonValue jsonData) {
			this.id = jsonData.getInt("id");
			this.name = jsonData.getString("name");
			this.spriteName = jsonData.getString("sprite_name");
			this.index = jsonData.getInt("index");

			// Each array column is a JSON array stored as a string and parsed with fromJson.
			this.levelupCost = json.fromJson(int[].class,
					jsonData.getString("levelup_cost"));

			this.parami1 = json.fromJson(int[].class,
					jsonData.getString("parami1"));
			this.parami2 = json.fromJson(int[].class,
					jsonData.getString("parami2"));
			this.levelScore = json.fromJson(int[].class,
					jsonData.getString("level_score"));

			this.attachParami1 = json.fromJson(int[].class,
					jsonData.getString("attach_parami1"));
			this.attachParamF1 = json.fromJson(float[].class,
					jsonData.getString("attach_paramf1"));
			
			this.unlockType = jsonData.getInt("unlock_type");
			this.unlockParam = jsonData.getInt("unlock_param");
		}

		@Override
		public void write(Json json) {
		}
	}

	/**
	 * Keyed by id. A repeated id keeps the last row read.
	 */
	IntMap<LevelInfo> entries = new IntMap<LevelInfo>();

	private LevelTable() {
	}

	public static LevelTable load(String content, Json json,
			JsonReader reader) {
		LevelTable pt = new LevelTable();
		JsonValue arrayData = reader.parse(content);
		for (int i = 0; i < arrayData.size; ++i) {
			JsonValue jsonData = arrayData.get(i);
			LevelInfo pi = json.readValue(LevelInfo.class,
					jsonData);
			pt.entries.put(pi.id, pi);
		}
		return pt;
	}

	public LevelInfo get(int id) {
		return entries.get(id);
	}

	public IntMap<LevelInfo> getEntries() {
		return entries;
	}

}
