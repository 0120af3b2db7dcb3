/*
 * Loads named skeleton atlas entries from a JSON array into a map keyed by name. While loading, it
 * checks that each entry's atlas file and skeleton file exist among the internal assets.
 */
package app.data;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;

public class AtlasTable {
	ObjectMap<String, AtlasEntry> atlases;
	
	private AtlasTable() {
		atlases = new ObjectMap<>();
	}
	
	/**
	 * Relies on Gdx.files, so it can only run after the libGDX backend has set that up.
	 */
	public static AtlasTable load(String data, Json json, JsonReader reader) {
		AtlasTable table = new AtlasTable();
		JsonValue root = reader.parse(data);
		for (int i =0; i < root.size; i++) {
			JsonValue child = root.get(i);
			AtlasEntry a = json.readValue(AtlasEntry.class, child);
			table.atlases.put(a.name, a);
			
			// A missing file only prints a message; the entry stays in the table, so get can still
			// return entries whose files are absent.
			FileHandle atFile = Gdx.files.internal(a.skeletonAtlas);
			if (!atFile.exists()) {
				System.out.println("atlas=" + atFile.path() + " is no exists");
			}
			
			atFile = Gdx.files.internal(a.skeletonFile);
			if (!atFile.exists()) {
				System.out.println("skeletonFile=" + atFile.path() + " is no exists");
			}
			
		}
		
		return table;
	}
	
	/**
	 * Returns null for a name that no row declared.
	 */
	public AtlasEntry get(String name) {
		return atlases.get(name);
	}
	
	
	public static class AtlasEntry implements Json.Serializable {
		public String name;
		public String skeletonAtlas;
		public String skeletonFile;
		
		@Override
		public void write(Json json) {
			
		}
		
		@Override
		public void read(Json json, JsonValue jsonData) {
			name = jsonData.getString("name");
			skeletonAtlas = jsonData.getString("skeleton_atlas");
			skeletonFile = jsonData.getString("skeleton_file");
		}
	}
	
}
