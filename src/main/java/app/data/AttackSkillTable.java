/*
 * Parses a JSON array of attack skill rows into AttackSkillInfo objects and indexes them by id.
 * load drives the parse: the reader turns the text into a tree, and for each element
 * Json.readValue constructs an AttackSkillInfo and calls its read method to fill fields from the
 * row's keys. After loading, lookups go through get.
 */
package app.data;

import app.bounds.UiUtils;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

public class AttackSkillTable {

	/**
	 * One row of the table. write is empty, so these objects are only ever filled from JSON, never
	 * written back.
	 */
	public static final class AttackSkillInfo implements Json.Serializable {
		public int id;
		public String icon;
		public String name;
		public int type;
		public int category;
		public int damage;
		public int parami1;
		public int parami2;
		public float paramf1;
		public float paramf2;
		public float offsetX;
		public float offsetY;
		public String castAnim;

		@Override
		public void read(Json json, JsonValue jsonData) {
			id = jsonData.getInt("id");
			name = jsonData.getString("name");
			icon = jsonData.getString("icon");
			type = jsonData.getInt("type");
			damage = jsonData.getInt("damage");
			category = jsonData.getInt("category");
			parami1 = jsonData.getInt("parami1");
			parami2 = jsonData.getInt("parami2");
			paramf1 = jsonData.getFloat("paramf1");
			paramf2 = jsonData.getFloat("paramf2");
			offsetX = jsonData.getFloat("offset_x");
			offsetY = jsonData.getFloat("offset_y");
			// Only cast_anim passes through UiUtils.normalize before it is stored. The other
			// strings are kept exactly as read.
			castAnim = UiUtils.normalize(jsonData
					.getString("cast_anim"));
		}

		@Override
		public void write(Json json) {
		}

		public String toString() {
			return "AttackSkillInfo [id=" + id + ", icon=" + icon + ", name="
					+ name + ", type=" + type + ", category=" + category
					+ ", damage=" + damage + ", parami1=" + parami1
					+ ", parami2=" + parami2 + ", paramf1=" + paramf1
					+ ", paramf2=" + paramf2 + ", offsetX=" + offsetX
					+ ", offsetY=" + offsetY + ", castAnim=" + castAnim + "]";
		}

	}

	/**
	 * Keyed by skill id. A later row with a repeated id replaces the earlier one.
	 */
	IntMap<AttackSkillInfo> entries = new IntMap<AttackSkillInfo>();

	/**
	 * Private, so a table is obtained only through load.
	 */
	private AttackSkillTable() {
	}

	public static AttackSkillTable load(String content, Json json,
			JsonReader reader) {
		AttackSkillTable table = new AttackSkillTable();
		JsonValue arrayData = reader.parse(content);
		
		for (int i = 0; i < arrayData.size; ++i) {
			JsonValue jsonData = arrayData.get(i);
			AttackSkillInfo entry = json
					.readValue(AttackSkillInfo.class, jsonData);

			table.entries.put(entry.id, entry);
		}
		return table;
	}

	/**
	 * Returns null when no row had this id.
	 */
	public AttackSkillInfo get(int id) {
		return entries.get(id);
	}
}
