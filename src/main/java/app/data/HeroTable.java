/*
 * Loads hero definitions from a JSON array file, then sorts them by their index field. getHeroes
 * therefore always returns heroes in index order, not file order. Each Hero reads its array-valued
 * fields from strings that hold JSON, and wraps every level-up cost in a ProtectedInt.
 */
package app.data;

import app.bounds.ProtectedInt;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import java.util.Comparator;

public class HeroTable {
	
	Array<Hero> heroes=new Array<Hero>();

    private HeroTable(){

    }

    public static HeroTable load(String alias, Json json,JsonReader reader) {
        HeroTable table=new HeroTable();
        JsonValue root= reader.parse(alias);
        for(int i=0;i<root.size;i++){
            JsonValue child=root.get(i);
            Hero hero=json.readValue(Hero.class, child);
            table.heroes.add(hero);
        }
        // After loading, the list is sorted by index in ascending order. For example, heroes with
        // indexes 3, 1, 2 come out as 1, 2, 3.
        table.heroes.sort(new Comparator<Hero>() {
            @Override
            public int compare(Hero o1, Hero o2) {
                int index1=o1.index;
                int index2=o2.index;
                // The comparator uses explicit comparisons instead of subtracting one index from
                // the other, so extreme int values cannot overflow and flip the order.
                if(index1>index2){
                    return 1;
                }else if(index1<index2){
                    return -1;
                }else{
                    return 0;
                }
            }
        });
        return table;
	}
	
	public Array<Hero> getHeroes(){
		return heroes;
	}

	public static final class Hero implements Json.Serializable{
		
		public int type;
		public int index;
		public ProtectedInt[] levelupCosts;
		public int[] skillIds;
		public int[] energy;
		public String icon;
        public String name;
		public int fragmentId;

		@Override
		public void write(Json json) {
			
		}

		@Override
		public void read(Json json, JsonValue jsonData) {
			this.type=jsonData.getInt("type");
			this.index=jsonData.getInt("index");
            this.icon=jsonData.getString("icon");
            this.name=jsonData.getString("name");
			// skill_ids and energy are strings that contain JSON arrays, and they are parsed a
			// second time into int[].
			this.skillIds=json.fromJson(int[].class, jsonData.getString("skill_ids"));
			this.energy=json.fromJson(int[].class, jsonData.getString("energy"));
			// The costs are parsed into plain ints first, and then each one is wrapped in its own
			// ProtectedInt. The result has the same length and order, so three costs produce three
			// wrappers.
			int[] costs=json.fromJson(int[].class, jsonData.getString("levelup_cost"));
			levelupCosts=new ProtectedInt[costs.length];
			for(int i=0;i<costs.length;i++){
				levelupCosts[i]=new ProtectedInt(costs[i]);
			}
			// fragmentId comes from the "fragment_id" key.
			this.fragmentId=jsonData.getInt("fragment_id");
		}
		
	}
}
