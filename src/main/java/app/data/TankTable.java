/*
 * Loads tank data from a JSON array file. Only the records with id 1 and id 2 are kept, in the
 * primary and secondary fields. Each record's cost, capacity and fill arrays are parsed from JSON
 * strings and converted through UiUtils.toProtectedInts.
 */
package app.data;

import app.bounds.ProtectedInt;
import app.bounds.UiUtils;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

public class TankTable {
	
	public TankLevel primary;
	public TankLevel secondary;

    private TankTable(){

    }

    public static TankTable load(String alias, Json json,JsonReader reader) {
        TankTable table=new TankTable();
        JsonValue root= reader.parse(alias);
        for(int i=0;i<root.size;i++){
            JsonValue child=root.get(i);
            TankLevel level=json.readValue(TankLevel.class, child);
            // A record with an id other than 1 or 2 is read and then dropped. If a file has no
            // record for an id, that field stays null. If an id appears twice, the later record
            // replaces the earlier.
            if(level.id==1){
                table.primary=level;
            }else if(level.id==2){
                table.secondary=level;
            }
        }
        return table;
	}

	public static final class TankLevel implements Json.Serializable{
		
		public int id;
		public int upgradeCurrency;
		
		public ProtectedInt[] upgradeCosts;
		
		public ProtectedInt[] capacities;
		
		public ProtectedInt[] fillCosts;
		
		@Override
		public void write(Json json) {
			
		}

		@Override
		public void read(Json json, JsonValue jsonData) {
			id=jsonData.getInt("id");
			upgradeCurrency=jsonData.getInt("upgrade_currency");
			
			// upgrade_cost holds a JSON array inside a string. It is parsed to int[] and then
			// converted to ProtectedInt values.
			upgradeCosts=UiUtils.toProtectedInts(json.fromJson(int[].class, jsonData.getString("upgrade_cost")));

			// capacity and fill_cost go through the same parse-and-convert path as the upgrade
			// costs.
			capacities=UiUtils.toProtectedInts(json.fromJson(int[].class, jsonData.getString("capacity")));
			
			fillCosts=UiUtils.toProtectedInts(json.fromJson(int[].class, jsonData.getString("fill_cost")));
		}
		
	}
	
}
