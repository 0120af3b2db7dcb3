/*
 * Holds one spawn rule read from a JSON record. Numeric columns are read directly, while list
 * columns arrive as JSON text and are parsed again with Json.fromJson into arrays.
 */
package app.data;

import app.bounds.WeightedPool;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

public class ChapterRule implements Json.Serializable {
	public int startId;
	public int endId;
	public int minCount;
	public int maxCount;
	/** Scene Id */
	public int sceneId;
	public int bombId;
	public int[] canSpawn;
	public int bossId;
	/** Rage Pkg Id */
	public int ragePkg;
	/** Chance (1&2) */
	public float chance1;
	public float chance2;
	public WeightedPool giantCan;	// 巨大
	public WeightedPool elderCan; // 上位
	public int bossVariant;
	/** Multiplier on the speed of the monsters spawned under this rule. */
	public float speedFactor = 1f;

	@Override
	public void write(Json json) {

	}

	@Override
	public void read(Json json, JsonValue data) {
		this.startId = data.getInt("start");
		this.endId = data.getInt("end");
		this.minCount = data.getInt("min");
		this.maxCount = data.getInt("max");
		this.sceneId = data.getInt("scene_id");
		this.bombId = data.getInt("bomb_id");
		this.ragePkg = data.getInt("rage_pkg");
		this.canSpawn = json.fromJson(int[].class, data.getString("can"));
		this.bossId = data.getInt("boss");
		// These two columns are optional and fall back to 0 and 1; the plain getInt calls above
		// throw IllegalArgumentException when their key is absent.
		this.bossVariant = data.getInt("boss_variant", 0);
		this.speedFactor = data.getFloat("speed_factor", 1f);

		// The chance column must hold at least two numbers; fewer throws
		// ArrayIndexOutOfBoundsException, and any extra numbers are ignored.
		float[] chances = json.fromJson(float[].class, data.getString("chance"));
		this.chance1 = chances[0];
		this.chance2 = chances[1];

		this.elderCan = new WeightedPool(); // 上位
		int[] elderCan = json.fromJson(int[].class, data.getString("elder_can"));
		// The flat list is read as pairs passed to WeightedPool.add in order; [5, 10, 7, 3] adds
		// (5, 10) then (7, 3), and an odd trailing number is dropped.
		for (int i = 0; i < elderCan.length / 2; i++) {
			this.elderCan.add(elderCan[i*2], elderCan[i*2+1]);
		}

		this.giantCan = new WeightedPool(); // 巨大
		int[] giantCan = json.fromJson(int[].class, data.getString("giant_can"));
		for (int i = 0; i < giantCan.length / 2; i++) {
			this.giantCan.add(giantCan[i*2], giantCan[i*2+1]);
		}
	}
}
