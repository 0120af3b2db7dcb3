/*
 * Builds an in-memory achievement table from a JSON array file. Each array element becomes an
 * Achievement through its read method, which Json.readValue calls. Entries are stored by their
 * type value, so get looks them up by type rather than by id.
 */
package app.data;

import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

public class AchievementTable {
	
	IntMap<Achievement> entries=new IntMap<Achievement>();

    private AchievementTable(){

    }

	public static AchievementTable load(String alias, Json json,JsonReader reader) {
        AchievementTable table=new AchievementTable();
        JsonValue root= reader.parse(alias);
		for(int i=0;i<root.size;i++){
			JsonValue child=root.get(i);
			Achievement achievement=json.readValue(Achievement.class, child);
			// The key is the type, not the id. If two records share a type, the later one replaces
			// the earlier.
			table.entries.put(achievement.type, achievement);
		}
        return table;
	}
	
	public Achievement get(int type){
		// Returns null when no achievement has this type.
		return entries.get(type);
	}
	
	public IntMap<Achievement> getEntries(){
		return entries;
	}

	public static final class Achievement implements Json.Serializable{
		
		public int id;
		public String icon;
		public String name;
		public String desc;
		public int type;
		public long[] target;
		public int[] rewards;
		public int param1;
		public int param2;
		public int category;
		public boolean addUp;

		@Override
		public void write(Json json) {
			
		}

		@Override
		public void read(Json json, JsonValue jsonData) {
			id=jsonData.getInt("id");
			icon=jsonData.getString("icon");
			name=jsonData.getString("name");
			desc=jsonData.getString("desc");
			type=jsonData.getInt("type");
			category=jsonData.getInt("category");
			// target and rewards are held as JSON text inside a string field. They are parsed a
			// second time into arrays, for example "[10,50,100]" becomes a long[] of length 3.
			target=json.fromJson(long[].class, jsonData.getString("target"));
			rewards=json.fromJson(int[].class, jsonData.getString("rewards"));
			// The field names param1 and param2 map to the keys "parami1" and "parami2".
			param1=jsonData.getInt("parami1");
			param2=jsonData.getInt("parami2");
			addUp=jsonData.getBoolean("add_up");
		}
		
	}
	
}
