/*
 * Reads monster stat records from a JSON array and indexes them by monster id. load fills the map
 * through Json.readValue and Monster.read, and get looks entries up.
 */
package app.data;

import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

public class MonsterTable2 {
	IntMap<Monster> monstersById;

	public static final class Monster implements Json.Serializable {
		public int monsterId;
		public String icon;
		public String name;
		public int hp;
		public int damage;
		public int criDamage;
		public int criChance;
		public int agility;

		@Override
		public void write(Json json) {}

		@Override
		public void read(Json json, JsonValue data) {
			// Every key here is required: JsonValue.getInt and getString throw
			// IllegalArgumentException when a named key is missing.
			this.monsterId = data.getInt("id");
			this.name = data.getString("name");
			this.icon = data.getString("icon");
			this.hp = data.getInt("hp");
			this.damage = data.getInt("dmg");
			this.criDamage = data.getInt("cri_dmg");
			this.criChance = data.getInt("cri_chance");
			this.agility = data.getInt("agility");
		}
	}

	private MonsterTable2() {
		this.monstersById = new IntMap<>();
	}

	public static MonsterTable2 load(String jsonText, Json json, JsonReader jsonReader) {
		MonsterTable2 table = new MonsterTable2();

		JsonValue jsonData = jsonReader.parse(jsonText);
		for (int i = 0; i < jsonData.size; i++) {
			JsonValue entity = jsonData.get(i);

			Monster monster = json.readValue(Monster.class, entity);
			// Records sharing an id keep only the last one read.
			table.monstersById.put(monster.monsterId, monster);
		}

		return table;
	}

	public Monster get(int monsterId) {
		// Null when the id is unknown.
		return monstersById.get(monsterId);
	}
}
