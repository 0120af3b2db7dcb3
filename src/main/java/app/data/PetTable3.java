/*
 * Builds the pet catalogue from two JSON arrays: pet definitions keyed by id, then level records
 * attached to their pets and sorted by level. Each PetInfo tracks its own level in skillCounter.
 * The stat getters pick the record at that level and scale it by bonuses fetched from
 * ServiceLocator: abilities, artifact stats, gems, the super orb and the hero. load also keeps
 * running totals of record durations and hatch times, so verify can later recompute them and
 * report any mismatch.
 */
package app.data;

import app.battle.GameUtils;
import app.bounds.ProtectedInt;
import app.bounds.UiUtils;
import app.core.EventBus;
import app.core.ServiceLocator;
import app.game2.SoundManager;
import app.game2.StatsReporter;
import app.game3.ArtifactStats;
import app.game3.BattleHero;
import app.game3.GemPowers;
import app.game3.PetAbilityIndex;
import app.game3.SuperOrbResolver;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import java.util.Comparator;

/**
 * 记录宠物基础表, 记录固定, 保证配置正确
 * */

public class PetTable3 {
	/**
	 * These are sums over every record row, taken at load; verify compares against them.
	 */
	long hatchTotal; // 孵化时间的总计
	long durationTotal; // 输出时间的总计
	
	IntMap<PetInfo> pets;
	
	private PetTable3() {
		pets = new IntMap<>();
	}
	
	public static PetTable3 load(String pet_data, String record_data, Json json, JsonReader jsonReader) {
		PetTable3 table = new PetTable3();
		JsonValue root = jsonReader.parse(pet_data);
		for (int i =0; i < root.size; i++) {
			JsonValue child = root.get(i);
			PetInfo p = json.readValue(PetInfo.class, child);
			table.pets.put(p.id, p);
		}
		
		// In this second pass, each record's petId must name a pet from the first pass, or the get
		// returns null and the add throws.
		root = jsonReader.parse(record_data);
		for (int i =0; i < root.size; i++) {
			JsonValue child = root.get(i);
			PetRecord p = json.readValue(PetRecord.class, child);
			table.hatchTotal += p.hatchTime;
			table.durationTotal += p.duration;
			table.pets.get(p.petId).records.add(p);
		}
		
		// 就是按照宠物的等级排序
		Comparator<PetRecord> sort = new Comparator<PetTable3.PetRecord>() {
			@Override
			public int compare(PetRecord o1, PetRecord o2) {
				if (o1.level > o2.level) {
					return 1;
				}
				else if (o1.level < o2.level) {
					return -1;
				}
				else {
					return 0;
				}
			}
		};
		
		// Sorting by level in ascending order makes list position follow level, so a counter value
		// n maps to records[n-1] in the getters below.
		for (PetInfo t: table.pets.values()) {
			t.records.sort(sort);
		}
		
		return table;
	}
	
	/**
	 * 校验宠物数据是否正常
	 * 
	 * */
	public void verify() {
		// Recomputes both sums from the records now attached to pets. Since load attached every
		// row it summed, the sums differ only if a record's duration or hatchTime changed, or
		// records were added or removed, after loading.
		long dura = 0;
		long time = 0;
		
		
		for (PetInfo t : pets.values()) {
			int size = t.records.size;
			for (int i =0; i < size; i++) {
				PetRecord r = t.records.get(i);
				dura += r.duration;
				time += r.hatchTime;
			}
		}
		
		
		if (dura != durationTotal || time != hatchTotal) {
			GameUtils.reportMachine("pet data has been modified.");
		}
	}
	
	public PetInfo getPet(int petId) {
		return pets.get(petId);
	}
	
	public IntMap<PetInfo> getPets() {
		return pets;
	}
	
	/**
	 * 宠物表, 表示单个可以使用的宠物
	 * */
	public static class PetInfo implements Json.Serializable {
		public int id;
		public int hatchLevel;
		public int type;
		public float energy;
		public int talentSkill;
		public int starLevel;
		public int behavior;
		
		public int heroBullet;
		public int bulletChance;
		
		public boolean postAttack; // 是否是后期攻击
		
		public String name;
		public String move;
		public String idle;
		public String egg;
		public String criticalHit;
		public Array<String> attackSounds;
		public IntArray talentElements;
		
		public String sfxAttack;
		public String sfxDead;
		
		public String contractName; 		// 合同的宠物名字
		public String contractIcon			; // 合同图标
		
		public int unlockPrestige;			  // 解锁的声望值
		public int levelTrigger120;
		public int levelTrigger180;
		
		public int[] skillIds; // 带有的技能的ID
		public int[] skillChances;
		
		public float summonCostCoef;		// 召唤费用系数
		
		/**
		 * Holds the pet's current level; at 0 there is no level yet, and getCurrentRecord and
		 * getNextRecord both return null.
		 */
		public ProtectedInt skillCounter = new ProtectedInt(0);
		
		/**
		 * Filled and sorted by load, not by read; the stat getters index into it, so it must not
		 * be empty.
		 */
		public Array<PetRecord> records = new Array<>();
				
		
		/**
		 * 获取宠物的暴击率
		 * */
		public float getDamageRate() {
			PetAbilityIndex abilities = ServiceLocator.get().getInstance(PetAbilityIndex.class);
			ArtifactStats artifactStats = ServiceLocator.get().getInstance(ArtifactStats.class);
			PetAbilityIndex.PetAbilityPlus info = abilities.getAbility(id);
			// 如果没有记录, 那么返回基础数据
			int count = skillCounter.get();
			// Counters 0 and 1 both read records[0]; counter 4 reads records[3].
			PetRecord pr = records.get(Math.max(0, count - 1));

			GemPowers.GemPowerState modifier = ServiceLocator.get().getInstance(GemPowers.class).getState(id);
			
			// The crit rate is additive: the record's rate plus artifact, ability and gem bonuses,
			// so 0.05 + 0.02 + 0.01 + 0 gives 0.08.
			return pr.critRate + artifactStats.petCriChanceAdded + info.criticalChance + modifier.criChance;
		}
		
		// 获取当前等级的伤害
		public long getDamage() {
			PetAbilityIndex abilities = ServiceLocator.get().getInstance(PetAbilityIndex.class);
			ArtifactStats artifactStats = ServiceLocator.get().getInstance(ArtifactStats.class);
			PetAbilityIndex.PetAbilityPlus info = abilities.getAbility(id);
			// 如果没有记录, 那么返回基础数据
			int count = skillCounter.get();
			PetRecord pr = records.get(Math.max(0, count - 1));

			SuperOrbResolver sField = ServiceLocator.get().getInstance(SuperOrbResolver.class);
			
			GemPowers.GemPowerState modifier = ServiceLocator.get().getInstance(GemPowers.class).getState(id);
			// The record's duration is scaled by 1 plus the summed bonuses and truncated to long;
			// duration 200 with bonuses totalling 0.5 gives 300.
			return (long) (pr.duration * (info.dmg + 1 + artifactStats.petDmgAdded + sField.dragonDmg + modifier.damage));
		}
		
		public long getAttack() {
			PetAbilityIndex abilities = ServiceLocator.get().getInstance(PetAbilityIndex.class);
			ArtifactStats artifactStats = ServiceLocator.get().getInstance(ArtifactStats.class);
			PetAbilityIndex.PetAbilityPlus info = abilities.getAbility(id);

			// 如果没有记录, 那么返回基础数据
			int count = skillCounter.get();
			PetRecord pr = records.get(Math.max(0, count - 1));

			BattleHero battleHero = ServiceLocator.get().getInstance(BattleHero.class);
			SuperOrbResolver sField = ServiceLocator.get().getInstance(SuperOrbResolver.class);
			
			GemPowers.GemPowerState modifier = ServiceLocator.get().getInstance(GemPowers.class).getState(id);

			// Follows the same pattern as getDamage but on hatchTime, with the hero's dashSpeed
			// among the added bonuses; hatchTime 100 with bonuses of 0.25 gives 125.
			return (long) (pr.hatchTime * (info.hp + 1 + artifactStats.petHpAdded + battleHero.dashSpeed + modifier.hp + sField.dragonHp));
		}
		
		/**
		 * 当前伤害除以当前等级的能量系数
		 * */
		public long getRemainingEnergy() {
			// Unlike getDamage, level 0 gives 0 here, because getCurrentRecord would return null.
			if (!hasLevel()) {
				return 0;
			}
			float coef = getCurrentRecord().energyCoef;
			// A long divided by a float is float division; a coef of 0 gives infinity, which the
			// cast turns into Long.MAX_VALUE.
			return (long) (this.getDamage() / coef);
		}

		public long getNextDamage() {
			// Applies the same formula as getDamage to the following record, so the next value
			// reflects the bonuses as they stand when it is called.
			PetRecord nextLevel = getNextRecord();
			if (nextLevel == null) {
				return 0;
			}
			else {
				PetAbilityIndex abilities = ServiceLocator.get().getInstance(PetAbilityIndex.class);
				ArtifactStats artifactStats = ServiceLocator.get().getInstance(ArtifactStats.class);
				PetAbilityIndex.PetAbilityPlus info = abilities.getAbility(id);
				SuperOrbResolver sField = ServiceLocator.get().getInstance(SuperOrbResolver.class);
				
				GemPowers.GemPowerState modifier = ServiceLocator.get().getInstance(GemPowers.class).getState(id);
				return (long) (nextLevel.duration * (info.dmg + 1 + artifactStats.petDmgAdded + sField.dragonDmg + modifier.damage));
			}
		}
		
		/**
		 * 下一级伤害除以下一级的能量系数
		 * */
		public long getNextDamageRate() {
			if (!hasLevel()) {
				return 0;
			}
			
			PetAbilityIndex abilities = ServiceLocator.get().getInstance(PetAbilityIndex.class);
			ArtifactStats artifactStats = ServiceLocator.get().getInstance(ArtifactStats.class);
			PetAbilityIndex.PetAbilityPlus info = abilities.getAbility(id);
			PetRecord next = getNextRecord();
			SuperOrbResolver sField = ServiceLocator.get().getInstance(SuperOrbResolver.class); 
			
			GemPowers.GemPowerState modifier = ServiceLocator.get().getInstance(GemPowers.class).getState(id);
			// For duration 300, bonuses summing to 0 and energyCoef 2, this returns 150.
			if (next == null) {
				return 0;
			}
			else {
				return (long) (next.duration * (info.dmg + 1 + artifactStats.petDmgAdded + sField.dragonDmg + modifier.damage) / next.energyCoef);
			}
		}
		
		/**
		 * 下一等宠物属性属性
		 * */
		public long getNextAttack() {
			PetRecord nextLevel = getNextRecord();
			if (nextLevel == null) {
				return 0;
			}
			else {
	
				PetAbilityIndex abilities = ServiceLocator.get().getInstance(PetAbilityIndex.class);
				ArtifactStats artifactStats = ServiceLocator.get().getInstance(ArtifactStats.class);
				PetAbilityIndex.PetAbilityPlus info = abilities.getAbility(id);
				
				BattleHero battleHero = ServiceLocator.get().getInstance(BattleHero.class);
				SuperOrbResolver sField = ServiceLocator.get().getInstance(SuperOrbResolver.class);
				
				GemPowers.GemPowerState modifier = ServiceLocator.get().getInstance(GemPowers.class).getState(id);
				
				// The bonus order differs from getAttack, but since they are simply added, the sum
				// is the same.
				return (long) (nextLevel.hatchTime * (info.hp + 1 + artifactStats.petHpAdded + battleHero.dashSpeed + sField.dragonHp + modifier.hp));
			}
			
		}
		
		public PetRecord getNextRecord() {
			int count = skillCounter.get();
			// With 3 records, counter 1 gives records[1] and counter 3 gives null as the top
			// level. Counter 0 also gives null, so a pet at 0 cannot be raised by levelUp.
			if (count == 0 || count >= records.size) {
				return null;
			}
			else {
				return records.get(count);
			}			
		}
		
		public PetRecord getCurrentRecord() {
			int count = skillCounter.get();
			// Counter n returns records[n-1]; a counter above records.size, which setLevel can
			// produce, yields null instead of an index error.
			if (count == 0 || count > records.size) {
				return null;
			}
			else {
				return records.get(count - 1);
			}			
		}
		
		public boolean hasLevel() {
			return skillCounter.get() > 0;
		}
		
		/**
		 * Stores the value as given; a value above records.size makes both getCurrentRecord and
		 * getNextRecord return null.
		 */
		public void setLevel(int newLevel) {
			skillCounter.set(newLevel);
		}
		
		public boolean levelUp() {
			PetRecord p = getNextRecord();
			// Raises the counter by one only when a next record exists. It then logs a stats event
			// on reaching exactly 50, plays the level-up sound and posts event 1007 on the
			// EventBus.
			if (p != null) {
				skillCounter.add(1);
				if(skillCounter.get()== 50){
					ServiceLocator.get().getInstance(StatsReporter.class).logEvent(5,
						1L);
				}
				ServiceLocator.get().getInstance(SoundManager.class).playSound("sfx_levelup_dragon.mp3");
				ServiceLocator.get().getInstance(EventBus.class).post(1007, null);
				return true;
			}
			else {
				return false;
			}
		}
		
		@Override
		public void write(Json json) {
			
		}
		
		@Override
		public void read(Json json, JsonValue jsonData) {
			// Every key is required, since getters without defaults throw on a missing name;
			// records and skillCounter are not part of the row.
			id = jsonData.getInt("id");
			type = jsonData.getInt("type");
			hatchLevel = jsonData.getInt("hatch");
			energy = jsonData.getFloat("energy");
			talentSkill = jsonData.getInt("talent_skill");
			name = jsonData.getString("name");
			move = jsonData.getString("move");
			egg = jsonData.getString("egg");
			criticalHit = jsonData.getString("critical_hit");
			idle = jsonData.getString("idle");
			starLevel = jsonData.getInt("star_level");
			heroBullet = jsonData.getInt("hero_bullet");
			bulletChance = jsonData.getInt("bullet_chance");
			unlockPrestige = jsonData.getInt("unlock_prestige");
			postAttack = jsonData.getBoolean("post_attack");
			
			// The attack, talent_elements and skill columns are JSON array text parsed again; the
			// two sound names pass through UiUtils.normalize before they are stored.
			attackSounds = new Array<>(json.fromJson(String[].class, jsonData.getString("attack")));
			sfxDead = UiUtils.normalize(jsonData.getString("sfx_dead"));
			sfxAttack = UiUtils.normalize(jsonData.getString("sfx_attack"));
			
			contractName = jsonData.getString("contract_name");
			contractIcon = jsonData.getString("contract_icon");
			behavior = jsonData.getInt("behavior");
			skillIds = json.fromJson(int[].class, jsonData.getString("skill_ids"));
			skillChances = json.fromJson(int[].class, jsonData.getString("skill_chances"));
			talentElements = new IntArray(json.fromJson(int[].class, jsonData.getString("talent_elements")));
			summonCostCoef = jsonData.getFloat("summon_cost_coef");
			levelTrigger120 = jsonData.getInt("level_trigger_120");
			levelTrigger180 = jsonData.getInt("level_trigger_180");
		}
		
	}
	
	/**
	 * 单个纪录
	 * */
	public static final class PetRecord implements Json.Serializable {
		public int rebirthCount;
		public int petId;
		public int rewardDrop;
		public int level;
		public long duration;
		public long hatchTime;
		public int starLevel;
		public float energyCoef;
		public long lastUpdate; 
		public int skillLevel;
		public float critRateDelta;
		public int damageBonus;
		public float critRate;

		@Override
		public void write(Json json) {

		}

		@Override
		public void read(Json json, JsonValue jsonData) {
			// Record rows use short keys; d feeds duration and h feeds hatchTime, the two values
			// that are summed for verify.
			petId = jsonData.getInt("pd");
			rewardDrop = jsonData.getInt("rd");
			level = jsonData.getInt("l");
			duration = jsonData.getLong("d");
			hatchTime = jsonData.getLong("h");
			starLevel = jsonData.getInt("s");
			energyCoef = jsonData.getFloat("c");
			lastUpdate = jsonData.getLong("lu");
			skillLevel = jsonData.getInt("sk");
			rebirthCount = jsonData.getInt("re");
			critRateDelta = jsonData.getFloat("crd");
			critRate = jsonData.getFloat("crc");
			damageBonus = jsonData.getInt("db");
		}

	}
}
