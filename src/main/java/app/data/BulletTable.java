/*
 * Parses a JSON array of bullet records into a map keyed by bullet id, so a bullet's sprite, size,
 * motion and sound settings can be looked up with get. load builds the table through the private
 * constructor and hands each array element to Json.readValue, which calls Bullet.read to fill the
 * fields. It then stores the result under its id.
 */
package app.data;

import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

public class BulletTable {
	IntMap<Bullet> bulletsById;

	public static class Bullet implements Json.Serializable {
		public int bulletId;
		public String spriteName;
		public int width;
		public int height;
		public int param1;
		public int type;
		public float velocity;
		public float rotVelocity;
		public float fromScale;
		public int target;
		public boolean headRight;
		public String hitEffect;
		public String launchSfx;
		public String hitSfx;

		@Override
		public void write(Json json) {
		}

		@Override
		public void read(Json json, JsonValue data) {
			this.bulletId = data.getInt("id");
			this.spriteName = data.getString("sprite_name");
			this.width = data.getInt("width");
			this.height = data.getInt("height");
			this.param1 = data.getInt("parami1");
			this.type = data.getInt("type");
			this.velocity = data.getFloat("velocity");
			this.rotVelocity = data.getFloat("rot_velocity");
			this.fromScale = data.getFloat("from_scale");
			this.target = data.getInt("target");
			this.headRight = data.getBoolean("head_right");
			this.hitEffect = data.getString("hit_effect");

			// The string "0" in the three effect and sound columns becomes null, so callers test
			// for null rather than for that marker; any other text is kept as read.
			if ("0".equals(hitEffect)) {
				hitEffect = null;
			}

			this.launchSfx = data.getString("launch_sfx");
			if ("0".equals(this.launchSfx)) {
				this.launchSfx = null;
			}

			this.hitSfx = data.getString("hit_sfx");

			if ("0".equals(this.hitSfx)) {
				this.hitSfx = null;
			}

		}

	}

	private BulletTable() {
		this.bulletsById = new IntMap<>();
	}

	public static BulletTable load(String jsonText, Json json, JsonReader jsonReader) {
		BulletTable table = new BulletTable();

		JsonValue jsonData = jsonReader.parse(jsonText);
		for (int i = 0; i < jsonData.size; i++) {
			JsonValue entity = jsonData.get(i);

			Bullet bullet = json.readValue(Bullet.class, entity);
			// A later record with the same id replaces the earlier one in the map.
			table.bulletsById.put(bullet.bulletId, bullet);
		}

		return table;
	}

	public Bullet get(int bulletId) {
		// Returns null when no record has this id.
		return bulletsById.get(bulletId);
	}
}
