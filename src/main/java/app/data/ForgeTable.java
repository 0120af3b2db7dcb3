/*
 * Holds forge recipes keyed by id, plus two weighted pools built from them during load. Only
 * recipes with a positive chance enter chances (weighted by chance) and extraChances (weighted by
 * extraChance), both keyed by recipe id. roll draws from extraChances and turns the id back into a
 * recipe. Each recipe also computes a polynomial cost per level and draws its starting slots from
 * its own pool.
 */
package app.data;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import app.bounds.WeightedPool;

public class ForgeTable {
	IntMap<ForgeRecipe> map = new IntMap<>();
	WeightedPool chances = new WeightedPool();
	WeightedPool extraChances = new WeightedPool();
	
	private ForgeTable() {
		
	}
	public static ForgeTable load(String json, Json jsonLoader, JsonReader reader) {
		ForgeTable table = new ForgeTable();
		JsonValue raw = reader.parse(json);
		int len = raw.size;
		for (int i = 0; i < len; ++i) {
			ForgeRecipe recipe = jsonLoader.readValue(ForgeRecipe.class, raw.get(i));
			table.map.put(recipe.id, recipe);
			// Recipes with chance 0 or less stay reachable through get but are never rolled.
			if (recipe.chance > 0) {
				table.chances.add(recipe.id, recipe.chance);
				table.extraChances.add(recipe.id, recipe.extraChance);
			}
		}
		return table;
	}
	
	public ForgeRecipe findByEffectPlayer(int effectPlayerId) {
		// IntMap value order is not insertion order, so when several type-4 recipes list the same
		// id, which one is returned is not fixed.
		for (ForgeRecipe entry : map.values()) {
			if (entry.type == 4) {
				if (entry.effectPlayers.contains(effectPlayerId)) {
					return entry;
				}
			}
		}
		return null;
	}
	
	public ForgeRecipe get(int id) {
		return map.get(id); 
	}
	
	public WeightedPool getChances() {
		return chances;
	}
	
	/**
	 * Draws with the extraChance weights, not the chance weights exposed by getChances.
	 */
	public ForgeRecipe roll() {
		int roll = extraChances.roll();
		return map.get(roll);
	}
	
	public static class ForgeRecipe implements Json.Serializable {
		public int id;
		public int type;
		public int chance; 
		public int forgeMidLevel; 
		public int extraChance;
		public float levelStep;
		public float scoreScale; 
		public float extra;
		public float levelDiamondCost;
		public float factorLinear;
		public float factorPower2;
		public float factorPower3;
		public float factorPower4;
		public float factorPower5;
		public  Color color;
		public String name;
		public String desc;
		public IntArray effectPlayers;
		public WeightedPool initChances;
		
		/**
		 * Sums each factor times level raised to powers 1 through 5, with no constant term, and
		 * truncates to long. For example, factorLinear 10 and factorPower2 0.5 at level 4 give 40
		 * + 8 = 48, and level 0 gives 0.
		 */
		public long costAt(int level) {
			double running = factorLinear * level;
			running += factorPower2 * Math.pow(level, 2);
			running += factorPower3 * Math.pow(level, 3);
			running += factorPower4 * Math.pow(level, 4);
			running += factorPower5 * Math.pow(level, 5);
			return (long) running;
		}
		
		public int getInitSlots() {
			return initChances.roll();
		}
		
		@Override
		public void read(Json json, JsonValue jsonData) {
			id = jsonData.getInt("id");
			type = jsonData.getInt("type");
			chance = jsonData.getInt("chance");
			forgeMidLevel = jsonData.getInt("forge_mid_level");
			extraChance = jsonData.getInt("extra_chance");
			levelStep = jsonData.getFloat("level_step");
			extra = jsonData.getFloat("extra");
			scoreScale = jsonData.getFloat("score_scale");
			levelDiamondCost = jsonData.getFloat("level_diamond_cost");
			factorLinear = jsonData.getFloat("factor_linear");
			factorPower2 = jsonData.getFloat("factor_power2");
			factorPower3 = jsonData.getFloat("factor_power3");
			factorPower4 = jsonData.getFloat("factor_power4");
			factorPower5 = jsonData.getFloat("factor_power5");
			name = jsonData.getString("name");
			desc = jsonData.getString("desc");
			
			int[] effects = json.fromJson(int[].class, jsonData.getString("effect_players"));
			effectPlayers = new IntArray();
			effectPlayers.addAll(effects);
			
			// This local name shadows the field, hence this.initChances below.
			int[] initChances = json.fromJson(int[].class, jsonData.getString("init_chance"));
			this.initChances = new WeightedPool();
			// init_chance is a flat list of id/weight pairs: [1, 50, 2, 30] adds id 1 with weight
			// 50 and id 2 with weight 30. An odd trailing value is dropped by the division.
			for (int j = 0, jlen = initChances.length / 2; j < jlen; ++j) {
				this.initChances.add(initChances[j * 2], initChances[j * 2 + 1]);
			}
			// A missing or unparsable color falls back to white after printing the stack trace, so
			// the rest of the recipe still loads.
			try {
				color = Color.valueOf(jsonData.getString("color"));
			} catch (Exception e) {
				e.printStackTrace();
				color = Color.WHITE;
			}
		}
		@Override
		public void write(Json json) {
			
		}
		
	}
}
