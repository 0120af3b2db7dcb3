/*
 * Loads talent records from a JSON array file, keeping them in file order. find returns the first
 * talent at a given level, and getTalents returns the full list.
 */
package app.data;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

public class TalentTable {
	
	Array<Talent> talents=new Array<Talent>();

    private TalentTable(){

    }

    public static TalentTable load(String alias, Json json,JsonReader reader) {
        TalentTable table=new TalentTable();
        JsonValue root= reader.parse(alias);
        for(int i=0;i<root.size;i++){
            JsonValue child=root.get(i);
            Talent talent=json.readValue(Talent.class, child);
            // The file order is kept, and find depends on it when levels repeat.
            table.talents.add(talent);
        }
        return table;
	}
	
	/**
	 * A linear scan that returns the first talent whose level matches, or null when none does.
	 */
	public Talent find(int level){
		for(int i=0;i<talents.size;i++){
			Talent talent=talents.get(i);
			if(talent.level==level){
				return talent;
			}
		}
		return null;
	}
	
	public Array<Talent> getTalents(){
		return talents;
	}
	
	public static class Talent implements Json.Serializable{

		public int level;
		public int type;
		public int param1;
		public float paramF1;
		public float paramF2;
		public int levelupCost;
		public int levelupBall;
		public String skillName;
		public String skillDesc;
		
		@Override
		public void write(Json json) {
			
		}

		@Override
		public void read(Json json, JsonValue jsonData) {
			level=jsonData.getInt("level");
			type=jsonData.getInt("type");
			// param1 comes from "parami1". paramF1 and paramF2 come from "paramf1" and "paramf2".
			param1=jsonData.getInt("parami1");
			paramF1=jsonData.getFloat("paramf1");
			paramF2=jsonData.getFloat("paramf2");
			
			// The level-up cost, ball amount, name and description are each read from their own
			// key.
			levelupCost=jsonData.getInt("levelup_cost");
			levelupBall=jsonData.getInt("levelup_ball");
			skillName=jsonData.getString("skill_name");
			skillDesc=jsonData.getString("skill_desc");
		}
		
	}
	
}
