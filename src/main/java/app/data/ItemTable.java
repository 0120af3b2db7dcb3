/*
 * Loads item definitions from a JSON array file into a map keyed by item id. Each element becomes
 * an Item through its read method, and get returns the item for an id.
 */
package app.data;

import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

public class ItemTable {
	
	IntMap<Item> entries=new IntMap<Item>();

	private ItemTable(){

	}

	public static ItemTable load(String alias, Json json,JsonReader reader) {
		ItemTable table=new ItemTable();
        JsonValue root= reader.parse(alias);
		for(int i=0;i<root.size;i++){
			JsonValue child=root.get(i);
			Item item=json.readValue(Item.class, child);
			// When ids repeat, the later record overwrites the earlier one.
			table.entries.put(item.id, item);
		}
        return table;
	}
	
	public Item get(int id){
		// Returns null when no item has this id.
		return entries.get(id);
	}
	
	public static final class Item implements Json.Serializable{
		
		public int id;
		public String spriteName;
		public String name;
		public String desc;
		public int width;
		public int height;
		public int itemType;
		public float point1;
		public float point2;
		
		@Override
		public void write(Json json) {
			
		}

		@Override
		public void read(Json json, JsonValue jsonData) {
			this.id=jsonData.getInt("id");
			// The sprite name, its width and height, and the two float points each come from their
			// own snake_case key.
			this.spriteName=jsonData.getString("sprite_name");
			this.width=jsonData.getInt("width");
			this.height=jsonData.getInt("height");
			this.name=jsonData.getString("name");
			this.desc=jsonData.getString("desc");
			this.itemType=jsonData.getInt("item_type");
			this.point1=jsonData.getFloat("point1");
			this.point2=jsonData.getFloat("point2");
		}
		
	}
	
}
