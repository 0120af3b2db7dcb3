/*
 * Derives the player's caps and costs from the save profile: the wave cap, mana cap, regen rate,
 * item cap and per-pet level caps, plus ten-level cost sums. refresh fetches the session and runs
 * recompute; every other method reads session, so refresh must come first.
 */
package app.game3;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.IntIntMap;

import app.core.ServiceLocator;
import app.data.EpicArtifactTable.EpicArtifactInfo;
import app.data.PetTable.PetLevel;
import app.data.PetTable3.PetInfo;
import app.data.PetTable3.PetRecord;
import app.data.UnitTable.Unit;
import app.data.UpgradeTable;
import app.data.UpgradeTable.UpgradeLevel;
import app.game2.SaveProfile;

public class PlayerStats {

	public int maxPower;
	public int maxMana;
	public int regenRate;
	public int maxCap;//itemcap
	
	public SaveProfile session;
	
	float multiplier;
	
	public IntIntMap unitLevels = new IntIntMap();
	
	public PetLevel currentWave() {
		return session.heroes.getLevel(session.userData.getEnergy());
	}
	
	public UpgradeLevel currentItem() {
		return getItem(session.userData.swman.getLevel());
	}
	
	/**
	 * Returns null for wave numbers outside 1 to maxPower.
	 */
	public PetLevel getWave(int i) {
		if(i<=0 || i > maxPower) return null;
		return session.heroes.getLevel(i);
	}
	/**
	 * Sums the level-up money of the ten wave levels from the current energy level, each reduced
	 * by the artifact decrease: ten levels of 100 with a decrease of 0.2 give 800. Returns 0 when
	 * the ten levels would pass maxPower.
	 */
	public long calcNextWaveGold() {
		int from = session.userData.getEnergy();
		int to = from+10;
		
		if(to > maxPower) return 0;
		
		float result = 0.0f;
		
		
		float current = 0.0f;
		
		
		ArtifactStats stats = ServiceLocator.get().getInstance(ArtifactStats.class);

		for(int i=from;i<to;i++) {
			current = session.heroes.getLevel(i).levelupMoney;
			
			current = (current)*(1-stats.heroLevelupMoneyDecrease);
			
			result += current;
		}
		
		return (long) result;
	}
	
	public int getMaxStage() {
		return maxPower;
	}
	
	public int getCap() {
		return maxCap;
	}

	/**
	 * Counts one more than the reincarnations: 8 reincarnations give 250 + 6*25 + 3*20 = 460.
	 */
	public int calcUpgradeCost() {
		int base = 250;
		
		int stardust =session.userData.getReincarnationCount()+1;
		
		int difficulty1 = 25;
		int difficulty2 = 20;
		
		int result = base + Math.min(stardust, 6)*difficulty1 + (MathUtils.clamp((stardust-6),0,10)*difficulty2);
		
		return Math.min(result, 700);
	}
	
	/**
	 * level is 1-based and must be at least 1; returns null when it is above the pet's level cap.
	 */
	public PetRecord getSkillEntry(int hero, int level) {
		if(level <= unitLevels.get(hero, 0))
			return session.pets.getPet(hero).records.get(level-1);
		return null;
	}
	
	/**
	 * Pets with no recorded cap count as 120 here, but as 0 in getSkillEntry and calcSkillDamage.
	 */
	public int getUnitLevel(int petID) {
		return unitLevels.get(petID, 120);
	}
	
	/**
	 * The level hero skills unlock by, as HeroStateResolver.recalculate reads it: the swordman
	 * level in the foreign land, the energy level at home.
	 */
	public int getPlayerLevel() {
		return session.userData.foreignLand ? session.userData.swman.getLevel() : session.userData.getEnergy();
	}
	
	public int getMaxMana() {
		return maxMana;
	}
	
	public UpgradeLevel getItem(int i) {
		if(i > maxCap) return null;
		
		return session.getSwordman().getByLevel(i);
	}

	/**
	 * Summed as long; returns 0 when ten levels from the swordman level would pass maxCap.
	 */
	public long calcItemValue() {
		int from = session.userData.swman.getLevel();
		int to = from+10;
		
		if(to > maxCap) return 0;
		
		long result = 0;
		
		UpgradeTable setCap = session.getSwordman();
		
		for(int i=from;i<to;i++) {
			result+= setCap.getByLevel(i).levelupCost;
		}
		
		return result;		
	}
	
	/**
	 * Prestige 5 gives 80 + 50 = 130; the cap of 400 is reached at prestige 32.
	 */
	public int getRewardCap() {
		int base = 80;
		int mult = session.userData.swman.getPrestige()*10;
		
		
		return Math.min(400, base+mult);
	}

	public void refresh() {
		session = ServiceLocator.get().getInstance(SaveProfile.class);
		recompute();
	
	}

	/**
	 * heroLevelMoney is a 1-based start level, and the ten records from index heroLevelMoney-1 are
	 * summed, so a start of 11 needs a level cap and a record count of at least 21. At home each
	 * record is cut by the pet decrease and truncated one by one; in the foreign land it counts in
	 * full.
	 */
	public long calcSkillDamage(int heroId, int heroLevelMoney) {
		
		int unitLevel = unitLevels.get(heroId, 0);
		
		if ((heroLevelMoney + 10) > unitLevel)  
			return 0;

		PetInfo pet = session.pets.getPet(heroId);
		if(pet.records.size < (heroLevelMoney+10))
			return 0;
		
		ArtifactStats stats = ServiceLocator.get().getInstance(ArtifactStats.class);

		int i = heroLevelMoney-1, to = i+10;
		long damage = 0;
		boolean foreign = session.userData.foreignLand;

		for( ; i<to ; i++) {
			damage += !foreign ? (long)(pet.records.get(i).lastUpdate*(1-stats.petLevelupMoneyDecrease)) : pet.records.get(i).lastUpdate;
		}
		
		return damage;
	}
	
	/**
	 * Writes into unitLevels without clearing it, so ids not in the current pet table keep older
	 * caps.
	 */
	public void recompute() {
		
		
		SaveProfile ref = session;
		PlayerData2 data = ref.userData;
		IntArray badges = data.badges;
		
		
		if(data.foreignLand) {
			TriggerManager mgr = ServiceLocator.get().getInstance(TriggerManager.class);
			
			for(PetInfo pet : session.pets.getPets().values()) {
				// The 180 trigger is checked first, so it wins when both have fired.
				if(mgr.isTriggered(pet.levelTrigger180)) {
					unitLevels.put(pet.id, 240);
				} else if(mgr.isTriggered(pet.levelTrigger120)) {
					unitLevels.put(pet.id, 180);
				} else {
					unitLevels.put(pet.id, 120);
				}
			}
		} else {
			for(PetInfo pet : session.pets.getPets().values()) {
				unitLevels.put(pet.id, badges.contains(pet.id) ? 180 : 120);
			}
			
			// Epic artifact 9 at level a lifts the first a pets listed in parami1 to 240, skipping
			// pet 13 unless its badge is owned.
			int a = data.getEpicArtifactLevel(9);
			if(a > 0) {
				EpicArtifactInfo info = session.epicArtifacts.get(9);
				for(int i=0;i<a;i++) {
					if(info.parami1[i] == 13) {
						if(!badges.contains(13))
							continue;
					}
					unitLevels.put(info.parami1[i], 240);
				}
			}
		}
		
		// Pet 12's cap follows the highest completed chapter: foreign chapter 40 gives 120 + 8*10
		// = 200, home chapter 16 gives 190, and values above 260 stop there; with no chapter
		// completed the earlier value stays.
		if(session.userData.foreignLand) {
			for(int i=47;i>=32;i--) {
				if(data.isChapterCompleted(i)) {
					unitLevels.put(12, Math.min(260, 120+(i-32)*10));
					break;
				}
			}
		} else {
			for(int i=23;i>=16;i--) {
				if(data.isChapterCompleted(i)) {
					unitLevels.put(12, Math.min(260, 180+(i-15)*10));
					break;
				}
			}
		}
		
		int stardust =data.getReincarnationCount();
		int difficulty1 = 25;
		int difficulty2 = 20;
		
		// Uses reincarnations without the +1 of calcUpgradeCost: 8 gives 150 + 250 + 40 = 440,
		// capped at 600 before the extra waves.
		maxPower = Math.min(Math.min(stardust, 6)*difficulty1 + 250 + (MathUtils.clamp((stardust-6),0,10)*difficulty2), 600);
		
		// 15 per reincarnation from 80; the 200 cap is reached at 8.
		maxMana = Math.min(stardust*15+80, 200);
		
		int extraWave = data.getEpicArtifactLevel(10);//extra +10 waves
		// Added after the cap, so maxPower can pass 600.
		maxPower+=(extraWave*10);
		
		maxCap = Math.min( 600 ,(session.userData.swman.getPrestige()*20+80));
		
		// The index is clamped to the last multiplier; a value of 150 gives multiplier 1.5 and, by
		// integer division, regenRate 7.
		multiplier = session.gameConfig.levelMultipliers[Math.min(stardust,session.gameConfig.levelMultipliers.length-1)]/100f;
		regenRate = session.gameConfig.levelMultipliers[Math.min(stardust,session.gameConfig.levelMultipliers.length-1)]/20;
		
		Unit unit = session.artifacts.get(5);
		if(unit!=null) {
			multiplier += unit.paramF1s[unit.paramF1s.length-1]/100f;
		}
	}

}
