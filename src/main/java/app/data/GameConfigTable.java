/*
 * Reads one JSON object into public arrays in a single pass. Every array key is optional: a
 * missing one gives an empty array, except sell_rates, which defaults to the single rate 1.
 * Callers index most arrays directly and must check lengths themselves; only getSlotRate guards
 * its index.
 */
package app.data;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

/**
 * Game-wide settings read from one object: prices, prestige thresholds and caps indexed by slot,
 * level or reincarnation count.
 */
public class GameConfigTable {
	public int[] artifactPrices;
	public int[] swordPrices;
	public int[] skillSlotPrices;
	public int[] skillSlotPrestige;
	public int[] orbSlotPrestige;
	public int[] specialDrops;
	public int[] extendedDragonDrops;
	public int[] maxReincarnationCoinBonus;
	public int[] coinWealthCaps;
	public int[] reincarnationLevels;
	public int[] levelMultipliers;
	public int[] levelTable;
	public int[] featureJ;
	public int[] gemSlotIds;
	public float[] slotRates;
	public float[] sellRates;
	public float extraAttrChance;

	/**
	 * Private, so a table can only be made through load.
	 */
	private GameConfigTable() {
	}

	public static GameConfigTable load(String json, Json jsonLoader, JsonReader reader) {
		GameConfigTable table = new GameConfigTable();
		JsonValue raw = reader.parse(json);
		table.artifactPrices = ints(raw, "artifact_prices");
		table.swordPrices = ints(raw, "sword_prices");
		table.skillSlotPrices = ints(raw, "skill_slot_prices");
		table.skillSlotPrestige = ints(raw, "skill_slot_prestige");
		table.orbSlotPrestige = ints(raw, "orb_slot_prestige");
		table.specialDrops = ints(raw, "special_drops");
		table.extendedDragonDrops = ints(raw, "extended_dragon_drops");
		table.maxReincarnationCoinBonus = ints(raw, "max_reincarnation_coin_bonus");
		table.coinWealthCaps = ints(raw, "coin_wealth_caps");
		table.reincarnationLevels = ints(raw, "reincarnation_levels");
		table.levelMultipliers = ints(raw, "level_multipliers");
		table.levelTable = ints(raw, "level_table");
		table.featureJ = ints(raw, "feature_j");
		table.gemSlotIds = ints(raw, "gem_slot_ids");
		// Follows the same rule as ints: a missing key gives an empty array, not null.
		JsonValue rates = raw.get("slot_rates");
		table.slotRates = rates == null ? new float[0] : rates.asFloatArray();
		// With no key the chance is 0, so the extra attribute never applies.
		table.extraAttrChance = raw.getFloat("extra_attr_chance", 0);
		JsonValue sell = raw.get("sell_rates");
		// A missing key gives the one-element array {1}, not an empty one.
		table.sellRates = sell == null ? new float[] {1} : sell.asFloatArray();
		return table;
	}

	/**
	 * Looks up a child value and converts each element; a key whose value is not an array makes
	 * asIntArray throw and fails the load.
	 */
	private static int[] ints(JsonValue raw, String name) {
		JsonValue value = raw.get(name);
		return value == null ? new int[0] : value.asIntArray();
	}

	/**
	 * Share of the gathered exp that goes to the gem in forge slot index; slots past the table
	 * get none.
	 */
	public float getSlotRate(int index) {
		// For example, with three rates index 3 returns 0; the index must not be negative, because
		// only the upper bound is checked.
		return index < slotRates.length ? slotRates[index] : 0;
	}
}
