/*
 * Loads skill records from a JSON array into a map keyed by skill id and offers lookup by id or by
 * exact orb list. Per-level values are stored as parallel arrays, and the getters pick the element
 * at the skill's current level.
 */
package app.data;

import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import java.util.Arrays;

public class SkillTable {
	IntMap<Skill> skillsById;

	public static class Skill implements Json.Serializable {

		public int skillId;

		public int skillType;
		public int castType;
		public String icon;
		public String name;
		public String description;

		/**
		 * Not set by read, so it stays 0 after loading, and the four param getters return the
		 * first element until a caller assigns a level. It must stay below each array's length, or
		 * the getters throw ArrayIndexOutOfBoundsException.
		 */
		public int level;
		public int cooldown;
		public float chantDuration;
		public int[] orbs;
		public int[] levelScores;
		public int[] param1s;
		public int[] param2s;

		public float[] floatParams1;
		public float[] floatParams2;

		public boolean hasOrb(int orbId) {
			for (int i = 0; i < orbs.length; i++) {
				if (orbs[i] == orbId) return true;
			}
			return false;
		}

		public float getFloatParam1() {
			return floatParams1[level];
		}

		public float getFloatParam2() {
			return floatParams2[level];
		}

		public int getParam1() {
			return param1s[level];
		}

		public int getParam2() {
			return param2s[level];
		}

		@Override
		public void write(Json json) {

		}

		@Override
		public void read(Json json, JsonValue data) {
			this.skillId = data.getInt("id");

			this.skillType = data.getInt("type");

			this.castType = data.getInt("cast_type");

			this.icon = data.getString("icon");
			this.name = data.getString("name");
			this.description = data.getString("desc");

			this.cooldown = data.getInt("cd");

			this.chantDuration = data.getFloat("chant_duration");

			this.orbs = json.fromJson(int[].class, data.getString("orbs"));

			this.levelScores = json.fromJson(int[].class, data.getString("level_score"));
			this.param1s = json.fromJson(int[].class, data.getString("parami1"));
			this.param2s = json.fromJson(int[].class, data.getString("parami2"));
			this.floatParams1 = json.fromJson(float[].class, data.getString("paramf1"));
			this.floatParams2 = json.fromJson(float[].class, data.getString("paramf2"));
		}
	}

	private SkillTable() {
		this.skillsById = new IntMap<>();
	}

	public static SkillTable load(String jsonText, Json json, JsonReader jsonReader) {
		SkillTable table = new SkillTable();

		JsonValue jsonData = jsonReader.parse(jsonText);
		for (int i = 0; i < jsonData.size; i++) {
			JsonValue entity = jsonData.get(i);

			Skill skill = json.readValue(Skill.class, entity);
			table.skillsById.put(skill.skillId, skill);
		}

		return table;
	}

	public Skill get(int skillId) {
		return skillsById.get(skillId);
	}

	public Skill findByOrbs(int[] orbs) {
		for (Skill skill : skillsById.values()) {
			// Arrays.equals compares element by element in order, so [1, 2] does not match [2, 1].
			// With no match the result is null; if several skills qualify, it is whichever one the
			// map's unordered iteration reaches first.
			if (Arrays.equals(orbs,skill.orbs)) {
				return skill;
			}
		}
		return null;
	}

	public IntMap<Skill> getSkillsById() {
		// Exposes the live map, not a copy.
		return skillsById;
	}
}
