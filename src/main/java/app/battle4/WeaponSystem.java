/*
 * Runs attack timing for each entity with an ActorState. Before the per-entity pass, assignTargets
 * refreshes the global bottom, drop and middle sprites as the leftmost targets of the top, middle
 * and bottom groups. Each entity then advances its hit-stun timer, counts down move delay and
 * shake, picks its animator target by action type, and fires its next skill from the profile's
 * attack skill table once the timer reaches speed; a separate timer fires the skill stored in
 * hitCount.
 */
package app.battle4;

import app.battle.GameUtils;
import app.battle.SkillDispatcher;
import app.data.AttackSkillTable;
import app.game2.GameWorld;
import app.game2.GameGlobals;
import app.game2.SaveProfile;
import app.slot.ActorState;
import app.core.ServiceLocator;
import ecs.Aspect;
import ecs.Entity;
import game.action.EachTargetAction;

public class WeaponSystem extends EachTargetAction {

	public WeaponSystem() {
		super(Aspect.one(ActorState.class));
	}

	// picks the leading target of each group; the bullet sprite's line decides which groups skip it
	private void assignTargets() {
		// With no valid bullet sprite no group skips anything; otherwise tickCount 1 skips it only
		// in the top group, 2 only in the middle, 3 only in the bottom, and any other value in all
		// three.
		Entity source = GameGlobals.bulletSprite;
		ActorState hit;
		Entity comparedInnerSprite = null;
		if (source == null || source.id == -1) {
			GameGlobals.bottomSprite = GameUtils.findLeftmostTarget(GameWorld.topGroup, null);
			GameGlobals.dropSprite = GameUtils.findLeftmostTarget(GameWorld.middleGroup, null);
		}
		else {
			hit = GameWorld.hitPool.get(source);
			switch (hit.tickCount) {
			case 1:
				GameGlobals.bottomSprite = GameUtils.findLeftmostTarget(GameWorld.topGroup, GameGlobals.bulletSprite);
				GameGlobals.dropSprite = GameUtils.findLeftmostTarget(GameWorld.middleGroup, null);
				break;
			case 2:
				GameGlobals.bottomSprite = GameUtils.findLeftmostTarget(GameWorld.topGroup, null);
				GameGlobals.dropSprite = GameUtils.findLeftmostTarget(GameWorld.middleGroup, GameGlobals.bulletSprite);
				break;
			case 3:
				GameGlobals.bottomSprite = GameUtils.findLeftmostTarget(GameWorld.topGroup, null);
				GameGlobals.dropSprite = GameUtils.findLeftmostTarget(GameWorld.middleGroup, null);
				comparedInnerSprite = GameGlobals.bulletSprite;
				break;
			default:
				GameGlobals.bottomSprite = GameUtils.findLeftmostTarget(GameWorld.topGroup, GameGlobals.bulletSprite);
				GameGlobals.dropSprite = GameUtils.findLeftmostTarget(GameWorld.middleGroup, GameGlobals.bulletSprite);
				comparedInnerSprite = GameGlobals.bulletSprite;
				break;
			}
		}
		GameGlobals.middleSprite = GameUtils.findLeftmostTarget(GameWorld.bottomGroup, comparedInnerSprite);
	}

	@Override
	public void process() {
		// Targets are assigned once per frame before any entity runs, so every entity in this pass
		// sees the same picks.
		assignTargets();
		super.process();
	}

	@Override
	protected void onEachTarget(Entity entity) {
		ActorState hit = GameWorld.hitPool.get(entity);
		// A paused entity keeps all its timers frozen, including shake and the combo timer.
		if (hit.paused) {
			return;
		}
		float interval = world.delta;
		// buffRange is added on top of delta each frame, and ColorPulseSystem adds to it: delta
		// 0.016 with buffRange 0.004 adds 0.02 per frame.
		hit.hitStun = hit.hitStun + interval + hit.buffRange;
		hit.moveDelay -= interval;
		if (hit.shake > 0) {
			hit.shake -= interval;
			// When shake runs out it clamps to 0 and alpha returns to 1, so this runs once per
			// shake.
			if (hit.shake < 0) {
				hit.shake = 0;
				GameWorld.bulletPool.get(entity).model.getColor().a = 1;
			}
		}
		// Action types outside 1 to 4 leave animator unchanged.
		switch (hit.actionType) {
		case 1:
			hit.animator = GameUtils.getOpponentByLine(hit.tickCount);
			break;
		case 2:
			hit.animator = GameUtils.findNextTargetOnLane(entity, hit.tickCount);
			break;
		case 3:
			hit.animator = GameUtils.findTargetToShield(entity);
			break;
		case 4:
			hit.animator = GameUtils.findNearestTarget(entity);
			break;

		}
		if (hit.hitStun >= hit.speed) {
			// Both timers must be due; hitStun resets only when the skill id has a table entry, so
			// a missing entry is retried every frame.
			if (hit.moveDelay <= 0) {
				int nextSkill = hit.nextSkillId();
				AttackSkillTable.AttackSkillInfo info = ServiceLocator.get().getInstance(SaveProfile.class).attackSkills.get(nextSkill);
				if (info != null) {
					hit.hitStun = 0;
					SkillDispatcher.performSkill(world, entity, info);
				}
			}
		}

		// a pending combo skill fires once its timer passes the limit
		if (hit.hitCount != 0) {
			// buffPower is the combo timer checked against maxHitCount; it resets on firing even
			// when the entry is missing, and hitCount is not cleared here, so with maxHitCount 0.5
			// the skill fires about every half second while hitCount stays set.
			hit.buffPower += world.delta;
			if (hit.buffPower > hit.maxHitCount) {
				hit.buffPower = 0;
				AttackSkillTable.AttackSkillInfo info = ServiceLocator.get().getInstance(SaveProfile.class).attackSkills.get(hit.hitCount);
				if (info != null) {
					hit.cachedSkill = hit.hitCount;
					SkillDispatcher.performSkill(world, entity, info);
				}
			}
		}
	}
}
