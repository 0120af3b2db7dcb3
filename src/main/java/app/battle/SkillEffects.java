/*
 * Applies, updates and removes the effects of battle cards. apply runs once when a card is used:
 * it either spawns drops, or calls hero.startEffect with the card id and a card parameter. In the
 * second case it also hangs a decorator sprite from card.buff on the affected entities and records
 * it in their KeyedEffects, so the sprite is attached only once. applyTimedEffects walks the ids
 * in hero.bubbleTimers and adds amounts scaled by world.delta, giving a per-step share of each
 * effect. cancelEffect takes the decorators off again. Hero-side cards act on
 * GameGlobals.roadSprite and the rest act on every entity in GameWorld.defenderGroup.
 */
package app.battle;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntFloatMap;

import app.collect.SortableList;
import app.data.CardTable;
import app.data.CardTable.Card;
import app.data.ItemTable.Item;
import app.game2.EntityFactory;
import app.game2.GameWorld;
import app.game2.GameGlobals;
import app.game2.SaveProfile;
import app.game2.SoundManager;
import app.game3.BattleHero;
import app.game3.ProgressTracker;
import app.geom.Health;
import app.geom.KeyedEffects;
import app.geom.Range;
import app.slot.ActorState;
import app.slot.CooldownComponent;
import app.data2.SpriteSheetIndex.SpriteEntry;
import app.core.EventBus;
import app.core.ServiceLocator;
import ecs.Entity;
import ecs.World;
import app.core.Components;
import app.bounds.MathHelper;

/**
 * Card-type ids shared by apply, cancelEffect and applyTimedEffects; the same id is the key passed
 * to hero.startEffect and looked up in hero.bubbleTimers and gameData.magicBubbles, so changing
 * one value changes all three paths.
 */
public class SkillEffects {
	private static final int SKILL_DRAGON_LINK_EGG = 3;
	private static final int SKILL_DRAGON_EGG = 4;
	private static final int SKILL_ATK_UP = 5;
	private static final int SKILL_HEAL_ALL = 6;
	private static final int SKILL_HP_UP = 7;
	private static final int SKILL_HEAL_SELF = 8;
	private static final int SKILL_COM_UP = 9;

	// 激活消费时才应用的技能
	public static void apply(World world, Card card) {
		BattleHero hero = ServiceLocator.get().getInstance(BattleHero.class);

		switch (card.type) {
		case SKILL_DRAGON_LINK_EGG: {
			// The drop count is random between param1 and param2; item 1007 replaces 1001 when the
			// profile's foreignLand flag is set.
			int n = MathHelper.randomInt(card.param1, card.param2);
			SaveProfile gameData = ServiceLocator.get().getInstance(SaveProfile.class);
			Item item = gameData.items.get(gameData.userData.foreignLand ? 1007 : 1001);
			Range bb = Components.positions.get(GameGlobals.roadSprite);
			for (int i = 0; i < n; i++) {
				// Uses the road sprite's Range.min and max as the drop's x and y; this card passes
				// true to createDrop where the plain egg passes false.
				EntityFactory.createDrop(world, bb.min, bb.max, item, true);
			}
		}
			break;

		case SKILL_DRAGON_EGG: {
			SaveProfile gameData = ServiceLocator.get().getInstance(SaveProfile.class);
			Item item = gameData.items.get(gameData.userData.foreignLand ? 1009 : 1002);
			Range bb = Components.positions.get(GameGlobals.roadSprite);
			// The plain egg drops exactly param1 items, choosing 1009 or 1002 by the same
			// foreignLand rule.
			for (int i = 0; i < card.param1; i++) {
				EntityFactory.createDrop(world, bb.min, bb.max, item, false);
			}
		}
			break;

		case SKILL_ATK_UP: { // 攻击力提升
			SaveProfile gameData = ServiceLocator.get().getInstance(SaveProfile.class);
			// Attack up starts its effect with param1, while the other timed cards here pass
			// param2.
			hero.startEffect(SKILL_ATK_UP, card.param1);
			SpriteEntry se = gameData.decorators.getEntry(card.buff);
			SortableList<Entity> defenders = GameWorld.defenderGroup;
			for (int i = 0, ii = defenders.size(); i < ii; i++) {
				Entity defenderEntity = defenders.get(i);
				KeyedEffects result = Components.effects.get(defenderEntity);
				// The hasEffect check stops stacking: casting again while the decorator is present
				// adds no second sprite.
				if (!result.hasEffect(se)) {
					Entity decorEntity = EntityFactory.attachDecorator(world, se, defenderEntity, 0,
							GameWorld.bulletPool.get(defenderEntity).height / 2 + 10, -1, -1);
					result.putEffect(se, decorEntity);
				}
			}
		}
			break;

		case SKILL_COM_UP: {
			hero.startEffect(SKILL_COM_UP, card.param2);
			SortableList<Entity> defenders = GameWorld.defenderGroup;
			SaveProfile gameData = ServiceLocator.get().getInstance(SaveProfile.class);
			SpriteEntry se = gameData.decorators.getEntry(card.buff);
			for (int i = 0, ii = defenders.size(); i < ii; i++) {
				Entity defenderEntity = defenders.get(i);
				KeyedEffects result = Components.effects.get(defenderEntity);
				if (!result.hasEffect(se)) {
					Entity decorEntity = EntityFactory.attachDecorator(world, se, defenderEntity, 0,
							GameWorld.bulletPool.get(defenderEntity).height / 2 + 10, -1, -1);
					result.putEffect(se, decorEntity);
				}
			}
		}
			break;

		case SKILL_HP_UP: {
			Entity heroPortraitEntity = GameGlobals.roadSprite;
			// With no live road sprite (null, or id -1) the card is skipped entirely, including
			// hero.startEffect.
			if (heroPortraitEntity == null || heroPortraitEntity.id == -1) {
				break;
			}
			hero.startEffect(SKILL_HP_UP, card.param2);
			SaveProfile gameData = ServiceLocator.get().getInstance(SaveProfile.class);
			SpriteEntry se = gameData.decorators.getEntry(card.buff);
			KeyedEffects result = Components.effects.get(GameGlobals.roadSprite);
			if (!result.hasEffect(se)) {
				// Places the hero's decorator 50 above half its height, higher than the 10 used
				// for defenders.
				float offset = GameWorld.bulletPool.get(GameGlobals.roadSprite).height / 2 + 50;
				Entity decorEntity = EntityFactory.attachDecorator(world, se, GameGlobals.roadSprite, 0, offset, -1, -1);
				result.putEffect(se, decorEntity);
			}
		}
			break;

		case SKILL_HEAL_SELF: {
			Entity heroPortraitEntity = GameGlobals.roadSprite;
			if (heroPortraitEntity == null || heroPortraitEntity.id == -1) {
				break;
			}
			hero.startEffect(SKILL_HEAL_SELF, card.param2);
			Range bb = Components.positions.get(GameGlobals.roadSprite);
			// Here the self heal only shows fx_heal, attaches the decorator and plays the sound;
			// the healing itself happens in applyTimedEffects.
			EntityFactory.createEffect(world, bb.min, bb.max, "fx_heal");

			SaveProfile gameData = ServiceLocator.get().getInstance(SaveProfile.class);
			SpriteEntry se = gameData.decorators.getEntry(card.buff);
			KeyedEffects result = Components.effects.get(GameGlobals.roadSprite);
			if (!result.hasEffect(se)) {
				float offset = GameWorld.bulletPool.get(GameGlobals.roadSprite).height / 2 + 50;
				Entity decorEntity = EntityFactory.attachDecorator(world, se, GameGlobals.roadSprite, 0, offset, -1, -1);
				result.putEffect(se, decorEntity);
			}
			ServiceLocator.get().getInstance(SoundManager.class).playSound("sfx_healing.mp3");
		}
			break;

		case SKILL_HEAL_ALL: {
			hero.startEffect(SKILL_HEAL_ALL, card.param2);
			SortableList<Entity> defenders = GameWorld.defenderGroup;
			SaveProfile gameData = ServiceLocator.get().getInstance(SaveProfile.class);
			SpriteEntry se = gameData.decorators.getEntry(card.buff);
			for (int i = 0, ii = defenders.size(); i < ii; i++) {
				Entity defenderEntity = defenders.get(i);
				Range bb = Components.positions.get(defenderEntity);
				// Each defender gets its own fx_heal burst, but the sound plays only once, after
				// the loop.
				EntityFactory.createEffect(world, bb.min, bb.max, "fx_heal");

				KeyedEffects result = Components.effects.get(defenderEntity);
				if (!result.hasEffect(se)) {
					Entity decorEntity = EntityFactory.attachDecorator(world, se, defenderEntity, 0,
							GameWorld.bulletPool.get(defenderEntity).height / 2 + 10, -1, -1);
					result.putEffect(se, decorEntity);
				}
			}
			ServiceLocator.get().getInstance(SoundManager.class).playSound("sfx_healing.mp3");
		}
			break;

		default: // 普通技能
			break;
		}
	}

	// 魔法泡泡激活后根据时间间隔计算效果
	public static void applyTimedEffects(World world) {
		BattleHero hero = ServiceLocator.get().getInstance(BattleHero.class);
		SaveProfile gameData = ServiceLocator.get().getInstance(SaveProfile.class);
		// Each active id is looked up in gameData.magicBubbles; an id with no case below goes to
		// the default and posts no event.
		for (IntFloatMap.Keys iter = hero.bubbleTimers.keys(); iter.hasNext;) {
			int id = iter.next();
			Card effect = gameData.magicBubbles.get(id);
			switch (id) {
			case SKILL_ATK_UP: { // 攻击力提升
				SortableList<Entity> defenders = GameWorld.defenderGroup;
				float factor = effect.paramF1;
				float power = effect.paramF2;
				// paramF1 is a fraction of the freshly rolled damage, so 0.5 on a roll of 80 adds
				// 40 extra damage for this step.
				int n = effect.param2;
				for (int i = 0, ii = defenders.size(); i < ii; i++) {
					Entity defenderEntity = defenders.get(i);
					ActorState actorState = GameWorld.hitPool.get(defenderEntity);
					// The stats are cleared at the start of each step (ActorState.refresh), so
					// these bonuses hold for this frame only; buffRange is the charge it adds.
					actorState.extraDamage += factor * actorState.damageRoller.get();
					actorState.buffRange += world.delta * power;
					actorState.buffSpeed += n;
				}
			}
				continue;

			case SKILL_HEAL_ALL: { // 全体恢复生命值
				SortableList<Entity> defenders = GameWorld.defenderGroup;
				float maxhp = effect.param1; // hp的百分比
				int n = effect.param2; // 秒
				// Heals param1 percent of max HP spread over param2 seconds: with 30 and 10 the
				// rate is 30/1000 = 0.03, so a delta of 0.5 heals 1.5% of maxHp.
				float rate = maxhp / (n * 100); // 每单位时间恢复的hp比例
				for (int i = 0, ii = defenders.size(); i < ii; i++) {
					Entity defenderEntity = defenders.get(i);
					Health result = Components.healths.get(defenderEntity);
					result.heal(result.maxHp * rate * world.delta);
				}
			}
				// break, unlike continue, leaves only the switch and reaches the event post below,
				// so event 1027 follows just the heal-all, heal-self and combo cases.
				break;

			case SKILL_HP_UP: { // 英雄生命值提升
				Entity heroPortraitEntity = GameGlobals.roadSprite;
				if (heroPortraitEntity == null) {
					continue;
				}
				// Reads base hp from the hero sprite's CooldownComponent data; param1 is a
				// percentage, so 20 on 1000 hp adds 200.
				CooldownComponent result = GameWorld.coinPool.get(heroPortraitEntity);
				// hpModifier is cleared at the start of each step (CooldownComponent.refresh), so
				// the bonus is set afresh on every frame while the effect is active.
				result.hpModifier += result.data.hp * effect.param1 / 100.0f;
			}
				continue;

			case SKILL_HEAL_SELF: { // 英雄自恢复
				Entity heroPortraitEntity = GameGlobals.roadSprite;
				if (heroPortraitEntity == null) {
					continue;
				}
				Health result = Components.healths.get(heroPortraitEntity);
				// Uses the same spread as heal-all but for the hero alone: param1 percent of maxHp
				// across param2 seconds.
				result.heal(result.maxHp * effect.param1 / (effect.param2 * 100.0f) * world.delta);
			}
				break;

			case SKILL_COM_UP: { // 连击概率提升
				// Each tracker gains amount divided by param2 per second; with param2 of 4 and a
				// delta of 0.5 it gains an eighth of amount.
				float rate = 1.0f / effect.param2 * world.delta;
				Array<ProgressTracker> effectTrackers = hero.progressTrackers;
				for (int i = 0; i < effectTrackers.size; i++) {
					ProgressTracker effectTracker = effectTrackers.get(i);
					if (effectTracker.id == 3000) {
						continue; // 3000号不随时间增长
					}
					effectTracker.progress += effectTracker.amount * rate;
				}
			}
				break;

			default: // 其他魔法泡泡没有持续性效果
				continue;
			}
			// Posted with no payload once per matching id, so two active healing bubbles post it
			// twice in one call.
			ServiceLocator.get().getInstance(EventBus.class).post(1027, null);
		}
	}

	// 取消技能效果
	public static void cancelEffect(World world, CardTable.Card card) {
		// Only the decorator sprites are removed; nothing here undoes stats or healing.
		switch (card.type) {
		case SKILL_ATK_UP:
		case SKILL_COM_UP:
		case SKILL_HEAL_ALL: {
			SpriteEntry se = ServiceLocator.get().getInstance(SaveProfile.class).decorators.getEntry(card.buff);
			SortableList<Entity> defenders = GameWorld.defenderGroup;
			for (int i = 0, ii = defenders.size(); i < ii; i++) {
				Entity defenderEntity = defenders.get(i);
				Components.effects.get(defenderEntity).removeEffect(se);
			}
		}
			break;

		case SKILL_HP_UP:
		case SKILL_HEAL_SELF: {
			SpriteEntry se = ServiceLocator.get().getInstance(SaveProfile.class).decorators.getEntry(card.buff);
			Entity heroPortraitEntity = GameGlobals.roadSprite;
			// This path checks only for null, not for the id -1 that apply also rejects.
			if (heroPortraitEntity == null) {
				return;
			}
			KeyedEffects result = Components.effects.get(heroPortraitEntity);
			result.removeEffect(se);
		}
			break;

		default:
			break;
		}
	}
}
