/*
 * Loads epic artifact definitions keyed by id. Each one carries level-up costs, per-level
 * parameter arrays and level triggers parsed from JSON text, plus a mutable level held in a
 * ProtectedInt. load builds the map, and get and getAll read it. The info objects answer
 * level-dependent queries by combining those arrays with the current level.
 */
package app.data;

import app.bounds.ProtectedInt;

import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import java.util.Arrays;

public class EpicArtifactTable {
	IntMap<EpicArtifactInfo> artifacts;
	
	private EpicArtifactTable() {
		artifacts = new IntMap<>();
	}
	
	public static EpicArtifactTable load(String data, Json json, JsonReader reader) {
		EpicArtifactTable table = new EpicArtifactTable();
		
		JsonValue root = reader.parse(data);
		for (int i =0; i < root.size; i++) {
			JsonValue child = root.get(i);
			EpicArtifactInfo a = json.readValue(EpicArtifactInfo.class, child);
			table.artifacts.put(a.id, a);
		}
		return table;
	}
	
	public EpicArtifactInfo get(int id) {
		return artifacts.get(id);
	}
	
	public IntMap<EpicArtifactInfo> getAll() {
		return artifacts;
	}
	
	public static final class EpicArtifactInfo implements Json.Serializable {
		public int id; 
		public int goldenFragment;
		public int maxLevel;
		public String icon;
		public String artName;
		public String artDesc;
		public String legendName;
	
		public int[] levelupCost; 
		public int[] parami1;
	
		public int[] parami2;
		public float[] paramf1;
		public float[] paramf2;
	
		/**
		 * The row data never sets this field, so each loaded entry starts at level 0.
		 */
		public ProtectedInt level = new ProtectedInt(0);
		public int trigger;
		
		public int[] levelTriggers;
	
		public String name; 
		public String desc;

		public void read(Json json, JsonValue jsonData) {
			id = jsonData.getInt("id");
			maxLevel = jsonData.getInt("max_level");
			goldenFragment = jsonData.getInt("golden_fragment");
	
			icon = jsonData.getString("icon");
	
			artName = jsonData.getString("art_name");
			artDesc = jsonData.getString("art_desc");
			legendName = jsonData.getString("legend_name");
	
			trigger = jsonData.getInt("trigger");
			// These columns hold JSON arrays written as strings, such as "[10,20,30]", so each one
			// is parsed again with json.fromJson into a primitive array.
			levelupCost = json.fromJson(int[].class, jsonData.getString("levelup_cost"));
			parami1 = json.fromJson(int[].class, jsonData.getString("parami1"));
			parami2 = json.fromJson(int[].class, jsonData.getString("parami2"));
			paramf1 = json.fromJson(float[].class, jsonData.getString("paramf1"));
			paramf2 = json.fromJson(float[].class, jsonData.getString("paramf2"));
			levelTriggers = json.fromJson(int[].class, jsonData.getString("level_triggers"));
	
			name = jsonData.getString("name");
			desc = jsonData.getString("desc");
		}

		public void write(Json json) {
		}
		
		/**
		 * Builds a lookup key by appending the number; for example, desc "art_d" with id 3 gives
		 * "art_d3".
		 */
		public String getDescKey(int id) {
			return desc + id;
		}
		
		public String getNameKey(int id) {
			return name + id;
		} 
		
		/** 仅对 id 为 9 的宝物, 在已达到的等级内查找宠物对应的参数 */
		public float getParamF(int pet) {
			if (id != 9) {
				return 0;
			}
			int max = level.get();
			// Scans only the first level entries of parami1 and pairs a match with paramf1 at the
			// same position. For level 2 and parami1 [4, 7, ...], a pet of 7 returns paramf1[1].
			// Both arrays need at least level entries.
			for (int i = 0; i < max; i++) {
				if (pet == parami1[i]) {
					return paramf1[i];
				}
			}
			return 0; 
		}
		
		public int getLevelTrigger(int pos) {
			// Positions past the end give 0 rather than throwing; a negative pos still throws.
			if (pos < levelTriggers.length) {
				return levelTriggers[pos];
			}
			return  0;
		}
		
		@Override
		public String toString() {
			return "EpicArtifactInfo [id=" + id + ", goldenFragment=" + goldenFragment + ", maxLevel=" + maxLevel
					+ ", icon=" + icon + ", artifactName=" + artName + ", artifactDesc=" + artDesc + ", legendName="
					+ legendName + ", levelupCost=" + Arrays.toString(levelupCost) + ", parami1="
					+ Arrays.toString(parami1) + ", parami2=" + Arrays.toString(parami2) + ", paramf1="
					+ Arrays.toString(paramf1) + ", paramf2=" + Arrays.toString(paramf2) + ", level=" + level + ", trigger="
					+ trigger + ", levelTriggers=" + Arrays.toString(levelTriggers) + ", name=" + name + ", desc=" + desc
					+ "]";
		} 

		
	}
}
