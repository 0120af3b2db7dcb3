/*
 * Loads skill level records from a JSON array file, keeping them in file order. Each record also
 * fills a WeightedPool from two parallel arrays of skill ids and their chance values.
 */
package app.data;

import app.bounds.WeightedPool;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

public class SkillLevelList {
	
	Array<SkillLevel> levels=new Array<SkillLevel>();
	
	/**
	 * The constructor is private, so load is the only way to create a list.
	 */
	private SkillLevelList(){}

	public static SkillLevelList load(String alias, Json json, JsonReader reader) {
        SkillLevelList list=new SkillLevelList();
        JsonValue root= reader.parse(alias);
        for(int i=0;i<root.size;i++){
            JsonValue child=root.get(i);
            SkillLevel id=json.readValue(SkillLevel.class, child);
            // Records are added in file order, and getLevels returns them in that order.
            list.levels.add(id);
        }
        return list;
	}
	
	public Array<SkillLevel> getLevels(){
		return levels;
	}
	
	public static class SkillLevel implements Json.Serializable{

		public int level;
		public int speed;
		public float damage;
		public float cooldown;
		public float cooldownOffset;
		public String skillName;
		public WeightedPool chances;
		
		/**
		 * The pool is created here so that read can add to it straight away. Json.readValue builds
		 * the object before it calls read.
		 */
		public SkillLevel(){
			chances=new WeightedPool();
		}
		
		@Override
		public void write(Json json) {

		}

		@Override
		public void read(Json json, JsonValue jsonData) {
			level=jsonData.getInt("level");
			speed=jsonData.getInt("speed");
			damage=jsonData.getFloat("damage");
			// cooldown and cooldownOffset come from the "cd" and "cd_offset" keys.
			cooldown=jsonData.getFloat("cd");
			cooldownOffset=jsonData.getFloat("cd_offset");
			skillName=jsonData.getString("skill_name");
			
			// skill_id and skill_chance are strings that hold JSON arrays. Both are parsed, and
			// the two arrays are passed to the pool together.
			int[] ids=json.fromJson(int[].class, jsonData.getString("skill_id"));
			int[] values=json.fromJson(int[].class, jsonData.getString("skill_chance"));
			chances.addAll(ids, values);
		}
		
	}
	
}
