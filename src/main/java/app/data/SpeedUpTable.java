/*
 * Loads per-level speed-up rows into a map keyed by level for lookup with get. Each row holds a
 * speed factor, a level-up cost and an egg diamond value.
 */
package app.data;

import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

/**
 * 加速表, 记录对应等级的 带来的增进
 * */
public class SpeedUpTable {
	IntMap<SpeedUpLevel> levels;
	
	private SpeedUpTable() {
		levels = new IntMap<>();
	}
	
	public static SpeedUpTable load(String pet_data, Json json, JsonReader jsonReader) {
		JsonValue root = jsonReader.parse(pet_data);
		SpeedUpTable table = new SpeedUpTable();
		for (int i =0; i < root.size; i++) {
			JsonValue child = root.get(i);
			SpeedUpLevel p = json.readValue(SpeedUpLevel.class, child);
			// Rows are keyed by their level field rather than by position; a repeated level
			// overwrites the earlier row, and get returns null for a level absent from the data.
			table.levels.put(p.level, p);
		}
		
		return table;
	}

	public SpeedUpLevel get(int level) {
		return levels.get(level);
	}
	
	
	/**
	 * 单个等级的加速数据
	 * */
	public static final class SpeedUpLevel implements Json.Serializable {
		public int level;
		public float speedUp;
		public int levelupCost;
		public int eggDiamond;
		
		@Override
		public void write(Json json) {
			
		}
		
		@Override
		public void read(Json json, JsonValue jsonData) {
			level = jsonData.getInt("level");
			speedUp = jsonData.getFloat("speed_up");
			levelupCost = jsonData.getInt("levelup_cost");
			eggDiamond = jsonData.getInt("egg_diamond");
		}
		
	}
}
