/*
 * Stores upgrade level rows sorted by level number. getByLevel first tries the direct index level
 * - 1 and falls back to a scan.
 */
package app.data;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import java.util.Comparator;

public class UpgradeTable {
	
	private Array<UpgradeLevel> levels = new Array<>();
	
	private UpgradeTable() {
		
	}
	
	public static UpgradeTable load(String json, Json jsonLoader, JsonReader reader) {
		UpgradeTable table = new UpgradeTable();
		JsonValue raw = reader.parse(json);
		for (int i = 0, sum = raw.size; i < sum; ++i) {
			UpgradeLevel level = jsonLoader.readValue(UpgradeLevel.class, raw.get(i));
			table.levels.add(level);
		}
		// Sorting puts level N at position N - 1 when levels run 1, 2, 3 without gaps, which the
		// fast path in getByLevel relies on.
		table.levels.sort(new Comparator<UpgradeLevel>() {
			@Override
			public int compare(UpgradeLevel o1, UpgradeLevel o2) {
				int o1P = o1.level;
				int o2P = o2.level;
				if (o1P > o2P) {
					return 1;
				} else if (o1P < o2P) {
					return -1;
				} else {
					return 0;
				}
			}
		});
		return table;
	}
	
	public UpgradeLevel getByLevel(int level) {
		UpgradeLevel usTry = null;
		// A level above the row count returns null without scanning. The level must be at least 1,
		// since level - 1 is used as an index.
		if (level <= levels.size) {
			usTry = levels.get(level - 1);
			if (null != usTry && usTry.level == level) {
				return usTry;
			}
		} else {
			return null;
		}
		
		// Reached when the guessed slot holds another level: with levels 2, 3, 5, asking for 3
		// checks index 2 (level 5), then the scan finds it at index 1.
		for (int i = 0, sum = levels.size; i < sum; ++i) {
			UpgradeLevel tl = levels.get(i);
			if (tl.level == level) {
				return tl;
			}
		}
		return null;
	}
	
	public Array<UpgradeLevel> getLevels() {
		return levels;
	}
	
	public static final class UpgradeLevel implements Json.Serializable {
		public int level;
		public long hp; 
		public long damage;
		public int sid;
		public int rid;
		public long levelupCost;
		public float cd;
		public int spd; 
		public int jade;
		
		@Override
		public void write(Json json) {
			
		}
		
		@Override
		public void read(Json json, JsonValue data) {
			level = data.getInt("level");
			hp = data.getLong("hp");
			damage = data.getLong("damage");
			rid = data.getInt("rid");
			sid = data.getInt("sid");
			levelupCost = data.getLong("levelup");
			cd = data.getFloat("cd");
			spd = data.getInt("spd");
			jade = data.getInt("jade");
		}
		
	}
}
