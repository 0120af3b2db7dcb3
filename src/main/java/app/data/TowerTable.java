/*
 * Keeps tower level rows in file order and finds a level by scanning them. Each row carries its
 * stats and a bullet pool filled from two parallel JSON arrays.
 */
package app.data;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import app.bounds.WeightedPool;

public class TowerTable {
	
	/**
	 * Not sorted, so getLevels returns rows in the order they appear in the JSON.
	 */
	Array<TowerLevel> levels = new Array<>();
	
	private TowerTable() {
		
	}
	public static TowerTable load(String json, Json jsonLoader, JsonReader reader) {
		TowerTable table = new TowerTable();
		JsonValue raw = reader.parse(json);
		for (int i = 0, sum = raw.size; i < sum; ++i) {
			TowerLevel level = jsonLoader.readValue(TowerLevel.class, raw.get(i));
			table.levels.add(level);
		}
		return table;
	}
	
	/**
	 * Linear scan: with duplicate level numbers the first row in file order wins, and an absent
	 * level gives null.
	 */
	public TowerLevel getByLevel(int level) {
		for (int i = 0, sum = levels.size; i < sum; ++i) {
			TowerLevel tl = levels.get(i);
			if (tl.level == level) {
				return tl;
			}
		}
		return null;
	}
	
	public Array<TowerLevel> getLevels() {
		return levels;
	}
	
	public static class TowerLevel implements Json.Serializable {
		public int level;
		public int speed;
		public float damage; 
		public int attackConsume; 
		public int energy;
		public float cd;
		public float cdOffset;
		public float reviveEpc; 
		public String skillName;
		public String skillDesc; 
		public int levelupCost;
		public int levelupBall;
		/**
		 * Created with the entry, so read adds to an existing empty pool.
		 */
		public WeightedPool bullets = new WeightedPool();
		
		@Override
		public void write(Json json) {
			
		}
		
		@Override
		public void read(Json json, JsonValue jsonData) {
			level = jsonData.getInt("level");
			speed = jsonData.getInt("speed");
			damage = jsonData.getFloat("damage"); 
			attackConsume = jsonData.getInt("attack_consume"); 
			energy = jsonData.getInt("energy");
			cd = jsonData.getFloat("cd");
			cdOffset = jsonData.getFloat("cd_offset");
			reviveEpc = jsonData.getFloat("revive_epc"); 
			skillName = jsonData.getString("skill_name");
			skillDesc = jsonData.getString("skill_desc"); 
			levelupCost = jsonData.getInt("levelup_cost");
			levelupBall = jsonData.getInt("levelup_ball");
			// bullet_id and bullet_chance are JSON arrays stored as strings, paired by position as
			// ids and weights for the pool.
			int[] bulletIds = json.fromJson(int[].class, jsonData.getString("bullet_id"));
			int[] bulletChances = json.fromJson(int[].class, jsonData.getString("bullet_chance"));
			bullets.addAll(bulletIds, bulletChances);
			
		}
	}
	
}
