/*
 * Loads card definitions from a JSON array file into a map keyed by card id. Each element is
 * turned into a Card by its read method, and get returns the card for an id.
 */
package app.data;

import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

public class CardTable {
	
	IntMap<Card> entries=new IntMap<Card>();

	private CardTable(){

	}

	public static CardTable load(String alias, Json json,JsonReader reader) {
		CardTable table=new CardTable();
        JsonValue root= reader.parse(alias);
		for(int i=0;i<root.size;i++){
			JsonValue child=root.get(i);
			Card card=json.readValue(Card.class, child);
			// When two records share an id, the later one replaces the earlier.
			table.entries.put(card.id, card);
		}
        return table;
	}
	
	public Card get(int id){
		// Returns null for an id that does not appear in the file.
		return entries.get(id);
	}
	
	public static final class Card implements Json.Serializable{
		
		public int id;
		public String icon;
		public String name;
		public String buff;
		public int type;
		public int param1;
		public int param2;
		public float paramF1;
		public float paramF2;
        public boolean ad;

		@Override
		public void write(Json json) {
			
		}

		@Override
		public void read(Json json, JsonValue jsonData) {
			id=jsonData.getInt("id");
            ad=jsonData.getBoolean("ad");
            name=jsonData.getString("name");
			icon=jsonData.getString("icon");
			buff=jsonData.getString("buff");
			type=jsonData.getInt("type");
			// The integer parameters come from "parami1" and "parami2", and the float parameters
			// from "paramf1" and "paramf2".
			param1=jsonData.getInt("parami1");
			param2=jsonData.getInt("parami2");
			paramF1=jsonData.getFloat("paramf1");
			paramF2=jsonData.getFloat("paramf2");
		}
		
	}
	
}
