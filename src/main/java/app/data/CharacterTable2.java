/*
 * Loads character rows from a JSON array into a map keyed by each row's type, not by an id. Each
 * entry also carries a mutable level that starts at -1, and the skill and max-level queries are
 * computed from it against the arrays read from data.
 */
package app.data;

import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import app.bounds.ProtectedInt;
import app.bounds.UiUtils;

public class CharacterTable2 { 
	IntMap<CharacterEntry> map = new IntMap<>();
	
	private CharacterTable2() {
		
	}
	
	public static CharacterTable2 load(String json, Json jsonLoader, JsonReader jsonReader) {
		CharacterTable2 table = new CharacterTable2();
		JsonValue raw = jsonReader.parse(json);
		for (int i = 0, len = raw.size; i < len; ++i) {
			CharacterEntry entry = jsonLoader.readValue(CharacterEntry.class, raw.get(i));
			table.map.put(entry.type, entry);
		}
		return table;
	}
	
	public CharacterEntry get(int id) {
		return map.get(id); 
	}
	
	/**
	 * Returns the live map, so changes made through it affect later get calls.
	 */
	public IntMap<CharacterEntry> getAll() {
		return map;
	}
	
	public static final class CharacterEntry implements Json.Serializable {
		public int type;
		public int category;
		public int chance;
		public int grade;
		public int cd;
		public int cdOffset; 
		public String name;
		public String icon;
		public int maxLevel;
		public int[] skillIds;
		public ProtectedInt[] levelupCost;
		
		/**
		 * -1 means no level reached yet; otherwise the level is a zero-based index into skillIds.
		 */
		public ProtectedInt level = new ProtectedInt(-1);  
		
		public int getCurrentSkillId() {
			int current = level.get();
			// At level -1 there is no skill, so -1 is returned instead of indexing skillIds.
			if (current < 0) {
				return -1;
			}
			return skillIds[current];
		}
		
		public int getLevel() {
			return level.get();
		}
		
		/**
		 * Levels run from 0 to maxLevel - 1, so with maxLevel 5, level 4 counts as max.
		 */
		public boolean isMaxLevel() {
			return level.get() >= maxLevel - 1;
		}
		
		@Override
		public void write(Json json) {
			
		}
		
		@Override
		public void read(Json json, JsonValue data) {
			type = data.getInt("type");
			category = data.getInt("category");
			chance = data.getInt("chance");
			grade = data.getInt("grade");
			cd = data.getInt("cd");
			cdOffset = data.getInt("cd_offset"); 
			name = data.getString("name"); 
			icon = data.getString("icon");
			maxLevel = data.getInt("max_level");
			// skill_ids and levelup_cost are JSON arrays stored as strings and parsed again here.
			skillIds = json.fromJson(int[].class, data.getString("skill_ids"));
			levelupCost = UiUtils.toProtectedInts(json.fromJson(int[].class, data.getString("levelup_cost")));
		} 
		
	}
}
