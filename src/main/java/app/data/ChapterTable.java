/*
 * Loads chapter records from a JSON array into a map keyed by chapter id and answers lookups by id
 * or by type and index. Each array element goes through Json.readValue, which builds a Chapter
 * with its no-argument constructor, so the bubble pool exists before read adds pairs to it. Most
 * list columns are stored as JSON text inside the record and are decoded a second time with
 * Json.fromJson.
 */
package app.data;

import app.bounds.WeightedPool;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

public class ChapterTable {

	public static final class Chapter implements Json.Serializable {

		public int chapterId;
		public int type;
		public int index;
		public int sceneId;
		public int bossItem;
		public WeightedPool bubbleCfg;
		public String name;
		public String ground;
		public String decoRes;
		public Color bgColor;
		public long[] coinBaseWave;
		public int[] bossIds;
		public int[] bossLevels;
		public int[] dragonBalls;
		public int[] gemSpiritWaves;
		public int allStarDb;
		public int[] waveCount;
		public int[] waveIds;
		public long farmingDps;
		public int farmingTime;
		public long farmingMaxDps;

		public long[] coinBaseMin;
		public long[] coinBaseMax;
		public long[] diamondRewards;
		public String bgm;
		public long allStarRewards;
		public String[] missions;

		public Color chapterBgColor;
		public float decoWidth;
		public String thumb;

		/**
		 * Six type codes count as boss chapters: 1, 2, 6, 101, 102 and 103; any other type returns
		 * false.
		 */
		public boolean isBossType() {
			return type == 2 || type == 1 || type == 6
				|| type == 101 || type == 102 || type == 103;
		}

		/**
		 * Set only from the foreign column in read, so isForeign and isDomestic always return
		 * opposite values.
		 */
		boolean foreign;

		public boolean isForeign() {
			return foreign;
		}

		/**
		 * Requires read to have run; before that waveIds is null and this throws
		 * NullPointerException.
		 */
		public boolean hasWaves() {
			return this.waveIds.length > 0;
		}

		public boolean isDomestic() {
			return !this.foreign;
		}

		public boolean isSpecialChapter() {
			return this.chapterId == 102;
		}

		public Chapter() {
			this.bubbleCfg = new WeightedPool();
		}

		@Override
		public void write(Json json) {
		}

		@Override
		public void read(Json json, JsonValue data) {
			this.chapterId = data.getInt("id");
			this.type = data.getInt("type");
			this.index = data.getInt("index");
			this.name = data.getString("name");
			this.sceneId = data.getInt("scene_id");
			this.bossItem = data.getInt("boss_item");

			this.ground = data.getString("ground");
			this.decoRes = data.getString("deco_res");

			this.foreign = data.getBoolean("foreign");

			// Color.valueOf parses hex text, so both colour columns must be hex strings of six or
			// eight digits, such as "ff8800".
			this.bgColor = Color.valueOf(data.getString("bg_color"));
			this.chapterBgColor = Color.valueOf(data.getString("chapter_bg_color"));

			this.decoWidth = data.getFloat("deco_width");
			this.thumb = data.getString("thumb");

			this.allStarRewards = data.getLong("all_star_rewards");

			this.missions = json.fromJson(String[].class, data.getString("missions"));

			this.farmingDps = data.getLong("farming_dps");
			this.farmingTime = data.getInt("farming_time");
			this.farmingMaxDps = data.getLong("farming_max_dps");

			this.coinBaseMin = json.fromJson(long[].class, data.getString("coin_base_min"));
			this.coinBaseMax = json.fromJson(long[].class, data.getString("coin_base_max"));
			this.diamondRewards = json.fromJson(long[].class, data.getString("diamond_rewards"));

			long[] coinBaseWave = json.fromJson(long[].class, data.getString("coin_base_wave"));
			this.coinBaseWave = coinBaseWave;

			int[] bossIds = json.fromJson(int[].class, data.getString("boss_id"));
			this.bossIds = bossIds;

			int[] bossLevels = json.fromJson(int[].class, data.getString("boss_level"));
			this.bossLevels = bossLevels;

			this.dragonBalls = json.fromJson(int[].class, data.getString("dragon_ball"));
			this.waveIds = json.fromJson(int[].class, data.getString("wave_ids"));

			this.gemSpiritWaves = json.fromJson(int[].class, data.getString("gem_spirit_wave"));
			this.allStarDb = data.getInt("all_star_db");

			// Pairs are taken from the flat list in order, two numbers per add call; [3, 50, 4,
			// 20] adds (3, 50) and (4, 20), and an odd last number is skipped. The pool is the one
			// made by the constructor, so calling read twice on one Chapter would add the pairs
			// again.
			int[] wpPairs = json.fromJson(int[].class, data.getString("bubble_cfg"));
			for (int i = 0; i < (wpPairs.length / 2); i++) {
				int pos = i * 2;
				bubbleCfg.add(wpPairs[pos], wpPairs[pos + 1]);
			}

			this.bgm = data.getString("bgm");

			this.waveCount = json.fromJson(int[].class, data.getString("wave_count"));
		}
	}

	IntMap<Chapter> chaptersById;

	private ChapterTable() {
		this.chaptersById = new IntMap<Chapter>();
	}

	public static ChapterTable load(String jsonText, Json json, JsonReader jsonReader) {
		ChapterTable table = new ChapterTable();

		JsonValue jsonData = jsonReader.parse(jsonText);
		for (int i = 0; i < jsonData.size; i++) {
			JsonValue entity = jsonData.get(i);

			Chapter mission = json.readValue(Chapter.class, entity);
			// A duplicate id overwrites the chapter stored earlier.
			table.chaptersById.put(mission.chapterId, mission);
		}

		return table;
	}

	public Chapter get(int chapterId) {
		return chaptersById.get(chapterId);
	}

	public Chapter findByTypeAndIndex(int type, int index) {
		// Linear scan over the map values. IntMap has no fixed iteration order, so if two chapters
		// share a type and index, either may be returned. Returns null when none matches.
		for (Chapter chapter : chaptersById.values()) {
			if (chapter.type == type && chapter.index == index) {
				return chapter;
			}
		}
		return null;
	}

	public IntMap<Chapter> getChaptersById() {
		// Returns the table's own map, not a copy; changes made through it affect later get and
		// find calls.
		return chaptersById;
	}
}
