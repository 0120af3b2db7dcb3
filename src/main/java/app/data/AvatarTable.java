/*
 * Reads avatar rows, each pairing an avatar image with a skeleton, a width and height, and an
 * unlocked flag, and indexes them by id. load fills the map once, and get looks rows up.
 */
package app.data;

import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

public class AvatarTable {
	IntMap<AvatarInfo> avatars;

	private AvatarTable() {
		avatars = new IntMap<>();
	}

	public static AvatarTable load(String data, Json json, JsonReader reader) {
		AvatarTable table = new AvatarTable();
		JsonValue root = reader.parse(data);
		for (int i = 0; i < root.size; i++) {
			JsonValue child = root.get(i);
			AvatarInfo a = json.readValue(AvatarInfo.class, child);
			// A later row with the same id replaces the earlier one; get returns null for ids not
			// in the data.
			table.avatars.put(a.id, a);
		}
		return table;
	}

	public AvatarInfo get(int id) {
		return avatars.get(id);
	}

	/**
	 * 资源表, 对应avatar和skeleton
	 * */
	public static class AvatarInfo implements Json.Serializable {
		public int id;
		public String avatar; // 头像
		public String skeleton;
		public float width;
		public float height;
		public boolean unlocked;

		@Override
		public void write(Json json) {

		}

		@Override
		public void read(Json json, JsonValue jsonData) {
			id = jsonData.getInt("id");
			avatar = jsonData.getString("avatar");
			skeleton = jsonData.getString("skeleton");
			width = jsonData.getFloat("width");
			height = jsonData.getFloat("height");
			// The unlocked flag comes from the short key un; like every key here, it must be
			// present or reading throws.
			unlocked = jsonData.getBoolean("un");
		}

		@Override
		public String toString() {
			return "ResInfo [id=" + id + ", avatar=" + avatar + ", skeleton=" + skeleton + ", width=" + width
					+ ", height=" + height + "]";
		}

	}
}
