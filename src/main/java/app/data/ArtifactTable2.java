/*
 * Builds an id-keyed lookup of artifact rows from a JSON array. load parses the text and lets
 * libGDX Json call ArtifactEntry.read on each element. It then stores each result in the map,
 * where get finds it later.
 */
package app.data;

import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import app.bounds.WeightedPool;

public class ArtifactTable2 {
	/**
	 * Keyed by ArtifactEntry.id, so a later row with the same id replaces an earlier one.
	 */
	IntMap<ArtifactEntry> map = new IntMap<>();
	
	private ArtifactTable2() {
		
	}
	public static ArtifactTable2 load(String json, Json jsonLoader, JsonReader reader) {
		ArtifactTable2 table = new ArtifactTable2();
		JsonValue raw = reader.parse(json);
		int len = raw.size;
		for (int i = 0; i < len; ++i) {
			ArtifactEntry art = jsonLoader.readValue(ArtifactEntry.class, raw.get(i));
			table.map.put(art.id, art);
		}
		return table;
	}
	
	/**
	 * Returns null when no row has this id.
	 */
	public ArtifactEntry get(int id) {
		return map.get(id); 
	}
	
	public static final class ArtifactEntry implements Json.Serializable {
		public int id;
		public int type;
		public int hpLevel;
		public int dmgLevel;
		public int templateId;
		public float giantChance;
		public IntArray giantCan = new IntArray();
		public WeightedPool can = new WeightedPool();
		
		@Override
		public void write(Json json) {

		}

		@Override
		public void read(Json json, JsonValue jsonData) {
			id = jsonData.getInt("id");
			type = jsonData.getInt("type");
			hpLevel = jsonData.getInt("hp_level");
			dmgLevel = jsonData.getInt("dmg_level");
			templateId = jsonData.getInt("template_id");
			// The can and can_prob fields hold JSON arrays encoded as strings, so they are parsed
			// a second time and then paired as ids and weights for the can pool.
			int[] cans = json.fromJson(int[].class, jsonData.getString("can"));
			int[] canProbs = json.fromJson(int[].class, jsonData.getString("can_prob"));
			// An empty id list leaves the pool untouched.
			if (cans.length > 0) {
				can.addAll(cans, canProbs);
			}
			
			int[] giants = json.fromJson(int[].class, jsonData.getString("giant_can"));
			giantChance = (jsonData.getFloat("giant_chance"));
			giantCan.addAll(giants);

		}

		/**
		 * Copies into this entry's existing pool object rather than replacing the reference, so
		 * code holding this.can sees the new contents.
		 */
		public void copyFrom(ArtifactEntry ne) {
			this.id = ne.id;
			this.type = ne.type;
			this.hpLevel = ne.hpLevel;
			this.dmgLevel = ne.dmgLevel;
			this.templateId = ne.templateId;
			this.can.copyFrom(ne.can);
			
		}
		
	}
}
