/*
 * Builds the monster catalogue from two JSON arrays: one of monster definitions (MonsterInfo) and
 * one of per-level spawn rows (MonsterSpawn). load reads the definitions first and registers elite
 * ones in GameData.miniBossIds. It then attaches each spawn row to its monster and adds its hp and
 * dmg to two running sums. Finally it sorts each monster's spawns by level. verify later
 * recomputes those sums from the current spawn data and reports a mismatch through GameUtils.
 */
package app.data;

import app.battle.GameUtils;
import app.bounds.UiUtils;
import app.game2.GameData;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import java.util.Comparator;

public class MonsterTable {

	/**
	 * Stats of one monster at one level, plus optional extras that have defaults.
	 */
	public static final class MonsterSpawn implements Json.Serializable {
		public int monsterId;
		public int level;
		
		public long hp;
		public long dmg;

		public int skillId;
		public float chance;
		public int bonus;
		public float crit;
		/** Entrance effect; 0 = none. */
		public int enterEffect;
		/** Skin of the monster's skeleton; null keeps the default one. */
		public String skin;
		/** Multiplier on the monster's speed. */
		public float speedFactor = 1f;
		/** x where a charging monster (behaviour 5) stops its rush when it meets no defender. */
		public float chargeX = 180f;

		@Override
		public void read(Json json, JsonValue jsonData) {
			this.monsterId = jsonData.getInt("m");
			this.level = jsonData.getInt("l");
			this.hp = jsonData.getLong("d");
			this.dmg = jsonData.getLong("h");
			this.skillId = jsonData.getInt("s");
			this.chance = jsonData.getFloat("c");
			this.crit = jsonData.getFloat("cr");
			this.bonus = jsonData.getInt("b");
			// ee, skin, sf and cx may be missing from a row. The fields then get 0, null, 1 and
			// 180, matching their initializers. The keys above have no default.
			this.enterEffect = jsonData.getInt("ee", 0);
			this.skin = jsonData.getString("skin", null);
			this.speedFactor = jsonData.getFloat("sf", 1f);
			this.chargeX = jsonData.getFloat("cx", 180f);
		}

		@Override
		public void write(Json json) {
		}
	}

	public static class MonsterInfo implements Json.Serializable {

		public int id;
		public int behavior;
		public int intervalSkillId;
		public int interval;
		
		public int width;
		public int height;
		public int radius;
		public int deadAction;
		public String move;
		public String idle;
		
		public Array<String> attack;
		
		public boolean elite;
		public String sfxAttack;
		public String sfxDead;

		public int[] skillIds;
		public int[] skillChances;
		
		public float hpScale;
		public float dmgScale;

		public float ctSpeed;
		public float ctCriChance;
		public int ctBombId;
		public int ctBombId2;
		
		public int summonWeight;
		
		public float[] ctCdRegion2;
		public float[] ctHp;
		public float[] ctDmg;
		
		public float[] ct2Hp;
		public float[] ct2Dmg;

		/** Base reward of a generated (endless mode) spawn. */
		public int reward;
		/** Skin of the monster's skeleton; null keeps the default one. */
		public String skin;

		/**
		 * Spawn rows for this monster. load fills this list and sorts it by ascending level.
		 */
		private Array<MonsterSpawn> spawns = new Array<MonsterSpawn>();

		/**
		 * Linear search that returns the first spawn with this level, or null if none matches.
		 */
		public MonsterSpawn getSpawn(int level) {
			for (int i = 0; i < spawns.size; i++) {
				MonsterSpawn ms = spawns.get(i);
				if (ms.level == level) {
					return ms;
				}
			}
			return null;
		}
		

		@Override
		public void read(Json json, JsonValue jsonData) {
			this.id = jsonData.getInt("id");
			this.move = jsonData.getString("move");
			this.width = jsonData.getInt("width");
			this.height = jsonData.getInt("height");
			this.radius = jsonData.getInt("r");
			this.deadAction = jsonData.getInt("dead_action");
			// The attack column is a JSON array stored as a string, parsed into an Array of names.
			this.attack = new Array<String>(json.fromJson(String[].class, jsonData
					.getString("attack")));
			this.elite = jsonData.getBoolean("elite");
			// idle and both sound names go through UiUtils.normalize, while move is kept as read.
			this.idle = UiUtils.normalize(jsonData.getString("idle"));

			this.sfxDead = UiUtils.normalize(jsonData.getString("sfx_dead"));
			this.sfxAttack = UiUtils.normalize(jsonData.getString("sfx_attack"));
			
			this.behavior = jsonData.getInt("behavior");
			this.intervalSkillId = jsonData.getInt("interval_skill_id");
			this.interval = jsonData.getInt("interval");
			
			this.skillIds = json.fromJson(int[].class,
					jsonData.getString("skill_ids"));
			this.skillChances = json.fromJson(int[].class,
					jsonData.getString("skill_chances"));
			
			this.hpScale = jsonData.getFloat("hp_scale");
			this.dmgScale = jsonData.getFloat("dmg_scale");

			this.ctSpeed = jsonData.getFloat("ct_speed");
			this.ctCriChance = jsonData.getFloat("ct_cri_chance");
			this.ctBombId = jsonData.getInt("ct_bomb_id");
			this.ctBombId2 = jsonData.getInt("ct_bomb_id2");
			
			this.summonWeight = jsonData.getInt("summon_weight");
			
			this.ctCdRegion2 = json.fromJson(float[].class,
					jsonData.getString("ct_cd_region"));
			this.ctHp = json.fromJson(float[].class,
					jsonData.getString("ct_hp"));
			this.ctDmg = json.fromJson(float[].class,
					jsonData.getString("ct_dmg"));

			this.ct2Hp = json.fromJson(float[].class,
					jsonData.getString("ct2_hp"));
			this.ct2Dmg = json.fromJson(float[].class,
					jsonData.getString("ct2_dmg"));

			// reward defaults to 0 and skin to null when the row omits them.
			this.reward = jsonData.getInt("reward", 0);
			this.skin = jsonData.getString("skin", null);
		}

		@Override
		public void write(Json json) {
		}
	}

	
	/**
	 * Sums of every spawn's hp and dmg, taken during load. verify compares freshly computed sums
	 * against these.
	 */
	long checksumHp;
	long checksumDmg;

	IntMap<MonsterInfo> monsters = new IntMap<MonsterInfo>();

	private MonsterTable() {
	}

	public static MonsterTable load(String content, String spaenContent, Json json,
			JsonReader reader) {
		MonsterTable pt = new MonsterTable();
		JsonValue arrayData = reader.parse(content);
		for (int i = 0; i < arrayData.size; ++i) {
			JsonValue jsonData = arrayData.get(i);
			MonsterInfo pi = json.readValue(MonsterInfo.class,
					jsonData);
			pt.monsters.put(pi.id, pi);
			// The contains check keeps each elite id in the shared list only once.
			if (pi.elite && !GameData.miniBossIds.contains(pi.id)) {
				GameData.miniBossIds.add(pi.id);
			}
		}
		
		// This second pass depends on the first. Every spawn's monsterId must name a monster read
		// above; otherwise get returns null and the add throws NullPointerException.
		arrayData = reader.parse(spaenContent);
		for (int i = 0; i < arrayData.size; ++i) {
			JsonValue jsonData = arrayData.get(i);
			MonsterSpawn spawn = json.readValue(MonsterSpawn.class,
					jsonData);
			pt.monsters.get(spawn.monsterId).spawns.add(spawn);
			// The sums are kept as longs. For example, spawns with hp 100 and 250 leave checksumHp
			// at 350.
			pt.checksumHp += spawn.hp;
			pt.checksumDmg += spawn.dmg;
		}
		
		// Orders spawns by ascending level. Equal levels compare as 0.
		Comparator<MonsterSpawn> comp = new Comparator<MonsterSpawn>(){

			@Override
			public int compare(MonsterSpawn o1, MonsterSpawn o2) {
				if(o1.level > o2.level){
					return 1;
				}
				if(o1.level < o2.level){
					return -1;
				}
				return 0;
			}};
		for(MonsterInfo mi : pt.monsters.values()){
			mi.spawns.sort(comp);
		}
		
		return pt;
	}
	
	// recomputes the spawn sums and reports if they differ from those taken at load time
	public void verify() {
		// These locals shadow the fields, so the stored load-time sums stay untouched for the
		// comparison below.
		long checksumHp = 0;
		long checksumDmg = 0;
		
		for (MonsterInfo info : monsters.values()) {
			for (int i = 0, size = info.spawns.size; i < size; i++) {
				MonsterSpawn ms = info.spawns.get(i);
				checksumHp += ms.hp;
				checksumDmg += ms.dmg;
			}
		}
		
		// A difference in either sum triggers the report. verify returns nothing and changes no
		// state.
		if (checksumHp != this.checksumHp || checksumDmg != this.checksumDmg) {
			GameUtils
					.reportMachine("monster data has been modified.");
		}
	}

	public MonsterInfo getMonster(int id) {
		return monsters.get(id);
	}

	/**
	 * Returns the live map, not a copy.
	 */
	public IntMap<MonsterInfo> getMonsters() {
		return monsters;
	}



}
