/*
 * Records a pet id, chapter id, dps and start time, and writes and reads them under matching JSON
 * keys. libGDX getters without defaults throw if any key is absent.
 */
package app.game3;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

public class PetSnapshot implements Json.Serializable {
	public int petId, chapterId;
	public long dps, startTime;

	@Override
	public void read(Json json, JsonValue jsonData) {
		petId = jsonData.getInt("petId");
		chapterId = jsonData.getInt("chapterId");
		dps = jsonData.getLong("dps");
		startTime = jsonData.getLong("startTime");
	}

	@Override
	public void write(Json json) {
		json.writeValue("petId", petId, int.class);
		json.writeValue("chapterId", chapterId, int.class);
		json.writeValue("dps", dps, long.class);
		json.writeValue("startTime", startTime, long.class);
	}
}
