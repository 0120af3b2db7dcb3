/*
 * Turns an attack skill record into battle entities. dispatch picks a handler by data.type, from
 * 1001 to 1005, and types outside that range create nothing. Each handler reads the caster's
 * position from Components.positions and its average damage from GameWorld.hitPool. It then
 * creates spell entities whose StateStack or spawned state carries their behaviour.
 */
package app.battle;

import app.data.AttackSkillTable.AttackSkillInfo;
import app.data.AvatarTable.AvatarInfo;
import app.bounds.UiUtils;
import app.game2.EntityFactory;
import app.game2.GameWorld;
import app.game2.GameData;
import app.game2.SaveProfile;
import app.game3.BattleHero;
import app.geom.Range;
import app.geom.StateStack;
import app.skill.PooledObjects;
import app.core.ServiceLocator;
import ecs.Entity;
import ecs.World;
import app.core.Components;

// 按攻击类型分派技能
public class SkillDispatcher2 {

	public SkillDispatcher2() {}

	public static void dispatch(World world, Entity roleEntity, AttackSkillInfo data) {
		switch(data.type) {
		case 1001:
			castSpell(world, roleEntity, data);
			break;
		case 1002:
			fireCannon(world, roleEntity, data);
			break;
		case 1003:
			fireLaneShots(world, roleEntity, data);
			break;
		case 1004:
			launchCruise(world, roleEntity, data);
			break;
		case 1005:
			throwCurveBlade(world, roleEntity, data);
			break;
		}
	}

	// 在三条线路上各生成一个射击实体
	private static void fireLaneShots(World world, Entity roleEntity, AttackSkillInfo data) {
		float sx = GameData.rightX;
		SaveProfile gameData = ServiceLocator.get().getInstance(SaveProfile.class);
		int[] lines = new int[] {1, 2, 3};
		AvatarInfo vdf = gameData.resources.get(145);
		float colliRange = data.paramf1;
		float collWid = data.paramf2;
		int confId = data.parami1;
		// Scales the caster's average damage by data.damage as a percentage; an average of 200
		// with damage 150 gives 300 per lane.
		long damagePower = (long) (GameWorld.hitPool.get(roleEntity).getDamageAverage() * data.damage / 100.0f);
		int lineNum = 3;
		// Creates one entity for each of lanes 1, 2 and 3, all starting at the right edge x and at
		// that lane's y offset, and all drawn with avatar resource 145.
		for (int i = 0; i < lineNum; i++) {
			int lineName = lines[i];
			float sy = GameUtils.getLineOffset(lineName);
			Entity spellEntity = EntityFactory.createDecorator(world, sx, sy, vdf.skeleton, "idle", vdf.width, vdf.height);
			StateStack cl = world.createComponent(StateStack.class);
			cl.pushState( PooledObjects.obtainLaneShot(colliRange, collWid, lineName, confId, damagePower) );
			spellEntity.add(cl);
		}
	}

	private static void throwCurveBlade(World world, Entity roleEntity, AttackSkillInfo data) { //飞刀般的攻击
		Range playerBB = Components.positions.get(roleEntity);
		float sx = playerBB.min; // 从角色自身发射
		float sy = playerBB.max;

		float ty = app.game2.GameText.heroBaseY - 49.0f;
		float lineY = GameUtils.getLineOffset(2); // 目标线路

		// The blade carries the caster's average damage with no percentage factor applied.
		long power = (long) GameWorld.hitPool.get(roleEntity).getDamageAverage();
		Entity spellEntity = EntityFactory.createBasicEntity(world, sx, sy, "curve_blade", 160, 160, 34);
		StateStack cl = world.createComponent(StateStack.class);
		cl.pushState( PooledObjects.curveBlade(2.5f, sx, sy, ty, lineY, 160, power, 3) );
		spellEntity.add(cl);
		// Adding it to gp_spell groups it with the spell cast by castSpell.
		GameWorld.groups.add(spellEntity, "gp_spell");
	}

	// 从角色中心发射，目标为全部防守方
	private static void castSpell(World world, Entity roleEntity, AttackSkillInfo data) {
		Range playerBB = Components.positions.get(roleEntity);

		// Range.min and max serve as the caster's x and y; adding half the bulletPool width starts
		// the spell at the caster's horizontal centre.
		float sx = playerBB.min + GameWorld.bulletPool.get(roleEntity).width/2.0f;
		float sy = playerBB.max;

		int confId = data.parami1;
		float colliRangeY = data.paramf1;
		// data.damage is read as hundredths here, so a value of 250 gives a hitTime of 2.5.
		float hitTime = data.damage/100.0f;

		Entity spellEntity = UiUtils.spawn(world, PooledObjects.obtainSpell(confId, sx, sy,
				(long) GameWorld.hitPool.get(roleEntity).getDamageAverage(), hitTime, false, colliRangeY,
				GameWorld.defenderGroup));
		GameWorld.groups.add(spellEntity, "gp_spell");
	}

	private static void fireCannon(World world, Entity roleEntity, AttackSkillInfo data) {
		Range playerBB = Components.positions.get(roleEntity);
		BattleHero hero = ServiceLocator.get().getInstance(BattleHero.class);
		float sx = playerBB.min;
	}

	private static void launchCruise(World world, Entity roleEntity, AttackSkillInfo data) {

	}
}
