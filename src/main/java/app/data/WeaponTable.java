/*
 * Loads weapon level records from a JSON array file, keeping them in file order. find returns a
 * record for a level, but only when that level lies between 1 and the number of records. When
 * GameConfig.debugMode is on, reading a record lowers its bps by one.
 */
package app.data;

import app.game2.GameConfig;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

public class WeaponTable {
	
	Array<WeaponLevel> weapons=new Array<WeaponLevel>();

    private WeaponTable(){

    }

    public static WeaponTable load(String alias, Json json,JsonReader reader) {
        WeaponTable table=new WeaponTable();
        JsonValue root= reader.parse(alias);
        // The element count is read once, before the loop.
        int count=root.size;
        for(int i=0;i<count;i++){
            JsonValue child=root.get(i);
            WeaponLevel level=json.readValue(WeaponLevel.class, child);
            table.weapons.add(level);
        }
        return table;
	}
	
	public WeaponLevel find(int level){
		// A quick range check. Levels outside 1 to the record count return null without a scan.
		// For example, with 10 records, level 11 returns null even if some record were labelled
		// 11.
		if(level<=0||level> weapons.size){
            return null;
        }
		// Inside the range, the first record whose level matches is returned, or null if none
		// matches.
		for(int i=0;i<weapons.size;i++){
			WeaponLevel weapon=weapons.get(i);
			if(weapon.level==level){
				return weapon;
			}
		}
		return null;
	}
	
	public Array<WeaponLevel> getWeapons(){
		return weapons;
	}
	
	public static final class WeaponLevel implements Json.Serializable{
		
		public int level;
		public int bps;
		public float dmgAdded;
		public int type;
		public int levelupCost;
		public int trigger;
		public String skillName;
		public String skillDesc;
		
		@Override
		public void write(Json json) {
			
		}

		@Override
		public void read(Json json, JsonValue jsonData) {
			level=jsonData.getInt("level");
			type=jsonData.getInt("type");
			bps=jsonData.getInt("bps");
			dmgAdded=jsonData.getFloat("dmg_added");
			levelupCost=jsonData.getInt("levelup_cost");
			skillName=jsonData.getString("skill_name");
			skillDesc=jsonData.getString("skill_desc");
			trigger=jsonData.getInt("trigger");
            // The decrement is applied once as each record is read. A file value of 5 becomes 4
            // while debugMode is on.
            if(GameConfig.debugMode){
                bps--;
            }
		}
		
	}
}
