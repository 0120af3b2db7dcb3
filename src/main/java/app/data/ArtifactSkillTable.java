/*
 * Loads a list of artifact skill records from a JSON array file, keeping them in file order.
 * Callers fetch one record by its level with find, or take the whole list with getSkills.
 */
package app.data;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

public class ArtifactSkillTable {
	
	Array<ArtifactSkill> skills=new Array<ArtifactSkill>();

    private ArtifactSkillTable(){

    }

    public static ArtifactSkillTable load(String alias, Json json,JsonReader reader) {
        ArtifactSkillTable table=new ArtifactSkillTable();
        JsonValue root= reader.parse(alias);
        // Records are appended in file order. Nothing sorts or deduplicates them, so find depends
        // on this order.
        for(int i=0;i<root.size;i++){
            JsonValue child=root.get(i);
            ArtifactSkill skill=json.readValue(ArtifactSkill.class, child);
            table.skills.add(skill);
        }
        return table;
	}
	
	/**
	 * A linear scan that returns the first record whose level matches, or null if none does. When
	 * levels repeat, the earliest one in the file wins.
	 */
	public ArtifactSkill find(int level){
		for(int i=0;i<skills.size;i++){
			ArtifactSkill skill=skills.get(i);
			if(skill.level==level){
				return skill;
			}
		}
		return null;
	}
	
	public Array<ArtifactSkill> getSkills(){
		return skills;
	}
	
	public static final class ArtifactSkill implements Json.Serializable{
		
		public int level;
		public int skillId;
		public int param1;
		public int param2;
		public float paramF1;
		public int levelupCost;
		public int levelupBall;
		public String skillName;
		public String skillDesc;

		@Override
		public String toString() {
			return "ArtifactHeroSkillInfo [level=" + level + ", skillId=" + skillId + ", parami1=" + param1
					+ ", parami2=" + param2 + ", paramf1=" + paramF1 + ", levelupCost=" + levelupCost
					+ ", levelupBall=" + levelupBall + ", skillName=" + skillName + ", skillDesc=" + skillDesc + "]";
		}
		
		@Override
		public void write(Json json) {
			
		}

		@Override
		public void read(Json json, JsonValue jsonData) {
			// Fields map from snake_case keys: param1 from "parami1", paramF1 from "paramf1", and
			// so on.
			level=jsonData.getInt("level");
			skillId=jsonData.getInt("skill_id");
			param1=jsonData.getInt("parami1");
			param2=jsonData.getInt("parami2");
			paramF1=jsonData.getFloat("paramf1");
			skillName=jsonData.getString("skill_name");
			skillDesc=jsonData.getString("skill_desc");
			
			// The upgrade cost and ball count are read last. Their order does not matter, because
			// each key is read on its own.
			levelupCost=jsonData.getInt("levelup_cost");
			levelupBall=jsonData.getInt("levelup_ball");
		}
		
	}
	
}
