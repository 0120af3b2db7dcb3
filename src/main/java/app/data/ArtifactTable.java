/*
 * Parses a JSON array of artifact rows into ArtifactInfo objects and indexes them by id. load
 * builds the whole table in one pass, and get and getAll then read that same map.
 */
package app.data;

import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

public class ArtifactTable {
	
	/**
	 * 宝物信息
	 * */
	public static final class ArtifactInfo implements Json.Serializable {
		public int id;
		public int resId;
		public int bulletId;
		public int currencyType;
		public int currencyValue;
		public int attrType;

		public float attrValue;
		public String name;
		public String attrName;
		public String identify;				// 关键词
		public String thumb;				// 缩略图
		public com.badlogic.gdx.graphics.Color color;
	
		/**
		 * Every key read here must be present, since JsonValue getters without defaults throw when
		 * a name is missing; only color has a fallback.
		 */
		public void read(Json json, JsonValue jsonData) {
			id = jsonData.getInt("id");
			resId = jsonData.getInt("res_id");
			bulletId = jsonData.getInt("bullet_id");
			currencyType = jsonData.getInt("currency_type");
			currencyValue = jsonData.getInt("currency_value");
			attrType = jsonData.getInt("attr_type");
			attrValue = jsonData.getFloat("attr_value");
			name = jsonData.getString("name");
			attrName = jsonData.getString("attr_name");
			identify = jsonData.getString("identify");
			thumb = jsonData.getString("thumb");
			// A missing color key and a string Color.valueOf cannot parse both land in the catch,
			// so the row is left white instead of the whole load failing.
			try {
				color = com.badlogic.gdx.graphics.Color.valueOf(jsonData.getString("color"));
			}
			catch(Exception e) {
				color = com.badlogic.gdx.graphics.Color.WHITE;
				e.printStackTrace();
			}
		}
		
		@Override
		public void write(Json json) {
			
		}
	}
	
	private IntMap<ArtifactInfo> artifacts;
	
	
	public ArtifactTable() {
		artifacts = new IntMap<>();	
	}
	
	/**
	 * Each child becomes an ArtifactInfo through its read method; rows sharing an id overwrite
	 * earlier ones, so the last one wins.
	 */
	public static ArtifactTable load(String data, Json json, JsonReader reader) {
		ArtifactTable table = new ArtifactTable();
		JsonValue root = reader.parse(data);
		for (int i =0; i < root.size; i++) {
			JsonValue child = root.get(i);
			ArtifactInfo a = json.readValue(ArtifactInfo.class, child);
			table.artifacts.put(a.id, a);
		}
		return table;
	}
	
	public ArtifactInfo get(int id) {
		return artifacts.get(id);
	}
	
	/**
	 * Returns the table's own map, so changes a caller makes to it show up in every later get.
	 */
	public IntMap<ArtifactInfo> getAll() {
		return artifacts;
	}
	
	
	
}
