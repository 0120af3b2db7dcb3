/*
 * Loads generic parameter records from a JSON array file into a map keyed by id. Callers use get
 * for a lookup by id, or findTypeOneByParam1 to search for a type-1 entry by its first parameter.
 */
package app.data;

import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

public class ParamTable {
	
	IntMap<ParamEntry> entries=new IntMap<ParamEntry>();

    private ParamTable(){

    }

    public static ParamTable load(String alias, Json json,JsonReader reader) {
		ParamTable table=new ParamTable();
        JsonValue root= reader.parse(alias);
		for(int i=0;i<root.size;i++){
			JsonValue child=root.get(i);
			ParamEntry entry=json.readValue(ParamEntry.class, child);
			// Later duplicates of an id replace earlier ones.
			table.entries.put(entry.id, entry);
		}
        return table;
	}
	
	public ParamEntry get(int id){
		return entries.get(id);
	}
	
	public IntMap<ParamEntry> getEntries(){
		return entries;
	}
	
	/**
	 * Scans every value in the map and returns the first entry with type 1 and a matching param1,
	 * or null if none matches. IntMap does not iterate in insertion order, so when several entries
	 * match, the one returned is not tied to file order.
	 */
	public ParamEntry findTypeOneByParam1(int param1){
		for(ParamEntry entry:entries.values()){
			if(entry.type==1&&entry.param1==param1){
				return entry;
			}
		}
		return null;
	}
	
	public static final class ParamEntry implements Json.Serializable{
		
		public int id;
		public int type;
		public int param1;
		public int param2;
		public int paramF1;
		public String paramS;
		
		@Override
		public void write(Json json) {
			
		}

		@Override
		public void read(Json json, JsonValue jsonData) {
			this.id=jsonData.getInt("id");
			this.type=jsonData.getInt("type");
			// The short keys "pi1", "pi2", "pf1" and "ps" map to param1, param2, paramF1 and
			// paramS.
			this.param1=jsonData.getInt("pi1");
			this.param2=jsonData.getInt("pi2");
			this.paramF1=jsonData.getInt("pf1");
			this.paramS=jsonData.getString("ps");
		}
		
	}
	
}
