/*
 * Loads boss rows from a JSON array and groups them by boss id, so one id can carry several rows
 * that differ by lv. Each row becomes a BossInfo through its read method. read copies scalar
 * columns directly and parses several columns whose values are JSON arrays stored as strings.
 * Callers pick a row with get(bossId, level). copyFrom lets an existing BossInfo take over another
 * one's values.
 */
package app.data;

import app.bounds.WeightedPool;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

public class BossTable {
	public static final class BossInfo implements Json.Serializable {
		public int id;
		public String name;
		public String skelName;
		public int resId;
		public int lv;
		public long dmg;
		public long hp;
		public int spd;
		public float cd;
		public int bomb;

		public float criChance;
		public float criDmg;
		public int behavior;
		public float w;
		public float h;

		public Array<String> attack;

		// 时间间隔技能
		public int intervalSkillId;
		public int interval;

		// 怒气
		public int ragePkg;
		public int[] rageSk;
		public float[] rageHp;

		public int[] skillIds;
		public int[] skillChances;
		public float hpScale;
		public float dmgScale;

		public float[] ctCdRegion;
		public float[] ctHp;
		public float[] ctDmg;

		/**
		 * Weighted pool created once per BossInfo. read and copyFrom clear it and refill it in
		 * place rather than replacing it.
		 */
		public WeightedPool swipe = new WeightedPool();

		/** In percent; 100 unless the row gives another value. */
		public int percent = 100;
		public int variant;
		/** Skin of the boss's skeleton; null keeps the default one. */
		public String skin;

		/**
		 * Scalars and references are assigned directly, so attack, skillIds and skillChances end
		 * up shared with the source. rageHp and rageSk get fresh copies, and swipe is refilled in
		 * place. Both rage arrays of the source must be non-null. ctCdRegion, ctHp and ctDmg are
		 * not touched here.
		 */
		public void copyFrom(BossInfo i2) {
			this.id = i2.id;
			this.name = i2.name;
			this.skelName = i2.skelName;
			this.resId = i2.resId;
			this.lv = i2.lv;
			this.dmg = i2.dmg;
			this.hp = i2.hp;
			this.spd = i2.spd;
			this.cd = i2.cd;
			this.bomb = i2.bomb;
			this.behavior = i2.behavior;
			this.w = i2.w;
			this.h = i2.h;
			this.criChance = i2.criChance;
			this.criDmg = i2.criDmg;
			this.attack = i2.attack;
			this.intervalSkillId = i2.intervalSkillId;
			this.interval = i2.interval;
			this.skillIds = i2.skillIds;
			this.skillChances = i2.skillChances;
			this.hpScale = i2.hpScale;
			this.dmgScale = i2.dmgScale;
			this.ragePkg = i2.ragePkg;
			this.percent = i2.percent;
			this.variant = i2.variant;
			this.skin = i2.skin;

			this.rageHp = new float[i2.rageHp.length];
			for (int i = 0; i < this.rageHp.length; i++) {
				this.rageHp[i] = i2.rageHp[i];
			}

			this.rageSk = new int[i2.rageSk.length];
			for (int i = 0; i < this.rageSk.length; i++) {
				this.rageSk[i] = i2.rageSk[i];
			}

			// Clearing first means the pool afterwards holds only what copyFrom puts in from the
			// source.
			this.swipe.clear();
			this.swipe.copyFrom(i2.swipe);
		}

		@Override
		public void read(Json json, JsonValue dataObject) {
			this.id = dataObject.getInt("id");
			this.name = dataObject.getString("name");
			this.skelName = dataObject.getString("skel_name");
			this.resId = dataObject.getInt("res_id");
			this.lv = dataObject.getInt("lv");
			this.dmg = dataObject.getLong("dmg");
			this.hp = dataObject.getLong("hp");
			this.spd = dataObject.getInt("spd");
			this.cd = dataObject.getFloat("cd");
			this.criDmg = dataObject.getFloat("cri_dmg");
			this.criChance = dataObject.getFloat("cri_chance");
			this.bomb = dataObject.getInt("bomb");
			this.w = dataObject.getFloat("w");
			this.h = dataObject.getFloat("h");
			this.behavior = dataObject.getInt("behavior");

			this.intervalSkillId = dataObject.getInt("interval_skill_id");
			this.interval = dataObject.getInt("interval");

			this.ragePkg = dataObject.getInt("rage_pkg");

			// The attack column is a JSON array written as a string, so it is parsed a second time
			// with fromJson. For example, a string holding two names becomes a two-element Array.
			this.attack = new Array<String>(json.fromJson(String[].class,
					dataObject.getString("attack")));

			this.skillIds = json.fromJson(int[].class, dataObject.getString("skill_ids"));
			this.skillChances = json.fromJson(int[].class, dataObject.getString("skill_chances"));

			this.hpScale = dataObject.getFloat("hp_scale");
			this.dmgScale = dataObject.getFloat("dmg_scale");

			this.ctCdRegion = json.fromJson(float[].class, dataObject.getString("ct_cd_region"));
			this.ctHp = json.fromJson(float[].class, dataObject.getString("ct_hp"));
			this.ctDmg = json.fromJson(float[].class, dataObject.getString("ct_dmg"));
			
			
			// Item ids and their probabilities arrive as two separate array strings. Both are
			// handed to the pool together through addAll.
			int[] items = json.fromJson(int[].class, dataObject.getString("swipe_item"));
			int[] probs = json.fromJson(int[].class, dataObject.getString("swipe_prob"));
			
			this.swipe.clear();
			this.swipe.addAll(items, probs);

			this.rageHp = json.fromJson(float[].class, dataObject.getString("rage_hp"));

			this.rageSk = json.fromJson(int[].class, dataObject.getString("rage_sk"));

			// These three keys may be absent. percent then defaults to 100, variant to 0 and skin
			// to null.
			this.percent = dataObject.getInt("percent", 100);
			this.variant = dataObject.getInt("variant", 0);
			this.skin = dataObject.getString("skin", null);
		}

		@Override
		public void write(Json json) {
		}
	}

	/**
	 * Maps a boss id to all rows with that id, kept in file order.
	 */
	IntMap<Array<BossInfo>> bosses = new IntMap<Array<BossInfo>>();

	private BossTable() {
	}

	public static BossTable load(String content, Json json, JsonReader reader) {
		BossTable table = new BossTable();
		JsonValue arrayData = reader.parse(content);

		for (int i = 0; i < arrayData.size; ++i) {
			JsonValue jsonData = arrayData.get(i);
			BossInfo entry = json.readValue(BossInfo.class, jsonData);

			// The first row for an id creates its list. Later rows with the same id are appended
			// rather than replacing it.
			Array<BossInfo> list = table.bosses.get(entry.id);
			if (list == null) {
				list = new Array<BossInfo>();
				table.bosses.put(entry.id, list);
			}
			list.add(entry);
		}
		return table;
	}

	/**
	 * Linear scan over the rows for bossId that returns the first one whose lv equals level. It
	 * returns null if the id is unknown or no row has that level. For example, rows with lv 1, 2
	 * and 3 and level 2 give the second row.
	 */
	public BossInfo get(int bossId, int level) {
		Array<BossInfo> list = bosses.get(bossId);
		if (list != null) {
			for (int i = 0; i < list.size; i++) {
				BossInfo bi = list.get(i);
				if (bi.lv == level) {
					return bi;
				}
			}
		}
		return null;
	}
}
