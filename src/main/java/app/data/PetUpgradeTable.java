/*
 * Loads pet upgrade records from a JSON array file, keeping them in file order. findByLevel
 * returns the first record for a level, and getUpgrades exposes the whole list.
 */
package app.data;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

public class PetUpgradeTable {
	
	Array<PetUpgrade> upgrades=new Array<PetUpgrade>();

    private PetUpgradeTable(){

    }

    public static PetUpgradeTable load(String alias, Json json,JsonReader reader) {
        PetUpgradeTable table=new PetUpgradeTable();
        JsonValue root= reader.parse(alias);
        for(int i=0;i<root.size;i++){
            JsonValue child=root.get(i);
            PetUpgrade upgrade=json.readValue(PetUpgrade.class, child);
            // No sorting is done, so findByLevel scans in the order the records appear in the
            // file.
            table.upgrades.add(upgrade);
        }
        return table;
	}
	
	/**
	 * A linear search that returns the first upgrade whose level equals the argument, or null if
	 * there is none.
	 */
	public PetUpgrade findByLevel(int level){
		for(int i=0;i<upgrades.size;i++){
			PetUpgrade upgrade=upgrades.get(i);
			if(upgrade.level==level){
				return upgrade;
			}
		}
		return null;
	}
	
	public Array<PetUpgrade> getUpgrades(){
		return upgrades;
	}
	
	public static final class PetUpgrade implements Json.Serializable{
		
		public int level;
		public int petId;
		public int param1;
		public int param2;
		public float paramF1;
		public int levelupCost;
		public int levelupBall;
		public String skillDesc;
		
		@Override
		public void write(Json json) {
			
		}

		@Override
		public void read(Json json, JsonValue jsonData) {
			this.level=jsonData.getInt("level");
			// Besides the level, each record names a pet id, two integer parameters from "parami1"
			// and "parami2", a float parameter, the level-up cost and ball amounts, and a
			// description.
			this.petId=jsonData.getInt("pet_id");
			this.param1=jsonData.getInt("parami1");
			this.param2=jsonData.getInt("parami2");
			this.paramF1=jsonData.getFloat("paramf1");
			this.levelupCost=jsonData.getInt("levelup_cost");
			this.levelupBall=jsonData.getInt("levelup_ball");
			this.skillDesc=jsonData.getString("skill_desc");
		}
		
	}
}
