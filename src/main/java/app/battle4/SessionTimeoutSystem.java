/*
 * Spends the player's endless time while the unlimited challenge runs, and switches off
 * StageSpawner once the time is used up.
 */
package app.battle4;

import app.collect.SortableList;
import app.core.ServiceLocator;
import app.game2.SaveProfile;
import app.game3.BattleHero;
import ecs.Aspect;
import ecs.Entity;
import game.action.DurationAction;

/**
 * Each second of the unlimited challenge (chapter 102) uses up one second of the player's endless
 * time; when none is left the spawner stops.
 */
public class SessionTimeoutSystem extends DurationAction {

	public SessionTimeoutSystem() {
		// The aspect is empty, so no entities are matched.
		super(Aspect.empty(), 1);
	}

	@Override
	protected void processEntities(SortableList<Entity> entities) {
		BattleHero hero = ServiceLocator.get().getInstance(BattleHero.class);
		// Nothing is consumed while the hero is dead or another chapter is being played.
		if (!hero.alive || hero.chapter == null || hero.chapter.chapterId != 102) {
			return;
		}
		// When consumeEndlessTime reports no time left, the spawner is disabled. This system never
		// enables it again.
		if (!ServiceLocator.get().getInstance(SaveProfile.class).userData.consumeEndlessTime()) {
			world.getSystem(StageSpawner.class).setEnabled(false);
		}
	}
}
