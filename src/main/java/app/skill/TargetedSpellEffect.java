/*
 * Moves a spell projectile entity along x each frame and resolves what it hits according to the
 * numeric `spellData.type`. `onStart` resets the per-cast hit set, resolves the caster hero and
 * plays the launch sound. `onUpdate` then advances position, spins or grows the sprite, dispatches
 * to one handler and destroys the projectile once it leaves the horizontal bounds. Most handlers
 * scan `targets` in list order and react to the first one whose x lies behind the projectile's
 * leading edge: they play hit visuals, queue a damage `MessageEvent`, add gems, destroy the
 * projectile and stop. Area handlers instead scan `GameWorld.defenderGroup` or
 * `GameWorld.alienGroup`.
 */
package app.skill;

import app.battle.GameUtils;
import app.battle2.MessageEvent;
import app.bounds.MathHelper;
import app.bounds.UiUtils;
import app.collect.SortableList;
import app.core.EventBus;
import app.core.ServiceLocator;
import app.data.BulletTable.Bullet;
import app.data.EffectTable2.EffectEntry;
import app.data.ItemTable.Item;
import app.data.PetTable3.PetInfo;
import app.core.Components;
import ecs.Entity;
import ecs.World;
import app.game2.EntityFactory;
import app.game2.GameWorld;
import app.game2.GameData;
import app.game2.GameGlobals;
import app.game2.SaveProfile;
import app.game2.SoundManager;
import app.game3.BattleHero;
import app.game3.EpicArtifactStateResolver;
import app.geom.Camera2D;
import app.geom.Health;
import app.geom.Range;
import app.geom.SpriteState;
import app.geom.StateStack;
import app.slot.ActorState;
import systems.Context2;
import systems.EventSystem;
import app.task.BaseTask;
import app.task.IdGenerator;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.ObjectSet;
import game.effect.EffectFactory;

public class TargetedSpellEffect extends BaseTask {
	/**
	 * Allocated once per class from `IdGenerator` and copied into `typeId` by the constructor, so
	 * every instance reports the same task kind.
	 */
	static public final int effectTypeId = IdGenerator.nextId();

	/**
	 * Scanned front to back, so list order decides which target counts as "first". Must be set
	 * before `onUpdate` runs for the first-hit handlers.
	 */
	public SortableList<Entity> targets;
	/**
	 * Supplies `type` (handler choice), `velocity`, `width`/`height`, sounds, effects and
	 * `param1`. The meaning of `param1` differs per handler: explosion radius, percent, heal
	 * multiplier or status duration.
	 */
	public Bullet spellData;
	/**
	 * `team` selects allies in the area handlers (compared with `ActorState.tickCount`), is
	 * compared with `caster.queuedInput` and indexes `GameGlobals.layerVisible`. `level` is only
	 * forwarded to the follow-up projectile in `chainAhead`.
	 */
	public int team, level;
	/**
	 * When true most handlers report hit type 4 instead of 2 (or 5), changing how the queued
	 * damage message is classified.
	 */
	public boolean enhanced;
	public long baseDamage;

	/**
	 * Looked up in `onStart`, so handlers that read it rely on `onStart` having run before
	 * `onUpdate`.
	 */
	BattleHero caster;

	/**
	 * Read and written only by `hitAllUnhit`, where it keeps a target from being damaged again on
	 * later frames while the projectile keeps passing it. Cleared in `onStart` so a reused task
	 * starts empty.
	 */
	private ObjectSet<Entity> hitTargets = new ObjectSet<>();
	/**
	 * Reused scratch rectangle. Each use calls `setSize` before `setCenter` because centering uses
	 * the current size. Example: width 200 centred at x 500 gives `area.x` = 400, covering
	 * 400..600.
	 */
	private Rectangle area = new Rectangle();
	/**
	 * Gates only the hit sounds; the launch sound in `onStart` plays regardless.
	 */
	public boolean sfxEnabled = true;

	public TargetedSpellEffect() {
		typeId = effectTypeId;
	}

	/**
	 * Damages every entity of `alienGroup` within radius `param1` of (ex, ey), not only those in
	 * `targets`. The radius is compared squared. Example: `param1` 120 gives 14400, so a target at
	 * distance 100 (10000) is hit and one at 130 (16900) is skipped.
	 */
	private void explodeAt(World world, float ex, float ey) {
		var profile = ServiceLocator.get().getInstance(SaveProfile.class);
		var modifiers = ServiceLocator.get().getInstance(EpicArtifactStateResolver.class);

		// The explosion visual is spawned even when no alien is in range.
		EntityFactory.createScaledEffectFromEntry(world, ex, ey, profile.frameAnimations.get("fx_explode1"), 1.5f);

		SortableList<Entity> list = GameWorld.alienGroup;
		// The hit effect is resolved once, outside the loop, and reused for every target caught in
		// the blast.
		EffectEntry effect = spellData.hitEffect == null ? null : profile.frameAnimations.get(spellData.hitEffect);
		float range = spellData.param1 * spellData.param1;
		// One flat amount for all victims, not passed through `computeDoubleBonus`. Example:
		// `baseDamage` 1000 with `rockExplodeDmgAdded` 0.2 gives 1000*1.5*1.2 = 1800.
		long bonus = (long) (baseDamage * 1.5f * (modifiers.rockExplodeDmgAdded + 1));
		EventSystem events = world.getSystem(EventSystem.class);

		for (int i = 0, n = list.size(); i < n; i++) {
			Entity target = list.get(i);
			Range rc = Components.positions.get(target);
			// `Range.min` and `max` serve as x and y positions throughout this class.
			if (Vector2.dst2(ex, ey, rc.min, rc.max) >= range) continue;

			// Hit effects are suppressed while `GameGlobals.cheatsEnabled` is set; damage still
			// applies.
			if (effect != null && !GameGlobals.cheatsEnabled) {
				EntityFactory.createEffectFromDef(world, rc.min, rc.max, effect);
			}

			GameUtils.addGems(bonus);

			MessageEvent msg = MessageEvent.create(4);
			msg.set(null, target, bonus, 2);
			events.queueEvent(msg);
		}

		// The hit sound plays once per explosion, after the loop, however many aliens were caught.
		if (spellData.hitSfx != null && sfxEnabled) {
			ServiceLocator.get().getInstance(SoundManager.class).playSound(spellData.hitSfx);
		}

		ServiceLocator.get().getInstance(EventBus.class).post(1021, 0.5f);
	}

	/**
	 * Leading edge is `range.min + width/2`. Example: projectile x 300, width 40 gives 320, so a
	 * target at x 310 is hit. On a hit the projectile is replaced by a copy of its sprite at the
	 * target, which carries a timed-move state.
	 */
	private void hitFirstAhead (World world, Entity source, float delta) {
		Range range = Components.positions.get(source);

		float sx = range.min + spellData.width / 2;

		for (int i = 0, n = targets.size(); i < n; i++) {
			Entity target = targets.get(i);
			Range targetRange = Components.positions.get(target);

			if (sx > targetRange.min) {
				if (spellData.hitEffect != null && !GameGlobals.cheatsEnabled) {
					SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
					EntityFactory.createEffectFromDef(world, range.min, range.max, profile.frameAnimations.get(spellData.hitEffect));
				}
				if (spellData.hitSfx != null && sfxEnabled) {
					ServiceLocator.get().getInstance(SoundManager.class).playSound(spellData.hitSfx);
				}

				// The base is multiplied by 15 before the per-target bonus. Example: `baseDamage`
				// 200 enters as 3000.
				long damage = GameUtils.computeDoubleBonus(target, baseDamage * 15, team, caster);

				GameUtils.addGems(damage);

					MessageEvent msg = MessageEvent.create(4);
					msg.set(source, target, damage, enhanced ? 4 : 2);
					world.getSystem(EventSystem.class).queueEvent(msg);

				// The sprite is read before `source.destroy()` below, while the source is still
				// alive, so its name, frame and z-order can be copied into the new entity.
				SpriteState sprite = Components.sprites.get(source);

				Entity entity = EntityFactory.createBasicEntity(world, targetRange.min, targetRange.max, sprite.name,
					sprite.frameCount, sprite.frameIndex, sprite.zOrder);

				StateStack stack = world.createComponent(StateStack.class);
				// The new entity's state is created from the computed damage, so the follow-up
				// carries the bonus-adjusted amount.
				stack.pushState(PooledObjects.createTimedMove(damage, 0.15f, 1400, 5, team));
				entity.add(stack);
				entity.add(world.createComponent(Camera2D.class));
				source.destroy();

				GameWorld.groups.add(entity, "gp_spell");

				// Stopping here limits this handler to one target per frame.
				break;
			}
		}
	}

	/**
	 * Direct hit on the first passed target, then loot drops spawn at the projectile's position.
	 */
	private void burstAhead (World world, Entity source, float delta) {
		Range range = Components.positions.get(source);

		float ex = range.min + spellData.width / 2;

		var modifiers = ServiceLocator.get().getInstance(EpicArtifactStateResolver.class);

		for (int i = 0, n = targets.size(); i < n; i++) {
			Entity target = targets.get(i);
			Range targetRange = Components.positions.get(target);

			if (ex > targetRange.min) {

				if (spellData.hitEffect != null && !GameGlobals.cheatsEnabled) {
					SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
					EntityFactory.createEffectFromDef(world, range.min, range.max, profile.frameAnimations.get(spellData.hitEffect));
				}
				if (spellData.hitSfx != null && sfxEnabled) {
					ServiceLocator.get().getInstance(SoundManager.class).playSound(spellData.hitSfx);
				}

				long damage = GameUtils.computeDoubleBonus(target, baseDamage, team, caster);

				GameUtils.addGems(damage);

					MessageEvent msg = MessageEvent.create(4);
					msg.set(source, target, damage, enhanced ? 4 : 2);
					// `extra1` is set to 1 here, as in `applyDebuffFirst`; the other single-hit
					// handlers leave it unset.
					msg.extra1 = 1;
					world.getSystem(EventSystem.class).queueEvent(msg);

				source.destroy();

					var saveProfile = ServiceLocator.get().getInstance(SaveProfile.class);


					// The first drop's item id depends on `userData.foreignLand`. The same `Item`
					// is reused for the extra drop below.
					Item item = saveProfile.items.get(saveProfile.userData.foreignLand ? 1011 : 1003);
					EntityFactory.createDrop(world, range.min, range.max, item, false);

					// A second, fixed drop (item 1004) is always spawned alongside the first.
					EntityFactory.createDrop(world, range.min, range.max, saveProfile.items.get(1004), false);

					// double drop
					if (modifiers.goldenCoin1Added > 0) {
						// Any positive `goldenCoin1Added` adds exactly one more copy of the first
						// drop, whatever its size.
						EntityFactory.createDrop(world, range.min, range.max, item, false);
					}

				// Blink feedback is skipped for the entity held in `GameGlobals.bulletSprite`.
				if (target != GameGlobals.bulletSprite) {
					GameUtils.applyBlinkIfNeeded(world, target);
				}

				break;
			}
		}
	}

	/**
	 * Unlike most handlers, damage here skips `computeDoubleBonus`. A new projectile sprite is
	 * spawned at the hit point to carry the spell on.
	 */
	private void chainAhead (World world, Entity source, float delta) {
		Range range = Components.positions.get(source);

		float sx = range.min + spellData.width / 2;

		for (int i = 0, n = targets.size(); i < n; i++) {
			Entity target = targets.get(i);
			Range targetRange = Components.positions.get(target);

			if (sx > targetRange.min) {

				if (spellData.hitEffect != null && !GameGlobals.cheatsEnabled) {
					SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
					EntityFactory.createEffectFromDef(world, range.min, range.max, profile.frameAnimations.get(spellData.hitEffect));
				}
				if (spellData.hitSfx != null && sfxEnabled) {
					ServiceLocator.get().getInstance(SoundManager.class).playSound(spellData.hitSfx);
				}

				int hitTypeId;
				long damage = baseDamage;

				// Fetched before the hit, because its flag 1 later decides whether the target
				// blinks.
				ActorState actorState = GameWorld.hitPool.get(target);

				var hero = caster;
				// Hit type 9 with damage multiplied by `comboOpen` only when the caster's
				// `queuedInput` equals `team` and the target is the non-null `bulletSprite`.
				// Example: `baseDamage` 500 with `comboOpen` 3 gives 1500. Every other case uses
				// type 4 or 5.
				if (hero.queuedInput == team) {
					Entity thang = GameGlobals.bulletSprite;
					if (target == thang && thang != null) {
						hitTypeId = 9;
						damage *= hero.comboOpen;
					} else {
						hitTypeId = enhanced ? 4 : 5;
					}
				} else {
					hitTypeId = enhanced ? 4 : 5;
				}

					MessageEvent msg = MessageEvent.create(4);
					msg.set(source, target, damage, hitTypeId);
					world.getSystem(EventSystem.class).queueEvent(msg);

				source.destroy();

					SpriteState sprite = Components.sprites.get(source);

					// The follow-up projectile gets the unmultiplied `baseDamage`, so the combo
					// multiplier applies only to this hit.
					Entity entity = EntityFactory.createProjectileSprite(world, range.min, range.max, sprite.name,
						sprite.frameCount, level, baseDamage, team);

				GameWorld.groups.add(entity, "gp_spell");

				// Gems use the possibly multiplied damage.
				GameUtils.addGems(damage);

				if (!actorState.hasFlag(1)) {
					GameUtils.applyBlinkIfNeeded(world, target);
				}

				break;
			}
		}
	}

	/**
	 * Heals every ally in `defenderGroup` whose team matches and whose x lies strictly inside the
	 * area's horizontal span; height is set but y is never tested. All qualifying allies are
	 * healed in the same frame, not just the first.
	 */
	private void hitRectangle (World world, Entity source, float delta) {
		Range sc = Components.positions.get(source);

		area.setSize(spellData.width, spellData.height);
		area.setCenter(sc.min, sc.max);

		var modifiers = ServiceLocator.get().getInstance(EpicArtifactStateResolver.class);

		SortableList<Entity> list = GameWorld.defenderGroup;
		for (int i = 0, n = list.size(); i < n; i++) {
			Entity target = list.get(i);
			ActorState as = GameWorld.hitPool.get(target);
			Range range = Components.positions.get(target);

			if (as.tickCount == team && range.min > area.x && range.min < area.x + area.width) {
				// Example: `baseDamage` 100, `param1` 2, `linseyCureAdded` 0.5 gives 100*2*1.5 =
				// 300. The result is truncated to long.
				long damage = (long) (baseDamage * spellData.param1 * (1 + modifiers.linseyCureAdded));

				if (spellData.hitEffect != null && !GameGlobals.cheatsEnabled) {
					SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
					EntityFactory.createEffectFromDef(world, range.min, range.max, profile.frameAnimations.get(spellData.hitEffect));
				}
				if (spellData.hitSfx != null && sfxEnabled) {
					ServiceLocator.get().getInstance(SoundManager.class).playSound(spellData.hitSfx);
				}

				GameUtils.healWithEffect(world, target, damage);

				source.destroy();
			}
		}

		if (sc.min < -100 && sc.min > 1400) {
			source.destroy();
		}
	}

	/**
	 * Damage comes from the caster's total damage rather than `baseDamage`, and is computed once
	 * before the scan. Example: attack 1000, `param1` 3, `fenlyCriDmgAdded` 1 gives 4000.
	 */
	private void delayedHit (World world, Entity source, float delta) {
		Range range = Components.positions.get(source);

		float ex = range.min + spellData.width / 2;

		// Attack is 0 when `GameGlobals.roadSprite` is null, so the hit then starts from zero
		// before bonuses.
		long attack = GameGlobals.roadSprite == null ? 0 : caster.getTotalDamage();

		long damage = attack * (spellData.param1 + caster.epic.fenlyCriDmgAdded);
		GameUtils.randomizeValue(damage);

		for (int i = 0, n = targets.size(); i < n; i++) {
			Entity target = targets.get(i);
			Range targetRange = Components.positions.get(target);

			if (ex > targetRange.min) {
				if (spellData.hitEffect != null && !GameGlobals.cheatsEnabled) {
					SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
					EntityFactory.createEffectFromDef(world, range.min, range.max, profile.frameAnimations.get(spellData.hitEffect));
				}

				if (spellData.hitSfx != null && sfxEnabled) {
					ServiceLocator.get().getInstance(SoundManager.class).playSound(spellData.hitSfx);
				}

				StateStack stack = Components.stateStacks.get(target);
				// Pushes the 80/0.3s interpolated state only if the target lacks a state of that
				// type, so repeated hits do not stack it.
				if (!stack.hasState(AngleTween.typeId83)) {
					stack.pushState(PooledObjects.createInterpEffect(80, 0.3f, Interpolation.pow2Out));
				}

				damage = GameUtils.computeDoubleBonus(target, damage, team, caster);

				GameUtils.addGems(damage);

					MessageEvent msg = MessageEvent.create(4);
					// Always reports hit type 4, ignoring `enhanced`.
					msg.set(source, target, damage, 4);
					world.getSystem(EventSystem.class).queueEvent(msg);

				source.destroy();

				if (target != GameGlobals.bulletSprite) {
					GameUtils.applyBlinkIfNeeded(world, target);
				}

				break;
			}
		}
	}

	/**
	 * Direct hit followed by a timed damage-over-time effect on the same target.
	 */
	private void applyStatusHit (World world, Entity source, float delta) {
		Range range = Components.positions.get(source);

		float sx = range.min + spellData.width / 2;

		var modifiers = ServiceLocator.get().getInstance(EpicArtifactStateResolver.class);

		for (int i = 0, n = targets.size(); i < n; i++) {
			Entity target = targets.get(i);
			Range targetRange = Components.positions.get(target);

			if (sx > targetRange.min) {
				if (spellData.hitEffect != null && !GameGlobals.cheatsEnabled) {
					SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
					EntityFactory.createEffectFromDef(world, range.min, range.max, profile.frameAnimations.get(spellData.hitEffect));
				}
				if (spellData.hitSfx != null && sfxEnabled) {
					ServiceLocator.get().getInstance(SoundManager.class).playSound(spellData.hitSfx);
				}

				long damage = GameUtils.computeDoubleBonus(target, baseDamage, team, caster);

				GameUtils.addGems(damage);

					MessageEvent msg = MessageEvent.create(4);
					msg.set(source, target, damage, enhanced ? 4 : 2);
					world.getSystem(EventSystem.class).queueEvent(msg);

				source.destroy();

				// Effect strength scales from half of `baseDamage`. Example: 1000 with
				// `billyBurningPercentAdded` 0.25 gives 750. Duration is `param1` plus
				// `billyDurationAdded`.
				final long base = (long) (baseDamage * (0.5f + modifiers.billyBurningPercentAdded));

				// The effect is attached only if the target's health still reports alive at this
				// point.
				if (Components.healths.get(target).isAlive()) {
					GameUtils.applyEffectToTarget(world, target, EffectFactory.obtainTimedCore(spellData.param1 + modifiers.billyDurationAdded, 0.3f, base));
				}

				if (target != GameGlobals.bulletSprite) {
					GameUtils.applyBlinkIfNeeded(world, target);
				}

				break;
			}
		}
	}

	/**
	 * Grants a shield part to every matching ally inside the area; like `hitRectangle`, it does
	 * not stop after the first.
	 */
	private void shieldArea (World world, Entity source, float delta) {
		Range range = Components.positions.get(source);

		SortableList<Entity> list = GameWorld.defenderGroup;

		area.setSize(spellData.width, spellData.height);
		area.setCenter(range.min, range.max);

		for (int i = 0, n = list.size(); i < n; i++) {
			Entity target = list.get(i);
			ActorState as = GameWorld.hitPool.get(target);
			Range targetRange = Components.positions.get(target);

			if (as.tickCount == team && targetRange.min > area.x && targetRange.min < area.x + area.width) {
				if (spellData.hitEffect != null && !GameGlobals.cheatsEnabled) {
					SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
					EntityFactory.createEffectFromDef(world, targetRange.min, targetRange.max, profile.frameAnimations.get(spellData.hitEffect));
				}
				if (spellData.hitSfx != null && sfxEnabled) {
					ServiceLocator.get().getInstance(SoundManager.class).playSound(spellData.hitSfx);
				}
				var modifiers = ServiceLocator.get().getInstance(EpicArtifactStateResolver.class);

				// `param1` is a percent of `baseDamage`. Example: 2000 * 0.30 * (1 + 0) = 600.
				long shield = (long) (baseDamage * (spellData.param1 / 100f) * (1 + modifiers.iceShieldHpAdded));

				// The "protective" decorator part is attached at 220x220. Its `Health` holds the
				// shield and is created if the part has none.
				Entity part = GameUtils.addPartWithDefaults(world, target,
					ServiceLocator.get().getInstance(SaveProfile.class).decorators.getEntry("protective"), 220, 220);

				Health health = Components.healths.get(part);

				if (health == null) {
					health = world.createComponent(Health.class);
					part.add(health);
				}

				// Raises but never lowers the shield. Example: existing max 800, current 200, new
				// 600 gives max 800, current 600. With current 700 nothing changes.
				float maxHp = shield;
				if (maxHp > health.maxHp) {
					health.maxHp = maxHp;
				}

				if (health.currentHp < maxHp) {
					health.currentHp = Math.min(maxHp, health.maxHp);
				}

				// Shows the full computed shield amount, even when the existing shield was already
				// higher.
				GameUtils.spawnPositiveText(world, targetRange.min, targetRange.max, shield, Color.GREEN);

				source.destroy();
			}
		}

		if (range.min < -100 && range.min > 1500) {
			source.destroy();
		}
	}

	/**
	 * Hits the first passed target, then may spawn a one-off "pink_soul" background sprite for
	 * this team.
	 */
	private void spawnSoulText (World world, Entity source, float delta) {
		Range range = Components.positions.get(source);

		float sx = range.min + spellData.width / 2;

		for (int i = 0, n = targets.size(); i < n; i++) {
			Entity target = targets.get(i);
			Range targetRange = Components.positions.get(target);

			if (sx > targetRange.min) {
				if (spellData.hitEffect != null && !GameGlobals.cheatsEnabled) {
					SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
					EntityFactory.createEffectFromDef(world, range.min, range.max, profile.frameAnimations.get(spellData.hitEffect));
				}

				if (spellData.hitSfx != null && sfxEnabled) {
					ServiceLocator.get().getInstance(SoundManager.class).playSound(spellData.hitSfx);
				}

				long damage = GameUtils.computeDoubleBonus(target, baseDamage, team, caster);

				GameUtils.addGems(damage);

					MessageEvent msg = MessageEvent.create(4);
					msg.set(source, target, damage, enhanced ? 4 : 2);
					world.getSystem(EventSystem.class).queueEvent(msg);

				source.destroy();

				// `layerVisible[team]` acts as a latch. Once set below, later hits from the same
				// team skip the spawn until something else clears it.
				if (!GameGlobals.layerVisible[team]) {
					ActorState actorState = GameWorld.hitPool.get(target);
					if (actorState != null) {
						SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
						PetInfo pet = profile.pets.getPet(11);
						var modifiers = ServiceLocator.get().getInstance(EpicArtifactStateResolver.class);

						float x = targetRange.min - 60;

						boolean attack = false;
						String sound;
						// When the user has the flag for pet 11's id, the sound comes from the
						// target's `critAnim` and `attack` is true; otherwise a random attack
						// sound of that pet is used.
						if (profile.userData.hasFlag(pet.id)) {
							sound = actorState.critAnim;
							attack = true;
						} else {
							sound = pet.attackSounds.random();
						}

						// Spawned 60 units left of the target at a fixed y of 146, carrying
						// `baseDamage` and the `extraSkillCount` modifier.
						EntityFactory.createBackgroundSprite(world, x, 146, 116, "pink_soul", sound, team, 8, baseDamage, attack, modifiers.extraSkillCount);

						GameGlobals.layerVisible[team] = true;
					}
				}

				// Unlike the sibling handlers, the blink here is applied even to `bulletSprite`.
				GameUtils.applyBlinkIfNeeded(world, target);

				break;
			}
		}
	}

	/**
	 * Piercing handler: never destroys the projectile or breaks. It damages each target once as
	 * the projectile passes it, and leaves removal to the bounds check in `onUpdate`.
	 */
	private void hitAllUnhit(World world, Entity source, float delta) {
		Range range = Components.positions.get(source);

		float sx = range.min + spellData.width / 2;
		var modifiers = ServiceLocator.get().getInstance(EpicArtifactStateResolver.class);
		// The shared base is computed once per frame. Example: 400 * 1.5 * (1 + 0) = 600 before
		// each target's own bonus.
		long damage = (long) (baseDamage * 1.5f * (1 + modifiers.tigrexDmgAdded));

		for (int i = 0, n = targets.size(); i < n; i++) {
			Entity target = targets.get(i);

			if (hitTargets.contains(target)) continue;

			if (sx > Components.positions.get(target).min) {
				if (spellData.hitEffect != null && !GameGlobals.cheatsEnabled) {
					SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
					EntityFactory.createEffectFromDef(world, range.min, range.max, profile.frameAnimations.get(spellData.hitEffect));
				}
				if (spellData.hitSfx != null && sfxEnabled) {
					ServiceLocator.get().getInstance(SoundManager.class).playSound(spellData.hitSfx);
				}

				long dealt = GameUtils.computeDoubleBonus(target, damage, team, caster);

				GameUtils.addGems(dealt);

					MessageEvent msg = MessageEvent.create(4);
					msg.set(source, target, dealt, enhanced ? 4 : 2);
					world.getSystem(EventSystem.class).queueEvent(msg);

				// Recorded after damage so later frames skip this target even while it stays
				// behind the leading edge.
				hitTargets.add(target);
			}
		}
	}

	/**
	 * Targets with flag 2 spawn a reflex target and consume the projectile without dealing damage
	 * here; other targets take a direct hit.
	 */
	private void hitFirstStrong (World world, Entity source, float delta) {
		Range range = Components.positions.get(source);

		float sx = range.min + spellData.width / 2;

		for (int i = 0, n = targets.size(); i < n; i++) {
			Entity target = targets.get(i);
			Range targetRange = Components.positions.get(target);

			if (sx > targetRange.min) {
				ActorState actorState = GameWorld.hitPool.get(target);

				if (actorState.hasFlag(2)) {
					GameUtils.spawnReflexTarget(world, spellData, target,
						range.min, range.max, team, baseDamage, enhanced);
					source.destroy();
					return;
				} else {
					if (spellData.hitEffect != null && !GameGlobals.cheatsEnabled) {
						SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
						EntityFactory.createEffectFromDef(world, range.min, range.max, profile.frameAnimations.get(spellData.hitEffect));
					}
					if (spellData.hitSfx != null && sfxEnabled) {
						ServiceLocator.get().getInstance(SoundManager.class).playSound(spellData.hitSfx);
					}

					// Chance is `param1` percent. Example: 25 gives a 0.25 chance. Skipped for
					// flag-1 targets and when a state of the same type is already present.
					if (MathHelper.chance(spellData.param1 / 100f) && !actorState.hasFlag(1)) {
						StateStack stack = Components.stateStacks.get(target);
						if (!stack.hasState(AngleTween.typeId83)) {
							stack.pushState(PooledObjects.createInterpEffect(60, 0.3f, Interpolation.pow2Out));
						}
					}

					int hitTypeId;
					long damage = baseDamage;

					var hero = caster;
					if (hero.queuedInput == team) {
						Entity thang = GameGlobals.bulletSprite;
						if (target == thang && thang != null) {
							hitTypeId = 9;
							damage *= hero.comboOpen;
						} else {
							hitTypeId = enhanced ? 4 : 5;
						}
					} else {
						hitTypeId = enhanced ? 4 : 5;
					}

					MessageEvent msg1 = MessageEvent.create(4);
					msg1.set(source, target, damage, hitTypeId);
					world.getSystem(EventSystem.class).queueEvent(msg1);

					source.destroy();

					// For `bulletId` 4 the hit heals type-5 targets by `baseDamage` instead of
					// adding gems.
					if (spellData.bulletId == 4) {
						GameUtils.healTargetsOfType(5, baseDamage);
					} else {
						GameUtils.addGems(damage);
					}

					if (!actorState.hasFlag(1)) {
						GameUtils.applyBlinkIfNeeded(world, target);
					}

					break;
				}
			}
		}
	}

	/**
	 * The first passed target only fixes the blast centre; `explodeAt` then damages every alien in
	 * radius, including ones not in `targets`.
	 */
	private void explodeOnFirst(World world, Entity source, float delta) {
		Range range = Components.positions.get(source);

		float sx = range.min + spellData.width / 2;

		for (int i = 0, n = targets.size(); i < n; i++) {
			Entity target = targets.get(i);
			Range targetRange = Components.positions.get(target);

			if (sx > targetRange.min) {
				explodeAt(world, targetRange.min, targetRange.max);
				source.destroy();
				break;
			}
		}
	}

	private void hitFirstMarked (World world, Entity source, float delta) {
		Range range = Components.positions.get(source);

		float sx = range.min + spellData.width / 2;

		for (int i = 0, n = targets.size(); i < n; i++) {
			Entity target = targets.get(i);

			// Inactive targets, or ones without a position, are skipped, so they can neither stop
			// nor absorb the projectile.
			if (!UiUtils.isActive(target)) continue;

			Range targetRange = Components.positions.get(target);

			if (targetRange != null && sx > targetRange.min) {

				if (spellData.hitEffect != null && !GameGlobals.cheatsEnabled) {
					SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
					EntityFactory.createEffectFromDef(world, range.min, range.max, profile.frameAnimations.get(spellData.hitEffect));
				}
				if (spellData.hitSfx != null && sfxEnabled) {
					ServiceLocator.get().getInstance(SoundManager.class).playSound(spellData.hitSfx);
				}

				// Integer percent of `baseDamage`. The multiply happens before the divide, so
				// fractions truncate only once. Example: 250*30/100 = 75.
				long damage = GameUtils.computeDoubleBonus(target, (baseDamage * spellData.param1) / 100, team, caster);

				GameUtils.addGems(damage);

				MessageEvent msg = MessageEvent.create(4);
				msg.set(source, target, damage, enhanced ? 4 : 2);
				world.getSystem(EventSystem.class).queueEvent(msg);

				source.destroy();

				if (Components.healths.get(target).isAlive()) {
					// The follow-up effect is built from the bonus-adjusted damage.
					GameUtils.applyEffectToTarget(world, target, EffectFactory.obtainTimedSprite(2, damage));
				}

				break;
			}
		}
	}

	/**
	 * Direct hit, then a `ChainLink` state is applied or restarted on the target.
	 */
	private void applyDebuffFirst(World world, Entity source, float delta) {
		Range range = Components.positions.get(source);

		float sx = range.min + spellData.width / 2;

		var modifiers = ServiceLocator.get().getInstance(EpicArtifactStateResolver.class);

		for (int i = 0, n = targets.size(); i < n; i++) {
			Entity target = targets.get(i);
			Range targetRange = Components.positions.get(target);

			if (sx > targetRange.min) {
				if (spellData.hitEffect != null && !GameGlobals.cheatsEnabled) {
					SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
					EntityFactory.createEffectFromDef(world, range.min, range.max, profile.frameAnimations.get(spellData.hitEffect));
				}

				if (spellData.hitSfx != null && sfxEnabled) {
					ServiceLocator.get().getInstance(SoundManager.class).playSound(spellData.hitSfx);
				}

				long damage = GameUtils.computeDoubleBonus(target, baseDamage, team, caster);

				GameUtils.addGems(damage);

					MessageEvent msg = MessageEvent.create(4);
					msg.set(source, target, damage, enhanced ? 4 : 2);
					msg.extra1 = 1;
					world.getSystem(EventSystem.class).queueEvent(msg);

				source.destroy();

				// Skipped for targets that no longer report alive or that carry flag 1.
				if (Components.healths.get(target).isAlive() &&
					!GameWorld.hitPool.get(target).hasFlag(1)) {
					StateStack stack = Components.stateStacks.get(target);

					ChainLink state = (ChainLink) stack.findState(ChainLink.effectTypeId);

					// A missing state is created with duration 0.15 plus `thunderDurationAdded`.
					// An existing one is restarted, so repeated hits refresh rather than stack.
					if (state == null) {
						float duration = 0.15f + modifiers.thunderDurationAdded;
						stack.pushState(PooledObjects.createChainLink(30, 0.15f, duration, Interpolation.pow2Out));
					} else {
						state.start(target);
					}
				}

				if (target != GameGlobals.bulletSprite) {
					GameUtils.applyBlinkIfNeeded(world, target);
				}

				break;
			}
		}
	}

	/**
	 * Direct hit, then a slow effect labelled "buff_slowdown" whose value is derived from the
	 * target's `animFrame`.
	 */
	private void applySlowdown (World world, Entity source, float delta) {
		Range range = Components.positions.get(source);

		float sx = range.min + spellData.width / 2;

		var modifiers = ServiceLocator.get().getInstance(EpicArtifactStateResolver.class);

		for (int i = 0, n = targets.size(); i < n; i++) {
			Entity target = targets.get(i);
			Range targetRange = Components.positions.get(target);

			if (sx > targetRange.min) {
				if (spellData.hitEffect != null && !GameGlobals.cheatsEnabled) {
					SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
					EntityFactory.createEffectFromDef(world, range.min, range.max, profile.frameAnimations.get(spellData.hitEffect));
				}

				if (spellData.hitSfx != null && sfxEnabled) {
					ServiceLocator.get().getInstance(SoundManager.class).playSound(spellData.hitSfx);
				}

				long damage = GameUtils.computeDoubleBonus(target, baseDamage, team, caster);

				GameUtils.addGems(damage);

					MessageEvent msg = MessageEvent.create(4);
					msg.set(source, target, damage, enhanced ? 4 : 2);
					world.getSystem(EventSystem.class).queueEvent(msg);

				source.destroy();

				if (Components.healths.get(target).isAlive()) {
					ActorState actorState = GameWorld.hitPool.get(target);
					// Example: `animFrame` 80, `param1` 40, `watsonSpeedAdded` 0.1 gives 80 * 0.5
					// = 40. Duration is 2 plus `watsonDurationAdded`.
					float speed = actorState.animFrame * (spellData.param1/100f + modifiers.watsonSpeedAdded);

					GameUtils.applyEffectToTarget(world, target, EffectFactory.obtainLabelSprite(2 + modifiers.watsonDurationAdded, speed, "buff_slowdown"));
				}

				if (target != GameGlobals.bulletSprite) {
					GameUtils.applyBlinkIfNeeded(world, target);
				}

				break;
			}
		}
	}

	@Override
	protected void onStart(World world, Context2 ctx, Entity source, float delta) {
		// duplicate targets prevention
		hitTargets.clear();

		// Resolved per start, so handlers read the hero current at cast time.
		caster = ServiceLocator.get().getInstance(BattleHero.class);

		if (spellData.launchSfx != null) {
			ServiceLocator.get().getInstance(SoundManager.class).playSound(spellData.launchSfx);
		}
	}

	@Override
	public void onUpdate(World world, Context2 ctx, Entity source, float delta) {
		Range range = Components.positions.get(source);
		// Position advances before the handlers run, so each collision test uses this frame's new
		// x.
		range.min += spellData.velocity * delta;

		SpriteState sprite = Components.sprites.get(source);
		if (spellData.rotVelocity != 0) {
			sprite.rotation += spellData.rotVelocity * delta;
		}
		// When `fromScale` is not 1, the sprite grows by `delta` per frame up to 1. Example: from
		// 0.5 it reaches full size after 0.5 seconds of updates.
		if (spellData.fromScale != 1) {
			sprite.scaleX = sprite.scaleY = Math.min(1, sprite.scaleX + delta);
		}

		// Type codes without a case (such as 11 to 13) have no collision handling; the projectile
		// just travels until the bounds check removes it.
		switch (spellData.type) {
			case 1:
				hitFirstStrong(world, source, delta);
				break;
			case 2:
				explodeOnFirst(world, source, delta);
				break;
			case 3:
				hitAllUnhit(world, source, delta);
				break;
			case 4:
				hitRectangle(world, source, delta);
				break;
			case 5:
				applyStatusHit(world, source, delta);
				break;
			case 6:
				applySlowdown(world, source, delta);
				break;
			case 7:
				delayedHit(world, source, delta);
				break;
			case 8:
				shieldArea(world, source, delta);
				break;
			case 9:
				applyDebuffFirst(world, source, delta);
				break;
			case 10:
				burstAhead(world, source, delta);
				break;
			case 14:
				spawnSoulText(world, source, delta);
				break;
			case 15:
				chainAhead(world, source, delta);
				break;
			case 16:
				hitFirstMarked(world, source, delta);
				break;
			case 17:
				hitFirstAhead(world, source, delta);
				break;
		}

		// Removes the projectile once x passes `GameData.panelWidthG` or drops below -100,
		// covering handlers like `hitAllUnhit` that never destroy it themselves.
		if (range.min > GameData.panelWidthG || range.min < -100) {
			source.destroy();
		}
	}
}
