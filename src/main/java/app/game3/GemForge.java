/*
 * Keeps the player's gems keyed by id and records which ones sit in the forge slots and which are
 * bound to the hero, the swordman and each pet. createGem and rollGem build a gem's attributes
 * from the SaveProfile tables through Synthesizer, take the next id from lastGemId, store the gem,
 * log stat 19 and post event 1007. distributeExp splits gathered experience over the filled slots,
 * and Gem.gainExp spreads each share over the gem's attributes, posting event 1045 on a level-up.
 * read and write persist the whole state, and read raises lastGemId to the highest loaded id.
 */
package app.game3;

import app.bounds.MathHelper;
import app.bounds.ProtectedInt;
import app.bounds.UiUtils;
import app.bounds.JsonUtils;
import app.bounds.WeightedPool;
import app.battle.Synthesizer;
import app.core.EventBus;
import app.core.ServiceLocator;
import app.data.DropTable;
import app.data.DropTable.DropEntry;
import app.data.ForgeTable;
import app.data.ForgeTable.ForgeRecipe;
import app.data.SpiritTable;
import app.game2.GameData;
import app.game2.SaveProfile;
import app.game2.StatsReporter;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.IntIntMap;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Pools;

public class GemForge implements Json.Serializable {
	/**
	 * New ids come from ++lastGemId, so with the starting value of 1 the first gem gets id 2; a
	 * hero or swordman id of 0 means nothing is bound.
	 */
	public int lastGemId, heroGemId, swordmanGemId;
	private IntMap<Gem> gems;
	public int maxForge;
	/**
	 * Holds gem ids, with 0 for an empty slot; equipping, auto-filling and the empty check look
	 * only at the first maxForge entries, while distributeExp, isEquipped and unequipSlot scan the
	 * whole array.
	 */
	public int[] forgeSlots;
	/**
	 * Maps a pet's player id to the id of the gem bound to it.
	 */
	public IntIntMap petEquiped;
	/**
	 * Reused by the weighted branch of rollGem, which refills it from the attribute chances on
	 * every roll.
	 */
	private WeightedPool slotPicker;
	
	public GemForge() {
		forgeSlots = new int[3];
		this.maxForge = 1;
		gems = new IntMap<>();
		petEquiped = new IntIntMap();
		slotPicker = new WeightedPool();
		lastGemId = 1;
	}
	
	/**
	 * Zeroes any slot, within maxForge, whose gem id is no longer in the map, so that slot counts
	 * as free again.
	 */
	private void clearInvalidSlots() {
		for (int i = 0; i < maxForge; i++) {
			if (forgeSlots[i] != 0 && !gems.containsKey(forgeSlots[i])) {
				forgeSlots[i] = 0;
			}
		}
	}
	
	public Gem createGem(int nameId, int[] effectIds) {
		// Creation is refused with null once 36 gems are held.
		if (gems.size >= 36) {
			return null;
		}
		
		SaveProfile config = ServiceLocator.get().getInstance(SaveProfile.class); 
		Gem g = new Gem();
		Synthesizer synth = ServiceLocator.get().getInstance(Synthesizer.class);
		// effectIds must have at least one entry, because index 0 becomes extraAttrId; a repeated
		// id adds nothing, since addAttr rejects duplicate attribute ids.
		for (int i = 0; i < effectIds.length; i++) {
			g.addAttr(synth.createAttribute(config.gemAttributes.get(effectIds[i])));
		}
		
		g.id = (++lastGemId);
		g.nameId = nameId;					
		g.extraAttrId = effectIds[0];
		g.score = synth.getScore(g);
		gems.put(g.id, g);
		
		ServiceLocator.get().getInstance(StatsReporter.class).logEvent(19, 1L);
		ServiceLocator.get().getInstance(EventBus.class).post(1007, null);
		return g;
	}
	
	/**
	 * Each filled slot gets gatherExp times its slot rate, truncated; for example 1000 at a rate
	 * of 0.5 gives 500. The return value is the total handed out, and slots whose id matches no
	 * gem are skipped.
	 */
	public long distributeExp(long gatherExp) {
		long gainExp = 0;
		SaveProfile config = ServiceLocator.get().getInstance(SaveProfile.class);
		
		for (int i = 0; i < forgeSlots.length; i++) {
			int gemId = forgeSlots[i];
			Gem g = gems.get(gemId); 
			if (g != null) {
				long amount = (long) (gatherExp * config.gameConfig.getSlotRate(i));
				gainExp += amount;
				g.gainExp(amount);
			}
		}
		return gainExp;
	}

	public boolean equipToSlot(Gem gem) {
		if (gem == null) {
			return false;
		}
		// Stale slots are cleared first, so a slot still holding a removed gem's id can take the
		// new gem.
		clearInvalidSlots();
		for (int i = 0; i < maxForge; i++) {
			if (forgeSlots[i] == 0) {
				forgeSlots[i] = gem.id;
				return true;
			}
		}
		return false;
	}

	/**
	 * Chooses one of three ways to build the attributes from nameId, and returns null at the same
	 * 36-gem cap as createGem.
	 */
	public Gem rollGem(int nameId, int useEffect) {
		if (gems.size >= 36) {
			return null;
		}
		
		SaveProfile config = ServiceLocator.get().getInstance(SaveProfile.class);
		DropTable.DropEntry dropConfig = config.gemNames.get(nameId);
		Gem g = new Gem();
		Synthesizer synth = ServiceLocator.get().getInstance(Synthesizer.class);

		// This name always gets attribute 33, plus attribute 1 when that recipe exists, and its
		// extra attribute is forced to recipe 33's id whatever useEffect was passed.
		if (nameId == 107) {
			ForgeRecipe r = config.gemAttributes.get(33);
			useEffect = r.id;
			g.addAttr(synth.createAttribute(r));
			
			r = config.gemAttributes.get(1);
			if (r != null) {
				g.addAttr(synth.createAttribute(r));
			}
		} else if (nameId == 306) {
			// The shuffled drop sequence assigns one effect player to each probability index; a
			// successful roll at index i adds the recipe for arr[i], while indexes past the array
			// and effects without a recipe add nothing.
			IntArray arr = new IntArray();
			arr.addAll(GameData.dropSequence);
			UiUtils.shuffle(arr);

			float nextTry;
			for (int i = 0; i < dropConfig.probs.length; i++) {
				nextTry = dropConfig.probs[i];
				if (MathHelper.chance(nextTry)) {
					if (i < arr.size) {
						int effect = arr.get(i);
						ForgeRecipe r = config.gemAttributes.findByEffectPlayer(effect);
						if (r != null) {
							g.addAttr(synth.createAttribute(r));
						}
					}
				}
			}
		} else {
			// Each successful roll draws a weighted attribute, except slot 0, which takes
			// useEffect when it is non-zero; removing the drawn id from the pool keeps it from
			// being drawn again in this gem.
			slotPicker.copyFrom(config.gemAttributes.getChances());
			
			float nextTry;
			for (int i = 0; i < dropConfig.probs.length; i++) {
				nextTry = dropConfig.probs[i];
				if (MathUtils.randomBoolean(nextTry)) {
					ForgeRecipe r;
					if(i == 0 && useEffect != 0) {
						r = config.gemAttributes.get(useEffect);
					} else {
						r = config.gemAttributes.get(slotPicker.roll());
					}
					g.addAttr(synth.createAttribute(r));
					slotPicker.remove(r.id);
				}
			}			
		}
		
		g.id = (++lastGemId);
		g.nameId = nameId;					
		// Stays 0 when no effect was forced, and calcGemValue then applies no scale.
		g.extraAttrId = useEffect;
		g.score = synth.getScore(g);
		gems.put(g.id, g);
		
		ServiceLocator.get().getInstance(StatsReporter.class).logEvent(19, 1L);
		ServiceLocator.get().getInstance(EventBus.class).post(1007, null);
		return g;
	}

	/**
	 * Returns baseValue plus a tenth of each attribute's exp (integer division), scaled by the
	 * extra attribute's scoreScale; for example, base 100 with exps 250 and 39 gives 100 + 25 + 3
	 * = 128, and a scale of 1.5 makes it 192.
	 */
	public long calcGemValue(SaveProfile profile, Gem gem) {
		long value = 0;
		DropEntry entry = profile.gemNames.get(gem.nameId);
		value = entry.baseValue;
		
		Array<GemAttr> attrs = gem.getAttrs();
		for(int i = 0; i < attrs.size; i++) {
			GemAttr attr = attrs.get(i);
			value += attr.exp / 10;
		}
		
		if (gem.extraAttrId != 0) {
			ForgeRecipe r = profile.gemAttributes.get(gem.extraAttrId);
			return (long)(value * r.scoreScale);
		}
		return value;
	}


	public void clearPetEquiped() {
		petEquiped.clear();
	}

	/**
	 * Runs only when every slot within maxForge is empty, and fills them in the map's key
	 * iteration order, which is not sorted by id.
	 */
	public void autoFillSlots() {
		if (isSlotsEmpty() && gems.size > 0) {
			IntArray arr = Pools.obtain(IntArray.class);
			// A pooled array can hold entries from an earlier use, so it is cleared before
			// filling.
			arr.clear();
			IntMap.Keys keys = gems.keys();
			while(keys.hasNext) {
				arr.add(keys.next());
			}
			for (int i = 0; i < maxForge && arr.size > 0; i++) {
				forgeSlots[i] = arr.removeIndex(0);
			}			
			Pools.free(arr); 
		}
	}
	
	public Gem getGemById(int id) {
		return gems.get(id);
	}
	
	public Gem getPetGem(int petId) {
		// 0 marks a pet with no gem bound.
		int id = petEquiped.get(petId, 0);
		if (id == 0) {
			return null;
		}
		return gems.get(id);
	}
	
	/**
	 * Returns 0 for the hero's gem, 3000 for the swordman's, the pet id for a pet's gem and -1
	 * when the gem is unbound; these keys match the ones GemPowers uses for its states.
	 */
	public int getPetSlot(Gem gem) {
		if (gem.id == heroGemId) {
			return 0;
		}
		if (gem.id == swordmanGemId) {
			return 3000;
		}
		for(IntIntMap.Entry e : petEquiped.entries()) {
			if (e.value == gem.id) {
				return e.key;
			}
		}
		return -1;
	}

	public IntMap<Gem> getGems() {
		return gems;
	}

	public Gem getHeroGem() {
		return gems.get(heroGemId);
	}
	
	public Gem getSwordmanGem() {
		return gems.get(swordmanGemId);
	}

	public boolean hasGem(Gem gem) {
		if (gem == null) {
			return false;
		}
		return gems.containsKey(gem.id);
	}

	/**
	 * Recomputes each gem's stats total; the score field is left as it was.
	 */
	public void refreshAllPowers() {
		for (Gem g : gems.values()) {
			g.recalcScore();
		}
	}
	
	/**
	 * Overwrites each score with calcGemValue, replacing the value set from Synthesizer.getScore
	 * at creation.
	 */
	public void updateGemValues(SaveProfile config) {
		for (Gem g : gems.values()) {
			g.score = calcGemValue(config, g);
		}
	}

	public boolean isSlotsEmpty() {
		for(int i = 0; i < maxForge; i++) {
			if(forgeSlots[i] != 0) {
				return false;
			}
		}
		return true;
	}

	/**
	 * True once 35 or more gems are held.
	 */
	public boolean isGemsFull() {
		return gems.size >= 35;
	}

	public boolean isEquipped(Gem gem) {
		if (gem == null) {
			return false;
		}				
		for (int i = 0; i < forgeSlots.length; i++) {
			if (forgeSlots[i] == gem.id) {
				return true;
			} 
		}
		return false;
	}

	/**
	 * Clears only the first slot that holds this gem.
	 */
	public boolean unequipSlot(Gem gem) {
		if (gem == null) {
			return false;
		}
		for (int i = 0; i < forgeSlots.length; i++) {
			if (gem.id == forgeSlots[i]) {
				forgeSlots[i] = 0;
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns true only when the gem was in the map, but its slot and bindings are released either
	 * way.
	 */
	public boolean removeGem(Gem gem) {
		if (gem == null) {
			return false;
		}

		// The hero and swordman ids are cleared when they point at this gem.
		unequipSlot(gem);
		if (heroGemId == gem.id) {
			heroGemId = 0;
		}
		if (swordmanGemId == gem.id) {
			swordmanGemId = 0;
		}
		// The loop stops right after removing one entry, so the iterator is never advanced over
		// the changed map, and only the first matching pet is released.
		for (IntIntMap.Entry e : petEquiped.entries()) {
			if (e.value == gem.id) {
				petEquiped.remove(e.key, 0);
				break;
			}
		}
		return gems.remove(gem.id) != null;
	}

	/**
	 * Releases only the first binding found, checking hero, then swordman, then pets, and leaves
	 * the forge slots untouched.
	 */
	public boolean unequipAny(Gem g) {
		if (g == null) {
			return false;
		}

		if (g.id == heroGemId) {
			heroGemId = 0;
			return true;
		}
		if (g.id == swordmanGemId) {
			swordmanGemId = 0;
			return true;
		}
		for (IntIntMap.Entry e : petEquiped.entries()) {
			if (e.value == g.id) {
				petEquiped.remove(e.key, 0);
				return true;
			}
		}
		return false;
	}

	@Override
	public void read(Json json, JsonValue jsonData) {
		// A missing maxForge defaults to 1, while heroEquiped has no default and must be present.
		maxForge = jsonData.getInt("maxForge", 1);
		
		heroGemId = jsonData.getInt("heroEquiped");
		swordmanGemId = jsonData.getInt("swordmanEquiped", 0);
		
		int[] fg = jsonData.get("forgeing").asIntArray();
		// The array only grows; a shorter saved array leaves the remaining entries as they were.
		if(fg.length > forgeSlots.length) {
			forgeSlots = new int[fg.length];	
		}
		for(int i = 0; i< fg.length; i++) {
			forgeSlots[i] = fg[i];
		}
		
		JsonValue jsonGems = jsonData.get("gems");
		Gem gem;
		// Loaded gems are added to the existing map, and lastGemId is raised to the highest id so
		// new gems cannot reuse a loaded id.
		for(int i = 0, n = jsonGems.size; i < n; i++) {
			gem = json.readValue(Gem.class, jsonGems.get(i));
			gems.put(gem.id, gem);
			if(gem.id > lastGemId) {
				lastGemId = gem.id;
			}
		}
		
		JsonValue petEquipedData = jsonData.get("pet_equiped");
		// pet_equiped is optional, and older data without it leaves the pet bindings as they were.
		if (petEquipedData != null) {
			JsonUtils.readIntIntMap(petEquiped, petEquipedData);
		}
	}

	/**
	 * Writes the keys that read expects; gem scores are not stored and have to be recomputed after
	 * loading.
	 */
	@Override
	public void write(Json json) {
		json.writeValue("maxForge", maxForge);
		
		json.writeValue("heroEquiped", heroGemId);
		json.writeValue("swordmanEquiped", swordmanGemId);
		
		json.writeArrayStart("forgeing");
		for(int i = 0; i < forgeSlots.length; i++) {
			json.writeValue(forgeSlots[i]);
		}
		json.writeArrayEnd();
		
		json.writeArrayStart("gems");
		for (Gem gem:gems.values()) {
			json.writeValue(gem);
		}
		json.writeArrayEnd();
		
		JsonUtils.writeIntIntMap(petEquiped, json, "pet_equiped");
	}

	/**
	 * exp is the accumulated experience and maxExp the threshold for the next level; level is
	 * added on top of the level Synthesizer derives from exp, and maxExp is not saved.
	 */
	public static class GemAttr implements Json.Serializable{
		public int attrId;
		public long exp;
		public int level;
		public long maxExp;
		
		/**
		 * Returns true when the threshold is reached and moves the threshold on, computed from the
		 * new exp.
		 */
		public boolean addExp(long amount) {
			exp += amount;
			if(exp >= maxExp) {
				maxExp = ServiceLocator.get().getInstance(Synthesizer.class).expThresholdFor(exp, attrId);
				return true;
			}
			return false;
		}
		
		/**
		 * Gives the fraction of the way from the previous level's exp to maxExp; for example, with
		 * prevExp 100, maxExp 300 and exp 150 it returns 50 / 200 = 0.25. After loading, maxExp is
		 * 0 and is computed here on first use.
		 */
		public float getProgress() {
			Synthesizer synth = ServiceLocator.get().getInstance(Synthesizer.class);
			if(maxExp == 0) {
				maxExp = synth.expThresholdFor(exp, attrId);
			}
			int prevLevel = Math.max(0, synth.levelFor(exp, attrId) - 1);
			long prevExp = synth.expForLevel(prevLevel, attrId);			
			float percent = Math.max(0, (exp - prevExp)) / (float) (maxExp - prevExp);
			return percent;
		}
		
		@Override
		public void read(Json json, JsonValue jsonData) {
			attrId = jsonData.getInt("a");
			level = jsonData.getInt("b");
			exp = jsonData.getLong("e");
		}

		@Override
		public void write(Json json) {
			json.writeValue("a", attrId);
			json.writeValue("b", level);
			json.writeValue("e", exp);
		}

	}
	
	/**
	 * score holds the value from getScore or calcGemValue, while stats holds the sum of attribute
	 * levels that recalcScore computes.
	 */
	public static class Gem implements Json.Serializable {
		public int id;
		public int nameId;
		public int extraAttrId;
		public long score;
		Array<GemAttr> attrs;

		public ProtectedInt stats;
		
		public Gem() {
			attrs = new Array<>();
			stats = new ProtectedInt();
		}
		
		public void gainExp(long amount) {
			boolean levelUp = false;
			SaveProfile config = ServiceLocator.get().getInstance(SaveProfile.class);
			SpiritTable spirit = config.gemConfig;
			DropEntry dropConfig = config.gemNames.get(nameId);
			
			for(int i = 0; i < attrs.size; i++) {
				GemAttr a = attrs.get(i);				
				// Attributes past the end of the multipliers array reuse its last entry, while
				// spiritScoreFactors is indexed directly and needs an entry for every attribute.
				float ratio = dropConfig.multipliers[Math.min(i, dropConfig.multipliers.length - 1)];
				
				long toAdd;
				if (a.attrId == extraAttrId) {
					ForgeTable.ForgeRecipe r = config.gemAttributes.get(extraAttrId);
					// The extra attribute earns an extra 1 + r.extra; for example, 1000 at factor
					// 0.5, extra 0.2 and ratio 2 gives 1000 * 0.5 * 1.2 * 2 = 1200.
					toAdd = (long) (amount * spirit.spiritScoreFactors[i] * (1 + r.extra) * ratio);
				} else {
					toAdd = (long) (amount * spirit.spiritScoreFactors[i] * ratio);					
				}
				// Non-short-circuit |= still calls addExp after an earlier level-up, so every
				// attribute gets its share.
				levelUp |= a.addExp(toAdd);
			}
			if(levelUp) {
				recalcScore();
				ServiceLocator.get().getInstance(EventBus.class).post(1045, this.id);				
			}
		}
		
		public Array<GemAttr> getAttrs() {
			return attrs;
		}
		
		/**
		 * Rejects null and any attribute id already present, and refreshes stats only when one is
		 * added.
		 */
		public boolean addAttr(GemAttr a) {
			if (a == null) {
				return false;
			}
			for(int i = 0; i < attrs.size; i++) {
				if(attrs.get(i).attrId == a.attrId) {
					return false;
				}
			}
			attrs.add(a);
			recalcScore();
			return true;
		}

		public GemAttr findAttr(int attrId) {
			for(int i = 0; i < attrs.size; i++) {
				GemAttr a = attrs.get(i);
				if(a.attrId == attrId) {
					return a;
				}
			}
			return null;
		}

		public boolean hasAttr(int effectID) {
			for(int i = 0; i < attrs.size; i++) {
				GemAttr a = attrs.get(i);
				if(a.attrId == effectID) {
					return true;
				}
			}
			return false;
		}
		
		public GemAttr getAttrAt(int index) {
			return attrs.get(index);
		}

		/**
		 * Does not refresh stats; call recalcScore afterwards if needed.
		 */
		public void clearAttrs() {
			attrs.clear();
		}
		
		public int indexOfAttr(int attrId) {
			for(int i = 0; i < attrs.size; i++) {
				GemAttr a = attrs.get(i);
				if(a.attrId == attrId) {
					return i;
				}
			}
			return -1;
		}
		
		/**
		 * Matches by identity rather than by attrId, and does not refresh stats.
		 */
		public boolean removeAttr(GemAttr gemAttr) {
			return attrs.removeValue(gemAttr, true);
		}

		public void recalcScore() {
			int sc = 0;
			Synthesizer synth = ServiceLocator.get().getInstance(Synthesizer.class);
			for(int i = 0; i < attrs.size; i++) {
				GemAttr a = attrs.get(i);
				sc += synth.totalLevel(a);
			}
			stats.set(sc);
		}

		@Override
		public void read(Json json, JsonValue jsonData) {
			id = jsonData.getInt("id");
			nameId = jsonData.getInt("nid");
			extraAttrId = jsonData.getInt("eid");
			
			JsonValue jsonAttrs = jsonData.get("attr");
			GemAttr attr;
			for(int i = 0; i < jsonAttrs.size; i++) {
				attr = json.readValue(GemAttr.class, jsonAttrs.get(i));
				attrs.add(attr);
			}
		}

		@Override
		public String toString() {
			return "GemInfo [id=" + id + ", nameId=" + nameId + ", extraAttrId=" + extraAttrId + ", score=" + score
					+ "]";
		}

		@Override
		public void write(Json json) {
			json.writeValue("id", id);
			json.writeValue("nid", nameId);
			json.writeValue("eid", extraAttrId);
			
			json.writeArrayStart("attr");
			for(int i = 0; i < attrs.size; i++) {
				json.writeValue(attrs.get(i));
			}
			json.writeArrayEnd();
		}
		
		
	}
	
}
