/*
 * Builds the randomized list of monster waves for a level. generateWaves picks a total count from
 * the chapter rule and splits it between the 0–5 and 5–10 time windows. scheduleWaves spreads each
 * share over random time points that hold one to three entries each. createEntry picks the monster
 * kind, and createMonster or createBoss derive its stats from polynomials in difficulty. The
 * difficulty field, set through setDifficulty, drives those stats, while generateWaves' own
 * parameter picks the rule and decides the boss check.
 */
package app.battle;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;
import com.badlogic.gdx.utils.IntArray;

import java.util.Arrays;
import java.util.Comparator;

import app.bounds.MathHelper;
import app.data.BossTable.BossInfo;
import app.data.ChapterRule;
import app.data.MonsterTable.MonsterInfo;
import app.data.MonsterTable.MonsterSpawn;
import app.data.WaveTable.Wave;
import app.game2.GameData;
import app.game2.SaveProfile;
import app.core.ServiceLocator;

public class WaveSpawner {
	private SaveProfile gameData;
	private ChallengeConfigs levelRepository;

	private int difficulty; // 副本难度
	/**
	 * Scratch arrays reused by every scheduleWaves call; entry i of spawnTypes is the number of
	 * entries placed at time spawnTimes[i].
	 */
	private FloatArray spawnTimes = new FloatArray();
	private IntArray spawnTypes = new IntArray();

	public WaveSpawner() {
		this.gameData = ServiceLocator.get().getInstance(SaveProfile.class);
		this.levelRepository = ServiceLocator.get().getInstance(ChallengeConfigs.class);
	}

	private Wave createBossWave(ChapterRule st) {
		Wave e = new Wave();
		e.alienId = st.bossId;
		e.enterEffect = 0;
		e.boss = createBoss(st, e.alienId);
		// Integer division, so a difficulty of 25 gives level 2.
		e.alienLevel = difficulty / 10;
		// Tick 10 is the end of the second scheduling window, so sorting places the boss after the
		// random entries.
		e.tick = 10f;
		e.wave = difficulty;
		e.spawnType = 10;
		e.spawnParam1 = 0;
		return e;
	}

	// 血量与攻击力均为难度的四次多项式，系数依次对应一到四次项
	private BossInfo createBoss(ChapterRule st, int bossId) {
		// A missing boss record returns null, and createBossWave stores that null as the wave's
		// boss unchanged.
		BossInfo bl = gameData.bosses.get(bossId, 1);
		if (bl != null) {
			BossInfo b2 = new BossInfo();
			b2.copyFrom(bl);
			b2.percent = 100;
			b2.variant = st.bossVariant;

			float[] factors = bl.ctHp;

			float b1 = factors[0];
			float c1 = factors[1];
			float d1 = factors[2];
			float e1 = factors[3];

			factors = bl.ctDmg;

			float b2i = factors[0];
			float c2i = factors[1];
			float d2i = factors[2];
			float e2i = factors[3];

			b2.hp = (long) ((b1 * difficulty + c1 * Math.pow(difficulty, 2) + d1 * Math.pow(difficulty, 3)
					+ e1 * Math.pow(difficulty, 4)) * bl.hpScale);
			// Damage is also multiplied by the copied cd: factors {5,0,0,0}, difficulty 4, cd 2
			// and dmgScale 1 give 40.
			b2.dmg = (long) ((b2i * difficulty + c2i * Math.pow(difficulty, 2) + d2i * Math.pow(difficulty, 3)
					+ e2i * Math.pow(difficulty, 4)) * b2.cd * bl.dmgScale);
			b2.spd = bl.spd;
			b2.skin = bl.skin;
			System.out.println("createBoss factor=" + Arrays.toString(bl.ctDmg));
			System.out.println("dmg=" + b2.dmg + " bl.cd=" + b2.cd + " dmgScale=" + bl.dmgScale);
			return b2;
		}
		return null;
	}

	// 创建一个怪物。
	private MonsterSpawn createMonster(ChapterRule st, int monsterId, boolean dimonstrate) {
		MonsterInfo mi = gameData.monsters.getMonster(monsterId);
		MonsterSpawn m = new MonsterSpawn();
		float[] factors;

		m.monsterId = monsterId;
		m.enterEffect = 0;
		factors = mi.ctCdRegion2;
		// chance is drawn from the two-value range in ctCdRegion2, and it also multiplies dmg
		// below.
		m.chance = (float) MathUtils.random( factors[0], factors[1] );
		factors = mi.ct2Hp;

		// 血量与攻击力均为难度的四次多项式
		float b1 = factors[0];
		float c1 = factors[1];
		float d1 = factors[2];
		float e1 = factors[3];

		factors = mi.ct2Dmg;

		float b2 = (float) factors[0];
		float c2 = factors[1];
		float d2 = factors[2];
		float e2 = factors[3];

		// With factors {10,1,0,0}, difficulty 2 and hpScale 1, hp is 10*2 + 1*4 = 24; a
		// dimonstrate monster gets five times that hp and three times the damage.
		m.hp = (long) ((b1 * difficulty + c1 * Math.pow(difficulty, 2) + d1 * Math.pow(difficulty, 3)
			+ e1 * Math.pow(difficulty, 4)) * mi.hpScale * (dimonstrate ? 5 : 1));
		m.dmg = (long) ((b2 * difficulty + c2 * Math.pow(difficulty, 2) + d2 * Math.pow(difficulty, 3)
			+ e2 * Math.pow(difficulty, 4)) * m.chance * mi.dmgScale * (dimonstrate ? 3 : 1));
		// The reward varies by ±20% and is truncated to an int.
		m.bonus = (int) (mi.reward * MathHelper.randomFloat(0.8f, 1.2f));
		m.skin =  mi.skin;
		m.speedFactor = st.speedFactor;
		// move speed and critical chance as ParticleSpawner gives them
		m.skillId = (int) (mi.ctSpeed * MathHelper.randomFloat(0.8f, 1.2f));
		m.crit = mi.ctCriChance;
		return m;
	}

	Comparator<Wave> _comparator = new Comparator<Wave>() {
		@Override
		public int compare(Wave o1, Wave o2) {
			float left = o1.tick;
			float right = o2.tick;
			return left > right ? 1 : (left < right ? -1 : 0);
		}
	};

	private Wave createRandomEntry(float spawnTime, int pri) {
		return createEntry(spawnTime, pri, true, true);
	}

	private Wave createEntry(float spawnTime, int pri, boolean canBoss, boolean canMiniBoss) {
		ChapterRule st = levelRepository.getConfig(difficulty);
		int len;

		boolean demonstrate;
		// The giant roll comes first and happens only when canBoss is set; createRandomEntry
		// always sets both flags.
		if (canBoss && MathHelper.chance(st.chance1)) {
			demonstrate = true;
		} else {
			demonstrate = false;
		}

		Wave e;
		if (st != null) {
			e = new Wave();
			int monsterId;
			if (demonstrate) {
				monsterId = st.giantCan.roll();
			} else if (canMiniBoss && MathHelper.chance(st.chance2)) {
				monsterId = st.elderCan.roll();
				// An elder roll of 0 falls back to a random id from GameData.miniBossIds.
				if (monsterId == 0) {
					monsterId = GameData.miniBossIds.random();
				}
			} else {
				len = st.canSpawn.length;
				monsterId = st.canSpawn[MathUtils.random(len - 1)];
			}

			e.alienId = monsterId;
			e.enterEffect = 0;
			e.alienRef = createMonster(st, e.alienId, demonstrate);

			e.alienLevel = difficulty / 10;
			e.tick = spawnTime;
			e.wave = difficulty;
			// spawnType 6 marks a giant and 1 marks any other entry; spawnParam1 carries pri.
			e.spawnType = demonstrate ? 6 : 1;
			e.spawnParam1 = pri;
		} else {
			return null;
		}
		return e;
	}

	private void scheduleWaves(Array<Wave> waves, float startTime, float endTime, int mod) {
		if (startTime > endTime) {
			throw new IllegalArgumentException(
					"startTime must be less than endTime. currentStart=" + startTime + " end=" + endTime);
		}
		int n = MathUtils.random(1, 6);
		// n grows until three entries per point can hold mod; with mod 10 and a first roll of 2, n
		// becomes 4.
		while (n * 3 < mod) {
			n += 1;
		}
		spawnTimes.clear();
		spawnTypes.clear();
		float spawnTime;
		// 生成n个时间点
		for (int i = 0; i < n; i++) {
			spawnTime = MathUtils.random(startTime, endTime);
			spawnTimes.add(spawnTime);
		}
		spawnTimes.sort();
		int cnt;
		// Each point gets the largest base count that fits; with mod 10 and n of 4, each point
		// gets 2 and cnt is 2.
		if (mod >= n * 3) {
			cnt = 0;
			for (int i = 0; i < n; i++) {
				spawnTypes.add(3);
			}
		} else if (mod >= n * 2) {
			cnt = mod - 2 * n;
			for (int i = 0; i < n; i++) {
				spawnTypes.add(2);
			}
		} else {
			cnt = mod - n;
			for (int i = 0; i < n; i++) {
				spawnTypes.add(1);
			}
		}
		// 把剩余数量随机分配到各时间点，每点最多3个，未分配完的再按顺序补足
		int startspawnTypesIndex, upgradeCount;
		upgradeCount = cnt;
		// A random pick that lands on a full point is not retried, so the next loop hands out any
		// remainder in order.
		for (int i = 0; i < cnt; i++) {
			startspawnTypesIndex = MathUtils.random(spawnTypes.size - 1);
			int s = spawnTypes.get(startspawnTypesIndex);
			if (s < 3) {
				spawnTypes.set(startspawnTypesIndex, s + 1);
				upgradeCount--;
			}
		}
		for (int i = 0; i < spawnTypes.size && upgradeCount > 0; i++) {
			int s = spawnTypes.get(i);
			if (s < 3) {
				spawnTypes.set(i, s + 1);
				upgradeCount--;
			}
		}
		for (int i = 0; i < spawnTimes.size; i++) {
			int s = spawnTypes.get(i);
			spawnTime = spawnTimes.get(i);
			if (s == 3) {
				// A point holding three places one entry at each of pri 1, 2 and 3.
				waves.add(createRandomEntry(spawnTime, 1));
				waves.add(createRandomEntry(spawnTime, 2));
				waves.add(createRandomEntry(spawnTime, 3));
			} else if (s == 2) {
				// A point holding two takes pri1 and a second value from getHeroRollCount(pri1).
				int pri1 = GameUtils.randomOneToThree();
				int pri2 = GameUtils.getHeroRollCount(pri1);
				waves.add(createRandomEntry(spawnTime, pri1));
				waves.add(createRandomEntry(spawnTime, pri2));
			} else {
				waves.add(createRandomEntry(spawnTime, GameUtils.randomOneToThree()));
			}
		}
	}

	// 创建一波波的怪
	public void generateWaves(Array<Wave> waves, int difficulty) {
		waves.clear();
		ChapterRule st = levelRepository.getConfig(difficulty);
		int mod = MathUtils.random(st.minCount, st.maxCount);
		// The first window takes 30–70% of the total, truncated: mod 20 with a factor of 0.45
		// gives 9 early and 11 late.
		int mod1 = (int) (mod * MathUtils.random(0.3f, 0.7f));
		int mod2 = mod - mod1;
		scheduleWaves(waves, 0, 5f, mod1);
		scheduleWaves(waves, 5f, 10, mod2);
		// 每10关出现关卡boss
		if (difficulty % 10 == 0) {
			waves.add(createBossWave(st));
		}
		waves.sort(_comparator);
	}

	public int getDifficulty() {
		return difficulty;
	}

	public void setDifficulty(int difficulty) {
		this.difficulty = difficulty;
	}
}
