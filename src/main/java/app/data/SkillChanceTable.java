/*
 * Loads skill chance rows, each tying a player id to a skill id and a chance, into a flat list in
 * file order.
 */
package app.data;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

/**
 * 按 playerId 记录技能概率的表
 * */
public class SkillChanceTable {
	Array<SkillChance> chances;
	
	private SkillChanceTable() {
		chances = new Array<>();
	}
	
	public static SkillChanceTable load(String data, Json json, JsonReader reader) {
		SkillChanceTable table = new SkillChanceTable();
		JsonValue root = reader.parse(data);
		for (int i = 0; i < root.size; i++) {
			SkillChance s = json.readValue(SkillChance.class, root.get(i));
			// No index by playerId is built, so finding a player's rows means scanning getAll;
			// duplicate rows are all kept.
			table.chances.add(s);
		}
		return table;
	}
	
	/**
	 * Returns the table's own list rather than a copy.
	 */
	public Array<SkillChance> getAll(){
		return chances;
	}
	/**
	 * 单条技能概率
	 * */
	public static final class SkillChance implements Json.Serializable {
		public int playerId;
		public int skillId;
		public int chance;
		
		@Override
		public void read(Json json, JsonValue jsonData) {
			playerId = jsonData.getInt("player_id");
			skillId = jsonData.getInt("skill_id");
			chance = jsonData.getInt("chance");
		}

		@Override
		public void write(Json json) {
			
		}
	}
}
