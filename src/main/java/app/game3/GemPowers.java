/*
 * Turns equipped gems into per-character bonus values. The constructor builds one GemPowerState
 * per character key, with 0 for the hero, 3000 for the swordman and a fixed set of pet ids.
 * refreshStates zeroes every state and reapplies each binding held in GemForge, while onGemChanged
 * reapplies a single gem and, for any owner but the hero, sends MessageEvent 65 with the owner's
 * id. applyGem turns each attribute's level times levelStep into a field value, raised by the
 * gem's type-4 bonus.
 */
package app.game3;

import app.battle.Synthesizer;
import app.battle2.MessageEvent;
import app.core.ServiceLocator;
import app.data.ForgeTable.ForgeRecipe;
import app.game2.GameController;
import app.game2.SaveProfile;
import app.game3.GemForge.Gem;
import app.game3.GemForge.GemAttr;
import com.badlogic.gdx.utils.IntIntMap;
import com.badlogic.gdx.utils.IntMap;

public class GemPowers {
	/**
	 * Keyed by character id; refreshStates looks up every pet id bound in GemForge here, so each
	 * one needs an entry.
	 */
	IntMap<GemPowerState> states;
	/**
	 * The SaveProfile is looked up once at construction, and its gem model is reread on each
	 * refresh.
	 */
	SaveProfile gameConfig;
	
	GemPowerState noneState;
	GemPowerState swordmanState;
	
	public GemPowers() {
		states = new IntMap<>();
		gameConfig = ServiceLocator.get().getInstance(SaveProfile.class);
		initStates();
	}
	
	private void initStates() {
		states.put(0, noneState = new GemPowerState(0));
		states.put(3000, swordmanState = new GemPowerState(3000));
		states.put(1, new GemPowerState(1));
		states.put(3, new GemPowerState(3));
		states.put(2, new GemPowerState(2));
		states.put(6, new GemPowerState(6));
		states.put(5, new GemPowerState(5));
		states.put(7, new GemPowerState(7));
		states.put(8, new GemPowerState(8));
		states.put(9, new GemPowerState(9));
		states.put(4, new GemPowerState(4));
		states.put(10, new GemPowerState(10));
		states.put(11, new GemPowerState(11));
		states.put(12, new GemPowerState(12));
		states.put(13, new GemPowerState(13));
	}

	/**
	 * Returns null for an id without a state; findState behaves the same way.
	 */
	public GemPowerState getState(int id) {
		return states.get(id);
	}
	public GemPowerState findState(int id) {
		return states.get(id);
	}
	
	public GemPowerState getNoneState() {
		return noneState;
	}
	public GemPowerState getSwordmanState() {
		return swordmanState;
	}

	/**
	 * Every state is zeroed first so a character whose gem was unbound ends with no bonus, since
	 * applyGem only touches states that receive a gem.
	 */
	public void refreshStates() {
		GemForge forge = gameConfig.userData.gemModel;
		for(GemPowerState ps : states.values()) {
			ps.resetState();
		}
		
		for(IntIntMap.Entry e : forge.petEquiped.entries()) {
			int playerId = e.key;
			int gemId = e.value;
			GemForge.Gem g = forge.getGemById(gemId);
			if (g != null) {
				GemPowerState ps = states.get(playerId);
				ps.applyGem(g);						
			}
		}
		GemForge.Gem g = forge.getHeroGem();
		if (g != null) {
			noneState.applyGem(g);									
		}
		g = forge.getSwordmanGem();
		if (g != null) {
			swordmanState.applyGem(g);									
		}
	}

	/**
	 * An unknown or unbound gem gives playerId -1 and nothing happens; a character that lost its
	 * gem is not reset here.
	 */
	public void onGemChanged(int gemId) {
		GemForge forge = gameConfig.userData.gemModel;				
		GemForge.Gem g = forge.getGemById(gemId);
		int playerId = g != null ? forge.getPetSlot(g) : -1;
		
		if (gemId != -1 && playerId != -1) {
			GemPowerState ps = states.get(playerId);
			ps.applyGem(g);		
			if (playerId != 0) {
				MessageEvent msg = MessageEvent.create(65);
				// The event carries the owner's player id in its time field.
				msg.time = playerId;
				ServiceLocator.get().getInstance(GameController.class).addListener(msg);
			}			
		}		
	}

	/**
	 * Each float holds one attribute's converted value for this character; step counts up to two
	 * conditions met by the applied gem.
	 */
	public static class GemPowerState {
		public int playerId;
		public float 
			damage,    // buff dmg
			hp,    // buff hp	 	
			criDmg,    // cri dmg
			criChance,    // cri chance	 	
			talentArea,    // talent area
			talentDuration,    // talent duration
			talentFrequency,    // talent frequency
			talentDmg,    // talent damage	  
			talentBuff,    // talent buff 
			heroCure,    // hero cure
			heroCopyDmg,    // copy hero dmg
			heroBubbleProtect,    // hero bubble protect
			heroChainLightingDmg,    // hero chain lightning
			heroDmgBoostMaxAdded,    // hero damage buff
			heroFireworldCount,    // firework count
			attr16,
			attr17,
			attr19,
			attr18,
			dragonBilly,    // dragon billy
			dragonWatson,    // dragon Watson
			dragonThunder,    // dragon Thunder
			dragonRock,    // dragon rock
			dragonLinsey,    // dragon linsey
			dragonFenly,    // dragon fenly
			dragonIcy,    // dragon icy
			dragonBarlong,    // dragon barlong
			dragonTigrex,    // dragon tigrex
			dragonGolden;    // dragon golden
		public int step;
		
		public GemPowerState(int playerId) {
			this.playerId = playerId; 
		}
		
		/**
		 * Most ids turn a value into a fraction by dividing by 100, id 6 divides by 10, id 12 by
		 * 300, and ids 15 and 20 to 29 keep the raw value; any other id is ignored. For example,
		 * 250 for id 1 sets damage to 2.5.
		 */
		private void applyAttr(GemAttr attr, float value) {
			switch (attr.attrId) {
			case 1: damage = value / 100; break; // dmg
			case 2: hp = value / 100; break; // hp
			case 3: criDmg = value / 100; break; // cri dmg
			case 4: criChance = value / 100; break; // cri chance
			case 5: talentArea = value / 100; break; // talent area
			case 6: talentDuration = value / 10; break; // talent duration
			case 7: talentFrequency = value / 100; break; // talent frequency
			case 8: talentDmg = value / 100; break; // talent dmg
			case 9: talentBuff = value / 100; break; // talent buff
			case 10: heroCure = value / 100; break; // hero cure hp
			case 11: heroCopyDmg = value / 100; break; // copy dmg
			case 12: heroBubbleProtect = value / 300; break; // bubble protect
			case 13: heroChainLightingDmg = value / 100; break; // chain lightning
			case 14: heroDmgBoostMaxAdded = value / 100; break; // dmg boost
			case 15: heroFireworldCount = value; break; // firework count
			case 16: attr16 = value / 100; break;
			case 17: attr17 = value / 100; break;
			case 18: attr18 = value / 100; break;
			case 19: attr19 = value / 100; break;
			case 20: dragonBilly = value; break; // billy
			case 21: dragonWatson = value; break; // watson
			case 22: dragonThunder = value; break; // thunder
			case 23: dragonRock = value; break; // rock
			case 24: dragonLinsey = value; break; // linsey
			case 25: dragonFenly = value; break; // fenly
			case 26: dragonIcy = value; break; // icy
			case 27: dragonBarlong = value; break; // barlong
			case 28: dragonTigrex = value; break; // tigrex
			case 29: dragonGolden = value; break; // golden
			}
		}
		
		/**
		 * Only the first type-4 attribute whose recipe lists this player counts, and it gives its
		 * level times levelStep; for example, level 3 with a step of 0.1 gives 0.3.
		 */
		private float calcGemBonus(Gem g) {
			SaveProfile save = ServiceLocator.get().getInstance(SaveProfile.class);
			Synthesizer synth = ServiceLocator.get().getInstance(Synthesizer.class);
			for(int i = 0; i < g.attrs.size; i++) {
			
				GemAttr a = g.attrs.get(i);
				ForgeRecipe recipe = save.gemAttributes.get(a.attrId);
				
				if (recipe.type == 4 && recipe.effectPlayers.contains(playerId)) {
					int level = synth.levelFor(a.exp, a.attrId) + a.level;
					return level * recipe.levelStep;
				}
			}
			return 0;
		}

		public void applyGem(Gem g) {
			// The state is zeroed first so a gem replaces the previous values rather than adding
			// to them, and the disabled flag then leaves everything at zero.
			resetState();
			SaveProfile save = ServiceLocator.get().getInstance(SaveProfile.class);
			Synthesizer synth = ServiceLocator.get().getInstance(Synthesizer.class);
			
			if (save.userData.gemPowersDisabled) {
				return;
			}
			
			float bonus = calcGemBonus(g);
			for(int i = 0; i < g.attrs.size; i++) {
				
			
				GemAttr a = g.attrs.get(i);
				ForgeRecipe recipe = save.gemAttributes.get(a.attrId);
			
				int level = synth.levelFor(a.exp, a.attrId) + a.level;

				float value;
				// Type-4 attributes are not raised by their own bonus; for example, level 4, step
				// 5 and a bonus of 0.3 give 4 * 5 * 1.3 = 26.
				if (bonus > 0 && recipe.type != 4) {
					value = level * recipe.levelStep * (1 + bonus);
				} else {
					value = level * recipe.levelStep;
				}
				applyAttr(a, value);																														
			}
			
			// The hero never gains steps, but the swordman and pets can.
			if (playerId == 0) {
				return;
			}
			
			if (synth.meetsRequirements(g, playerId)) {
				step++;																			
			}
			
			// At most one extra step comes from a type-2 attribute that lists this player, so step
			// ends between 0 and 2.
			for(int i = 0; i < g.attrs.size; i++) {
				GemAttr a = g.attrs.get(i);
				ForgeRecipe recipe = save.gemAttributes.get(a.attrId);
				if (recipe.type == 2 && recipe.effectPlayers.contains(playerId)) {
					step++;					
					break;					
				}
			}																										
		}

		public void resetState() {
			damage = 0;
			hp = 0;
			criDmg = 0;
			criChance = 0;
			talentArea = 0;
			talentDuration = 0;
			talentFrequency = 0;
			talentDmg = 0;
			talentBuff = 0;
			heroCure = 0;
			heroCopyDmg = 0;
			heroBubbleProtect = 0;
			heroChainLightingDmg = 0;
			heroDmgBoostMaxAdded = 0;
			heroFireworldCount = 0;
			attr16 = 0;
			attr17 = 0;
			attr19 = 0;
			attr18 = 0;
			dragonBilly = 0;
			dragonWatson = 0;
			dragonThunder = 0;
			dragonRock = 0;
			dragonLinsey = 0;
			dragonFenly = 0;
			dragonIcy = 0;
			dragonBarlong = 0;
			dragonTigrex = 0;
			dragonGolden = 0;
			step = 0;
		}

		@Override
		public String toString() {
			return "GemPowerState [playerId=" + playerId + ", damage=" + damage + ", hp=" + hp + ", criDmg=" + criDmg
					+ ", criChance=" + criChance + ", talentArea=" + talentArea + ", talentDuration=" + talentDuration + ", talentFrequency=" + talentFrequency
					+ ", talentDmg=" + talentDmg + ", talentBuff=" + talentBuff + ", heroCure=" + heroCure + ", heroCopyDmg=" + heroCopyDmg
					+ ", heroBubbleProtect=" + heroBubbleProtect + ", heroChainLightingDmg=" + heroChainLightingDmg + ", heroDmgBoostMaxAdded=" + heroDmgBoostMaxAdded
					+ ", heroFireworldCount=" + heroFireworldCount + ", dragonBilly=" + dragonBilly + ", dragonWatson=" + dragonWatson
					+ ", dragonThunder=" + dragonThunder + ", dragonRock=" + dragonRock + ", dragonLinsey=" + dragonLinsey + ", dragonFenly=" + dragonFenly
					+ ", dragonIcy=" + dragonIcy + ", dragonBarlong=" + dragonBarlong + ", dragonTigrex=" + dragonTigrex + ", dragonGolden=" + dragonGolden
					+ ", step=" + step + "]";
		}

	}
}
