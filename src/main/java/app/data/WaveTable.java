/*
 * Loads wave spawn entries from a JSON array and keeps them in one Array ordered by the comparator
 * in load, so getWaves hands callers the entries already sorted. Wave.read maps the short JSON
 * keys onto each entry's fields.
 */
package app.data;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import java.util.Comparator;

public class WaveTable {
	Array<Wave> waves;

	public static final class Wave implements Json.Serializable {
		public int mission;
		public int alienId;
		public int alienLevel;
		public float tick;
		public int spawnType;
		public int spawnParam1;
		public int wave;
		/** Entrance effect played when the wave spawns; 0 = none. */
		public int enterEffect;

		/**
		 * The four reference fields are not filled by read and stay null after load.
		 */
		public MonsterTable.MonsterSpawn alienRef;
		/** Scaled boss of a generated boss wave (spawn type 10). */
		public BossTable.BossInfo boss;
		public MissionTable.MissionInfo missionRef;

		public PetTable2.PetInfo itemRef;

		@Override
		public void write(Json json) {
		}

		@Override
		public void read(Json json, JsonValue data) {
			this.mission = data.getInt("m");
			this.alienId = data.getInt("aid");
			this.alienLevel = data.getInt("lv");
			this.tick = data.getFloat("t");
			this.spawnType = data.getInt("st");
			this.spawnParam1 = data.getInt("p1");
			this.wave = data.getInt("w");
			// The ee key is optional and defaults to 0; the other keys throw
			// IllegalArgumentException if absent.
			this.enterEffect = data.getInt("ee", 0);
		}

		@Override
		public String toString() {
			// enterEffect and the reference fields are left out of this text.
			return "ChapterWaveInfo [, mission=" + mission + ", alienId=" + alienId + ", alienLevel=" + alienLevel + ", tick=" + tick
				+ ", spawnType=" + spawnType + ", spawnParam1=" + spawnParam1 + " wave=" + wave + "]";
		}

	}

	private WaveTable() {
		waves = new Array<>();
	}

	public static WaveTable load(String jsonText, Json json, JsonReader jsonReader) {
		WaveTable table = new WaveTable();

		JsonValue jsonData = jsonReader.parse(jsonText);
		for (int i = 0; i < jsonData.size; i++) {
			JsonValue entity = jsonData.get(i);

			Wave wave = json.readValue(Wave.class, entity);
			table.waves.add(wave);
		}

		// Order by wave, then by tick
		Comparator<Wave> comparatorWaveTick = new Comparator<Wave>() {
			@Override
			public int compare(Wave o1, Wave o2) {
				if (o1.wave < o2.wave) return -1;
				if (o1.wave > o2.wave) return 1;

				// Example: (wave 1, tick 2), (wave 1, tick 0.5), (wave 0, tick 9) sort to (0, 9),
				// (1, 0.5), (1, 2). Entries equal on both wave and tick compare as 0.
				if (o1.tick > o2.tick) return 1;
				if (o1.tick < o2.tick) return -1;

				return 0;
			}
		};
		table.waves.sort(comparatorWaveTick);

		return table;
	}

	public Array<Wave> getWaves() {
		return waves;
	}
}
