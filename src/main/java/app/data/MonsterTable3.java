/*
 * Reads monster group definitions into a map keyed by id. Each row's skill ids and skill chances
 * are turned into a WeightedPool that serves as that group's skill set.
 */
package app.data;

import app.bounds.WeightedPool;

import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

/**
 * 怪物数据表
 * */

public class MonsterTable3 {
	
	IntMap<MonsterInfo> items = new IntMap<>();
	
	private MonsterTable3() {
	}

	public static MonsterTable3 load(String data, Json json, JsonReader reader) {
		MonsterTable3 monsterTable = new MonsterTable3();
		JsonValue root = reader.parse(data);
		for (int i = 0; i < root.size; i++) {
			JsonValue child = root.get(i);
			MonsterInfo mi = json.readValue(MonsterInfo.class, child);
			// A repeated id replaces the earlier row, and get returns null for an id that is
			// absent.
			monsterTable.items.put(mi.id, mi);
		}
		return monsterTable;
	}

	public MonsterInfo get(int id) {
		return items.get(id);
	}
	
	/**
	 * 怪物信息列表
	 * */
	public static final class MonsterInfo implements Json.Serializable {
		public int id;
		public int count;				// 怪物组的数量	
		public WeightedPool skills;	// 技能组
		public float minHp;
		public float maxHp;
		
		@Override
		public void read(Json json, JsonValue jsonData) {
			id = jsonData.getInt("id");
			count = jsonData.getInt("count");
			minHp = jsonData.getFloat("min_hp");
			maxHp = jsonData.getFloat("max_hp");
			
			// Both columns are JSON array text, such as "[1,2]", parsed a second time; the two
			// arrays go to addAll together as ids and chances.
			int[] skills_ = json.fromJson(int[].class, jsonData.getString("skills"));
			int[] skill_chances_ = json.fromJson(int[].class, jsonData.getString("skill_chance"));
			
			skills = new WeightedPool();
			skills.addAll(skills_, skill_chances_);
		}

		@Override
		public void write(Json json) {
			
		}
	}

}
