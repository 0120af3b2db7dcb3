/*
 * Loads unit definitions from a JSON array file into a map keyed by id. Each Unit holds per-level
 * arrays of four parameters and of level-up costs. Its accessors index those arrays with a level
 * field that read never sets, so level stays 0 until other code assigns it. The "Next" accessors
 * read index level, and the "Prev" accessors read index level-1.
 */
package app.data;

import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

public class UnitTable {
	
	IntMap<Unit> entries=new IntMap<Unit>();

	private UnitTable(){

	}

	public static UnitTable load(String alias, Json json,JsonReader reader) {
		UnitTable table=new UnitTable();
        JsonValue root= reader.parse(alias);
		for(int i=0;i<root.size;i++){
			JsonValue child=root.get(i);
			Unit unit=json.readValue(Unit.class, child);
			// When two units share an id, the later one replaces the earlier.
			table.entries.put(unit.id, unit);
		}
        return table;
	}
	
	public Unit get(int id){
		// Returns null when no unit has this id.
		return entries.get(id);
	}
	
	public IntMap<Unit> getEntries(){
		return entries;
	}

	public static final class Unit implements Json.Serializable{
		
		public int id;
		public String icon;
		public String name;
		public String desc;
		public int type;
		public int level;
		public int levelupCurrency;
		public int[] paramF1s;
		public int[] paramF2s;
		public int[] paramF3s;
		public int[] paramF4s;
		public int[] levelupCosts;
		
		/**
		 * Reads the cost at index level-1. At level 3 this is levelupCosts[2]. Precondition: level
		 * is at least 1.
		 */
		public int getPrevLevelupCost(){
			return levelupCosts[level-1];
		}

		/**
		 * Cost of the next step: at level 3 this is levelupCosts[3]. Call it only while
		 * hasNextLevel holds.
		 */
		public int getUpgradeCost(){
			return levelupCosts[level];
		}
		
		/**
		 * All four "Next" getters read index level, so at level 2 they return entry 2 of their
		 * array. They need an entry at that index to exist.
		 */
		public int getNextParamF1(){
			return paramF1s[level];
		}
		
		public int getNextParamF2(){
			return paramF2s[level];
		}
		
		public int getNextParamF3(){
			return paramF3s[level];
		}
		
		public int getNextParamF4(){
			return paramF4s[level];
		}
		
		/**
		 * All four "Prev" getters read index level-1, so at level 2 they return entry 1. They need
		 * level to be at least 1.
		 */
		public int getPrevParamF1(){
			return paramF1s[level-1];
		}
		
		public int getPrevParamF2(){
			return paramF2s[level-1];
		}
		
		public int getPrevParamF3(){
			return paramF3s[level-1];
		}
		
		public int getPrevParamF4(){
			return paramF4s[level-1];
		}
		
		/**
		 * True while a cost exists at index level. With 5 costs, this is true at levels 0 to 4 and
		 * false at level 5.
		 */
		public boolean hasNextLevel(){
			return level<levelupCosts.length;
		}
		
		@Override
		public void write(Json json) {
			
		}

		@Override
		public void read(Json json, JsonValue jsonData) {
			this.id=jsonData.getInt("id");
            this.icon=jsonData.getString("icon");
            this.name=jsonData.getString("name");
            this.desc=jsonData.getString("desc");
			this.type=jsonData.getInt("type");
			// The level is not read here, so a freshly loaded Unit starts at level 0.
			this.levelupCurrency=jsonData.getInt("levelup_currency");
			// Each parameter and cost list is a string holding a JSON array, and each is parsed a
			// second time into int[].
			this.paramF1s=json.fromJson(int[].class, jsonData.getString("paramf1"));
			this.paramF2s=json.fromJson(int[].class, jsonData.getString("paramf2"));
			this.paramF3s=json.fromJson(int[].class, jsonData.getString("paramf3"));
			this.paramF4s=json.fromJson(int[].class, jsonData.getString("paramf4"));
			this.levelupCosts=json.fromJson(int[].class, jsonData.getString("levelup"));
		}
		
	}
	
}
