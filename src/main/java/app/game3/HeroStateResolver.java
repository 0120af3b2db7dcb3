/*
 * Builds weighted pools from the save profile and rolls a hero's bullet, shield and skill from
 * them. refresh or recalculate clears all state and sets session. It then unlocks skills from the
 * hero level table up to a level and folds each effect into percentage bonuses or into the shield
 * and skill pools. applyLinkedSkills, reached directly or through applyHeroBonuses or
 * applyEquipped, rebuilds only the bullet pool from three slot pets and a special pet. Each pool
 * gets a remainder entry that tops its weights up to 100, and collectStats, called after a
 * builder, rolls from the pools.
 */
package app.game3;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.IntIntMap;

import app.bounds.WeightedPool;
import app.core.ServiceLocator;
import app.data.ArtifactTable.ArtifactInfo;
import app.data.EffectTable.Effect;
import app.data.PetTable;
import app.data.PetTable.PetLevel;
import app.data.PetTable3.PetInfo;
import app.data.PetTable3.PetRecord;
import app.game2.GameWorld;
import app.game2.GameGlobals;
import app.game2.SaveProfile;
import app.slot.ActorState;

public class HeroStateResolver {
	
	/**
	 * Unlocked skill ids in table order, each stored once.
	 */
	IntArray activeIds = new IntArray();
	/**
	 * Skill id to the level of the last table entry naming it, filled for entries above the unlock
	 * level too.
	 */
	IntIntMap idToLevel = new IntIntMap();
	
	public int bulletId;
	public int shieldId;
	public int skillId;
	
	public float dmgAdded;
	public float criChanceAdded;
	public float criDmgAdded;
	public float hpAdded;
	public float atkSpeedAdded;
	public int cooldownAdded;
	
	/**
	 * Summed chances of proc effects; 100 minus this is the weight of shield id 0.
	 */
	private int slowAdded;
	/**
	 * Summed pierce weights; 100 minus this is the weight of skill id 1.
	 */
	private int pierceAdded;
	
	private WeightedPool bulletStats = new WeightedPool();
	private WeightedPool skillStats = new WeightedPool();
	private WeightedPool heroStats = new WeightedPool();
	private SaveProfile session;
	private PetTable.PetLevel waveEntry;
	
	/**
	 * Percentage effects are stored as fractions, so a param1 of 25 adds 0.25; the proc and pierce
	 * kinds instead feed integer weights into a pool.
	 */
	private void applyEffect (Effect skill) {
		switch (skill.type) {
			case 1://dmg
				dmgAdded+=skill.param1/100f;
				break;
			case 2:
				// paramF1 is a fraction: 0.3 becomes weight 30, and the compound assignment
				// truncates it to int.
				pierceAdded+=skill.paramF1*100f;
				skillStats.add(skill.param1, (int) (skill.paramF1*100f));
				break;
			case 4://hp
				hpAdded+=skill.param1/100f;
				break;
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 12:
			case 13:
			case 14:
			case 15:
			case 17:
			case 18:
			case 19:
			case 20:
				// All these kinds share the shield pool, keyed by the effect's own id.
				slowAdded+=skill.chance;
				heroStats.add(skill.id, (int) skill.chance);
				break;
			case 10://cri damage

				criDmgAdded+=skill.param1/100f;
				break;
			case 11://cri chance
				criChanceAdded+=skill.param1/100f;
				break;
			case 16://atk speed
				atkSpeedAdded+=skill.param1/100f;
				break;
			default:
				break;
		
		}
	}
	
	
	/**
	 * Only the pools, sums and skillId return to zero; bulletId, shieldId and waveEntry keep their
	 * values.
	 */
	private void reset() {
		heroStats.clear();
		activeIds.clear();
		idToLevel.clear();
		
		skillId = 0;
		dmgAdded = 0;
		criDmgAdded = 0;
		criChanceAdded = 0;
		atkSpeedAdded = 0;
		cooldownAdded = 0;
		hpAdded = 0;
		slowAdded = 0;
		pierceAdded = 0;
		
		
		bulletStats.clear();
		skillStats.clear();
	}
	
	/**
	 * Unlocks skills as if the hero were at level 180, and fills the bullet pool from the pets
	 * with ids 1, 3 and 2 rather than the slot pets.
	 */
	public void refresh() {
		session = ServiceLocator.get().getInstance(SaveProfile.class);
		
		bulletStats.clear();
		
		reset();
		
		
		
		Array<PetLevel> levels = session.heroes.getLevels();
		waveEntry = session.heroes.getLevel(180);

		int count = levels.size;
		PetLevel entry;
		for(int i=0;i<count;i++) {
			entry = levels.get(i);
			
			// Only entries at or below the unlock level activate, while the idToLevel step below
			// runs for every entry.
			if(entry.level <= 180)
			if(entry.skill!=0) {
				if(!activeIds.contains(entry.skill))
					activeIds.add(entry.skill);
			}
			
			if(entry.skill!=0)
			idToLevel.put(entry.skill, entry.level);
		}
		
		
		count = activeIds.size;
		for(int i=0;i<count;i++) {
			applyEffect(session.heroSkills.get(activeIds.get(i)));
		}
		
		// Pets 1, 3 and 2 add their bullet chances and the wave entry's bullet takes the rest:
		// chances 10, 15 and 5 leave 70.
		int total = 0;
		PetInfo pet = session.pets.getPet(1);
		bulletStats.add(pet.heroBullet,pet.bulletChance);
		total+=pet.bulletChance;
		pet = session.pets.getPet(3);
		bulletStats.add(pet.heroBullet,pet.bulletChance);
		total+=pet.bulletChance;
		pet = session.pets.getPet(2);
		bulletStats.add(pet.heroBullet,pet.bulletChance);
		total+=pet.bulletChance;
		
		bulletStats.add(waveEntry.bullet, 100-total);
		
		skillStats.add(1, 100-pierceAdded);
		heroStats.add(0, 100-slowAdded);
		
		// Sets shield entry 10 to weight 15 after the remainder entry is added; recalculate has no
		// such step.
		heroStats.setWeight(10, 15);
		
	}
	
	/**
	 * In fast mode each empty skill slot falls back to the matching top, middle or bottom choice
	 * from user data.
	 */
	public void applyHeroBonuses () {
		BattleHero hero = ServiceLocator.get().getInstance(BattleHero.class);
		int s1,s2,s3;
		if (hero.isFastMode()) {
			s1 = hero.skillA != 0 ? hero.skillA : session.userData.top;
			s2 = hero.skillB != 0 ? hero.skillB : session.userData.middle;
			s3 = hero.skillC != 0 ? hero.skillC : session.userData.bottom;
		} else {
			s1 = hero.skillA;
			s2 = hero.skillB;
			s3 = hero.skillC;
		}
		
		applyLinkedSkills(s1, s2, s3, hero.specialValue);
	}
	
	/**
	 * Each nonzero slot must name an existing pet. A slot pet that is also the special pet counts
	 * its chance twice, so 10 becomes 20; a bullet already in the pool is not added again, though
	 * its bonus still counts toward total. A special pet outside the slots adds its chance once.
	 * The remainder 100 - total goes to the dress bullet when the hero has a previous slot, else
	 * to the wave entry's bullet.
	 */
	public void applyLinkedSkills(int s1,int s2,int s3, int special) {
		bulletStats.clear();
		
		PetInfo pet = session.pets.getPet(special);
		// && binds tighter than ||, so a missing pet always clears special, and an unlevelled one
		// clears it only outside the foreign land.
		if(pet == null || !session.userData.foreignLand && !pet.hasLevel()) {
			special = 0;//special pet missing or not levelled up
		}
		
		int bonus = 0;
		int total = 0;
		
		if(s1!=0) {
			pet = session.pets.getPet(s1);
			if(pet.heroBullet>0) {
				bonus = pet.bulletChance+(pet.id == special ? pet.bulletChance : 0);
				if(bulletStats.getWeight(pet.heroBullet)==0)
				bulletStats.add(pet.heroBullet,bonus);
				total+=bonus;
			}
		}
		
		if(s2!=0) {
			pet = session.pets.getPet(s2);
			if(pet.heroBullet>0) {
				bonus = pet.bulletChance+(pet.id == special ? pet.bulletChance : 0);
				if(bulletStats.getWeight(pet.heroBullet)==0)
				bulletStats.add(pet.heroBullet,bonus);
				total+=bonus;
			}
		}
		
		if(s3!=0) {
			pet = session.pets.getPet(s3);
			if(pet.heroBullet>0) {
				bonus = pet.bulletChance+(pet.id == special ? pet.bulletChance : 0);
				if(bulletStats.getWeight(pet.heroBullet)==0)
				bulletStats.add(pet.heroBullet,bonus);
				total+=bonus;
			}
		}
		
		if(special!=0) {
			if(special != s1)
			if(special != s2)
			if(special != s3)
			{
				pet = session.pets.getPet(special);
				if(pet!=null) {
					if(pet.heroBullet>0) {
						bulletStats.add(pet.heroBullet,pet.bulletChance);
						total+=pet.bulletChance;
					}
				}
			}
		}
		
		int dressId = ServiceLocator.get().getInstance(BattleHero.class).previousSlot;
		
		ArtifactInfo dress;
		if(dressId!=0) {
			dress = session.dresses.get(dressId);
			
			bulletStats.add(dress.bulletId,100-total);
		} else {
			bulletStats.add(waveEntry.bullet, 100-total);
		}
		
	}
	
	
	/**
	 * Takes each slot pet from the hit-pool state of the alien, miss and clone sprites; a sprite
	 * that is null, has id -1, or has no state or hero data gives 0, an empty slot.
	 */
	public void applyEquipped() {
		
		int bid1,bid2,bid3;
		PetRecord record;
		ActorState state;
		
		
		if(GameGlobals.alienSprite!=null && GameGlobals.alienSprite.id != -1 && (state = GameWorld.hitPool.get(GameGlobals.alienSprite)) != null) {
			bid1 = (record = state.heroData) != null ? record.petId : 0;
		} else bid1 = 0;
		
		if(GameGlobals.missSprite!=null && GameGlobals.missSprite.id != -1 && (state = GameWorld.hitPool.get(GameGlobals.missSprite)) != null) {
			bid2 = (record = state.heroData) != null ? record.petId : 0;
		} else bid2 = 0;
		
		if(GameGlobals.cloneSprite!=null && GameGlobals.cloneSprite.id != -1 && (state = GameWorld.hitPool.get(GameGlobals.cloneSprite)) != null) {
			bid3 = (record = state.heroData) != null ? record.petId : 0;
		} else bid3 = 0;
		
		applyLinkedSkills(bid1, bid2, bid3, ServiceLocator.get().getInstance(BattleHero.class).specialValue);
		
	}
	
	public int getLevelOf(int id) {
		return idToLevel.get(id, 0);
	}


	public boolean containsId(int id) {
		return activeIds.contains(id);
	}
	
	/**
	 * Like refresh, but the unlock level is the swordman level in the foreign land and the energy
	 * level at home, and applyHeroBonuses builds the bullet pool at the end.
	 */
	public void recalculate() {
		session = ServiceLocator.get().getInstance(SaveProfile.class);
		
		reset();
		
		int level = 0;
		
		if(session.userData.foreignLand) {
			level = session.userData.swman.getLevel();
		} else {
			level = session.userData.getEnergy();
		}
		
		Array<PetLevel> levels = session.heroes.getLevels();
		waveEntry = session.heroes.getLevel(level);
		
		int count = levels.size;
		PetLevel entry;
		for(int i=0;i<count;i++) {
			entry = levels.get(i);
			
			if(entry.level <= level)
			if(entry.skill!=0) {
				if(!activeIds.contains(entry.skill))
					activeIds.add(entry.skill);
			}
			
			if(entry.skill!=0)
			idToLevel.put(entry.skill, entry.level);
		}
		
		
		count = activeIds.size;
		for(int i=0;i<count;i++) {
			applyEffect(session.heroSkills.get(activeIds.get(i)));
		}
		
		skillStats.add(1, 100-pierceAdded);
		heroStats.add(0, 100-slowAdded);
		
		applyHeroBonuses();
		
	}

	public void collectStats() {
		shieldId = heroStats.roll();
		
		// A roll that throws is printed and retried, up to four tries in all; if every try fails,
		// bulletId keeps its earlier value.
		int attempts = 0;
		while(attempts < 4) {
			try {
				bulletId = bulletStats.roll();
				break;
			} catch (Exception e) {
				e.printStackTrace();
				attempts++;
			}
		}
		skillId = skillStats.roll();
	}
	
	@Override public String toString() {
		return "HeroStateResolver [" +
				"dmgAdded=" + dmgAdded + 
				", criDmgAdded=" + criDmgAdded + 
				", criChanceAdded=" + criChanceAdded + 
				", hpAdded="+ hpAdded +
				", bulletId="+ bulletId +
				"]";
	}

}
