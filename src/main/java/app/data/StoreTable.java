/*
 * Loads store items from a JSON array, sorts them by index, and records the sums of param1 and
 * param2 at load time. The finders scan the sorted list and return the first match or null. verify
 * sums the same fields again and calls GameUtils.reportMachine if either total no longer matches.
 */
package app.data;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import java.util.Comparator;

import app.battle.GameUtils;
import app.bounds.ProtectedInt;
import app.bounds.StringUtils;
import app.bounds.UiUtils;

public class StoreTable {
	
	/**
	 * Sums of param1 and param2 taken during load, which verify compares against.
	 */
	int expectedSum1;
	int expectedSum2;
	
	Array<StoreItem> items = new Array<>();
	
	private StoreTable() {
		
	}
	
	public static StoreTable load(String json, Json jsonLoader, JsonReader reader) {
		StoreTable table = new StoreTable();
		JsonValue raw = reader.parse(json);
		for (int i = 0, sum = raw.size; i < sum; ++i) {
			StoreItem level = jsonLoader.readValue(StoreItem.class, raw.get(i));
			table.items.add(level);
			// Overflow wraps the same way in verify, so large totals still compare equal when
			// nothing changed.
			table.expectedSum1 += level.param1;
			table.expectedSum2 += level.param2;
		}
		
		// Sorts ascending by index, so getItems and the finders see items in index order rather
		// than file order.
		table.items.sort(new Comparator<StoreItem>() {
			@Override
			public int compare(StoreItem o1, StoreItem o2) {
				int o1P = o1.index;
				int o2P = o2.index;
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
	
	public void verify() {
		int sum1 = 0;
		int sum2 = 0;
		for (StoreItem si : items) {
			sum1 += si.param1;
			sum2 += si.param2;
		}
		
		// A change to param1 or param2 that alters either total triggers the report, while changes
		// that leave both sums the same are not detected.
		if (sum1 != expectedSum1 || sum2 != expectedSum2) {
			GameUtils.reportMachine("store data has been modified.");
		}
	}
	
	public StoreItem findByCategory(int category) {
		for (int i = 0, sum = items.size; i < sum; ++i) {
			StoreItem tl = items.get(i);
			if (tl.category == category) {
				return tl;
			}
		}
		return null;
	}
	
	public StoreItem findByIdentify(String identify) {
		// A blank argument returns null at once. The match is exact against identify as normalized
		// by UiUtils.normalize in read, so callers pass an already normalized value.
		if (StringUtils.isBlank(identify)) {
			return null;
		}
		
		for (int i = 0, sum = items.size; i < sum; ++i) {
			StoreItem tl = items.get(i);
			if (identify.equals(tl.identify)) {
				return tl;
			}
		}
		return null;
	}
	
	public StoreItem findByParam1(int param1) {
		for (int i = 0, sum = items.size; i < sum; ++i) {
			StoreItem tl = items.get(i);
			if (tl.param1 == param1) {
				return tl;
			}
		}
		return null;
	}
	
	public Array<StoreItem> getItems() {
		return items;
	}
	
	public static final class StoreItem implements Json.Serializable {
		public int id;
		public int index;
		public String name;
		public String icon;
		public int category; 
		public ProtectedInt value; 
		public int param1;
		public int param2;
		public int currency;
		public int money;
		public String identify;
		public int payIndex;
		public String nameCn;
		public String modifyName;
		public String modifyPrice;
		public String payload;
		public String extra1;	
		public String extra2;	
		
		@Override
		public void write(Json json) {
			
		}
		
		@Override
		public void read(Json json, JsonValue data) {
			this.id = data.getInt("id");
			this.index = data.getInt("index");
			this.name = data.getString("name");
			this.icon = data.getString("icon");
			this.category = data.getInt("category");
			this.value = new ProtectedInt(data.getInt("value")); 
			this.param1 = data.getInt("parami1");
			this.param2 = data.getInt("parami2");
			this.currency = data.getInt("currency");
			this.identify = UiUtils.normalize(data.getString("identify"));
			// pay_index, name_cn and money are optional, falling back to -1, the item's name and
			// 0.
			this.payIndex = (int) data.getInt("pay_index", -1);
			this.nameCn = (String) data.getString("name_cn", name);
			this.money= (int) data.getInt("money", 0);
		}

		@Override
		public String toString() {
			return "StoreItem [id=" + id + ", index=" + index + ", name=" + name + ", icon=" + icon + ", category="
					+ category + ", value=" + value + ", parami1=" + param1
					+ ", currency=" + currency + ", identify=" + identify + ", payIndex=" + payIndex + ", modifyName="
					+ modifyName + ", modifyPrice=" + modifyPrice + ", payload=" + payload + "]";
		}
		
	}
}
