/*
 * Counts down the hero's two timers by the frame delta each frame.
 */
package app.battle4;

import app.core.ServiceLocator;
import app.game3.BattleHero;
import game.action.OneShotAction;

/**
 * Runs down the hero's summon cooldowns (the remaining times the summon panel shows), stopping at 0.
 */
public class TimerSystem extends OneShotAction {

	@Override
	protected void onOneShot() {
		BattleHero hero = ServiceLocator.get().getInstance(BattleHero.class);
		// Only positive times count down, and each is clamped at 0 so it never goes negative.
		if (hero.cooldownTimer > 0) {
			hero.cooldownTimer = Math.max(0, hero.cooldownTimer - world.delta);
		}
		if (hero.sessionTimer > 0) {
			hero.sessionTimer = Math.max(0, hero.sessionTimer - world.delta);
		}
	}
}
