/*
 * Groups dialog lines by their id into per-conversation lists and sorts each list by index, so get
 * hands back a conversation whose lines are in playing order. Building and sorting happen once in
 * load; after that the map is only read.
 */
package app.data;

import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class DialogTable {
	IntMap<ArrayList<DialogLine>> dialogs;
	
	private DialogTable() {
		dialogs = new IntMap<>();
	}
	
	public static DialogTable load(String data, Json json, JsonReader reader) {
		DialogTable dialogTable = new DialogTable();
		JsonValue root = reader.parse(data);
		ArrayList<DialogLine> list;
		DialogLine line;
		int size = root.size;
		int i;
		for (i = 0; i < size; i++) {
			JsonValue child = root.get(i);
			line = json.readValue(DialogLine.class, child);
			// The first line seen for an id creates its list; later lines with that id append to
			// it.
			list = dialogTable.dialogs.get(line.id);
			if(list == null) {
				list = new ArrayList<>();
				dialogTable.dialogs.put(line.id, list);
			}
			list.add(line);
		}
		
		Comparator<DialogLine> abilitySorter = new Comparator<DialogTable.DialogLine>() {
			@Override
			public int compare(DialogLine o1, DialogLine o2) {
				if(o1.index > o2.index) {
					return 1;
				}
				else if(o1.index < o2.index) {
					return -1;
				}
				else {
					return 0;
				}
			}
		}; 
		
		for(ArrayList<DialogLine> templist : dialogTable.dialogs.values()) {
			// Collections.sort is stable, so lines with equal index keep their file order; for
			// example, indexes 2, 0, 1 become 0, 1, 2.
			Collections.sort(templist, abilitySorter);
		}
		
		return dialogTable;
	}
	
	
	/**
	 * The argument is matched against DialogLine.id, which is the grouping key; an id with no
	 * lines gives null.
	 */
	public ArrayList<DialogLine> get(int type){
		return dialogs.get(type);
	}
	
	/**
	 * 对话行列表
	 * */
	public static class DialogLine implements Json.Serializable {
		public int id;
		public int index;
		public int leftRes;
		public int rightRes;
		public int type;
		public String say;
		
		@Override
		public void write(Json json) {
			
		}
		
		@Override
		public void read(Json json, JsonValue jsonData) {
			id = jsonData.getInt("id");
			index = jsonData.getInt("index");
			leftRes = jsonData.getInt("left_res");
			rightRes = jsonData.getInt("right_res");
			type = jsonData.getInt("type");
			say = jsonData.getString("say");
		}
		
	}
}
