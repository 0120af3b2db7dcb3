/*
 * Groups item package rows by package id. Each JSON row names one item and its prob within a
 * package, and load appends rows that share a pkg_id to one Array in file order. getItems returns
 * that Array.
 */
package app.data;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

public class ItemPackageTable {

	public static final class ItemPackageEntry implements Json.Serializable {
		public int pkgId;
		public int itemId;
		public float prob;

		@Override
		public void read(Json json, JsonValue jsonData) {
			this.pkgId = jsonData.getInt("pkg_id");
			this.itemId = jsonData.getInt("item_id");
			this.prob = jsonData.getFloat("prob");
		}

		@Override
		public void write(Json json) {
		}
	}

	IntMap<Array<ItemPackageEntry>> packages = new IntMap<Array<ItemPackageEntry>>();

	private ItemPackageTable() {
	}

	public static ItemPackageTable load(String content, Json json,
			JsonReader reader) {
		ItemPackageTable table = new ItemPackageTable();
		JsonValue arrayData = reader.parse(content);
		for (int i = 0; i < arrayData.size; ++i) {
			JsonValue jsonData = arrayData.get(i);
			ItemPackageEntry entry = json.readValue(ItemPackageEntry.class,
					jsonData);
			// The first entry of a package creates its list. Repeated items are kept as separate
			// entries, not merged.
			Array<ItemPackageEntry> set = table.packages.get(entry.pkgId);
			if (set == null) {
				set = new Array<ItemPackageEntry>();
				table.packages.put(entry.pkgId, set);
			}
			set.add(entry);
		}
		return table;
	}

	/**
	 * Returns null for an unknown pkgId. Otherwise it returns the stored Array itself.
	 */
	public Array<ItemPackageEntry> getItems(int pkgId) {
		return packages.get(pkgId);
	}

}
