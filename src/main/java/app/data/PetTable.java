/*
 * Loads pet level records from a JSON array file and sorts them by level. While loading, it sums
 * hp and damage across all records. verify later recomputes those sums from the live objects and
 * reports a mismatch through GameUtils. getLevel assumes the sorted levels run 1, 2, 3… with no
 * gaps, so that level n sits at index n-1.
 */
package app.data;

import app.battle.GameUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import java.util.Comparator;

public class PetTable {
	
	/**
	 * These totals are captured once in load, and verify compares against them.
	 */
	long totalDamage;
	long totalHp;
	
	Array<PetLevel> levels=new Array<PetLevel>();

    private PetTable(){
        totalDamage=0;
        totalHp=0;
    }

	public static PetTable load(String alias, Json json,JsonReader reader) {
        PetTable table=new PetTable();
        JsonValue root= reader.parse(alias);
        for(int i=0;i<root.size;i++){
            JsonValue child=root.get(i);
            PetLevel level=json.readValue(PetLevel.class, child);
            // The sums use long, so large per-level values do not overflow int. For example, hp
            // values of 100 and 250 give totalHp 350.
            table.totalHp+=level.hp;
            table.totalDamage+=level.damage;
            table.levels.add(level);
        }
        // Sorting happens after the totals are taken. Order does not affect a sum, so the totals
        // still match.
        table.levels.sort(new Comparator<PetLevel>() {
			@Override
			public int compare(PetLevel o1, PetLevel o2) {
				int i1=o1.level;
				int i2=o2.level;
				if(i1>i2){
					return 1;
				}else if(i1<i2){
					return -1;
				}else{
					return 0;
				}
			}
        });
        return table;
	}
	
	// Recomputes the totals and compares them with those taken at load time to detect tampering.
	public void verify(){
		// Local sums shadow the fields, so the comparison below reads the stored values through
		// this.
		long totalHp=0;
		long totalDamage=0;
		for(PetLevel level:levels){
			totalDamage+=level.damage;
			totalHp+=level.hp;
		}
		if(totalDamage!=this.totalDamage||totalHp!=this.totalHp){
			// This is called only when either total differs from the one recorded at load.
			GameUtils.reportMachine("pet data has been modified.");
		}
	}
	
	/**
	 * Precondition: level is 1 or higher. A level above the number of records returns null.
	 * Otherwise level 3 maps to index 2 of the sorted list.
	 */
	public PetLevel getLevel(int level){
		if(level > levels.size){
            return null;
        }
		return levels.get(level-1);
	}

	public Array<PetLevel> getLevels(){
		return levels;
	}
	
	public static final class PetLevel implements Json.Serializable{
		
		public int level;
		public long damage;
		public long levelupMoney;
		public int bullet;
		public long hp;
		public int resId;
		public int skill;
		public int dragonBall;
		
		@Override
		public void write(Json json) {
			
		}

		@Override
		public void read(Json json, JsonValue jsonData) {
			this.level=jsonData.getInt("level");
			// damage, levelup_money and hp are read as longs. The other fields are ints.
			this.damage=jsonData.getLong("damage");
			this.levelupMoney=jsonData.getLong("levelup_money");
			this.bullet=jsonData.getInt("bullet");
			this.hp=jsonData.getLong("hp");
			this.resId=jsonData.getInt("res_id");
			this.skill=jsonData.getInt("skill");
			this.dragonBall=jsonData.getInt("dragon_ball");
		}
		
	}
}
