/*
 * Reads per-index spirit settings from a JSON array into five parallel arrays, where each row's
 * index field picks the slot they all share.
 */
package app.data;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

public class SpiritTable {
	public float[] spiritScoreFactors;
	public float[] attachChances;
	public long[] attachNewMoney;
	public int[] attachNewDiamond;
	public float[] increaseCostScales;
	
	private SpiritTable() {
	}
	
	public static SpiritTable load(String json, Json jsonLoader, JsonReader reader) {
		SpiritTable table = new SpiritTable();
		JsonValue raw = reader.parse(json);
		int len = raw.size;
		
		// The arrays are sized by row count, so index values must lie in 0 to len - 1. With three
		// rows, indexes 0, 1 and 2 fill every slot, while a repeated index overwrites a slot and
		// leaves another at zero.
		table.spiritScoreFactors = new float[len];
		table.attachChances = new float[len];
		table.attachNewMoney = new long[len];
		table.attachNewDiamond = new int[len];
		table.increaseCostScales = new float[len];
		for (int i = 0; i < raw.size; ++i) {
			JsonValue jsonValue = raw.get(i);
			int index = jsonValue.getInt("index");
			table.spiritScoreFactors[index] = jsonValue.getFloat("spirit_score_factor");
			table.attachChances[index] = jsonValue.getFloat("attach_chance");
			table.attachNewMoney[index] = jsonValue.getLong("attach_new_money");
			table.attachNewDiamond[index] = jsonValue.getInt("attach_new_diamond");
			// The scale is read as a float, so fractional values in the data are kept.
			table.increaseCostScales[index] = jsonValue.getFloat("increase_cost_scale");
		}
		return table;
	}
}
