/*
 * Holds global game settings read from the first element of a JSON array. Scalar settings are
 * plain keys. Each array setting is stored in the row as a JSON string and parsed a second time
 * into an int or float array.
 */
package app.data;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

public class GameConfig implements Json.Serializable {

	public int initMoney;
	public int initDiamond;
	public String name;
	public int petId;
	public int coinId;
	public int diamondId;
	public float extraGemAttrProb;
	public int[] artifactCost;
	public int[] artifactSkillCost;
	public int[] reincarnationChapter;
	public int[] maxReincarnationCoinBonus;
	public int[] prestigeLevel;
	public int[] foreignLandOrbSkillPrestige;
	public int[] foreignLandOrbPrestige;
	public int[] swordmanPrestigeCon;
	public int[] usingSkillSlot;
	public float[] heroForgeFactor;
	public int[] unlockForgeSlotCost;
	public float[] sacrificeSummonScale;
	
	public static GameConfig load(String json, Json jsonLoader, JsonReader jsonReader) {
		// Only element 0 is used; any further elements are ignored.
		JsonValue raw = jsonReader.parse(json).get(0);
		GameConfig config = jsonLoader.readValue(GameConfig.class, raw);
		return config;
	}
	
	/**
	 * Clamps only the upper end: with three factors, level 2 and above all use index 2. The level
	 * must be zero or more.
	 */
	public float getForgeFactor(int level) {
		return heroForgeFactor[Math.min(level, heroForgeFactor.length - 1)];
	}
	
	@Override
	public void write(Json json) {
		
	}

	@Override
	public void read(Json json, JsonValue jsonData) {
		initMoney = jsonData.getInt("init_money");
		initDiamond = jsonData.getInt("init_diamond");
		name = jsonData.getString("name");
		petId = jsonData.getInt("pet_id");
		extraGemAttrProb = jsonData.getFloat("extra_gem_attr_prob");
		coinId = jsonData.getInt("coin_id");
		diamondId = jsonData.getInt("diamond_id");
		// Each of these strings must hold a JSON array, and the parsed arrays are kept as they
		// are, with no length check between them.
		artifactCost = json.fromJson(int[].class, jsonData.getString("artifact_cost"));
		artifactSkillCost = json.fromJson(int[].class, jsonData.getString("artifact_skill_cost"));
		usingSkillSlot = json.fromJson(int[].class, jsonData.getString("using_skill_slot"));
		maxReincarnationCoinBonus = json.fromJson(int[].class, jsonData.getString("max_reincarnation_coin_bonus"));
		prestigeLevel = json.fromJson(int[].class, jsonData.getString("prestige_level"));
		reincarnationChapter = json.fromJson(int[].class, jsonData.getString("reincarnation_chapter"));
		heroForgeFactor = json.fromJson(float[].class, jsonData.getString("hero_forge_factor"));
		sacrificeSummonScale = json.fromJson(float[].class, jsonData.getString("sacrifice_summon_scale"));
		unlockForgeSlotCost = json.fromJson(int[].class, jsonData.getString("unlock_forge_slot_cost"));
		foreignLandOrbSkillPrestige = json.fromJson(int[].class, jsonData.getString("foreign_land_orb_skill_prestige"));
		foreignLandOrbPrestige = json.fromJson(int[].class, jsonData.getString("foreign_land_orb_prestige"));
		swordmanPrestigeCon = json.fromJson(int[].class, jsonData.getString("swordman_prestige_con"));
	}
}
