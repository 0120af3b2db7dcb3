/*
 * Loads pet rows from a JSON array into a plain list kept in file order, and finds rows by linear
 * scan on id or bossId. Each PetInfo's read builds three weighted pools. Hero skills come from two
 * separate arrays, bullet counts come through UiUtils.createPool, and spell packages come from a
 * flat list of id and weight pairs.
 */
package app.data;

import app.bounds.UiUtils;
import app.bounds.WeightedPool;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

public class PetTable2 {

	public static final class PetInfo implements Json.Serializable {
		public int id;
		public int index;
		public int resId;
		public int[] petIds;
		public long[] petHps;
		public long[] petDmgs;
		public int heroBullet;
		public int bossId;

		/**
		 * All three pools are created fresh each time read runs.
		 */
		public WeightedPool bulletCount;
		public WeightedPool heroSkills; // hero攻击技能
		public WeightedPool spellPackages;

		@Override
		public void read(Json json, JsonValue jsonData) {
			this.id = jsonData.getInt("id");
			this.index = jsonData.getInt("index");
			this.resId = jsonData.getInt("res_id");
			this.heroBullet = jsonData.getInt("hero_bullet");
			this.bossId = jsonData.getInt("boss_id");

			// pets, pet_hps and pet_dmgs are JSON arrays stored as strings. The two stat arrays
			// are parsed as long.
			this.petIds = json.fromJson(int[].class,
					jsonData.getString("pets"));
			this.petHps = json.fromJson(long[].class,
					jsonData.getString("pet_hps"));
			this.petDmgs = json.fromJson(long[].class,
					jsonData.getString("pet_dmgs"));

			this.heroSkills = new WeightedPool();
			int[] skills =  json.fromJson(int[].class, jsonData.getString("hero_skills"));
			int[] weights =  json.fromJson(int[].class, jsonData.getString("skill_chances"));
			this.heroSkills.addAll(skills, weights);
			
			this.bulletCount = UiUtils.createPool(json.fromJson(int[].class,
					jsonData.getString("bullet_count_chance")));
			
			// flat list of (id, weight) pairs
			int[] pkgIds =  json.fromJson(int[].class, jsonData.getString("spell_packages"));
			this.spellPackages = new WeightedPool();
			// Integer division drops a trailing unpaired value. For example, [7,30,9,70,4] gives
			// cnt 2, adds (7,30) and (9,70), and ignores the 4.
			int cnt = pkgIds.length / 2;
			for (int i = 0; i < cnt; i++) {
				this.spellPackages.add(pkgIds[2 * i], pkgIds[2 * i + 1]);
			}
		}

		@Override
		public void write(Json json) {
			
		}
	}

	/**
	 * A list rather than a map, so rows with duplicate ids are all kept and getById returns the
	 * first.
	 */
	Array<PetInfo> entries = new Array<PetInfo>();

	private PetTable2() {
	}

	public static PetTable2 load(String content, Json json, JsonReader reader) {
		PetTable2 table = new PetTable2();
		JsonValue arrayData = reader.parse(content);
		for (int i = 0; i < arrayData.size; ++i) {
			JsonValue jsonData = arrayData.get(i);
			PetInfo entry = json.readValue(PetInfo.class, jsonData);
			table.entries.add(entry);
		}
 		return table;
	}

	/**
	 * Returns the first row whose bossId matches, or null. The cost grows with the number of rows.
	 */
	public PetInfo getByBossId(int id) {
		for (int i = 0; i < entries.size; i += 1) {
			PetInfo pi = entries.get(i);
			if (pi.bossId == id) {
				return pi;
			}
		}
		return null;
	}

	public PetInfo getById(int id) {
		for (int i = 0; i < entries.size; i += 1) {
			PetInfo pi = entries.get(i);
			if (pi.id == id) {
				return pi;
			}
		}
		return null;
	}

	public Array<PetInfo> getEntries() {
		return entries;
	}

}
