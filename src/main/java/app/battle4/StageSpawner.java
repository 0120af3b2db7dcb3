/*
 * Plans and releases the waves of the unlimited challenge. Each frame while enabled, it either
 * waits for the field to clear, plans a new round from WaveSpawner, or spawns every wave whose
 * tick has passed. SessionTimeoutSystem can switch it off through setEnabled. The hero reference
 * is taken in initialize, so processing depends on that having run.
 */
package app.battle4;

import com.badlogic.gdx.utils.Array;

import app.battle.WaveSpawner;
import app.core.EventBus;
import app.core.ServiceLocator;
import app.data.WaveTable;
import app.game2.EntityFactory;
import app.game2.GameData;
import app.game2.GameWorld;
import app.game2.SaveProfile;
import app.game3.BattleHero;
import game.action.OneShotAction;

/**
 * Spawns the unlimited challenge (chapter 102): WaveSpawner plans the waves of the current
 * difficulty; each spawns once its time has passed, and when all are out and the field is clear
 * the difficulty goes up by one and the next round is planned.
 */
public class StageSpawner extends OneShotAction {
	/**
	 * The waves of the current round not yet spawned, with the earliest first.
	 */
	private final Array<WaveTable.Wave> waves = new Array<WaveTable.Wave>();
	/**
	 * Seconds since the round was planned. Because a round adds delta right away, a positive value
	 * also means a round has already run.
	 */
	private float elapsed;
	/**
	 * Starts on; SessionTimeoutSystem turns it off when endless time is used up.
	 */
	private boolean enabled = true;
	private BattleHero hero;

	@Override
	protected void initialize() {
		super.initialize();
		hero = ServiceLocator.get().getInstance(BattleHero.class);
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	@Override
	protected boolean checkProcessing() {
		return enabled && hero.alive && hero.chapter != null && hero.chapter.chapterId == 102;
	}

	@Override
	protected void onOneShot() {
		WaveSpawner spawner = ServiceLocator.get().getInstance(WaveSpawner.class);
		if (waves.size == 0) {
			// A new round waits until every alien of the last one is gone.
			if (GameWorld.alienGroup.size() > 0) {
				return;
			}
			// Only the very first plan keeps the starting difficulty; every later one raises it by
			// one first, for example 3 to 4, and posts event 1017.
			if (elapsed > 0) {
				spawner.setDifficulty(spawner.getDifficulty() + 1);
				ServiceLocator.get().getInstance(EventBus.class).post(1017, null);
			}
			// If generateWaves leaves the list empty, the next frame finds no waves and no aliens
			// while elapsed is positive, so it raises the difficulty again.
			spawner.generateWaves(waves, spawner.getDifficulty());
			elapsed = 0;
		}
		elapsed += world.delta;
		// Waves are sorted by time, so only the head needs checking.
		while (waves.size > 0 && waves.first().tick <= elapsed) {
			// Several waves can spawn in one frame when their ticks all fall within it.
			spawn(waves.removeIndex(0));
		}
	}

	private void spawn(WaveTable.Wave wave) {
		SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
		// Type 10 goes through createBossMonster with wave.boss. Any other type creates a monster
		// at GameData.rightX from the profile's monster entry, with the wave's ref, level and
		// parameter.
		if (wave.spawnType == 10) {
			EntityFactory.createBossMonster(world, wave.boss);
		} else {
			EntityFactory.createMonster(world, GameData.rightX, profile.monsters.getMonster(wave.alienId), wave.alienRef, wave.alienLevel, wave.spawnParam1);
		}
	}
}
