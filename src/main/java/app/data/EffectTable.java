/*
 * Loads effect definitions from a JSON array file into a map keyed by effect id. Json.readValue
 * calls Effect.read for each element, which copies named keys into public fields. get then returns
 * the effect for an id.
 */
package app.data;

import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

public class EffectTable {
	
	IntMap<Effect> entries=new IntMap<Effect>();

	private EffectTable(){

	}

	public static EffectTable load(String alias, Json json,JsonReader reader) {
		EffectTable table=new EffectTable();
        JsonValue root= reader.parse(alias);
		for(int i=0;i<root.size;i++){
			JsonValue child=root.get(i);
			Effect effect=json.readValue(Effect.class, child);
			// When ids repeat, the last record in the file wins.
			table.entries.put(effect.id, effect);
		}
        return table;
	}
	
	public Effect get(int id){
		// Returns null when the id is missing.
		return entries.get(id);
	}
	
	public static final class Effect implements Json.Serializable{
		
		public int id;
		public String name;
		public String icon;
		public int type;
		public int param1;
		public int chance;
		public float paramF1;
		public float paramF2;
		public String textDrawable;
		public int textWidth;
		public int textHeight;
		public int grade;
		
		@Override
		public void write(Json json) {
			
		}

		@Override
		public void read(Json json, JsonValue jsonData) {
			this.id=jsonData.getInt("id");
			this.name=jsonData.getString("name");
			this.icon=jsonData.getString("icon");
			this.type=jsonData.getInt("type");
			// chance is read as an int, and param1 comes from the "parami1" key.
			this.chance=jsonData.getInt("chance");
			this.param1=jsonData.getInt("parami1");
			this.paramF1=jsonData.getFloat("paramf1");
			this.paramF2=jsonData.getFloat("paramf2");
			this.grade=jsonData.getInt("grade");
			// The text drawable name and its pixel width and height are read as three separate
			// keys.
			this.textDrawable=jsonData.getString("text_drawable");
			this.textWidth=jsonData.getInt("text_width");
			this.textHeight=jsonData.getInt("text_height");
		}
		
	}
}
