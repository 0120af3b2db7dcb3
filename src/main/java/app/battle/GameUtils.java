/*
 * Static helpers for a lane battle game built on libGDX and an entity world. They cover localized
 * text and number formatting, spawning floating damage, heal and effect entities, picking targets
 * from entity groups by position, and applying rewards, prices and purchases to the saved profile.
 * Nearly every method fetches its services from ServiceLocator on each call and reports changes
 * through numbered EventBus posts or MessageEvents queued to the world. Positions are read from a
 * Range component that keeps x in min and y in max, and many helpers work per lane numbered 1 to
 * 3. Several static objects are shared scratch objects or caches (tmpVector, glyphLayout,
 * gmtCalendar, the level table, the localizer, the hero name and the device id), so anything
 * handed back from them is overwritten by the next call that uses them. Network helpers build POST
 * requests, sign JSON payloads and sync server time, passing the result to listeners on the render
 * thread.
 */
package app.battle;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.pay.Transaction;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.IntFloatMap;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.TimeUtils;

import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.Slot;
import app.battle2.MessageEvent;
import app.battle3.BattleStats;
import app.bounds.DesCodec;
import app.payment.SignUtils;
import app.bounds.ProtectedInt;
import app.bounds.MathHelper;
import app.bounds.StringUtils;
import app.bounds.UiUtils;
import app.core.CameraEffect;
import app.core.Components;
import app.core.Localizer;
import app.core.ScreenSize;
import app.core.EventBus;
import app.core.ServiceLocator;
import app.data.ChapterTable;
import app.data.UnitTable;
import app.data.EpicArtifactTable;
import app.data.ForgeTable;
import app.data.DropTable;
import app.data.ItemTable;
import app.data.LevelTable;
import app.data.BulletTable;
import app.data.PetTable3;
import app.data.MonsterTable2;
import app.data.StoreTable;
import app.data.CharacterTable2;
import app.data.UpgradeTable;
import app.data.WaveTable;
import app.data2.AnimationTable;
import app.data2.SpriteSheetIndex;
import app.dialog.EggDialog;
import app.dialog.GiftBoxDialog;
import ecs.Entity;
import ecs.World;
import game.effect.ChillEffect;
import game.effect.EffectFactory;
import game.effect.PadSkill;
import game.net.CommandDispatcher;
import game.net.RestrictionFlags;
import game.net.SessionState;
import app.game2.AnimationCache;
import app.game2.CalendarListener;
import app.game2.DialogRouter;
import app.game2.EntityFactory;
import app.game2.GameAssets;
import app.game2.GameWorld;
import app.game2.GameConfig;
import app.game2.GameController;
import app.game2.GameGlobals;
import app.game2.GamePrefs;
import app.game2.OverlayManager;
import app.game2.ItemIconUpdater;
import app.game2.PlatformService;
import app.game2.SaveProfile;
import app.game2.SoundManager;
import app.game2.StatsReporter;
import app.game2.PaymentService;
import app.game3.BattleHero;
import app.game3.BonusStats;
import app.game3.ChapterProgress;
import app.game3.HeroStateResolver;
import app.game3.GemForge;
import app.game3.GemPowers;
import app.game3.GuildBonuses;
import app.game3.PlayerData;
import app.game3.PetAbilityIndex;
import app.game3.PetSnapshot;
import app.game3.PetStatCache;
import app.game3.PlayerData2;
import app.game3.PlayerStats;
import app.game3.StatBonuses;
import app.game3.VipBonuses;
import app.geom.BehaviorStack;
import app.geom.Camera2D;
import app.geom.CollisionShape;
import app.geom.GenericSlot;
import app.geom.Health;
import app.geom.HealthBar;
import app.geom.Impulse;
import app.geom.KeyedEffects;
import app.geom.Range;
import app.geom.Gravity;
import app.geom.Vector3Data;
import app.geom.SpriteState;
import app.geom.StateStack;
import app.geom.TextLabel;
import game.assets.ConfigLoader;
import app.skill.CurvedFlightAction;
import app.skill.GiftFloatAction;
import app.skill.KnockbackAction;
import app.skill.PooledObjects;
import app.skill.SeekAction;
import app.skill.FollowTargetSkill;
import app.slot.ActorState;
import app.slot.ActorView;
import app.slot.CooldownComponent;
import app.slot.MoveTween;
import app.slot.ScaleState;
import systems.EventSystem;
import app.task.ActionNode;
import app.task.BaseTask;
import app.task.TaskType;
import app.game.GameApp;
import app.collect.SortableList;

import java.io.StringWriter;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

public class GameUtils {
	/**
	 * Cached display name, filled lazily by getHeroName and replaced by setHeroName; a later
	 * change to the saved name is not seen until setHeroName is called.
	 */
	static String heroName;
	/**
	 * Filled by getDeviceId on its first call; every later call returns this value without asking
	 * the platform or the preferences again.
	 */
	static String deviceId;
	/**
	 * Last server time in milliseconds. syncServerTime writes it only when the response body
	 * parsed as a number, so it keeps its previous value after a failure.
	 */
	static long internetTimeMillis;
	/**
	 * Looked up from the ServiceLocator on first use by formatText or getText and kept afterwards.
	 */
	static Localizer localizer;

	/**
	 * Scratch vector returned by both randomPointInRect and getScreenSize. Each hands back this
	 * same instance, so a caller must copy the values before either method runs again.
	 */
	static Vector2 tmpVector = new Vector2();
	/**
	 * Shared text-measuring layout. Every spawner sets it and reads its width and height right
	 * away, so its content is only valid until the next spawn call; it is public so other code can
	 * measure text the same way.
	 */
	public static GlyphLayout glyphLayout = new GlyphLayout();
	/**
	 * Reused buffer for pickRandomTarget, cleared on each call so no array is allocated per pick.
	 */
	static Array<Entity> randomTargets = new Array<>();

	/**
	 * Shared calendar used by parseTimestamp when no calendar is given and by getDayOfYear. Both
	 * set its zone to GMT+8 and its time, so a Calendar returned from parseTimestamp is
	 * overwritten by the next such call.
	 */
	static final Calendar gmtCalendar = new GregorianCalendar();

	/**
	 * Experience totals per level, filled with 200 entries on first use by getExpThreshold or
	 * getLevelIndexForExp.
	 */
	static final IntArray levelThresholds = new IntArray();

	/**
	 * One listener instance shared by every actor passed to attachPressEffect. It shrinks the
	 * pressed actor to 90% around its center and restores full size on release.
	 */
	static ClickListener pressScaleListener = new ClickListener() {
		@Override
		public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
			Actor target = event.getListenerActor();
			// A Table only draws its children scaled when transform is on, so it is switched on
			// for the press and back off in touchUp.
			if (target instanceof Table)
				((Table) target).setTransform(true);
			// The origin is set again on each press so the scale stays centered even if the actor
			// was resized since the last press.
			target.setOrigin(target.getWidth() / 2, target.getHeight() / 2);
			target.setScale(0.9f);
			return super.touchDown(event, x, y, pointer, button);
		}

		@Override
		public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
			Actor target = event.getListenerActor();
			target.setScale(1.0f);
			if (target instanceof Table)
				((Table) target).setTransform(false);
			super.touchUp(event, x, y, pointer, button);
		}
	};

	/**
	 * Rounds seconds to whole minutes and maps them through five linear segments whose slopes
	 * shrink (one level per 2, 3, 4, 6 and 8.5 minutes). The segments meet at 30 minutes = 15, 60
	 * = 25, 180 = 55 and 360 = 85. For 7200 seconds, 120 minutes gives 25 + 60/4 = 40. Anything
	 * below 4 minutes yields 1, never 0.
	 */
	public static int minutesToLevel(int seconds) {
		int minutes = Math.round(seconds / 60f);
		if (minutes <= 30)
			return Math.max(1, minutes / 2);
		if (minutes <= 60)
			return 15 + (minutes - 30) / 3;
		if (minutes <= 180)
			return 25 + (minutes - 60) / 4;
		if (minutes <= 360)
			return 55 + (minutes - 180) / 6;
		return 85 + (int) ((minutes - 360) / 8.5f);
	}

	/**
	 * 格式化文字
	 */
	public static String formatText(String key, Object... args) {
		// The localizer is cached after the first successful lookup. Any exception from the lookup
		// or the formatting is printed and turns into an empty string.
		try {
			if (localizer == null) {
				localizer = ServiceLocator.get().getInstance(Localizer.class);
			}
			return localizer.format(key, args);
		} catch (final Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Loading events 10054 and 10055 are posted only when showLoading is set. The listener is
	 * called on the render thread. A null calendar means the body was not a timestamp, or the
	 * request failed or was cancelled.
	 */
	public static void syncServerTime(final CalendarListener listener, final boolean showLoading) {
		// The request is a POST with the 20-second timeout from createPostRequest and no body.
		Net.HttpRequest post = createPostRequest("http://time.example:8080/service/dragon/getCurrTime");
		// When showLoading is set, every outcome (response, failure or cancel) posts 10055 after
		// this 10054, so the pair stays balanced.
		if (showLoading) {
			ServiceLocator.get().getInstance(EventBus.class).post(10054, null);
		}
		Gdx.net.sendHttpRequest(post, new Net.HttpResponseListener() {
			@Override
			public void handleHttpResponse(Net.HttpResponse httpResponse) {
				if (showLoading) {
					ServiceLocator.get().getInstance(EventBus.class).post(10055, null);
				}
				// The body must be a plain number of milliseconds. parseTimestamp then returns the
				// shared gmtCalendar set to that time; any other body, an error page included,
				// gives null.
				final Calendar calendar = parseTimestamp(httpResponse.getResultAsString(), null);
				if (calendar != null) {
					// Only a parsed time updates internetTimeMillis and posts event 4 with it; the
					// listener is still called, with null, otherwise.
					internetTimeMillis = calendar.getTimeInMillis();
					ServiceLocator.get().getInstance(EventBus.class).post(4, internetTimeMillis);
				}
				// Gdx.net response callbacks do not run on the render thread, so the listener is
				// handed over with postRunnable.
				Gdx.app.postRunnable(new Runnable() {
					@Override
					public void run() {
						listener.onCalendarChanged(calendar);
					}
				});
			}

			@Override
			public void failed(Throwable t) {
				if (showLoading) {
					// Only the loading variant shows the tip on failure; a silent sync just passes
					// null to the listener.
					showNetworkTimeError();
					ServiceLocator.get().getInstance(EventBus.class).post(10055, null);
				}
				notifyNoCalendar(listener);
			}

			@Override
			public void cancelled() {
				if (showLoading) {
					ServiceLocator.get().getInstance(EventBus.class).post(10055, null);
				}
				notifyNoCalendar(listener);
			}
		});
	}

	/**
	 * Shared by failed and cancelled, so the listener hears about every request, always on the
	 * render thread and always with null.
	 */
	private static void notifyNoCalendar(final CalendarListener listener) {
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				listener.onCalendarChanged(null);
			}
		});
	}

	/**
	 * Largest uniform scale that keeps the inner box inside the outer one. For an 800x600 outer
	 * box and a 400x400 inner box the ratios are 2 and 1.5, so 1.5 is returned. A zero inner size
	 * makes that ratio infinite, or NaN when the outer size is zero too.
	 */
	public static float fitScale(float outterWidth, float outterHeight, float innerWidth, float innerHeight) {
		return Math.min(outterWidth/innerWidth, outterHeight/innerHeight);
	}

	public static String getText(String key) {
		// Same caching and error rule as formatText: a failed lookup prints the stack trace and
		// returns an empty string.
		try {
			if (localizer == null) {
				localizer = ServiceLocator.get().getInstance(Localizer.class);
			}
			return localizer.get(key);
		} catch (final Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Hits every entity in targets whose position lies strictly inside the circle. It compares
	 * squared distances, so no square root is taken; a range of 100 means a squared limit of
	 * 10000. Each hit queues a type-4 MessageEvent with no source, the full baseDamage and
	 * effectType, and adds baseDamage to the battle total through addGems.
	 */
	public static void damageTargetsInRadius(World world, float x, float y, float range, long baseDamage, SortableList<Entity> targets, int effectType) {
		EventSystem eventSystem = world.getSystem(EventSystem.class);
		float sqrRadius = range * range;
		for (int i = 0, length = targets.size(); i < length; i++) {
			Entity entity = targets.get(i);
			Range posRange = Components.positions.get(entity);
			float dist = Vector2.dst2(x, y, posRange.min, posRange.max);
			if (dist < sqrRadius) {
				MessageEvent damageEvent = MessageEvent.create(4);
				damageEvent.set(null, entity, baseDamage, effectType);
				eventSystem.queueEvent(damageEvent);
				addGems(baseDamage);
			}
		}
	}

	/**
	 * Recomputes the hero's maximum health from its level record and the summed income
	 * multipliers, then raises current health by the same amount the maximum grew. A shrinking
	 * maximum leaves current health as it is. Nothing happens before roadSprite exists.
	 */
	public static void updateCoinRate() {
		if (GameGlobals.roadSprite != null) {
			SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
			HeroStateResolver gemForge = ServiceLocator.get().getInstance(HeroStateResolver.class);
			StatBonuses plus = ServiceLocator.get().getInstance(StatBonuses.class);
			GemPowers unitAttrs = ServiceLocator.get().getInstance(GemPowers.class);
			LevelTable.LevelInfo levelComponent = SpellCasting.findSpellAction(GameGlobals.roadSprite, 4);
			GuildBonuses gameStats = ServiceLocator.get().getInstance(GuildBonuses.class);
			VipBonuses vipBonuses = ServiceLocator.get().getInstance(VipBonuses.class);
			// The level component's first integer parameter is a percentage: 25 becomes 0.25 added
			// to the multiplier.
			float rateLevel = levelComponent == null ? 0 : levelComponent.getParami1() / 100.0f;
			int startChapter;
			// In assistant battles the hero level comes from the swordman's level; otherwise
			// getEnergy serves as the level index.
			if (profile.userData.assistantBattle)
				startChapter = profile.userData.swman.getLevel();
			else
				startChapter = profile.userData.getEnergy();
			float percent = profile.userData.isVip() ? vipBonuses.INCOME_BONUS : 0;
			CooldownComponent cd = GameWorld.coinPool.get(GameGlobals.roadSprite);
			// The CooldownComponent's data is replaced with the record for this level, and that
			// record's hp is the base the multipliers scale.
			cd.data = profile.heroes.getLevel(startChapter);
			Health healthRecord = Components.healths.get(GameGlobals.roadSprite);
			float newRate;
			// The assistant branch leaves out the no-state gem bonus and StatBonuses.heroIncome,
			// which the normal branch adds.
			if (profile.userData.assistantBattle)
				newRate = cd.data.hp * (gemForge.hpAdded + 1f + gameStats.heroIncome + percent + rateLevel);
			else
				newRate = cd.data.hp * (gemForge.hpAdded + 1 + unitAttrs.getNoneState().hp + plus.heroIncome + gameStats.heroIncome + percent + rateLevel);
			long newIncome = (long) newRate;
			// Worked example: with max 1000 and current 800, a new max of 1200 gives a delta of
			// 200 and current 1000. Had the new max been 900, current would stay at 800.
			long deltaIncome = (long) (newIncome - healthRecord.maxHp);
			healthRecord.maxHp = newIncome;
			if (deltaIncome > 0)
				healthRecord.currentHp = Math.min(healthRecord.currentHp + deltaIncome, newIncome);
		}
	}

	/**
	 * 获得当前语言
	 */
	public static int getLanguageIndex() {
		// The localized string under "language" is parsed as the index. When it is absent, blank
		// or not a number, getText's result fails parseInt and 1 is returned.
		try {
			return Integer.parseInt(getText("language"));
		} catch (Exception e) {
			e.printStackTrace();
			return 1;
		}
	}

	/**
	 * Only store items of category 1 are handled; null or any other category returns false without
	 * spending. Both paths spend 100 of a premium currency with source code 2 and grant an amount
	 * derived from chapter progress. A failed spend opens the matching shortage dialog and returns
	 * false.
	 */
	public static boolean purchaseUpgrade(StoreTable.StoreItem target, boolean isSilverCoin) {
		SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
		if (target != null && target.category == 1) {
			GameController controller = ServiceLocator.get().getInstance(GameController.class);
			if (isSilverCoin) {
				// The silver amount is computed before spending, from the advanced chapter
				// progress in getSilverCoinValue.
				long requireAmount = getSilverCoinValue();
				if (profile.userData.spendPinkDiamondOn(100, 2)) {
					profile.userData.addLongyu(requireAmount, 2);
					showSilverCoinTip(requireAmount);
				} else {
					controller.getScreen().getDialogRouter().showPinkDiamondPurchase();
					return false;
				}
			} else {
				if (profile.userData.spendDiamondOn(100, 2)) {
					// The coin path grants calcUpgradeBonus money and also spreads
					// getFallbackValue as experience over the gem model.
					long income = calcUpgradeBonus();
					profile.userData.addMoney(income, 2);
					profile.userData.gemModel.distributeExp(getFallbackValue());
					showGetCoinTip(income);
				} else {
					controller.getScreen().getDialogRouter().showCoinShortage();
					return false;
				}
			}
			// The sound and both refresh events follow only a successful purchase.
			ServiceLocator.get().getInstance(SoundManager.class).playSound("sfx_purchase_coin.mp3");
			ServiceLocator.get().getInstance(EventBus.class).post(1016, null);
			ServiceLocator.get().getInstance(EventBus.class).post(1007, null);
			return true;
		}
		return false;
	}

	/**
	 * Re-applies the hero stats to the target's ActorState when it carries hit data. A null
	 * target, or a target without ActorState or without hit data, is left untouched.
	 */
	public static void clearTargetEffects(Entity target) {
		if (target == null)
			return;
		ActorState actorState = GameWorld.hitPool.get(target);
		if (actorState != null && actorState.hasHitData())
			actorState.applyHeroStats();
	}

	/**
	 * Ids 1 to 6 each count the entries of one save collection. Any other id is read as an epic
	 * artifact id and returns that artifact's level, or 0 when the profile has no such artifact.
	 */
	public static int getUnitCount(int id) {
		SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
		Array<?> unitIds;
		switch (id) {
			case 1:
				// Map values are copied into an Array with toArray just to read its size.
				unitIds = profile.monsters.getMonsters().values().toArray();
				break;
			case 2:
				unitIds = profile.mirrorHeroes.getEntries();
				break;
			case 3:
				unitIds = profile.pets.getPets().values().toArray();
				break;
			case 4:
				unitIds = profile.getSwordman().getLevels();
				break;
			case 5:
				unitIds = profile.heroes.getLevels();
				break;
			case 6:
				unitIds = profile.artifacts.getEntries().values().toArray();
				break;
			default:
				EpicArtifactTable.EpicArtifactInfo artifactInfo = profile.epicArtifacts.get(id);
				return artifactInfo == null ? 0 : artifactInfo.level.get();
		}
		return unitIds.size;
	}

	/**
	 * Chooses the payment path. Debug builds and the tv channel pay directly; otherwise featureE
	 * decides between the platform routes and startGdxPayment. Within featureE, paymentType 10
	 * always opens the egg purchase dialog. Other types either open the in-app buy dialog or start
	 * platform payment, depending on useInAppDialog.
	 */
	public static void handleBuyRequest(StoreTable.StoreItem storeItem) {
		if (GameConfig.debugMode ||
				GameConfig.channelId.equals("tv")) {
			ServiceLocator.get().getInstance(PaymentManager.class)
					.startDirectPayment(storeItem, 2);
		} else {
			if (GameConfig.featureE) {
				if (GameConfig.paymentType != 10) {
					if (GameConfig.useInAppDialog) {
						ServiceLocator.get().getInstance(GameController.class)
								.screen.getDialogRouter().showBuy(storeItem, GameConfig.paymentType);
					} else {
						ServiceLocator.get().getInstance(PaymentManager.class).startPlatformPayment(storeItem, GameConfig.paymentType);
					}
				} else {
					ServiceLocator.get().getInstance(GameController.class)
							.screen.getDialogRouter().showEggPurchase(storeItem);
				}
			} else {
				ServiceLocator.get().getInstance(PaymentManager.class).startGdxPayment(storeItem);
			}
		}
	}

	/**
	 * Same recomputation as updateCoinRate, for a pet defender. The pet's current record supplies
	 * hatchTime as the base, scaled by one plus the pet ability, guild, stat, VIP, gem, battle and
	 * level-component bonuses. Targets without hit data are skipped, and a null target returns at
	 * once.
	 */
	public static void updateGoldIncome(Entity unitTarget) {
		if (unitTarget == null)
			return;
		ActorState actorState = GameWorld.hitPool.get(unitTarget);
		if (actorState.hasHitData()) {
			SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
			PetTable3.PetInfo petInfo = profile.pets.getPet(actorState.heroData.petId);
			PetTable3.PetRecord record = petInfo.getCurrentRecord();
			PetAbilityIndex petAbilityIndex = ServiceLocator.get().getInstance(PetAbilityIndex.class);
			StatBonuses pr = ServiceLocator.get().getInstance(StatBonuses.class);
			PetStatCache.PetStat ps = ServiceLocator.get().getInstance(PetStatCache.class).getStats(petInfo.id);
			PetAbilityIndex.PetAbilityPlus addition = petAbilityIndex.getAbility(petInfo.id);
			LevelTable.LevelInfo levelComponent = SpellCasting.findSpellAction(unitTarget, 4);
			GemPowers.GemPowerState unitAttrs = ServiceLocator.get().getInstance(GemPowers.class).getState(petInfo.id);
			BattleHero gameDatas = ServiceLocator.get().getInstance(BattleHero.class);
			GuildBonuses guildBonuses = ServiceLocator.get().getInstance(GuildBonuses.class);
			VipBonuses vipBonuses = ServiceLocator.get().getInstance(VipBonuses.class);
			float rateLevel = levelComponent == null ? 0 : levelComponent.getParami1() / 100.0f;
			float percent = profile.userData.isVip() ? vipBonuses.INCOME_BONUS : 0;
			Health healthRecord = Components.healths.get(unitTarget);
			long newIncome = (long) (record.hatchTime * (addition.hp + 1f + guildBonuses.petIncome
					+ pr.petIncome + percent + unitAttrs.hp + gameDatas.incomeBonus + rateLevel));
			//Slime's buff
			if (ps != null) {
				// When the pet has cached stats, criticalBonus is added on top, scaled by one plus
				// the gem hp bonus: a criticalBonus of 500 with a 0.2 bonus adds 600.
				newIncome += ps.criticalBonus * (unitAttrs.hp + 1);
			}
			// As in updateCoinRate, current health only rises by the growth of the maximum and
			// never passes the new maximum.
			long deltaIncome = (long) (newIncome - healthRecord.maxHp);
			healthRecord.maxHp = newIncome;
			if (deltaIncome > 0)
				healthRecord.currentHp = Math.min(healthRecord.currentHp + deltaIncome, newIncome);
		}
	}

	/**
	 * return the target with the largest x from unit group
	 */
	public static Entity findMaxYTarget(SortableList<Entity> group) {
		// Compares Range.min, the x coordinate. Ties keep the earliest entity, an empty group
		// returns null, and positions not above -1E9 never win.
		int length = group.size();
		float max = -1E9f;
		Entity entity = null;
		for (int i = 0; i < length; i++) {
			Entity candidate = group.get(i);
			Range closePosition = Components.positions.get(candidate);
			float posX = closePosition.min;
			if (posX > max) {
				max = posX;
				entity = candidate;
			}
		}
		return entity;
	}

	/**
	 * Disables the behavior with this type id rather than removing it, so it stays in the stack
	 * and can be found again. Returns the disabled node, or null when the entity has no stack or
	 * no such behavior.
	 */
	public static ActionNode stopEffectAnimation(Entity entity, int actionId) {
		BehaviorStack stateBehaviors = Components.behaviorStacks.get(entity);
		if (stateBehaviors != null) {
			ActionNode action = stateBehaviors.findBehavior(actionId);
			if (action != null) {
				action.setEnabled(false);
				return action;
			}
		}
		return null;
	}

	/**
	 * armorRatio is the share of the hit the armor takes. For 1000 damage at 0.3, the absorbed 300
	 * is shown in yellow (unless the player hid damage labels) and 700 is returned. The absorbed
	 * part is truncated toward zero, and a ratio of 0 or below returns the damage unchanged.
	 */
	public static long applyArmorAbsorb(World world, ActorState actorState, Entity entity, long shieldDamage) {
		if (actorState.armorRatio > 0) {
			SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
			long realDamage = (long) (shieldDamage*actorState.armorRatio);
			Range position = Components.positions.get(entity);
			if (!profile.userData.hideDmgLabel)
				spawnYellowDamage(world, position.min, position.max, realDamage);
			shieldDamage -= realDamage;
		}
		return shieldDamage;
	}

	/**
	 * return rightest target from unit group
	 */
	public static Entity findRightmostTarget(SortableList<Entity> group) {
		// Scores each entity by its x shifted by half its view width: to the right when the view's
		// visible flag is false, to the left when it is true. For x 500 and width 100 that is 550
		// or 450. The highest score wins, ties keep the earlier entity, and an empty group gives
		// null.
		int length = group.size();
		float max = -1E9f;
		Entity entity = null;
		for (int i = 0; i < length; i++) {
			Entity candidate = group.get(i);
			Range candidatePosition = Components.positions.get(candidate);
			ActorView candidateView = GameWorld.bulletPool.get(candidate);
			float posX = candidatePosition.min + (!candidateView.visible ? candidateView.width : -candidateView.width) / 2f;
			if (posX > max) {
				max = posX;
				entity = candidate;
			}
		}
		return entity;
	}

	/**
	 * Entities without a KeyedEffects component are ignored.
	 */
	public static void removeKeyedEffect(Entity unitTarget, SpriteSheetIndex.SpriteEntry itemId) {
		KeyedEffects container = Components.effects.get(unitTarget);
		if (container != null) {
			container.removeEffect(itemId);
		}
	}

	/**
	 * The shield takes shieldRatio of the damage, but never more than it has left, and it plays
	 * the shield_fire pulse on every absorbed hit. With 1000 damage and ratio 0.5, a shield of 300
	 * is emptied and 700 is returned, while a shield of 800 drops to 300 and 500 is returned.
	 * Targets without shield points get the damage back unchanged.
	 */
	public static long absorbByShield(World world, Entity unitTarget, long damage) {
		ActorState targetDatas = GameWorld.hitPool.get(unitTarget);
		if (targetDatas.shield > 0) {
			long shieldPart = (long) (damage * targetDatas.shieldRatio);
			Range position = Components.positions.get(unitTarget);
			SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
			applyEffectToTarget(world, unitTarget, EffectFactory.obtainPulseSprite(2f, "shield_fire", 63, 81, 0f, 0f, false));
			//shield vs damage
			if (shieldPart > targetDatas.shield) {
				if (!profile.userData.hideDmgLabel)
					spawnYellowDamage(world, position.min, position.max, targetDatas.shield);
				damage -= targetDatas.shield;
				targetDatas.shield = 0;
			}
			else {
				if (!profile.userData.hideDmgLabel)
					spawnYellowDamage(world, position.min, position.max, shieldPart);
				damage -= shieldPart;
				targetDatas.shield -= shieldPart;
			}
		}
		return damage;
	}

	/**
	 * return leftmost target from unit group
	 */
	public static Entity findLeftmostTarget(SortableList<Entity> group, Entity prevTarget) {
		// When a previous target is given, its left edge becomes the bar to beat, so it is kept
		// unless some entity scores strictly lower. Candidates are scored as in
		// findRightmostTarget (half width right when visible is false, left when true), but the
		// previous target always uses its left edge. With no previous target and an empty group,
		// null is returned.
		float min = Float.MAX_VALUE;
		if (prevTarget != null) {
			ActorView view = GameWorld.bulletPool.get(prevTarget);
			Range candidatePosition = Components.positions.get(prevTarget);
			min = candidatePosition.min - view.width / 2f;
		}
		int length = group.size();
		for (int i = 0; i < length; i++) {
			Entity candidate = group.get(i);
			ActorView candidateView = GameWorld.bulletPool.get(candidate);
			Range candidatePosition = Components.positions.get(candidate);
			float posX = candidatePosition.min + (!candidateView.visible ? candidateView.width : -candidateView.width) / 2f;
			if (posX < min) {
				min = posX;
				prevTarget = candidate;
			}
		}
		return prevTarget;
	}

	/**
	 * Sends idle pets to unlocked farming chapters that have no pet, pairing the highest chapters
	 * with the pets that have the most energy left. A time of 0 counts as not knowing the server
	 * time: a tip is shown and false is returned. Returns true once at least one dispatch event
	 * has been queued.
	 */
	public static boolean dispatchIdleHeroes(long time, boolean noSuper) {
		SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
		GameController controller = ServiceLocator.get().getInstance(GameController.class);
		boolean dispatchResult = false;
		if (time == 0) {
			showNetworkTimeError();
		} else {
			IntArray emptyHeroes = new IntArray();
			int start, end;
			// Assistant battles farm chapters 24 to 47; normal play farms chapters 1 to 23.
			if (profile.userData.assistantBattle) {
				start = 24;
				end = 47;
			} else {
				start = 1;
				end = 23;
			}
			for (int i = start; i <= end; i++) {
				if (profile.userData.isChapterUnlocked(i)) {
					if (profile.userData.getFarmingPet(i) == null)
						emptyHeroes.add(i);
				}
			}
			if (emptyHeroes.size == 0) {
				return false;
			}
			IntFloatMap candidates = new IntFloatMap();
			IntArray candidatesSorted = new IntArray();
			// Pets already farming or without energy are left out. In assistant battles only pets
			// of type 2 or the current assistant qualify.
			for (PetTable3.PetInfo candidate : profile.pets.getPets().values()) {
				if (profile.userData.isFarming(candidate.id))
					continue;
				if (profile.userData.assistantBattle) {
					if (candidate.type == 2 || candidate.id == profile.userData.assistant) {
						long duration = candidate.getRemainingEnergy();
						if (duration > 0)
							candidates.put(candidate.id, duration);
					}
				} else {
					long duration = candidate.getRemainingEnergy();
					if (duration > 0)
						candidates.put(candidate.id, duration);
				}
			}
			// Insertion sort by remaining energy, ascending, so peek later yields the pet with the
			// most energy; energies 5, 9 and 7 become 5, 7, 9. When noSuper is set, pets with a
			// badge are left out here, though they stay in the candidates map.
			for (IntFloatMap.Entry entry : candidates.entries()) {
				int index = candidatesSorted.size;
				float duration = entry.value;
				if (noSuper && profile.userData.hasBadge(entry.key))
					continue;
				if (index == 0)
					candidatesSorted.add(entry.key);
				else {
					for (int i = index - 1; i >= 0; i--) {
						int lowerIndex = candidatesSorted.get(i);
						if (duration > candidates.get(lowerIndex, 0)) {
							candidatesSorted.insert(i + 1, entry.key);
							break;
						}
						else if (i == 0) {
							candidatesSorted.insert(0, entry.key);
						}
					}
				}
			}
			// Chapters are taken from the end of the list, highest first. If even the strongest
			// remaining pet has less energy than the chapter's farmingDps, that chapter stays
			// empty and the pet waits for a lower chapter. The loop stops once no pets remain.
			while (emptyHeroes.size > 0) {
				int index = emptyHeroes.removeIndex(emptyHeroes.size - 1);
				ChapterTable.Chapter chapterInfo = profile.chapters.get(index);
				if (candidatesSorted.size == 0)
					break;
				//enough time?
				int key = candidatesSorted.peek();
				float duration = candidates.get(key, 0);
				if (duration < chapterInfo.farmingDps)
					continue;
				//dispatch it!
				MessageEvent msg = MessageEvent.create(23);
				msg.source = chapterInfo;
				msg.target = profile.pets.getPet(key);
				msg.time = time;
				controller.entityWorld.queueEvent(msg);
				candidatesSorted.removeValue(key);
				dispatchResult = true;
			}
		}
		return dispatchResult;
	}

	/**
	 * Shortcut to pushTargetWithLimit with the flag on, so a surviving shield also gets its
	 * MoveTween.
	 */
	public static float pushTargetBack(World world, Entity unitTarget, float posY, float damage) {
		return pushTargetWithLimit(world, unitTarget, posY, damage, true);
	}

	/**
	 * Above 100,000,000 it shows millions with one decimal. Above 100,000 it shows thousands,
	 * dropping the decimal when it would be zero: 150000 gives "150 k" and 123456 gives "123.5k".
	 * Smaller values print in full. String.format uses the default locale, so the decimal mark may
	 * be a comma.
	 */
	public static String formatCountShort(long value) {
		if (value > 100000000) {
			return String.format("%.1fm", value / 1000000f);
		} else if (value > 100000) {
			float kUnits = value / 1000f;
			if ((int)(kUnits * 10) == ((int)kUnits) * 10) {
				return String.format("%d k", (int)kUnits);
			}
			return String.format("%.1fk", kUnits);
		}
		return String.valueOf(value);
	}

	/**
	 * Shows or hides the head_one slot through its alpha. A null skeleton or one without that slot
	 * is left alone.
	 */
	public static void setHeadVisible(Skeleton drawable, boolean hasHead) {
		if (drawable == null) {
			return;
		}
		Slot slot = drawable.findSlot("head_one");
		if (slot != null) {
			slot.getColor().a = hasHead ? 1f : 0f;
		}
	}

	/**
	 * Lets the target's shield take half of the damage.
	 *
	 * @return the damage left for the target
	 */
	public static float pushTargetWithLimit(World world, Entity unitTarget, float posY, float damage, boolean playSound) {
		// The shield is the effect keyed by the profile's protective sprite. A target without it,
		// or whose shield entity is gone (id -1) or has no Health, takes the full damage.
		KeyedEffects container = Components.effects.get(unitTarget);
		if (container != null) {
			SpriteSheetIndex.SpriteEntry itemIdComp = ServiceLocator.get().getInstance(SaveProfile.class).decorators.protectiveSprite;
			Entity shield = container.getEffect(itemIdComp);
			if (shield != null && shield.id != -1) {
				Health record = Components.healths.get(shield);
				if (record != null) {
					// The shield takes half of the hit, while the label still shows the whole hit,
					// 30 units above the target.
					float shieldDamage = 0.5f * damage;
					Range position = Components.positions.get(unitTarget);
					float lastValue = record.currentHp;
					record.damage(shieldDamage);
					spawnYellowDamage(world, position.min, position.max + 30f, (long)damage);
					float rest;
					// The boolean parameter only decides whether a surviving shield gets its
					// 0.8-second swingOut MoveTween with amplitude posY. The tween is created, and
					// the entity re-registered, the first time.
					if (record.isAlive()) {
						if (playSound) {
							MoveTween move = GameWorld.dustPool.get(shield);
							if (move == null) {
								move = world.createComponent(MoveTween.class);
								shield.add(move);
								shield.changedInWorld();
							}
							move.duration = 0.8f;
							move.offsetX = 0f;
							move.interpolation = Interpolation.swingOut;
							move.amplitude = posY;
						}
						rest = damage - shieldDamage;
					} else {
						// A broken shield is removed, and only the points it had before the hit
						// offset the damage: 100 damage against a shield at 30 leaves 70. A
						// surviving shield leaves exactly half.
						container.removeEffect(itemIdComp);
						rest = damage - lastValue;
					}
					// Math.abs keeps the returned damage non-negative.
					return Math.abs(rest);
				}
			}
		}
		return damage;
	}

	/**
	 * Lanes 1, 2 and 3 map to the top, middle and bottom groups. Any other value throws, so
	 * callers never get null.
	 */
	public static SortableList<Entity> getDefenderList(int type) {
		switch (type) {
			case 1:
				return GameWorld.topGroup;
			case 2:
				return GameWorld.middleGroup;
			case 3:
				return GameWorld.bottomGroup;
		}
		throw new IllegalArgumentException("getDenfederTarget line=" + type + " is unknown");
	}

	/**
	 * Sets slot alphas from two flags. Without transformation, the p_ slots are hidden and the
	 * four c_ slots show only when supportSwipingAward is set. With transformation, the p_ slots
	 * follow that flag and the c_ slots are hidden. In both cases wand_one shows exactly when
	 * supportSwipingAward is false, and missing slots are skipped.
	 */
	public static void setPlayerSkinVisibility(Skeleton drawable, boolean supportSwipingAward, boolean showTransformation) {
		if (drawable == null) {
			return;
		}
		if (!showTransformation) {
			Slot slot = drawable.findSlot("p_head");
			if (slot != null) {
				slot.getColor().a = 0f;
			}
			slot = drawable.findSlot("p_body");
			if (slot != null) {
				slot.getColor().a = 0f;
			}
			slot = drawable.findSlot("p_mouth");
			if (slot != null) {
				slot.getColor().a = 0f;
			}
			slot = drawable.findSlot("wand_one");
			if (slot != null) {
				slot.getColor().a = supportSwipingAward ? 0f : 1f;
			}

			slot = drawable.findSlot("c_body");
			if (slot != null) {
				slot.getColor().a = supportSwipingAward ? 1f : 0f;
			}
			slot = drawable.findSlot("c_left");
			if (slot != null) {
				slot.getColor().a = supportSwipingAward ? 1f : 0f;
			}
			slot = drawable.findSlot("c_right");
			if (slot != null) {
				slot.getColor().a = supportSwipingAward ? 1f : 0f;
			}
			slot = drawable.findSlot("c_back");
			if (slot != null) {
				slot.getColor().a = supportSwipingAward ? 1f : 0f;
			}
		} else {

			Slot slot = drawable.findSlot("p_head");
			if (slot != null) {
				slot.getColor().a = supportSwipingAward ? 1f : 0f;
			}
			slot = drawable.findSlot("p_body");
			if (slot != null) {
				slot.getColor().a = supportSwipingAward ? 1f : 0f;
			}
			slot = drawable.findSlot("p_mouth");
			if (slot != null) {
				slot.getColor().a = supportSwipingAward ? 1f : 0f;
			}
			slot = drawable.findSlot("wand_one");
			if (slot != null) {
				slot.getColor().a = supportSwipingAward ? 0f : 1f;
			}

			slot = drawable.findSlot("c_body");
			if (slot != null) {
				slot.getColor().a = 0f;
			}
			slot = drawable.findSlot("c_left");
			if (slot != null) {
				slot.getColor().a = 0f;
			}
			slot = drawable.findSlot("c_right");
			if (slot != null) {
				slot.getColor().a = 0f;
			}
			slot = drawable.findSlot("c_back");
			if (slot != null) {
				slot.getColor().a = 0f;
			}
		}
	}

	/**
	 * Recomputes the swordman entity's maximum health from its upgrade level. Base hp is
	 * multiplied by one plus the battle hit bonus, the battle income bonus, the swordman gem bonus
	 * and the level component's percentage. PetStatCache entry 3000's criticalBonus, scaled by the
	 * gem bonus, is added on top. As elsewhere, current health rises only by the growth of the
	 * maximum, and without a tg_swordman entity nothing happens.
	 */
	public static void applySwordmanBonus() {
		Entity swordmanTarget = GameWorld.mainAtlas.findEntity("tg_swordman");
		if (swordmanTarget != null) {
			SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
			BattleHero gameDatas = ServiceLocator.get().getInstance(BattleHero.class);
			BattleStats pr = ServiceLocator.get().getInstance(BattleStats.class);
			LevelTable.LevelInfo levelComponent = SpellCasting.findSpellAction(swordmanTarget, 4);
			UpgradeTable.UpgradeLevel levelInfo = profile.getSwordman().getByLevel(profile.userData.swman.getLevel());
			GemPowers.GemPowerState gemPowerState = gameDatas.gemPowers.getSwordmanState();
			PetStatCache.PetStat ps = ServiceLocator.get().getInstance(PetStatCache.class).getStats(3000);
			Health healthRecord = Components.healths.get(swordmanTarget);
			float rateLevel = levelComponent == null ? 0 : levelComponent.getParami1() / 100.0f;
			long newIncome = (long) (levelInfo.hp * (pr.hitBonus + 1f + gameDatas.incomeBonus + gemPowerState.hp + rateLevel));
			if (ps != null) {
				newIncome += ps.criticalBonus * (gemPowerState.hp + 1);
			}
			long deltaIncome = (long) (newIncome - healthRecord.maxHp);
			healthRecord.maxHp = newIncome;
			if (deltaIncome > 0)
				healthRecord.currentHp = Math.min(healthRecord.currentHp + deltaIncome, newIncome);
		}
	}

	/**
	 * 经验累计
	 */
	public static int getExpThreshold(int level) {
		// Returns the experience needed for a level from the lazily built table. Level i needs
		// i*2000 + 0.5*i*i + 3*i*i*i, truncated, so level 1 is 2003, level 2 is 4026 and level 10
		// is 23050. Levels below 0, or 199 and above, return -1, so only 0 to 198 are valid.
		int size = levelThresholds.size;
		if (size == 0) {
			for (int i = 0; i < 200; i++)
				levelThresholds.add((int) (i * 2000 + 0.5f * i * i + i * 3 * i * i));
		}
		return level < 0 || level >= levelThresholds.size - 1 ? -1 : levelThresholds.get(level);
	}

	/**
	 * Both exclusive slots share one visibility flag.
	 */
	public static void setExclusiveToggle(Skeleton drawable, boolean value) {
		if (drawable == null) {
			return;
		}
		Slot slot = drawable.findSlot("exclusive_1");
		if (slot != null) {
			slot.getColor().a = value ? 1f : 0f;
		}
		slot = drawable.findSlot("exclusive_2");
		if (slot != null) {
			slot.getColor().a = value ? 1f : 0f;
		}
	}

	/**
	 * When the balances fail their check, the localized warning goes out on event 1031, the same
	 * event showTip uses, and false is returned.
	 */
	public static boolean checkCurrencyConsistent() {
		if (!ServiceLocator.get().getInstance(SaveProfile.class).userData.checkBalances()) {
			ServiceLocator.get().getInstance(EventBus.class).post(1031, getText("tip_currency_value_inconsist"));
			return false;
		}
		return true;
	}

	/**
	 * Scans the same table from the top and returns the highest level whose threshold is reached:
	 * 3000 experience gives 1, since 2003 <= 3000 < 4026. Negative experience reaches no entry and
	 * yields 0. Very large values stop at 199, one past what getExpThreshold accepts.
	 */
	public static int getLevelIndexForExp(int currExp) {
		int size = levelThresholds.size;
		if (size == 0) {
			for (int i = 0; i < 200; i++)
				levelThresholds.add((int) (i * 2000 + 0.5f * i * i + i * 3 * i * i));
		}
		for (int i = levelThresholds.size - 1; i >= 0; i--) {
			if (currExp >= levelThresholds.get(i))
				return i;
		}
		return 0;
	}

	/**
	 * Replaces the cached name, so getHeroName returns it without reading the profile.
	 */
	public static void setHeroName(String heroName) {
		GameUtils.heroName = heroName;
	}

	/**
	 * 离线收益
	 */
	public static boolean settleFarmingRewards(long time) {
		// Pays out farming for the current mode only: foreign chapters in assistant battles, the
		// other chapters otherwise. A time of 0 only shows the network tip and returns false.
		SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
		GameController controller = ServiceLocator.get().getInstance(GameController.class);
		PlayerData2 currentUser = profile.userData;
		boolean isAdvance = currentUser.assistantBattle;
		boolean result = false;
		if (time == 0) {
			showNetworkTimeError();
		} else {
			long incomeNormal = 0, incomeSuper = 0;
			int zuanshiNormal = 0, zuanshiSuper = 0;
			for (PetSnapshot snapshot : currentUser.farming.values()) {
				ChapterTable.Chapter chapterInfo = profile.chapters.get(snapshot.chapterId);
				PetTable3.PetInfo petInfo = profile.pets.getPet(snapshot.petId);
				if (isAdvance) {
					if (!chapterInfo.isForeign())
						continue;
				} else {
					if (chapterInfo.isForeign())
						continue;
				}
				// Elapsed seconds are capped at the chapter's farmingTime before they become whole
				// minutes.
				long period = (time - snapshot.startTime)/1000L;
				int minutes = (int)(Math.min(period, chapterInfo.farmingTime)/60);
				long value = calcBattleReward(chapterInfo, petInfo, minutes);
				// One gem per full 120 minutes, plus one more when farming ran its full time. With
				// a farmingTime of 14400 seconds and 5 hours elapsed, minutes are 240 and the
				// count is 2 + 1 = 3.
				int zuanshi = Math.round(minutes/120);
				if (period >= chapterInfo.farmingTime) {
					zuanshi += 1;
				}
				if (chapterInfo.isForeign()) {
					incomeSuper += value;
					zuanshiSuper += zuanshi;
				}
				else {
					incomeNormal += value;
					zuanshiNormal += zuanshi;
				}
			}
			// Every snapshot of the settled mode is removed, including ones that earned nothing,
			// so those pets are free again for dispatchIdleHeroes.
			Iterator<IntMap.Entry<PetSnapshot>> items = profile.userData.farming.iterator();
			if (isAdvance) {
				while (items.hasNext()) {
					IntMap.Entry<PetSnapshot> entry = items.next();
					if (profile.chapters.get(entry.value.chapterId).isForeign())
						items.remove();
				}
			} else {
				while (items.hasNext()) {
					IntMap.Entry<PetSnapshot> entry = items.next();
					if (!profile.chapters.get(entry.value.chapterId).isForeign())
						items.remove();
				}
			}
			// Normal income pays money and diamonds; only this branch sets the result to true.
			if (incomeNormal > 0) {
				profile.userData.addMoney(incomeNormal, 5);
				profile.userData.addDiamondSrc(zuanshiNormal, 5);
				showTip(GameUtils.formatText("tip_get_farming_revenues", formatCompactNumber(incomeNormal)));
				result = true;
				AnimationTable.AnimationEntry animationEntry = profile.spriteRes.getAnimation("diamond_light");
				Animation<TextureRegion> anim = ServiceLocator.get().getInstance(AnimationCache.class).buildAnimation(animationEntry);
				controller.screen.getHud().showBannerAnim(anim, zuanshiNormal);
			}
			// Foreign income pays longyu and pink diamonds, with its own banner.
			if (incomeSuper > 0) {
				profile.userData.addLongyu(incomeSuper, 5);
				profile.userData.addPinkDiamond(zuanshiSuper, 7);
				showTip(GameUtils.formatText("tip_get_farming_revenues", formatCompactNumber(incomeSuper)));
				AnimationTable.AnimationEntry animationEntry = profile.spriteRes.getAnimation("diamondp_light");
				Animation<TextureRegion> anim = ServiceLocator.get().getInstance(AnimationCache.class).buildAnimation(animationEntry);
				controller.screen.getHud().showBannerAnim(anim, zuanshiSuper);
			}
			ServiceLocator.get().getInstance(EventBus.class).post(1016, null);
		}
		return result;
	}

	/**
	 * 获得单位列表中距离某个点最近的存活单位
	 */
	public static Entity findNearestReadyTarget(SortableList<Entity> units, float x, float y) {
		// Compares squared distances. A null list, or a list with no living unit, returns null.
		Entity entiry = null;
		if (units == null)
			return entiry;
		float min = Float.MAX_VALUE;
		for (int i = 0, l = units.size(); i < l; i++) {
			Entity current = units.get(i);
			Range range = Components.positions.get(current);
			Health healthRecord = Components.healths.get(current);
			if (healthRecord.isAlive()) {
				float dis = Vector2.dst2(x, y, range.min, range.max);
				if (dis < min) {
					min = dis;
					entiry = current;
				}
			}
		}
		return entiry;
	}

	/**
	 * The flag swaps the two pairs of eye slots: eye_left1 and eye_right1 show when it is set,
	 * eye_left and eye_right otherwise.
	 */
	public static void setEyeState(Skeleton drawable, boolean strange) {
		if (drawable == null) {
			return;
		}
		Slot slot = drawable.findSlot("eye_left1");
		if (slot != null) {
			slot.getColor().a = strange ? 1f : 0f;
		}
		slot = drawable.findSlot("eye_right1");
		if (slot != null) {
			slot.getColor().a = strange ? 1f : 0f;
		}
		slot = drawable.findSlot("eye_left");
		if (slot != null) {
			slot.getColor().a = strange ? 0f : 1f;
		}
		slot = drawable.findSlot("eye_right");
		if (slot != null) {
			slot.getColor().a = strange ? 0f : 1f;
		}
	}

	/**
	 * Clearing the global lets spawnWeakTarget create a fresh weak point next time.
	 */
	public static void releaseSpecialTarget() {
		Entity special = GameGlobals.weakPoint;
		if (special != null) {
			special.destroy();
			GameGlobals.weakPoint = null;
		}
	}

	/**
	 * Groups digits with US separators whatever the device locale: 1234567 becomes 1,234,567.
	 */
	public static String formatNumberUS(long value) {
		return NumberFormat.getInstance(Locale.US).format(value);
	}

	/**
	 * Slots s1 to s4 all follow the one flag.
	 */
	public static void setSlotVisibility(Skeleton drawable, boolean hasHat) {
		Slot slot;
		for (int i = 1; i <= 4; i++) {
			slot = drawable.findSlot("s" + i);
			if (slot != null) {
				slot.getColor().a = hasHat ? 1f : 0f;
			}
		}
	}

	/**
	 * Builds a new Transaction by passing each listed property of the source through its setter; a
	 * null source gives null.
	 */
	public static Transaction copyTransaction(Transaction source) {
		if (source == null)
			return null;
		Transaction dest = new Transaction();
		dest.setIdentifier(source.getIdentifier());
		dest.setOrderId(source.getOrderId());
		dest.setPurchaseCost(source.getPurchaseCost());
		dest.setPurchaseCostCurrency(source.getPurchaseCostCurrency());
		dest.setPurchaseText(source.getPurchaseText());
		dest.setPurchaseTime(source.getPurchaseTime());
		dest.setRequestId(source.getRequestId());
		dest.setReversalText(source.getReversalText());
		dest.setReversalTime(source.getReversalTime());
		dest.setStoreName(source.getStoreName());
		dest.setTransactionData(source.getTransactionData());
		dest.setTransactionDataSignature(source.getTransactionDataSignature());
		dest.setUserId(source.getUserId());
		return dest;
	}

	/**
	 * Appends one localized phrase per positive stat in a fixed order (hp, damage, critical
	 * damage, critical chance, agility) with nothing between them. A monster with no positive stat
	 * gives an empty string.
	 */
	public static String buildSkillBonusText(MonsterTable2.Monster entry) {
		StringBuffer builder = new StringBuffer();
		if (entry.hp > 0) {
			builder.append(formatText("tip_skill_hp_add", entry.hp));
		}
		if (entry.damage > 0) {
			builder.append(formatText("tip_skill_dmg_add", entry.damage));
		}
		if (entry.criDamage > 0) {
			builder.append(formatText("tip_skill_cri_dmg_add", entry.criDamage));
		}
		if (entry.criChance > 0) {
			builder.append(formatText("tip_skill_cri_chance_add", entry.criChance));
		}
		if (entry.agility > 0) {
			builder.append(formatText("tip_skill_agile_add", entry.agility));
		}
		return builder.toString();
	}

	/**
	 * The text is centered on x, raised by its own height, and gets a floatUp(true) state where
	 * spawnWhiteDamage uses false.
	 */
	private static Entity spawnOrangeDamage(World world, float x, float y, long damage) {
		BitmapFont font = ServiceLocator.get().getInstance(GameAssets.class).getSysSmallFont();
		String value = "-" + GameUtils.formatCompactNumber(damage);
		glyphLayout.setText(font, value);
		Entity entity = createTextEffect(world, font, x - glyphLayout.width / 2, y + glyphLayout.height, value, Color.ORANGE, 1f);
		StateStack stat = world.createComponent(StateStack.class);
		stat.pushState(PooledObjects.floatUp(true));
		entity.add(stat);
		return entity;
	}

	/**
	 * Creates the label off screen at -1000, -1000 and lets the Impulse component, whose source is
	 * the entity, hold the offset. The offset is half the text width to the left, and half the
	 * sprite's frameIndex plus the text height upward. The label is stored in the entity's
	 * GenericSlot, replacing any earlier payload, and gets a scale of 100 where the damage texts
	 * use about 1.
	 */
	public static Entity spawnLabel(World world, Entity entity, String label, Color color) {
		BitmapFont font = ServiceLocator.get().getInstance(GameAssets.class).getSysFont();
		Entity textEffect = createTextEffect(world, font, -1000, -1000, label, color, 100f);
		glyphLayout.setText(font, label);
		float width = glyphLayout.width;
		float height = glyphLayout.height;

		Impulse attached = world.createComponent(Impulse.class);
		attached.magnitudeX = -width / 2f;
		attached.magnitudeY = Components.sprites.get(entity).frameIndex / 2 + height;

		attached.source = entity;
		textEffect.add(attached);
		GenericSlot slot = Components.genericSlots.get(entity);
		if (slot == null) {
			slot = world.createComponent(GenericSlot.class);
			entity.add(slot);
		}
		slot.payload = textEffect;
		return textEffect;
	}

	/**
	 * Returns the first defender, in defender-group order, whose pet record belongs to this pet,
	 * or null when there is none.
	 */
	public static Entity findFirstGuardOf(PetTable3.PetInfo pet) {
		SortableList<Entity> defenders = GameWorld.defenderGroup;
		for (int i = 0, size = defenders.size(); i < size; i++) {
			Entity defender = defenders.get(i);
			PetTable3.PetRecord petInfo = GameWorld.hitPool.get(defender).heroData;
			if (petInfo != null && petInfo.petId == pet.id) {
				return defender;
			}
		}
		return null;
	}

	/**
	 * A fixed miss sprite at the given point with a fadeOut state.
	 */
	public static Entity spawnMissEffect(World world, float posX, float posY) {
		Entity missEffect = EntityFactory.createBasicEntity(world, posX, posY, "sprite_miss", 76, 31, 34);
		StateStack stat = world.createComponent(StateStack.class);
		stat.pushState(PooledObjects.fadeOut());
		missEffect.add(stat);
		return missEffect;
	}

	/**
	 * Assembles a text entity from a Range set to the given x and y, a Gravity whose force is the
	 * scale argument, an empty Vector3Data, and a TextLabel tinted with color whose lineSpacing is
	 * also the scale. The entity is initialized and added to the gp_text group before it is
	 * returned.
	 */
	public static Entity createTextEffect(World world, BitmapFont Font, float value, float posY, String label, Color color, float scale) {
		Entity entity = world.createEntity();

		Range range = world.createComponent(Range.class);
		range.min = value;
		range.max = posY;
		entity.add(range);

		Gravity lifetime = world.createComponent(Gravity.class);
		lifetime.force = scale;
		entity.add(lifetime);

		entity.add(world.createComponent(Vector3Data.class));

		TextLabel textLabel = world.createComponent(TextLabel.class);
		textLabel.text = label;
		textLabel.font = Font;
		textLabel.tint.set(color);
		textLabel.lineSpacing = scale;
		entity.add(textLabel);

		entity.init();
		GameWorld.groups.add(entity, "gp_text");
		return entity;
	}

	/**
	 * Lanes 1 to 3 map to alienSprite, missSprite and cloneSprite. Any other lane throws, unlike
	 * getAlienByLine, which returns null.
	 */
	public static Entity getAlienTarget(int line) {
		switch (line) {
			case 1:
				return GameGlobals.alienSprite;
			case 2:
				return GameGlobals.missSprite;
			case 3:
				return GameGlobals.cloneSprite;
		}
		throw new IllegalArgumentException("getAlienTarget line=" + line + " is unknown");
	}

	/**
	 * Same as spawnMissEffect, with the bingo sprite.
	 */
	public static Entity spawnBingoEffect(World world, float posX, float posY) {
		Entity missEffect = EntityFactory.createBasicEntity(world, posX, posY, "ic_bingo", 103, 36, 34);
		StateStack stat = world.createComponent(StateStack.class);
		stat.pushState(PooledObjects.fadeOut());
		missEffect.add(stat);
		return missEffect;
	}

	/**
	 * Splits healValue into three equal parts by integer division (100 gives 33 each, losing 1).
	 * It then launches three green sprites, each following roadSprite through Camera2D and flying
	 * a random missile path that carries its share. The cure sound plays once.
	 */
	public static void spawnHealEffects(World world, float posX, float posY, long healValue) {
		healValue = healValue/3;
		for (int i = 0; i < 3; i++) {
			final Entity entity = EntityFactory.createBasicEntity(world, posX, posY, "sprite_heal_green", 100, 63, 34);
			Camera2D camera2D = world.createComponent(Camera2D.class);
			camera2D.target = GameGlobals.roadSprite;
			entity.add(camera2D);
			StateStack stat = world.createComponent(StateStack.class);
			stat.pushState(PooledObjects.obtainMissileMove(MathHelper.randomFloat(0.4f, 1.3f), MathHelper.randomInt(-100, 100),
					MathHelper.randomInt(-200, 200), 0, 7, healValue, Interpolation.pow2Out));
			entity.add(stat);
			GameWorld.groups.add(entity, "gp_spell");
		}
		ServiceLocator.get().getInstance(SoundManager.class).playSound("sfx_cure_wave.mp3");
	}

	/**
	 * Returns 2 with a 10% chance and 1 otherwise.
	 */
	public static int randomCritMultiplier() {
		return MathUtils.randomBoolean(0.1f) ? 2 : 1;
	}

	public static void showNetworkTimeError() {
		GameUtils.showTip(GameUtils.getText("tip_cannot_get_internet_time"));
	}

	/**
	 * Runs the runnable after the delay; the carrier entity expires a second later.
	 */
	public static Entity runDelayed(World world, float delay, Runnable runnable) {
		Entity entity = world.createEntity();
		StateStack stat = world.createComponent(StateStack.class);
		stat.pushState(PooledObjects.delayed(delay, runnable));
		entity.add(stat);
		Gravity lifetime = world.createComponent(Gravity.class);
		lifetime.force = delay + 1f;
		entity.add(lifetime);
		entity.init();
		return entity;
	}

	/**
	 * Collects the defenders that still exist and carry hit data into the shared buffer and picks
	 * one at random. libGDX's Array.random returns null when none qualify.
	 */
	public static Entity pickRandomTarget() {
		randomTargets.clear();
		int size = GameWorld.defenderGroup.size();
		for (int i = 0; i < size; i++) {
			Entity defender = GameWorld.defenderGroup.get(i);
			if (defender != null && defender.id != -1 && GameWorld.hitPool.get(defender).hasHitData()) {
				randomTargets.add(defender);
			}
		}
		return randomTargets.random();
	}

	/**
	 * The text is centered on x but never starts to the right of 1150, and gets an upward velocity
	 * of 120. A critical_hit sprite tinted the same color is placed 12 above the text's center and
	 * given the same velocity and a criticalPop state. Only the text entity is returned.
	 */
	public static Entity spawnCriticalDamage(World world, float x, float y, long damage, Color color) {
		BitmapFont font = ServiceLocator.get().getInstance(GameAssets.class).getBigNumberFont();
		String value = "-" + GameUtils.formatCompactNumber(damage);
		glyphLayout.setText(font, value);
		float textWidth = glyphLayout.width;
		Entity entity = createTextEffect(world, font, Math.min(1150f, x - textWidth / 2), y + glyphLayout.height, value, color, 1f);
		Vector3Data velocity = world.createComponent(Vector3Data.class);
		velocity.y = 120f;
		entity.add(velocity);
		Range rangeParent = Components.positions.get(entity);
		Entity criticalEffect = EntityFactory.createBasicEntity(world, rangeParent.min + textWidth / 2, rangeParent.max + 12f, "critical_hit", 92, 17, 34);
		SpriteState sprite = Components.sprites.get(criticalEffect);
		sprite.setTint(color);
		velocity = world.createComponent(Vector3Data.class);
		velocity.y = 120f;
		criticalEffect.add(velocity);
		StateStack stat = world.createComponent(StateStack.class);
		stat.pushState(PooledObjects.criticalPop(1f));
		criticalEffect.add(stat);
		return entity;
	}

	/**
	 * A bare POST with a 20,000 ms timeout; callers set the content themselves.
	 */
	public static Net.HttpRequest createPostRequest(String url) {
		Net.HttpRequest post = new Net.HttpRequest(Net.HttpMethods.POST);
		post.setTimeOut(20000);
		post.setUrl(url);
		return post;
	}

	/**
	 * Returns a random member chosen by MathHelper.randomInt(size - 1), or null for a null or
	 * empty group.
	 */
	public static Entity getLastTarget(SortableList<Entity> group) {
		if (group == null) {
			return null;
		}
		int size = group.size();
		if (size == 0) {
			return null;
		}
		return group.get(MathHelper.randomInt(size - 1));
	}

	/**
	 * Returns null without spawning when effectType is 0, when textGroup holds more than 100
	 * entities, or when the player hid damage labels. The text starts at the target's position
	 * plus the offsets, raised by half the view height when the target has a view.
	 */
	public static Entity spawnDamageByType(World world, Entity unitTarget, long damage, int effectType, float xOffset, float yOffset) {
		if (effectType == 0)
			return null;
		if (GameWorld.textGroup.size() > 100)
			return null;
		if (ServiceLocator.get().getInstance(SaveProfile.class)
				.userData.hideDmgLabel)
			return null;
		Range position = Components.positions.get(unitTarget);
		float posX = position.min + xOffset;
		float posY = position.max + yOffset;

		ActorView view = GameWorld.bulletPool.get(unitTarget);
		if (view != null) {
			posY += view.height / 2;
		}
		Entity entityHandle = null;
		// Types 1 and 2 are small red and white text; 3, 4 and 7 are critical in white, red and
		// orange; 5 and 6 are floating white and orange; 8 is large. Type 9 is centered on the
		// current weak point if it is alive, and any other type spawns nothing.
		switch (effectType) {
			case 1:
				entityHandle = spawnSmallDamage(world, posX, posY, damage, Color.RED);
				break;
			case 2:
				entityHandle = spawnSmallDamage(world, posX, posY, damage, Color.WHITE);
				break;
			case 3:
				entityHandle = spawnCriticalDamage(world, posX, posY, damage, Color.WHITE);
				break;
			case 4:
				entityHandle = spawnCriticalDamage(world, posX, posY, damage, Color.RED);
				break;
			case 5:
				entityHandle = spawnWhiteDamage(world, posX, posY, damage);
				break;
			case 6:
				entityHandle = spawnOrangeDamage(world, posX, posY, damage);
				break;
			case 7:
				entityHandle = spawnCriticalDamage(world, posX, posY, damage, Color.ORANGE);
				break;
			case 8:
				entityHandle = spawnLargeDamage(world, posX, posY, damage);
				break;
			case 9:
				Entity special = GameGlobals.weakPoint;
				if (special != null && special.id != -1) {
					Range specialPosition = Components.positions.get(special);
					entityHandle = spawnCenterDamage(world, specialPosition.min, specialPosition.max,
							damage);
				}
				break;
		}
		return entityHandle;
	}

	/**
	 * 创建Progress Bar
	 */
	public static ProgressBar createProgressBar(String bgName, String progressName) {
		// A horizontal bar from 0 to 100 in steps of 1. newDrawable gives fresh drawables, so the
		// side padding of 5 and 2 set on the background does not change the skin's own drawable.
		Skin skin = ServiceLocator.get().getInstance(GameAssets.class).getSkin();
		ProgressBar.ProgressBarStyle style = new ProgressBar.ProgressBarStyle();
		style.background = skin.newDrawable(bgName);
		style.knobBefore = skin.newDrawable(progressName);
		style.background.setLeftWidth(5);
		style.background.setRightWidth(2);
		return new ProgressBar(0, 100, 1, false, style);
	}

	/**
	 * Each lane has its own pair of equally likely counts: lane 1 gives 2 or 3, lane 2 gives 1 or
	 * 3, and any other lane gives 2 or 1.
	 */
	public static int getHeroRollCount(int line) {
		switch (line) {
			case 1:
				return MathHelper.randomBoolean() ? 2 : 3;
			case 2:
				return MathHelper.randomBoolean() ? 1 : 3;
			default:
				return MathHelper.randomBoolean() ? 2 : 1;
		}
	}

	/**
	 * Like spawnOrangeDamage, in white and with floatUp(false).
	 */
	private static Entity spawnWhiteDamage(World world, float x, float y, long damage) {
		BitmapFont font = ServiceLocator.get().getInstance(GameAssets.class).getSysSmallFont();
		String value = "-" + GameUtils.formatCompactNumber(damage);
		glyphLayout.setText(font, value);
		Entity entity = createTextEffect(world, font, x - glyphLayout.width / 2, y + glyphLayout.height, value, Color.WHITE, 1f);
		StateStack stat = world.createComponent(StateStack.class);
		stat.pushState(PooledObjects.floatUp(false));
		entity.add(stat);
		return entity;
	}

	/**
	 * The factory builds the entity from the bullet data, damage, lane and rush flag. The reflex
	 * animation then plays through playAnimationScaled with 1, at normal speed and without holding
	 * its last frame.
	 */
	public static Entity spawnReflexTarget(World world, BulletTable.Bullet group, Entity unitTarget, float posY, float speed, int targetLine, long damage, boolean hasRushComponent) {
		Entity reflexEntity = EntityFactory.createParticleEffect(world, posY, speed, group, damage,
				targetLine, hasRushComponent);
		showReflexEffect(reflexEntity, "reflex", false, false, 1f);
		return reflexEntity;
	}

	public static int randomOneToThree() {
		return MathHelper.randomInt(1, 3);
	}

	/**
	 * Uses the same placement as the damage texts for any label and font: centered on posX with
	 * its start clamped to 1150, raised by the text height, then given an upward velocity of 120.
	 */
	public static Entity spawnEffectText(World world, float posX, float posY, BitmapFont Font, String label, Color color) {
		glyphLayout.setText(Font, label);
		float textWidth = glyphLayout.width;

		Entity entity = createTextEffect(world, Font, Math.min(1150f, posX - textWidth / 2), posY + glyphLayout.height, label, color, 1f);
		Vector3Data velocity = world.createComponent(Vector3Data.class);
		velocity.y = 120f;
		entity.add(velocity);

		entity.init();
		return entity;
	}

	/**
	 * The data field is encrypted only when a sign key is given. The signature hashes the data
	 * exactly as sent, plus the session sign key.
	 */
	public static String buildSignedPayload(String json, String signKey) {
		// The result has the shape {"version":"1","data":...,"sign":...}. data holds either the
		// JSON as an escaped string or the hex output of DesCodec.encryptHex.
		String encryptedContent = (StringUtils.isBlank(signKey) ?
				json : DesCodec.encryptHex(json, signKey));
		//构建json string
		StringWriter stringWriter = new StringWriter();
		Json jsonWriter = new Json(JsonWriter.OutputType.json);
		jsonWriter.setWriter(stringWriter);
		jsonWriter.writeObjectStart();
		jsonWriter.writeValue("version", "1");
		jsonWriter.writeValue("data", encryptedContent);
		// The hash covers the data exactly as written plus SessionState's key. The signKey
		// argument changes the data but not the key appended here.
		jsonWriter.writeValue("sign", SignUtils.md5(encryptedContent + SessionState.getSignKey()));
		jsonWriter.writeObjectEnd();
		return stringWriter.toString();
	}

	/**
	 * Picks a uniform point inside the rectangle with MathUtils.random and returns the shared
	 * tmpVector.
	 */
	public static Vector2 randomPointInRect(final Rectangle rectangle) {
		tmpVector.set(
				MathUtils.random(rectangle.x, rectangle.x + rectangle.width),
				MathUtils.random(rectangle.y, rectangle.y + rectangle.height));
		return tmpVector;
	}

	/**
	 * Builds the same tip_get_something text as showGetCoinTip, using the silver label and the
	 * compact amount, for example the label followed by "2.50M".
	 */
	public static void showSilverCoinTip(long addValue) {
		String text = GameUtils.formatText("tip_get_something", getText("text_silver_coin_wealth") + " " +
				GameUtils.formatCompactNumber(addValue));
		showTip(text);
	}

	/**
	 * 刷新图标
	 */
	public static void notifyShopItem(World world, Entity shopSlot, ItemTable.Item id) {
		// Only the item's sprite name is passed to the icon updater.
		ServiceLocator.get().getInstance(ItemIconUpdater.class).apply(world, shopSlot, id.spriteName);
	}

	/**
	 * Returns -1 when there is no snapshot pet, when the item has no current record, or when the
	 * snapshot pet has reached the maximum number of sales. The base is the sum of lastUpdate over
	 * the item's first level records. The sell rate is picked by the number of contributors,
	 * capped at the last rate, and the stats come from the snapshot pet's id. With base 1000, rate
	 * 0.8, buyDiscount 0.1 and extraValue 50, the steps are 800, then 720, then 770.
	 */
	public static long calculateBuyPrice(PetTable3.PetInfo storeItem, PetTable3.PetInfo snapshot) {
		if (snapshot == null)
			return -1;
		PetTable3.PetRecord petInfo = storeItem.getCurrentRecord();
		if (petInfo == null)
			return -1;
		PetStatCache.PetStat ps = ServiceLocator.get().getInstance(PetStatCache.class).getStats(snapshot.id);
		SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
		BonusStats guildStats = ServiceLocator.get().getInstance(BonusStats.class);
		float sellRate;
		if (ps == null) {
			ps = new PetStatCache.PetStat();
			sellRate = 1;
		} else {
			float[] rates = profile.gameConfig.sellRates;
			sellRate = rates[Math.min(ps.contributorIds.size, rates.length - 1)];
		}
		if (ps.contributorIds.size >= guildStats.maxSales)
			return -1;
		int unitSize = petInfo.level;
		long baseValue = 0;
		for (int i = 0; i < unitSize; i++) {
			baseValue += storeItem.records.get(i).lastUpdate;
		}
		return Math.max(0, (long)((long)(baseValue * sellRate) * (1 - guildStats.buyDiscount)) + ps.extraValue);
	}

	public static void showGetCoinTip(long addValue) {
		String text = GameUtils.formatText("tip_get_something", getText("text_coin_wealth") + " " +
				GameUtils.formatCompactNumber(addValue));
		showTip(text);
	}

	/**
	 * 刷新图标和皮肤
	 */
	public static void refreshSlotIcon(World world, Entity shopSlot, ItemTable.Item id) {
		// After the icon is set, the skin slots are re-evaluated from the land-unlocked and
		// pending-trace flags when the slot has a skeleton, and event 1027 is posted.
		ServiceLocator.get().getInstance(ItemIconUpdater.class).apply(world, shopSlot, id.spriteName);
		ActorView actorView = GameWorld.bulletPool.get(shopSlot);
		if (actorView.model != null) {
			SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
			setPlayerSkinVisibility(actorView.model, profile.userData.isLandUnlocked(), profile.userData.hasPendingTrace());
		}
		ServiceLocator.get().getInstance(EventBus.class).post(1027, null);
	}

	/**
	 * Values the swordman's levels: the levelupCost of levels 1 up to the current level, doubled,
	 * scaled by the sales rate and the buy discount, plus extraValue. For costs of 100 and 200 at
	 * level 2, with rate 1, no discount and no extra, the result is 600. Returns -1 for a null pet
	 * or when its sales limit is reached.
	 */
	public static long calculateUpgradeCost(PetTable3.PetInfo storeItem) {
		if (storeItem == null)
			return -1;
		PetStatCache.PetStat ps = ServiceLocator.get().getInstance(PetStatCache.class).getStats(storeItem.id);
		SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
		BonusStats guildStats = ServiceLocator.get().getInstance(BonusStats.class);
		float sellRate;
		if (ps == null) {
			ps = new PetStatCache.PetStat();
			sellRate = 1;
		} else {
			float[] rates = profile.gameConfig.sellRates;
			sellRate = rates[Math.min(ps.contributorIds.size, rates.length - 1)];
		}
		if (ps.contributorIds.size >= guildStats.maxSales)
			return -1;
		UpgradeTable guildDatas = profile.getSwordman();
		int powerLevel = profile.userData.swman.getLevel();
		long baseValue = 0;
		for (int i = 1; i <= powerLevel; i++) {
			baseValue += guildDatas.getByLevel(i).levelupCost;
		}
		return Math.max(0, (long)((long)(baseValue * 2L * sellRate) * (1 - guildStats.buyDiscount)) + ps.extraValue);
	}

	/**
	 * Creates the companion on first use and points its follow skill at the hero. Without a hero
	 * nothing happens, and a companion without that skill is left as is.
	 */
	public static void refreshDressOverlay(World world) {
		if (GameGlobals.roadSprite == null)
			return;
		if (GameGlobals.companion == null) {
			GameGlobals.companion = EntityFactory.createCompanion(world);
		}
		FollowTargetSkill seek = (FollowTargetSkill)Components.stateStacks.get(GameGlobals.companion)
				.findState(FollowTargetSkill.skillId);
		if (seek != null)
			seek.setTarget(GameGlobals.roadSprite);
	}

	/**
	 * The item comes from the hero data's rewardDrop; its sprite goes onto the slot and event 1027
	 * follows.
	 */
	public static void grantRewardCard(World world, Entity shopSlot, ActorState actorState) {
		ItemTable.Item id = ServiceLocator.get().getInstance(SaveProfile.class).items.get(actorState.heroData.rewardDrop);
		ServiceLocator.get().getInstance(ItemIconUpdater.class).apply(world, shopSlot, id.spriteName);
		ServiceLocator.get().getInstance(EventBus.class).post(1027, null);
	}

	/**
	 * Slides a window of half-width unitSize along x from 0 to the screen width and scores each
	 * position by the entities inside it, with the focus target counting 10. The result is the
	 * midpoint between the leftmost and rightmost x in the best window. Empty positions advance by
	 * unitSize and occupied ones by 10. If no window scores above 0, the alienPosition argument
	 * comes back unchanged, and ties keep the earlier window. Entities at 100 and 120 score 2
	 * together, but a lone focus target at 300 scores 10, so 300 is returned.
	 */
	public static float findBestY(SortableList<Entity> group, float unitSize, float alienPosition) {
		// unitSize is held at 1 or more so the scan always moves forward.
		unitSize = Math.max(1f, unitSize);
		float range = ScreenSize.width;
		float x = 0f;
		int maxScore = 0;
		while (x < range) {
			float minX = 10000f, maxX = -10000f;
			boolean stop = true;
			int score = 0;
			int groupSize = group.size();
			for (int i = 0; i < groupSize; i++) {
				Entity entity = group.get(i);
				Range position = Components.positions.get(entity);
				float dx = position.min - x;
				if (Math.abs(dx) < unitSize) {
					if (GameGlobals.focusTarget == entity)
						score += 10;
					else
						score++;
					float posX = position.min;
					if (posX < minX)
						minX = posX;
					if (posX > maxX)
						maxX = posX;
					stop = false;
				}
			}
			if (stop)
				x += unitSize;
			else {
				if (score > maxScore) {
					maxScore = score;
					alienPosition = (minX + maxX) / 2f;
				}
				x += 10;
			}
		}
		return alienPosition;
	}

	/**
	 * Blank text is dropped, so no empty tip is shown.
	 */
	public static void showTip(String value) {
		if (!StringUtils.isBlank(value))
			ServiceLocator.get().getInstance(EventBus.class).post(1031, value);
	}

	/**
	 * Leaves the battle. It clears inBattle, reports the chapter and wave as failed with reason
	 * "exit", queues a type-20 event, posts 1076 with the chapter id plus 1077 and 1024, and
	 * restores the 60 fps target.
	 */
	public static void exitGame() {
		BattleHero gameDatas = ServiceLocator.get().getInstance(BattleHero.class);
		GameGlobals.inBattle = false;
		ServiceLocator.get().getInstance(PaymentService.class).onChapterFail(gameDatas.chapter.chapterId, gameDatas.wave, "exit");
		MessageEvent msg = MessageEvent.create(20);
		ServiceLocator.get().getInstance(GameController.class).entityWorld.queueEvent(msg);
		ServiceLocator.get().getInstance(EventBus.class).post(1076, gameDatas.chapter.chapterId);
		ServiceLocator.get().getInstance(EventBus.class).post(1077, null);
		ServiceLocator.get().getInstance(EventBus.class).post(1024, null);
		ServiceLocator.get().getInstance(CameraEffect.class).setTargetFps(60f);
	}

	/**
	 * The base is half the sum of lastUpdate over the item's first level records. Without a
	 * snapshot, the sell discount applies and the floor is 0. With one, three times half the
	 * snapshot's own sum is subtracted first and the result is floored at 1,000,000. With sums of
	 * 10,000,000 and 2,000,000 and a discount of 0.1: 5,000,000 minus 3,000,000 leaves 2,000,000,
	 * then 1,800,000. Returns -1 when the item has no current record.
	 */
	private static long calculateSellValue(PetTable3.PetInfo storeItem, PetTable3.PetInfo snapshot) {
		BonusStats guildStats = ServiceLocator.get().getInstance(BonusStats.class);
		PetTable3.PetRecord petInfo = storeItem.getCurrentRecord();
		if (petInfo == null)
			return -1;
		int unitSize = petInfo.level;
		long baseValue = 0;
		for (int i = 0; i < unitSize; i++) {
			baseValue += storeItem.records.get(i).lastUpdate;
		}
		baseValue = (long)(baseValue * 0.5f);
		if (snapshot == null) {
			return Math.max(0, (long)(baseValue * (1 - guildStats.sellDiscount)));
		} else {
			int newSize = snapshot.getCurrentRecord().level;
			long snapshotValue = 0;
			for (int i = 0; i < newSize; i++) {
				snapshotValue += snapshot.records.get(i).lastUpdate;
			}
			baseValue -= (long)((long)(snapshotValue * 0.5f) * 3f);
			return (long)Math.max(1000000f, baseValue * (1 - guildStats.sellDiscount));
		}
	}

	/**
	 * Small font, placed 40 higher than spawnWhiteDamage's text, with an upward velocity of 180
	 * instead of a state.
	 */
	public static Entity spawnLargeDamage(World world, float x, float y, long damage) {
		BitmapFont font = ServiceLocator.get().getInstance(GameAssets.class).getSysSmallFont();
		String value = "-" + GameUtils.formatCompactNumber(damage);
		glyphLayout.setText(font, value);
		Entity entity = createTextEffect(world, font, x - glyphLayout.width / 2, y + glyphLayout.height + 40, value, Color.WHITE, 1f);
		Vector3Data velocity = world.createComponent(Vector3Data.class);
		velocity.y = 180f;
		entity.add(velocity);
		return entity;
	}

	/**
	 * Finds the first defender overlapping the given unit; falls back to the hero.
	 */
	public static Entity findNextTargetOnLane(Entity shieldTarget, int fightline) {
		// Overlap is tested on horizontal spans centered on each position and as wide as the view.
		// A defender matches when its tickCount equals fightline, and any defender matches when
		// fightline is 0. The first overlapping defender in group order wins.
		SortableList<Entity> allies = GameWorld.defenderGroup;
		Range range = Components.positions.get(shieldTarget);
		ActorView actorView = GameWorld.bulletPool.get(shieldTarget);
		float startX = range.min - actorView.width / 2;
		float endX = startX + actorView.width;
		boolean alignLine = fightline == 0;
		Entity entity = null;
		for (int i = 0, size = allies.size(); i < size; i++) {
			final Entity ally = allies.get(i);
			Range allyRange = Components.positions.get(ally);
			ActorState actorState = GameWorld.hitPool.get(ally);
			ActorView allyView = GameWorld.bulletPool.get(ally);
			if (actorState.tickCount == fightline || alignLine) {
				float allyStartX = allyRange.min - allyView.width / 2;
				float allyEndX = allyStartX + allyView.width;
				if (UiUtils.overlaps(startX, endX, allyStartX, allyEndX)) {
					entity = ally;
					break;
				}
			}
		}
		return entity == null ? GameGlobals.roadSprite : entity;
	}

	/**
	 * Adds a quarter of extraValue (integer division) to calculateSellValue and clamps at 0. A -1
	 * from the sale value is passed straight through.
	 */
	public static long calculateTradeIncome(PetTable3.PetInfo storeItem, PetTable3.PetInfo snapshot) {
		long baseValue = calculateSellValue(storeItem, snapshot);
		if (baseValue == -1)
			return baseValue;
		PetStatCache.PetStat ps = ServiceLocator.get().getInstance(PetStatCache.class).getStats(storeItem.id);
		if (ps != null)
			baseValue += ps.extraValue/4;
		return Math.max(0, baseValue);
	}

	/**
	 * Hides the loading indicator before showing the localized network error with the reason;
	 * nothing happens without a HUD.
	 */
	public static void showNetworkError(String reason) {
		OverlayManager gameScreen = ServiceLocator.get().getInstance(GameController.class)
				.screen.getHud();
		if (gameScreen != null) {
			gameScreen.hideLoading();
			String msg = formatText("tip_network_exception", reason);
			gameScreen.showText(msg);
		}
	}

	/**
	 * The BehaviorStack is created on demand and the entity re-registered so systems see it. When
	 * a behavior of the same type is already there, the new action is chained into it and then
	 * released, so the caller must not keep using the action object after this call.
	 */
	public static void applyEffectToTarget(World world, Entity entity, ActionNode action) {
		BehaviorStack stateBehaviors = Components.behaviorStacks.get(entity);
		if (stateBehaviors == null) {
			stateBehaviors = world.createComponent(BehaviorStack.class);
			entity.add(stateBehaviors).changedInWorld();
		}
		int actionId = action.getTypeId();
		if (stateBehaviors.hasBehavior(actionId)) {
			ActionNode oldAction = stateBehaviors.findBehavior(actionId);
			oldAction.chain(world, entity, action);
			action.release();
		} else {
			stateBehaviors.addBehavior(action);
		}
	}

	/**
	 * The arguments fill serverUrlFormat in this order: path, version code, version name, channel,
	 * tcCounter and language index, so its placeholders must follow that order.
	 */
	public static String buildApiUrl(String path) {
		SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
		return String.format(GameConfig.serverUrlFormat, path, GameConfig.versionCode, GameConfig.versionName, GameConfig.channelId,
				profile.tcCounter, GameUtils.getLanguageIndex());
	}

	/**
	 * 得到滑动等级图片
	 */
	public static String getComboRankIcon(int swipeRate) {
		// Rates map to five tiers at 350, 250, 160 and 100, plus one for anything above 0; 200
		// gives img_swipe_rate2. A rate of 0 or less gives null. The key goes through getText, so
		// the result is the localized value, or an empty string when the lookup fails.
		String keyId;
		if (swipeRate >= 350) {
			keyId = "img_swipe_rate4";
		} else if (swipeRate >= 250) {
			keyId = "img_swipe_rate3";
		} else if (swipeRate >= 160) {
			keyId = "img_swipe_rate2";
		} else if (swipeRate >= 100) {
			keyId = "img_swipe_rate1";
		} else if (swipeRate > 0){
			keyId = "img_swipe_rate0";
		} else {
			return null;
		}
		return getText(keyId);
	}

	/**
	 * Main font in yellow, 40 above the point, rising at 180. The armor and shield helpers use it
	 * for the absorbed part.
	 */
	public static Entity spawnYellowDamage(World world, float x, float y, long damage) {
		BitmapFont font = ServiceLocator.get().getInstance(GameAssets.class).getMainFont();
		String value = "-" + GameUtils.formatCompactNumber(damage);
		glyphLayout.setText(font, value);
		Entity entity = createTextEffect(world, font, x - glyphLayout.width / 2, y + glyphLayout.height + 40, value, Color.YELLOW, 1f);
		Vector3Data velocity = world.createComponent(Vector3Data.class);
		velocity.y = 180f;
		entity.add(velocity);
		return entity;
	}

	/**
	 * Keeps one decorator child per sprite key. The first call creates it with the given offsets,
	 * z offset and group; later calls return the existing child without moving it.
	 */
	public static Entity addOrGetPart(World world, Entity bossComp, SpriteSheetIndex.SpriteEntry bulletName,
									  float px, float py, int offsetZ, int groupId) {
		KeyedEffects keyedEffects = Components.effects.get(bossComp);
		if (keyedEffects == null) {
			keyedEffects = world.createComponent(KeyedEffects.class);
			bossComp.add(keyedEffects).changedInWorld();
		}
		if (!keyedEffects.hasEffect(bulletName)) {
			Entity child = EntityFactory.attachDecorator(world, bulletName, bossComp, px, py, offsetZ, groupId);
			keyedEffects.putEffect(bulletName, child);
			return child;
		} else {
			return keyedEffects.getEffect(bulletName);
		}
	}

	/**
	 * Thresholds are strict: 2,500,000,000 gives "2.50B", 1500 gives "1.5K", 2000 gives "2 K", and
	 * exactly 1000 stays "1000". Large values pass through float division, so only about seven
	 * digits are exact.
	 */
	public static String formatLargeNumber(long value) {
		if (value > 1000000000000000l) {
			return String.format("%.2fP", value / 1000000000000000f);
		} else if (value > 1000000000000l) {
			return String.format("%.2fT", value / 1000000000000f);
		} else if (value > 1000000000l) {
			return String.format("%.2fB", value / 1000000000f);
		} else if (value > 1000000) {
			return String.format("%.1fM", value / 1000000f);
		} else if (value > 1000) {
			float kUnits = value / 1000f;
			if ((int)(kUnits * 10) == ((int)kUnits) * 10) {
				return String.format("%d K", (int)kUnits);
			}
			return String.format("%.1fK", kUnits);
		}
		return String.valueOf(value);
	}

	/**
	 * calculate actual move distance
	 */
	public static float measureGapToPrevTarget(Entity unitTarget) {
		// Looks only at defenders in the unit's lane (tickCount) that stand at a smaller x. It
		// returns the smallest gap between the unit's left edge and a defender's right edge,
		// floored at 0. For a unit at 500 with width 100 and a defender at 300 with width 80, the
		// gap is 450 - 340 = 110. With no such defender, 1000 is returned.
		ActorState actorState = GameWorld.hitPool.get(unitTarget);
		Range range = Components.positions.get(unitTarget);
		ActorView actorView = GameWorld.bulletPool.get(unitTarget);
		SortableList<Entity> defenders = getDefenderList(actorState.tickCount);
		float gap = 1000;
		if (defenders != null) {
			float startX = range.min - actorView.width / 2;
			for (int i = 0, size = defenders.size(); i < size; i++) {
				final Entity defender = defenders.get(i);
				Range defenderRange = Components.positions.get(defender);
				ActorView defenderView = GameWorld.bulletPool.get(defender);
				if (defenderRange.min < range.min) {
					float endX = defenderRange.min + defenderView.width / 2;
					float currGap = Math.max(0, startX - endX);
					if (currGap < gap) {
						gap = currGap;
					}
				}
			}
		}
		return gap;
	}

	/**
	 * The '+' counterpart of the damage texts: big font, start clamped to 1150, rising at 120.
	 */
	public static Entity spawnPositiveText(World world, float x, float y, long heal, Color color) {
		BitmapFont font = ServiceLocator.get().getInstance(GameAssets.class).getBigNumberFont();
		String label = "+" + formatCompactNumber(heal);
		glyphLayout.setText(font, label);
		Entity entity = createTextEffect(world, font, Math.min(1150f, x - glyphLayout.width / 2), y + glyphLayout.height, label, color, 1f);
		Vector3Data velocity = world.createComponent(Vector3Data.class);
		velocity.y = 120f;
		entity.add(velocity);
		entity.init();
		return entity;
	}

	/**
	 * addOrGetPart with zero offsets.
	 */
	public static Entity addPartWithDefaults(World world, Entity bossComp, SpriteSheetIndex.SpriteEntry bulletName, int offsetZ, int groupId) {
		return addOrGetPart(world, bossComp, bulletName, 0f, 0f, offsetZ, groupId);
	}

	/**
	 * Finds the nearest friendly unit in front of the given unit; stealthed aliens are skipped.
	 */
	public static Entity findTargetToShield(Entity unitTarget) {
		// Each candidate's gap is the unit's x minus the candidate's x minus both half widths; the
		// smallest gap wins, negative gaps included. The three lane units count only while their
		// shake is 0 or less; the swordman and the hero are checked without that test.
		Range range = Components.positions.get(unitTarget);
		ActorView actorView = GameWorld.bulletPool.get(unitTarget);
		Entity top = GameGlobals.alienSprite;
		float min = Float.MAX_VALUE;
		Entity nearest;
		if (top != null && top.id != -1) {
			Range topRange = Components.positions.get(top);
			ActorView topView = GameWorld.bulletPool.get(GameGlobals.alienSprite);
			ActorState topState = GameWorld.hitPool.get(GameGlobals.alienSprite);
			float gap = range.min - topRange.min - topView.width / 2f - actorView.width / 2f;
			if (gap < Float.MAX_VALUE && topState.shake <= 0) {
				nearest = GameGlobals.alienSprite;
				min = gap;
			} else {
				nearest = null;
			}
		} else {
			nearest = null;
		}
		Entity middle = GameGlobals.missSprite;
		if (middle != null && middle.id != -1) {
			Range middleRange = Components.positions.get(middle);
			ActorView middleView = GameWorld.bulletPool.get(GameGlobals.missSprite);
			float gap = range.min - middleRange.min - middleView.width / 2f - actorView.width / 2f;
			ActorState middleState = GameWorld.hitPool.get(GameGlobals.missSprite);
			if (gap < min && middleState.shake <= 0) {
				nearest = GameGlobals.missSprite;
				min = gap;
			}
		}
		Entity bottom = GameGlobals.cloneSprite;
		if (bottom != null && bottom.id != -1) {
			Range bottomRange = Components.positions.get(bottom);
			ActorView bottomView = GameWorld.bulletPool.get(GameGlobals.cloneSprite);
			float gap = range.min - bottomRange.min - bottomView.width / 2f - actorView.width / 2f;
			ActorState bottomState = GameWorld.hitPool.get(GameGlobals.cloneSprite);
			if (gap < min && bottomState.shake <= 0) {
				nearest = GameGlobals.cloneSprite;
				min = gap;
			}
		}
		Entity swordman = GameWorld.mainAtlas.findEntity("tg_swordman");
		if (swordman != null && swordman.id != -1) {
			Range swordmanRange = Components.positions.get(swordman);
			ActorView swordmanView = GameWorld.bulletPool.get(swordman);
			float gap = range.min - swordmanRange.min - swordmanView.width / 2f - actorView.width / 2f;
			if (gap < min) {
				nearest = swordman;
				min = gap;
			}
		}
		Entity hero = GameGlobals.roadSprite;
		if (hero != null && hero.id != -1) {
			Range heroRange = Components.positions.get(hero);
			ActorView heroView = GameWorld.bulletPool.get(GameGlobals.roadSprite);
			// The hero is tried last and replaces the choice when its gap is smaller. min is not
			// updated because nothing is compared after it.
			if (range.min - heroRange.min - heroView.width / 2f - actorView.width / 2f < min) {
				nearest = GameGlobals.roadSprite;
			}
		}
		return nearest;
	}

	/**
	 * 查找最近的对阵目标
	 */
	public static Entity findNearestTarget(Entity unitTarget) {
		// Searches the defenders of the unit's own lane. Unless BattleStats has effect 128,
		// defenders standing strictly left of the unit are skipped. The distance is the x gap
		// minus 49 and minus the defender's half width: a unit at 600 and a defender at 700 with
		// width 100 give 1. Returns null when no defender qualifies or every distance is 999999 or
		// more.
		Range range = Components.positions.get(unitTarget);
		ActorState actorState = GameWorld.hitPool.get(unitTarget);
		BattleStats battleStats = ServiceLocator.get().getInstance(BattleStats.class);
		SortableList<Entity> defenders = getDefenderList(actorState.tickCount);
		boolean avoidRushing = !battleStats.hasEffect(128);
		Entity entity = null;
		float min = 999999;
		for (int i = 0, size = defenders.size(); i < size; i++) {
			final Entity defender = defenders.get(i);
			Range defenderRange = Components.positions.get(defender);
			if (!avoidRushing || !(defenderRange.min < range.min)) {
				ActorView defenderView = GameWorld.bulletPool.get(defender);
				float dis = Math.abs(defenderRange.min - range.min) -
						49f - defenderView.width / 2;
				if (dis < min) {
					min = dis;
					entity = defender;
				}
			}
		}
		return entity;
	}

	/**
	 * Like spawnCriticalDamage's text, but with scale 0.5 and no critical sprite.
	 */
	private static Entity spawnSmallDamage(World world, float x, float y, long damage, Color color) {
		BitmapFont font = ServiceLocator.get().getInstance(GameAssets.class).getBigNumberFont();
		String value = "-" + GameUtils.formatCompactNumber(damage);
		glyphLayout.setText(font, value);
		float textWidth = glyphLayout.width;
		Entity entity = createTextEffect(world, font, Math.min(1150f, x - textWidth / 2), y + glyphLayout.height, value, color, 0.5f);
		Vector3Data velocity = world.createComponent(Vector3Data.class);
		velocity.y = 120f;
		entity.add(velocity);
		entity.init();
		return entity;
	}

	/**
	 * 恢复某一类型的所有单位生命
	 */
	public static void healTargetsOfType(int type, long healValue) {
		// Every defender whose pet id equals type is passed to healTarget, which only acts for the
		// three lane units.
		SortableList<Entity> allies = GameWorld.defenderGroup;
		for (int i = 0, size = allies.size(); i < size; i++) {
			Entity ally = allies.get(i);
			PetTable3.PetRecord petInfo = GameWorld.hitPool.get(ally).heroData;
			if (petInfo != null && petInfo.petId == type) {
				healTarget(ally, healValue);
			}
		}
	}

	/**
	 * Returns null when the entity has no BehaviorStack or no behavior of that type.
	 */
	public static ActionNode getSkillAt(Entity origin, int actionId) {
		BehaviorStack stateBehaviors = Components.behaviorStacks.get(origin);
		if (stateBehaviors == null)
			return null;
		return stateBehaviors.findBehavior(actionId);
	}

	/**
	 * 获得设备uuid
	 */
	public static String getDeviceId() {
		// The resolution order is: first the platform's advertising id, taken from Gdx.app when it
		// implements PlatformService and from the current screen otherwise; then the id stored in
		// GamePrefs; then a new random id saved there. An advertising id that is blank or equals
		// the constant compared below is not used.
		if (deviceId == null) {
			String uuid = null;
			PlatformService platformService = Gdx.app instanceof PlatformService ?
					(PlatformService)Gdx.app : ServiceLocator.get().getInstance(GameController.class)
					.getScreen() == null ? null
					: ServiceLocator.get().getInstance(GameController.class).getScreen().getPlatform();
			uuid = platformService != null ? platformService.getAdvertisingId() : null;
			if (StringUtils.isBlank(uuid) ||
					"00000000-0000-0000-0000-000000000000".equals(uuid)) {
				uuid = GamePrefs.getDeviceId();
				if (StringUtils.isBlank(uuid)) {
					UUID random = UUID.randomUUID();
					// Generated ids start with "APPLE_" on the appstore channel and "ANDRD_"
					// elsewhere, followed by the random UUID text from its seventh character on,
					// which is 30 characters.
					uuid = (GameConfig.channelId.equals("appstore") ?
							"APPLE_" : "ANDRD_") +
							random.toString().substring(6);
					GamePrefs.setDeviceId(uuid);
				}
			}
			deviceId = uuid;
		}
		return deviceId;
	}

	/**
	 * A sprite that rises at 80 and plays a popIn state with pow2Out.
	 */
	public static Entity spawnSkillIcon(World world, String name, float posX, float posY, int sprite, int spriteType) {
		Entity entity = EntityFactory.createBasicEntity(world, posX, posY, name, sprite, spriteType, 34);
		Vector3Data velocity = world.createComponent(Vector3Data.class);
		velocity.y = 80f;
		entity.add(velocity);
		StateStack stat = world.createComponent(StateStack.class);
		stat.pushState(PooledObjects.popIn(0.2f, 0.8f, 0.3f, Interpolation.pow2Out));
		entity.add(stat);
		return entity;
	}

	/**
	 * Skipped while hitImmunity is above 0; targets without an ActorState still get the effect.
	 */
	public static void applyHitEffect(World world, Entity target, float scale, float duration, float speed) {
		ActorState targetDatas = GameWorld.hitPool.get(target);
		if (targetDatas != null && targetDatas.hitImmunity > 0)
			return;
		applyEffectToTarget(world, target, EffectFactory.obtainCoreSprite(scale, duration, speed));
	}

	/**
	 * Any text that is not a whole number, null included, prints the exception and returns null. A
	 * given calendar has its time zone replaced by GMT+8; without one, the shared gmtCalendar is
	 * set and returned.
	 */
	public static Calendar parseTimestamp(String timestamp, Calendar calendar) {
		try {
			long currTime = Long.valueOf(timestamp);
			if (calendar == null)
				calendar = gmtCalendar;
			calendar.setTimeZone(TimeZone.getTimeZone("GMT+8"));
			calendar.setTimeInMillis(currTime);
			return calendar;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Unlike formatLargeNumber, the million and thousand steps start at exactly 1,000,000 and
	 * 1000. So 1000 gives "1 K", 1500 gives "1.5K", 2,500,000 gives "2.50M" and 3,000,000 gives "3
	 * M". Every damage and heal label in this class uses it.
	 */
	public static String formatCompactNumber(long value) {
		if (value > 1000000000000000l) {
			return String.format("%.2f P", value / 1000000000000000f);
		} else if (value > 1000000000000l) {
			return String.format("%.2f T", value / 1000000000000f);
		} else if (value >= 1000000000) {
			return String.format("%.2f B", value / 1000000000f);
		} else if (value >= 1000000) {
			float kUnits = value / 1000000f;
			if ((int)(kUnits * 10) == ((int)kUnits) * 10) {
				return String.format("%d M", (int)kUnits);
			}
			return String.format("%.2fM", kUnits);
		} else if (value >= 1000) {
			float kUnits = value / 1000f;
			if ((int)(kUnits * 10) == ((int)kUnits) * 10) {
				return String.format("%d K", (int)kUnits);
			}
			return String.format("%.1fK", kUnits);
		}
		return String.valueOf(value);
	}

	/**
	 * Copies the current health into the health bar and shows it again.
	 */
	public static void syncHealthBar(Entity unitTarget) {
		// A fadeSpeed of -1 is left alone; any other value is set to 4.
		HealthBar healthBar = Components.healthBars.get(unitTarget);
		if (healthBar != null) {
			Health healthRecord = Components.healths.get(unitTarget);
			healthBar.value = healthRecord.currentHp;
			healthBar.maxValue = healthRecord.maxHp;
			if (healthBar.fadeSpeed != -1) {
				healthBar.fadeSpeed = 4;
			}
		}
	}

	/**
	 * Lanes 1 to 3 pass the amount to the matching healLine method of BattleHero; other lanes do
	 * nothing.
	 */
	public static void grantCurrency(int line, long income) {
		BattleHero battleHero = ServiceLocator.get().getInstance(BattleHero.class);
		switch (line) {
			case 1:
				battleHero.healLine1(income);
				break;
			case 2:
				battleHero.healLine2(income);
				break;
			case 3:
				battleHero.healLine3(income);
				break;
		}
	}

	/**
	 * Types 1, 2 and 6 number the chapter by its id, while 101 to 103 subtract 23, so chapter 25
	 * of type 102 reads "2." plus its name and the elder text. Types 2 and 102 append the elder
	 * text, 6 and 103 the nightmare text, and other types give an empty string.
	 */
	public static String getChapterTitle(ChapterTable.Chapter chapterInfo) {
		switch (chapterInfo.type) {
			case 1:
				return chapterInfo.chapterId + "." + GameUtils.getText(chapterInfo.name);
			case 2:
				return chapterInfo.chapterId + "." + GameUtils.getText(chapterInfo.name) + " " +
						GameUtils.getText("text_chapter_elder");
			case 6:
				return chapterInfo.chapterId + "." + GameUtils.getText(chapterInfo.name) + " " +
						GameUtils.getText("text_chapter_nightmare");
			case 101:
				return (chapterInfo.chapterId - 23) + "." + GameUtils.getText(chapterInfo.name);
			case 102:
				return (chapterInfo.chapterId - 23) + "." + GameUtils.getText(chapterInfo.name) + " " +
						GameUtils.getText("text_chapter_elder");
			case 103:
				return (chapterInfo.chapterId - 23) + "." + GameUtils.getText(chapterInfo.name) + " " +
						GameUtils.getText("text_chapter_nightmare");
		}
		return "";
	}

	/**
	 * Week number of yesterday in the default zone and locale, so the value changes one day after
	 * the calendar week does; isDayChanged compares it with the saved discount week.
	 */
	public static int getLastWeekOfYear() {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_YEAR, -1);
		return calendar.get(Calendar.WEEK_OF_YEAR);
	}

	/**
	 * Only one weak point exists at a time, so a live one is returned as is. A new one gets a z
	 * velocity of -180. An inner sprite, created off screen at -10000 with a very long MoveTween,
	 * is bound to it through a targeted effect before the weak point is stored globally.
	 */
	public static Entity spawnWeakTarget(World world, float posX, float posY) {
		if (GameGlobals.weakPoint != null &&
				GameGlobals.weakPoint.id != -1)
			return GameGlobals.weakPoint;
		Entity weakness = EntityFactory.createBasicEntity(world, posX, posY,
				"sprite_weak_out", 87, 87, 34);
		Vector3Data velocity = world.createComponent(Vector3Data.class);
		velocity.z = -180;
		weakness.add(velocity);
		Entity slash = EntityFactory.createBasicEntity(world, -10000, -10000,
				"sprite_weak_in", 50, 50, 34);

		MoveTween move = world.createComponent(MoveTween.class);
		move.weight = 2;
		move.duration = 10000000;
		move.speed = 0.5f;
		move.velocityX = 0.15f;
		slash.add(move);

		applyEffectToTarget(world, weakness, EffectFactory.obtainTargeted(slash));
		GameGlobals.weakPoint = weakness;
		return weakness;
	}

	/**
	 * 恢复某一单位少量生命值
	 */
	public static void healTarget(Entity ally, long healValue) {
		// Only the three lane units are healed, each through its own BattleHero line; any other
		// entity is ignored.
		if (ally != null) {
			BattleHero battleHero = ServiceLocator.get().getInstance(BattleHero.class);
			if (GameGlobals.alienSprite == ally) {
				battleHero.healLine1(healValue);
			} else if (GameGlobals.missSprite == ally) {
				battleHero.healLine2(healValue);
			} else if (GameGlobals.cloneSprite == ally) {
				battleHero.healLine3(healValue);
			}
		}
	}

	/**
	 * Returns the first entity in list order whose enabled collision shape contains the point.
	 * Type 1 is a circle of the given radius and type 2 a box of the given width and height
	 * centered on the position, both with strict bounds. Other shape types never match.
	 */
	public static Entity findTargetAt(SortableList<Entity> objects, float gameX, float gameY) {
		Entity selectedEntity = null;
		for (int i = 0, size = objects.size(); i < size; i++) {
			Entity entity = objects.get(i);
			CollisionShape collisionRef = Components.collisions.get(entity);
			if (collisionRef.disabled)
				continue;
			Range rangeRef = Components.positions.get(entity);
			switch (collisionRef.type) {
				case 1:
					if (Vector2.dst2(gameX, gameY, rangeRef.min, rangeRef.max) <
							collisionRef.radius * collisionRef.radius) {
						selectedEntity = entity;
					}
					break;
				case 2:
					if (rangeRef.min - collisionRef.width / 2 < gameX &&
							gameX < rangeRef.min + collisionRef.width / 2 &&
							rangeRef.max - collisionRef.height / 2 < gameY &&
							gameY < rangeRef.max + collisionRef.height / 2) {
						selectedEntity = entity;
					}
					break;
			}
			if (selectedEntity != null) {
				break;
			}
		}
		return selectedEntity;
	}

	/**
	 * Both arguments are ignored; only event 10067 is posted.
	 */
	public static void onPromoResponse(Net.HttpResponse response, JsonValue json) {
		ServiceLocator.get().getInstance(EventBus.class)
				.post(10067, null);
	}

	/**
	 * White text 40 above the point with a slower rise of 100; spawnDamageByType uses it for the
	 * weak point.
	 */
	public static Entity spawnCenterDamage(World world, float x, float y, long damage) {
		BitmapFont font = ServiceLocator.get().getInstance(GameAssets.class).getBigNumberFont();
		String value = "-" + GameUtils.formatCompactNumber(damage);
		glyphLayout.setText(font, value);
		Entity entity = createTextEffect(world, font, x - glyphLayout.width / 2, y + glyphLayout.height + 40, value, Color.WHITE, 1f);
		Vector3Data velocity = world.createComponent(Vector3Data.class);
		velocity.y = 100f;
		entity.add(velocity);
		return entity;
	}

	/**
	 * Adds the value to BattleHero through addDamage; the area damage helpers call it once per
	 * hit.
	 */
	public static void addGems(long addValue) {
		BattleHero gameDatas = ServiceLocator.get().getInstance(BattleHero.class);
		gameDatas.addDamage(addValue);
	}

	/**
	 * wave is 1-based. The base is a random value between the wave's coinBaseMin and coinBaseMax,
	 * plus the level times the wave's coinBaseWave, scaled by one plus timeRatio and coinBonus.
	 * With min 100, max 200, level 10, a wave value of 5 and bonuses summing to 0.5, the result
	 * lies between 225 and 375.
	 */
	public static long calculateCoinReward() {
		BattleHero gameDatas = ServiceLocator.get().getInstance(BattleHero.class);
		int chapter = gameDatas.level;
		ChapterTable.Chapter chapterInfo = gameDatas.chapter;
		long kills = MathHelper.randomLong(chapterInfo.coinBaseMin[gameDatas.wave - 1], chapterInfo.coinBaseMax[gameDatas.wave - 1])
				+ chapter * gameDatas.chapter.coinBaseWave[gameDatas.wave - 1];
		BattleStats pr = gameDatas.battleStats;
		return (long)(kills * (pr.timeRatio + gameDatas.coinBonus + 1));
	}

	/**
	 * Applies a completed purchase on the render thread.
	 */
	public static void processPurchase(final StoreTable.StoreItem storeItem) {
		// Everything runs in one runnable on the render thread. Category 2 and 8 packs grant
		// diamonds or pink diamonds, and the other products are matched by identifier. Every path
		// ends with events 1007, 2003 and 1062.
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				String productId = storeItem.identify;
				SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
				GameController controller = ServiceLocator.get().getInstance(GameController.class);
				GameApp screens = controller.screen;
				EventBus eventBus = screens.getEngine();
				OverlayManager hud = screens.getHud();
				DialogRouter dialogs = screens.getDialogRouter();
				int type = storeItem.category;
				if (type == 2) {
					PlayerData2 userData = profile.userData;
					int amount;
					// The diamond amount doubles while iapBonus is still false, which is the first
					// such purchase; the flag is then set, along with disableAd.
					if (userData.iapBonus) {
						amount = storeItem.param1;
					} else {
						amount = storeItem.param1 * 2;
					}
					userData.addDiamondSrc(amount, 3);
					AnimationTable.AnimationEntry animationEntry = profile.spriteRes.getAnimation("diamond_light");
					hud.showBannerAnim(ServiceLocator.get().getInstance(AnimationCache.class).buildAnimation(animationEntry), amount);
					if ("week_promote".equals(productId)) {
						profile.userData.resetDiscountWeek();
					}
					PlayerData2 updated = profile.userData;
					updated.disableAd = true;
					updated.iapBonus = true;
					eventBus.post(1016, null);
					ServiceLocator.get().getInstance(SoundManager.class).playSound("sfx_diamond.mp3");
				} else if (type == 8) {
					// For the two listed products, firstPurchase is whether their flag was already
					// set, and the amount doubles when it was not. Other category 8 products
					// always get the doubled amount.
					boolean firstPurchase = false;
					if ("foreign_diamonds_600".equals(storeItem.identify)) {
						firstPurchase = profile.userData.hasFlag(1);
						profile.userData.setFlag(1);
					} else if ("foreign_diamonds_4000".equals(storeItem.identify)) {
						firstPurchase = profile.userData.hasFlag(4);
						profile.userData.setFlag(4);
					}
					int amount = storeItem.param1;
					if (!firstPurchase) {
						amount *= 2;
					}
					profile.userData.addPinkDiamond(amount, 2);
					AnimationTable.AnimationEntry animationEntry = profile.spriteRes.getAnimation("diamondp_light");
					hud.showBannerAnim(ServiceLocator.get().getInstance(AnimationCache.class).buildAnimation(animationEntry), amount);
					if ("week_promote".equals(productId) || "foreign_week_promote".equals(productId)) {
						profile.userData.resetDiscountWeek();
					}
					if ("foreign_week_promote".equals(productId)) {
						profile.userData.setFlag(2);
					}
					PlayerData2 updated = profile.userData;
					updated.disableAd = true;
					updated.iapBonus = true;
					eventBus.post(1016, null);
					ServiceLocator.get().getInstance(SoundManager.class).playSound("sfx_diamond.mp3");
				} else if ("dragon_golden".equals(productId)) {
					if (dialogs.eggDialog == null) {
						dialogs.eggDialog = new EggDialog(dialogs);
					}
					dialogs.eggDialog.setEgg(profile.pets.getPet(10));
					dialogs.eggDialog.buyEgg(storeItem);
				} else if ("giftbox2".equals(productId)) {
					if (dialogs.giftBoxDialog == null) {
						dialogs.giftBoxDialog = new GiftBoxDialog(dialogs);
					}
					dialogs.giftBoxDialog.claimReward();
				} else if ("dragon_nana".equals(productId)) {
					PlayerData2 userData = profile.userData;
					userData.hasAssistant = true;
					userData.assistantBattle = true;
					eventBus.post(1007, null);
					hud.showTextColored(GameUtils.formatText("tip_purchase_egg_success", GameUtils.getText("pet_name_nana")), Color.WHITE);
					ServiceLocator.get().getInstance(SoundManager.class).playSound("sfx_purchase_egg.mp3");
				} else if ("remove_ad".equals(productId)) {
					profile.userData.disableAd = true;
					eventBus.post(1007, null);
					ServiceLocator.get().getInstance(SoundManager.class).playSound("sfx_purchase_egg.mp3");
				} else if ("mall_gem".equals(productId)) {
					Synthesizer gemGenerator = ServiceLocator.get().getInstance(Synthesizer.class);
					PlayerData2 userData = profile.userData;
					userData.mallGemCount++;
					// A mall gem is rolled with name id 999, stripped of its attributes, given
					// attributes 1 and 2 and a random score from 500000 to 1000000, then stored
					// under its id.
					GemForge.Gem gem = userData.gemModel.rollGem(999, 0);
					gem.clearAttrs();
					gem.addAttr(gemGenerator.createAttribute(profile.gemAttributes.get(1)));
					gem.addAttr(gemGenerator.createAttribute(profile.gemAttributes.get(2)));
					gem.score = MathUtils.random(500000, 1000000);
					profile.userData.gemModel.getGems().put(gem.id, gem);
					hud.showTextColored(GameUtils.formatText("tip_get_something", GameUtils.getText(profile.gemNames.get(999).nameKey)), Color.YELLOW);
					ServiceLocator.get().getInstance(SoundManager.class).playSound("sfx_diamond.mp3");
				} else if ("dragon_color".equals(productId)) {
					ProtectedInt colorDragon = profile.userData.colorDragonLevel;
					// The color pet is unlocked by raising its level to at least 1, without
					// lowering a higher level.
					colorDragon.set(Math.max(1, colorDragon.get()));
					eventBus.post(1061, null);
					hud.showTextColored(GameUtils.formatText("tip_purchase_egg_success", GameUtils.getText("pet_name_color")), Color.WHITE);
					ServiceLocator.get().getInstance(SoundManager.class).playSound("sfx_purchase_egg.mp3");
				} else if ("foreign_giftbox2".equals(productId)) {
					profile.userData.addLongyu(200L, 2);
					profile.userData.addPinkDiamond(600, 2);
					profile.userData.swman.upgradeSkill(20);
					AnimationTable.AnimationEntry diamondEntry = profile.spriteRes.getAnimation("diamondp_light");
					hud.showBannerAnim(ServiceLocator.get().getInstance(AnimationCache.class).buildAnimation(diamondEntry), 600);
					profile.userData.foreignBoxTime = 0f;
					AnimationTable.AnimationEntry scaleEntry = profile.spriteRes.getAnimation("longyu");
					hud.showBannerAnim(ServiceLocator.get().getInstance(AnimationCache.class).buildAnimation(scaleEntry), 200);
					eventBus.post(1073, 20);
					eventBus.post(1016, null);
					ServiceLocator.get().getInstance(SoundManager.class).playSound("sfx_diamond.mp3");
					ServiceLocator.get().getInstance(StatsReporter.class).logEvent(27, 200L);
					ServiceLocator.get().getInstance(StatsReporter.class).logEvent(29, 20L);
				} else if ("coin_dress".equals(productId)) {
					AnimationTable.AnimationEntry animationEntry = profile.spriteRes.getAnimation("coin_dress");
					hud.showBannerAnim(ServiceLocator.get().getInstance(AnimationCache.class).buildAnimation(animationEntry), 10);
					profile.userData.addItem(1008, 10);
					ServiceLocator.get().getInstance(SoundManager.class).playSound("sfx_purchase_egg.mp3");
					if (hud.getScreen().getDialogRouter().dressPanel != null) {
						hud.getScreen().getDialogRouter().dressPanel.refresh();
					}
				} else if ("dress_man".equals(productId)) {
					profile.userData.addDress(1);
					if (controller.screen.getDialogRouter().dressPanel != null) {
						controller.screen.getDialogRouter().dressPanel.refresh();
					}
					ServiceLocator.get().getInstance(SoundManager.class).playSound("sfx_purchase_egg.mp3");
				} else if ("gem_spirit_x4".equals(productId)) {
					profile.userData.addSpiritx4(3600);
					ServiceLocator.get().getInstance(SoundManager.class).playSound("sfx_purchase_egg.mp3");
				} else if ("gem_spirit_x8".equals(productId)) {
					profile.userData.addSpiritx8(3600);
					ServiceLocator.get().getInstance(SoundManager.class).playSound("sfx_purchase_egg.mp3");
				} else {
					// Remaining products open the egg dialog only for category 3 items with param2
					// above 0, when the config allows it and the pet exists.
					if (storeItem.category == 3 && storeItem.param2 > 0 && GameConfig.showEggDialog) {
						PetTable3.PetInfo pet = profile.pets.getPet(storeItem.param1);
						if (pet != null) {
							if (dialogs.eggDialog == null) {
								dialogs.eggDialog = new EggDialog(dialogs);
							}
							dialogs.eggDialog.setEgg(pet);
							dialogs.eggDialog.buyEgg(storeItem);
						}
					}
				}
				eventBus.post(1007, null);
				eventBus.post(2003, null);
				eventBus.post(1062, null);
			}
		});
	}

	/**
	 * False when the entity has no BehaviorStack.
	 */
	public static boolean hasSkillFlag(Entity target, int itemType) {
		BehaviorStack stateBehaviors = Components.behaviorStacks.get(target);
		if (stateBehaviors != null) {
			return stateBehaviors.hasBehavior(itemType);
		}
		return false;
	}

	/**
	 * Refused with a tip while restriction flag 64 is set. When server time is needed,
	 * missionStarting keeps a second tap from starting another sync, and the listener clears it
	 * again whether the sync worked or not.
	 */
	public static void startMission(final ChapterTable.Chapter chapterInfo, final int wave) {
		if (RestrictionFlags.hasFlag(64)) {
			ServiceLocator.get().getInstance(EventBus.class)
					.post(1031, getText("tip_game_state_lock"));
			return;
		}
		if (needsNetworkTime()) {
			if (GameGlobals.missionStarting)
				GameUtils.showTip(GameUtils.getText("tip_mission_starting"));
			else {
				GameGlobals.missionStarting = true;
				syncServerTime(new CalendarListener() {
					@Override
					public void onCalendarChanged(Calendar calendar) {
						GameGlobals.missionStarting = false;
						if (calendar == null)
							GameUtils.showTip(GameUtils.getText("tip_cannot_get_internet_time"));
						else {
							GameUtils.loadAndEnterScene(chapterInfo, wave);
							//记录网络时间
							ServiceLocator.get().getInstance(BattleHero.class).onlineTime = calendar.getTimeInMillis();
						}
					}
				}, false);
			}
		} else {
			loadAndEnterScene(chapterInfo, wave);
		}
	}

	/**
	 * Queues on the asset manager the chapter's music, its decoration atlas and, when it has
	 * waves, its wave table (chapter 12 reads data/chapter_wave12.json with cache key 12). It then
	 * posts 1001 with a runnable. That runnable counts the daily play, queues a type-3 event with
	 * the chapter id in time and the wave in extra1, and posts 1008.
	 */
	private static void loadAndEnterScene(final ChapterTable.Chapter chapterInfo, final int wave) {
		AssetManager assetManager = ServiceLocator.get().getInstance(GameAssets.class);
		if (!assetManager.isLoaded(chapterInfo.bgm, Music.class)) {
			assetManager.load(chapterInfo.bgm, Music.class);
		}
		if (!assetManager.isLoaded(chapterInfo.decoRes)) {
			System.out.println("loadScene=" + chapterInfo.decoRes);
			assetManager.load(chapterInfo.decoRes, TextureAtlas.class);
		}
		if (chapterInfo.hasWaves()) {
			ConfigLoader.ConfigParameters parameters = new ConfigLoader.ConfigParameters();
			parameters.cacheKey = chapterInfo.chapterId;
			assetManager.load(String.format("data/chapter_wave%d.json", parameters.cacheKey), WaveTable.class, parameters);
		}
		ServiceLocator.get().getInstance(EventBus.class).post(1001, new Runnable() {
			@Override
			public void run() {
				ServiceLocator.get().getInstance(SaveProfile.class).userData.incrementDailyCounter();
				MessageEvent msg = MessageEvent.create(3);
				msg.time = chapterInfo.chapterId;
				msg.extra1 = wave;
				ServiceLocator.get().getInstance(GameController.class).entityWorld.queueEvent(msg);
				ServiceLocator.get().getInstance(EventBus.class).post(1008, null);
			}
		});
	}

	/**
	 * A dying state is pushed only when the top state is not already DYING, so repeated calls do
	 * not stack it.
	 */
	public static void setDeathAnimation(Entity entity, float animationTime) {
		StateStack stat = Components.stateStacks.get(entity);
		BaseTask actionNode = stat.peekState();
		if (actionNode == null || actionNode.getTypeId() !=
				TaskType.DYING) {
			stat.pushState(PooledObjects.dying(animationTime));
		}
	}

	/**
	 * Chapter 102 derives its base from the spawner's difficulty: for difficulty 100 the bracket
	 * is about 11.3 + 292.6 + 5000 = 5304 before a ±10% roll. Other chapters use the wave's random
	 * coin range plus the level times coinBaseWave. The base is then scaled by one plus
	 * coinReward, the coin bonus percentage, the VIP bonus and coinBonus.
	 */
	public static long calculateIncome() {
		BattleHero gameDatas = ServiceLocator.get().getInstance(BattleHero.class);
		SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
		float vipRate = (profile.userData.isVip() ? ServiceLocator.get().getInstance(VipBonuses.class).INCOME_BONUS : 0);
		int chapter = gameDatas.level;
		ChapterTable.Chapter chapterInfo = gameDatas.chapter;
		long kills;
		if (chapterInfo.chapterId == 102) {
			int level = ServiceLocator.get().getInstance(WaveSpawner.class).getDifficulty();
			kills = Math.round((Math.pow(level / 50f, 1.5f) * 4
					+ Math.pow(level / 6f, 1.2f) * level / 10f + 5000) * MathHelper.randomFloat(0.9f, 1.1f));
		} else {
			kills = MathHelper.randomLong(chapterInfo.coinBaseMin[gameDatas.wave - 1], chapterInfo.coinBaseMax[gameDatas.wave - 1])
					+ chapter * gameDatas.chapter.coinBaseWave[gameDatas.wave - 1];
		}
		StatBonuses pr = ServiceLocator.get().getInstance(StatBonuses.class);
		return (long)(kills * (pr.coinReward + profile.userData.getCoinBonusPercent() / 100f + vipRate
				+ 1 + gameDatas.coinBonus));
	}

	/**
	 * Returns false for a null or removed entity (id -1). A missing StateStack is created, and
	 * notifyWorld only matters in that case, re-registering the entity so systems see the new
	 * component.
	 */
	public static boolean pushTask(World world, Entity entity, BaseTask task, boolean notifyWorld) {
		if (entity != null && entity.id != -1) {
			StateStack stat = Components.stateStacks.get(entity);
			if (stat != null) {
				stat.pushState(task);
			} else {
				StateStack created = world.createComponent(StateStack.class);
				created.pushState(task);
				entity.add(created);
				if (notifyWorld) {
					entity.changedInWorld();
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * Lanes 0 and 2 give 150, lane 1 gives 250 and lane 3 gives 50; other values throw.
	 */
	public static float getLineOffset(int line) {
		switch (line) {
			case 0:
			case 2:
				return 150f;
			case 1:
				return 250f;
			case 3:
				return 50f;
		}
		throw new IllegalArgumentException("line=" + line + " is unknown");
	}

	/**
	 * False when the target has no KeyedEffects component.
	 */
	public static boolean hasKeyedEffect(Entity target, SpriteSheetIndex.SpriteEntry part) {
		KeyedEffects keyedContainer = Components.effects.get(target);
		if (keyedContainer == null)
			return false;
		return keyedContainer.hasEffect(part);
	}

	/**
	 * Runs the tail of exitGame: queues a type-20 event, posts 1024 and restores the 60 fps
	 * target, without the failure report or the inBattle change.
	 */
	public static void resetDailyTimer() {
		MessageEvent msg = MessageEvent.create(20);
		ServiceLocator.get().getInstance(GameController.class).entityWorld.queueEvent(msg);
		ServiceLocator.get().getInstance(EventBus.class).post(1024, null);
		ServiceLocator.get().getInstance(CameraEffect.class).setTargetFps(60f);
	}

	/**
	 * Health always changes. The fx_heal effect, the green '+' label (unless heal labels are
	 * hidden) and the health bar refresh happen only while the battle has not ended, and the
	 * hero's own bar is not synced here.
	 */
	public static void healWithEffect(World world, Entity unitTarget, long healValue) {
		if (unitTarget != null) {
			Health healthRecord = Components.healths.get(unitTarget);
			if (healthRecord != null) {
				Range range = Components.positions.get(unitTarget);
				healthRecord.heal(healValue);
				if (!GameGlobals.battleEnded) {
					EntityFactory.createEffect(world, range.min, range.max, "fx_heal");
					if (!GameGlobals.hideHealLabels) {
						BitmapFont font = ServiceLocator.get().getInstance(GameAssets.class).getMainFont();
						String label = "+" + formatCompactNumber(healValue);
						glyphLayout.setText(font, label);
						Entity entity = createTextEffect(world, font, Math.min(1150f, range.min - glyphLayout.width / 2), range.max + 20f + glyphLayout.height, label, Color.GREEN, 1.3f);
						Vector3Data velocity = world.createComponent(Vector3Data.class);
						velocity.y = 50f;
						entity.add(velocity);
						entity.init();
					}
					if (GameGlobals.roadSprite != unitTarget) {
						syncHealthBar(unitTarget);
					}
				}
			}
		}
	}

	/**
	 * The battle clock is checked against the server's only outside debug mode, where the
	 * controller's clock is the wall clock itself.
	 */
	public static boolean isTimeSyncEnabled() {
		return !GameConfig.debugMode;
	}

	/**
	 * Scales by a random factor from 0.9 to 1.1 and truncates, so 1000 gives 900 to 1100.
	 */
	public static long randomizeValue(float value) {
		return (long)(value * MathHelper.randomFloat(0.9f, 1.1f));
	}

	/**
	 * False without an ActorView; otherwise the view's skeleton model is searched for the slot.
	 */
	public static boolean hasSlot(Entity entity, String text) {
		ActorView actorView = GameWorld.bulletPool.get(entity);
		if (actorView == null) {
			return false;
		}
		return actorView.model.findSlot(text) != null;
	}

	/**
	 * With no live gift icon, a new one is created 50 beyond the top-right screen corner for epic
	 * artifact 6. A live icon instead gets that artifact and restarts its float action.
	 */
	public static void showDiamondGiftIcon(World world) {
		SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
		EpicArtifactTable.EpicArtifactInfo dragon = profile.epicArtifacts.get(6);
		Entity icon = GameGlobals.giftIcon;
		if (icon == null || icon.id == -1) {
			EntityFactory.createGiftIcon(world, ScreenSize.width + 50, ScreenSize.height + 50, dragon);
		} else {
			GiftFloatAction seek = (GiftFloatAction)Components.stateStacks.get(icon).findState(GiftFloatAction.ID);
			if (seek != null) {
				seek.artifact = dragon;
				seek.restart();
			}
		}
	}

	/**
	 * Plays pain at triple speed unless the hero's cooldown is running.
	 */
	public static void triggerPainAnimation() {
		if (GameGlobals.roadSprite != null &&
				!(GameWorld.coinPool.get(GameGlobals.roadSprite).cooldown > 0)) {
			showReflexEffect(GameGlobals.roadSprite, "pain", false, false, 3f);
		}
	}

	/**
	 * Uses the shared gmtCalendar in GMT+8, so a Calendar returned earlier by parseTimestamp now
	 * holds this time.
	 */
	public static int getDayOfYear(long timeMillis) {
		Calendar localCal = gmtCalendar;
		localCal.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		localCal.setTimeInMillis(timeMillis);
		return localCal.get(Calendar.DAY_OF_YEAR);
	}

	/**
	 * Detaches the follow skill, destroys the companion and clears the global, so
	 * refreshDressOverlay builds a new one.
	 */
	public static void clearBossTarget() {
		if (GameGlobals.companion != null) {
			FollowTargetSkill seek = (FollowTargetSkill)Components.stateStacks.get(GameGlobals.companion)
					.findState(FollowTargetSkill.skillId);
			if (seek != null)
				seek.setTarget(null);
			GameGlobals.companion.destroy();
			GameGlobals.companion = null;
		}
	}

	/**
	 * 生成辐射特效
	 */
	public static void spawnBurstEffect(World world, Entity unitTarget) {
		// Only units with a PadSkill burst. The burst damage is that skill's stored bonus plus the
		// bonus of every other alien within 600 units (squared limit 360000) that has one. Each
		// contributing skill is reset, so its bonus is used once.
		PadSkill actionNode = (PadSkill)getSkillAt(unitTarget, PadSkill.SKILL_TYPE);
		if (actionNode == null) {
			return;
		}
		SortableList<Entity> components = GameWorld.alienGroup;
		Range range = Components.positions.get(unitTarget);
		float posX = range.min, posY = range.max;
		long totalDamage = actionNode.bonus;
		actionNode.reset();
		for (int i = 0, size = components.size(); i < size; i++) {
			Entity component = components.get(i);
			if (component != unitTarget) {
				Range componentRange = Components.positions.get(component);
				float dist = Vector2.dst2(componentRange.min, componentRange.max, posX, posY);
				if (dist < 360000f) {
					PadSkill other = (PadSkill)getSkillAt(component, PadSkill.SKILL_TYPE);
					if (other != null) {
						totalDamage += other.bonus;
						other.reset();
					}
				}
			}
		}
		// A pooled 200x200 rectangle centered on the unit marks the area and goes back to the pool
		// once the burst has been spawned.
		Rectangle rectangle = Pools.obtain(Rectangle.class);
		rectangle.setSize(200f);
		rectangle.setCenter(posX, posY);
		UiUtils.spawn(world, PooledObjects.burst(0.4f, 0.08f, 160f, totalDamage, rectangle, GameWorld.alienGroup));
		Pools.free(rectangle);
	}

	/**
	 * Loops idle on track 0 of the hero's view.
	 */
	public static void playIdleAnimation() {
		if (GameGlobals.roadSprite != null) {
			ActorView actorView = GameWorld.bulletPool.get(GameGlobals.roadSprite);
			actorView.playAnimation(0, "idle", true);
		}
	}

	/**
	 * Lanes 1 and 2 have their own layers; any other value uses the bottom defender layer.
	 */
	public static ActorView.RenderLayer getFightlineSide(int line) {
		switch (line) {
			case 1:
				return ActorView.RenderLayer.FIGHTLINE_TOP_DEFENDER;
			case 2:
				return ActorView.RenderLayer.FIGHTLINE_MIDDLE_MONSTER;
			default:
				return ActorView.RenderLayer.FIGHTLINE_BOTTOM_DEFENDER;
		}
	}

	/**
	 * Either restriction flag 2048 or the user data's sync requirement makes startMission fetch
	 * server time first.
	 */
	public static boolean needsNetworkTime() {
		return RestrictionFlags.hasFlag(2048) ||
				ServiceLocator.get().getInstance(SaveProfile.class).userData.needsSync();
	}

	/**
	 * Applies the same flags as refreshSlotIcon to a given skeleton.
	 */
	public static void refreshWeaponIcons(Skeleton drawable) {
		SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
		setPlayerSkinVisibility(drawable, profile.userData.isLandUnlocked(), profile.userData.hasPendingTrace());
	}

	/**
	 * Every other alien with a positive feverTimer takes that share of the damage: 0.5 of 1000 is
	 * 500. The hit goes to the front of the event queue with priority 1 and effect type 8, and is
	 * counted through addGems.
	 */
	public static void propagateSplash(World world, Entity origin, ActorState originState, long damage) {
		SortableList<Entity> targets = GameWorld.alienGroup;
		EventSystem msgComp = world.getSystem(EventSystem.class);
		for (int i = 0, size = targets.size(); i < size; i++) {
			Entity target = targets.get(i);
			if (target == origin || target == null)
				continue;
			ActorState targetState = GameWorld.hitPool.get(target);
			float baseRate = targetState.feverTimer;
			if (baseRate > 0) {
				long baseValue = (long) (baseRate * damage);
				MessageEvent msg = MessageEvent.create(4);
				msg.set(null, target, baseValue, 8);
				msg.priority = 1;
				msgComp.enqueueFirst(msg);
				addGems(baseValue);
			}
		}
	}

	public static Entity getAlienByLine(int line) {
		switch (line) {
			case 1:
				return GameGlobals.alienSprite;
			case 2:
				return GameGlobals.missSprite;
			case 3:
				return GameGlobals.cloneSprite;
		}
		return null;
	}

	/**
	 * Allows at most six slot upgrades. Below that, the player needs either hasEnough(1, 2) to
	 * hold or a prestige count other than 0.
	 */
	public static boolean canUpgradeSlot() {
		SaveProfile guildStats = ServiceLocator.get().getInstance(SaveProfile.class);
		if (guildStats.userData.slotUpgrades >= 6)
			return false;
		return guildStats.userData.hasEnough(1, 2)
				|| guildStats.userData.prestigeCount != 0;
	}

	/**
	 * Stamps lastActionTime with TimeUtils.millis, the wall clock in milliseconds.
	 */
	public static void recordLastTime() {
		GameGlobals.lastActionTime = TimeUtils.millis();
	}

	/**
	 * Every actor shares pressScaleListener, which reads the actor from each event, so one
	 * instance serves them all.
	 */
	public static void attachPressEffect(Actor root) {
		root.addListener(pressScaleListener);
	}

	/**
	 * Lanes 1 to 3 map to bottomSprite, dropSprite and middleSprite. Other lanes throw here, while
	 * getOpponentByLine returns null for them.
	 */
	public static Entity getDenfederByLine(int line) {
		switch (line) {
			case 1:
				return GameGlobals.bottomSprite;
			case 2:
				return GameGlobals.dropSprite;
			case 3:
				return GameGlobals.middleSprite;
		}
		throw new IllegalArgumentException("getDenfederTarget line=" + line + " is unknown");
	}

	/**
	 * True when yesterday's week number differs from the saved discount week.
	 */
	public static boolean isDayChanged() {
		SaveProfile guildStats = ServiceLocator.get().getInstance(SaveProfile.class);
		return getLastWeekOfYear() != guildStats.userData.discountWeek;
	}

	/**
	 * The big sword shows only when it is owned and shown; the normal sword shows otherwise.
	 */
	public static void refreshSwordIcons(Skeleton drawable) {
		PlayerData upgrade = ServiceLocator.get().getInstance(SaveProfile.class).userData.swman;
		boolean supportSwipingAward = upgrade.bigSword && upgrade.showSword;
		Slot slot = drawable.findSlot("t_sword");
		if (slot != null) {
			slot.getColor().a = supportSwipingAward ? 1f : 0f;
		}
		slot = drawable.findSlot("sword");
		if (slot != null) {
			slot.getColor().a = supportSwipingAward ? 0f : 1f;
		}
	}

	/**
	 * Targets with flag 1 are not knocked back. An active knockback is extended with the new speed
	 * and duration rather than stacked.
	 */
	public static void applyKnockback(World world, Entity unitTarget, float speed, float duration) {
		ActorState targetDatas = GameWorld.hitPool.get(unitTarget);
		if (targetDatas != null && targetDatas.hasFlag(1))
			return;
		StateStack behaviors = Components.stateStacks.get(unitTarget);
		KnockbackAction knockback = (KnockbackAction)behaviors.findState(KnockbackAction.ID);
		if (knockback == null) {
			behaviors.pushState(PooledObjects.knockback(
					speed, duration, Interpolation.pow2Out));
		} else {
			knockback.extend(speed, duration);
		}
	}

	/**
	 * Same mapping and exception as getDefenderList.
	 */
	public static SortableList<Entity> getTargetLineList(int type) {
		switch (type) {
			case 1:
				return GameWorld.topGroup;
			case 2:
				return GameWorld.middleGroup;
			case 3:
				return GameWorld.bottomGroup;
		}
		throw new IllegalArgumentException("getDenfederTarget line=" + type + " is unknown");
	}

	/**
	 * 应用升级Buff
	 */
	public static void applyGrowthUpgrade(UnitTable.Unit group) {
		// For type 4 units, the growth in the first float parameter, read as a percentage,
		// shortens every pet's incubation by hatchLevel times that growth, never below 0. Going
		// from 5 to 8 gives 0.03, and a hatchLevel of 100 takes 3 off a value of 10, leaving 7.
		// Afterwards the level rises by one, is saved in artifacts3, and the stat bonuses are
		// refreshed.
		SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
		if (group.type == 4) {
			float oldLuck = group.getPrevParamF1() / 100f;
			float newLuck = group.getNextParamF1() / 100f;
			IntFloatMap.Entries entries = profile.userData.incubation.entries();
			float deltaLuck = Math.max(0, newLuck - oldLuck);
			while (entries.hasNext) {
				IntFloatMap.Entry entry = entries.next();
				PetTable3.PetInfo petInfo = profile.pets.getPet(entry.key);
				if (petInfo != null) {
					float rate = petInfo.hatchLevel * deltaLuck;
					profile.userData.incubation.put(entry.key, Math.max(0, entry.value - rate));
				}
			}
		}
		group.level++;
		profile.userData.artifacts3.get(group.id).set(group.level);
		ServiceLocator.get().getInstance(StatBonuses.class).refresh();
	}

	/**
	 * Posts a signed JSON with the device id, hero name, session id and the apps text to
	 * saveUserMachine, keyed with the SDK channel. It then blocks the calling thread for two
	 * seconds and throws a RuntimeException carrying apps, whether or not the sleep was
	 * interrupted.
	 */
	public static void reportMachine(String apps) {
		PlatformService controller = ServiceLocator.get().getInstance(GameController.class)
				.getScreen().getPlatform();
		Net.HttpRequest post = createPostRequest(buildApiUrl("saveUserMachine"));
		Json jsonWriter = new Json(JsonWriter.OutputType.json);
		StringWriter stringWriter = new StringWriter();
		jsonWriter.setWriter(stringWriter);
		jsonWriter.writeObjectStart();
		jsonWriter.writeValue("uuid", getDeviceId());
		jsonWriter.writeValue("userName", getHeroName(), String.class);
		jsonWriter.writeValue("signature", controller.getSessionId());
		jsonWriter.writeValue("apps", apps);
		jsonWriter.writeObjectEnd();
		String jsonContent = stringWriter.toString();
		String data = buildSignedPayload(jsonContent, SaveProfile.getSdkChannel());
		post.setContent(data);
		ServiceLocator.get().getInstance(CommandDispatcher.class).post(post, null, false);
		try {
			Thread.sleep(2000);
		} catch (InterruptedException e) {
			e.printStackTrace();
			throw new RuntimeException(apps);
		}
		throw new RuntimeException(apps);
	}

	/**
	 * Restarts the ScaleState from elapsed 0 with the new values, creating it on first use, and
	 * disables an active ChillEffect on the target.
	 */
	public static void setTargetMovement(World world, Entity unitTarget, float amount, float speed, float velocityX, int direction, float duration) {
		if (unitTarget != null && unitTarget.id != -1) {
			ScaleState scale = GameWorld.smokePool.get(unitTarget);
			if (scale == null) {
				scale = world.createComponent(ScaleState.class);
				unitTarget.add(scale).changedInWorld();
			}
			scale.elapsed = 0;
			scale.amplitude = velocityX;
			scale.ratio = speed;
			scale.offset = amount;
			scale.phase = direction;
			scale.duration = duration;
			//dissable possible freeze effect
			ActionNode freeze = (ChillEffect)getSkillAt(unitTarget, ChillEffect.TYPE_ID);
			if (freeze != null) {
				freeze.setEnabled(false);
			}
		}
	}

	public static Entity getOpponentByLine(int line) {
		switch (line) {
			case 1:
				return GameGlobals.bottomSprite;
			case 2:
				return GameGlobals.dropSprite;
			case 3:
				return GameGlobals.middleSprite;
		}
		return null;
	}

	/**
	 * Fails when the new level would pass the maximum stage or the discounted cost cannot be paid.
	 * The cost sums levelupMoney from the current level up to one below the target, so two levels
	 * costing 100 and 150 with a 0.2 discount cost 200. On success the level rises, stats are
	 * recalculated, a type-14 event is queued while the hero is alive, and reaching 300 unlocks
	 * orb 3 once.
	 */
	public static boolean tryLevelUp(int value) {
		SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
		PlayerStats gameProfile = ServiceLocator.get().getInstance(PlayerStats.class);
		int currLevel = profile.userData.getEnergy();
		if (currLevel + value > gameProfile.getMaxStage())
			return false;
		StatBonuses bonuses = ServiceLocator.get().getInstance(StatBonuses.class);
		float amount = 0;
		for (int i = currLevel; i < currLevel + value; i++) {
			amount += profile.heroes.getLevel(i).levelupMoney * (1 - bonuses.levelCostDiscount);
		}
		if (profile.userData.spendMoneyOn((long) amount, 5)) {
			profile.userData.addHeroLevel(value);
			ServiceLocator.get().getInstance(HeroStateResolver.class).recalculate();
			if (ServiceLocator.get().getInstance(BattleHero.class).alive) {
				MessageEvent event = MessageEvent.create(14);
				ServiceLocator.get().getInstance(GameController.class).entityWorld.queueEvent(event);
			}
			if (profile.userData.getEnergy() >= 300) {
				if (!profile.userData.hasOrb(3) &&
						profile.userData.unlockOrb(3)) {
					ServiceLocator.get().getInstance(EventBus.class).post(1031, formatText("tip_gain_orb", getText("orb_fire_name")));
					ServiceLocator.get().getInstance(SoundManager.class).playSound("sfx_gain_orb.mp3");
				}
			}
			ServiceLocator.get().getInstance(HeroStateResolver.class).recalculate();
			ServiceLocator.get().getInstance(EventBus.class).post(1016, null);
			ServiceLocator.get().getInstance(EventBus.class).post(1018, null);
			ServiceLocator.get().getInstance(EventBus.class).post(12, null);
			ServiceLocator.get().getInstance(SoundManager.class).playSound("sfx_hero_levelup.mp3");
			ServiceLocator.get().getInstance(StatsReporter.class).logEvent(2,
					profile.userData.getEnergy());
			ServiceLocator.get().getInstance(EventBus.class).post(1007, null);
			return true;
		}
		return false;
	}

	/**
	 * The damage is split over the whole target group plus one, including targets outside the
	 * range: 1000 over 3 targets gives 250 each. Only targets within 450 units (squared 202500)
	 * get the core sprite and a type-4 hit with effect 6 and priority 2. The hit is offset by a
	 * fifth of the width and 15% of the height.
	 */
	public static void applyKnockbackWave(World world, float posX, float posY, long damage, int targetLine) {
		SortableList<Entity> group = getTargetListByType(targetLine);
		long splitDamage = damage/(group.size() + 1);
		EventSystem eventSystem = world.getSystem(EventSystem.class);
		for (int i = 0, size = group.size(); i < size; i++) {
			Entity entity = group.get(i);
			Range position = Components.positions.get(entity);
			float dist = Vector2.dst2(posX, posY, position.min, position.max);
			if (dist > 202500f)
				continue;
			ActorView actorView = GameWorld.bulletPool.get(entity);
			float lengthX = actorView.width * 0.2f;
			float lengthY = -actorView.height * 0.15f;
			applyEffectToTarget(world, entity,
					EffectFactory.obtainCoreSprite(1f, lengthX, lengthY));
			MessageEvent msg = MessageEvent.create(4);
			msg.setWithScale(null, entity, splitDamage, 6,
					lengthX, lengthY - actorView.height / 2f);
			msg.priority = 2;
			eventSystem.queueEvent(msg);
		}
		// In lane 1 the hero is hit too when within range, with fixed offsets and the same share.
		if (targetLine == 1 &&
				GameGlobals.roadSprite != null &&
				GameGlobals.roadSprite.id != -1) {
			Range posRange = Components.positions.get(GameGlobals.roadSprite);
			if (Vector2.dst2(posX, posY, posRange.min, posRange.max) < 202500f) {
				MessageEvent msg = MessageEvent.create(4);
				msg.setWithScale(null, GameGlobals.roadSprite, splitDamage, 6,
						19.6f, -19.95f);
				eventSystem.queueEvent(msg);
				applyEffectToTarget(world, GameGlobals.roadSprite,
						EffectFactory.obtainCoreSprite(1f, 19.6f, -19.95f));
			}
		}
	}

	/**
	 * 查找第一个该类型的目标
	 */
	public static Entity findTargetByKind(int kind) {
		// Checks the three live lane units in order and returns the first whose pet id equals
		// kind, or null when none does.
		if (GameGlobals.alienSprite != null &&
				GameGlobals.alienSprite.id != -1 &&
				GameWorld.hitPool.get(GameGlobals.alienSprite).heroData.petId == kind) {
			return GameGlobals.alienSprite;
		} else if (GameGlobals.missSprite != null &&
				GameGlobals.missSprite.id != -1 &&
				GameWorld.hitPool.get(GameGlobals.missSprite).heroData.petId == kind) {
			return GameGlobals.missSprite;
		} else if (GameGlobals.cloneSprite != null &&
				GameGlobals.cloneSprite.id != -1 &&
				GameWorld.hitPool.get(GameGlobals.cloneSprite).heroData.petId == kind) {
			return GameGlobals.cloneSprite;
		}
		return null;
	}

	/**
	 * Adds one to the swordman's ability level for this entry's type, copies it into the entry and
	 * reloads BattleStats.
	 */
	public static void upgradeGemSlot(CharacterTable2.CharacterEntry group) {
		SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
		profile.userData.swman.abilityLevels.get(group.type).add(1);
		group.level.set(profile.userData.swman.abilityLevels.get(group.type).get());
		ServiceLocator.get().getInstance(BattleStats.class).load();
	}

	/**
	 * Creates the MoveTween on first use and sets a 0.4-second pow4Out pulse with amplitude 0.15
	 * and weight 4; a tween already present is overwritten.
	 */
	public static void setBlinkingEffect(World world, Entity entity) {
		if (entity != null && entity.id != -1) {
			MoveTween tween = GameWorld.dustPool.get(entity);
			if (tween == null) {
				tween = world.createComponent(MoveTween.class);
				entity.add(tween);
				entity.changedInWorld();
			}
			tween.duration = 0.4f;
			tween.offsetX = 0f;
			tween.interpolation = Interpolation.pow4Out;
			tween.amplitude = 0.15f;
			tween.offsetX = 0f;
			tween.weight = 4;
		}
	}

	/**
	 * Ids 0 and 3 share the contract icon; id 1 and any unlisted id get the wand icon.
	 */
	public static String getArtifactIcon(int id) {
		switch (id) {
			case 0:
			case 3:
				return "epic_artifact_contract";
			case 2:
				return "epic_artifact_hat";
			case 4:
				return "epic_artifact_skill";
			case 5:
				return "epic_artifact_revive";
			case 6:
				return "epic_artifact_ring";
		}
		return "epic_artifact_wand";
	}

	/**
	 * Fails once the current level reaches the cap or the money cannot be paid. The cost sums
	 * levelupCost for value levels, starting at the current level. On success the skill level
	 * rises and BattleStats reloads. A tip names the unlocked passive skill when its sid is not 0,
	 * and events 71 and 14 are queued.
	 */
	public static boolean tryUnlockSkill(int value) {
		SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
		int currLevel = profile.userData.swman.getLevel();
		PlayerStats gameProfile = ServiceLocator.get().getInstance(PlayerStats.class);
		if (currLevel >= gameProfile.getCap())
			return false;
		long amount = 0;
		UpgradeTable guildDatas = profile.getSwordman();
		for (int i = currLevel; i < currLevel + value; i++) {
			amount += guildDatas.getByLevel(i).levelupCost;
		}
		if (profile.userData.spendMoneyOn(amount, 1)) {
			profile.userData.swman.upgradeSkill(value);
			BattleStats pr = ServiceLocator.get().getInstance(BattleStats.class);
			pr.load();
			ServiceLocator.get().getInstance(HeroStateResolver.class).recalculate();
			//confirm if unlock skill
			int unlockedSkill = pr.getSkill().sid;
			if (unlockedSkill != 0) {
				String msg = GameUtils.formatText("tip_hero_unlock_skill",
						GameUtils.getText(profile.passiveSkills.get(unlockedSkill).name));
				ServiceLocator.get().getInstance(EventBus.class).post(1031, msg);
			}
			MessageEvent event = MessageEvent.create(71);
			ServiceLocator.get().getInstance(GameController.class).entityWorld.queueEvent(event);
			MessageEvent event0 = MessageEvent.create(14);
			ServiceLocator.get().getInstance(GameController.class).entityWorld.queueEvent(event0);
			ServiceLocator.get().getInstance(EventBus.class).post(1016, null);
			ServiceLocator.get().getInstance(SoundManager.class).playSound("sfx_hero_levelup.mp3");
			ServiceLocator.get().getInstance(StatsReporter.class).logEvent(22,
					profile.userData.swman.getLevel());
			ServiceLocator.get().getInstance(EventBus.class).post(1007, null);
			return true;
		}
		return false;
	}

	/**
	 * Multiplies only when the doubled type matches and the target is the current focus target.
	 * The multiplier is cast to long first, so 2.5 multiplies by 2.
	 */
	public static long computeDoubleBonus(Entity currTarget, long baseValue, int doubledValue,
										  BattleHero gameDatas) {
		if (gameDatas.doubledType == doubledValue &&
				currTarget == GameGlobals.focusTarget &&
				GameGlobals.focusTarget != null) {
			baseValue *= (long) gameDatas.doubleMultiplier;
		}
		return baseValue;
	}

	/**
	 * Returns null for a null or removed entity, a missing StateStack, or no state of that type.
	 */
	public static BaseTask getTargetBar(Entity entity, int actionId) {
		if (entity == null || entity.id == -1)
			return null;
		StateStack stateBehaviors = Components.stateStacks.get(entity);
		if (stateBehaviors == null)
			return null;
		return stateBehaviors.findState(actionId);
	}

	/**
	 * Once the battle has ended nothing happens and the entity is kept. Otherwise, an entity in a
	 * curved flight leaves a chest that falls at 50 with the same frame data; the second box
	 * sprite is used when the flight target's ad flag is set, and the drop is logged. The entity
	 * is then destroyed and removed from its groups.
	 */
	public static void handleMagicBoxDrop(World world, Entity entity) {
		if (GameGlobals.battleEnded)
			return;
		StateStack behaviors = Components.stateStacks.get(entity);
		if (behaviors != null) {
			int flightId = CurvedFlightAction.typeId37;
			if (behaviors.hasState(flightId)) {
				CurvedFlightAction flight = (CurvedFlightAction)behaviors.findState(flightId);
				Range range = Components.positions.get(entity);
				SpriteState spriteData = Components.sprites.get(entity);
				Entity drop = EntityFactory.createBasicEntity(world, range.min, range.max,
						flight.target.ad ? "magic_box2_normal" : "magic_box_normal",
						spriteData.frameCount, spriteData.frameIndex, spriteData.zOrder);
				Vector3Data velocity = world.createComponent(Vector3Data.class);
				velocity.y = -50f;
				drop.add(velocity);
				StateStack masks = world.createComponent(StateStack.class);
				masks.pushState(PooledObjects.dropChest(flight.target));
				drop.add(masks);
				ServiceLocator.get().getInstance(StatsReporter.class).logEvent(10, 1L);
			}
		}
		entity.destroy();
		GameWorld.groups.removeFromGroups(entity);
	}

	/**
	 * Pets with less energy left than farmingDps earn 0. Otherwise energy is capped at
	 * farmingMaxDps, and the rate per unit is bonus * (energy / 60 + 50) + 550. That rate is
	 * multiplied by killCount and by one plus farmingBonus and a tenth of regenRate. In chapter 1
	 * with 6000 energy, the rate is 150 + 550 = 700. settleFarmingRewards passes minutes as
	 * killCount.
	 */
	public static long calcBattleReward(ChapterTable.Chapter chapterInfo, PetTable3.PetInfo petInfo, int killCount) {
		long baseSpec = petInfo.getRemainingEnergy();
		if (baseSpec >= chapterInfo.farmingDps) {
			StatBonuses pr = ServiceLocator.get().getInstance(StatBonuses.class);
			PlayerStats gameProfile = ServiceLocator.get().getInstance(PlayerStats.class);
			long healthBonus = Math.min(baseSpec, chapterInfo.farmingMaxDps);
			int chapterId = chapterInfo.chapterId;
			double bonus;
			// Chapters 1 to 14 grow by a factor of 1.2 per chapter. From chapter 15 the factor
			// drops by 0.02 per chapter (chapter 20 uses 1.08^19), and it is 1.03 from chapter 23
			// on.
			if (chapterId < 15)
				bonus = Math.pow(1.2f, chapterId - 1);
			else {
				// growth rate shrinks with the chapter but stays at least 1.03
				float rate = 1.2f - (chapterId - 14) * 0.02f;
				bonus = Math.pow(rate < 1.03f ? 1.03f : rate, chapterId - 1);
			}
			return (long)((bonus * (healthBonus / 60L + 50L) + 550.0) * killCount * (pr.farmingBonus + 1
					+ gameProfile.regenRate * 0.1f));
		}
		return 0;
	}

	/**
	 * Gems without an extra attribute show the base name; with one, both names go into the
	 * tip_gem_extra_attr_name pattern.
	 */
	public static String getGemAttrName(GemForge.Gem group) {
		SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
		DropTable.DropEntry attrInfo = profile.gemNames.get(group.nameId);
		int property = group.extraAttrId;
		if (property == 0)
			return getText(attrInfo.nameKey);
		else {
			ForgeTable.ForgeRecipe forgeInfo = profile.gemAttributes.get(property);
			return GameUtils.formatText("tip_gem_extra_attr_name",
					getText(attrInfo.nameKey), getText(forgeInfo.name));
		}
	}

	/**
	 * holdLastFrame is set before playing, so it applies to this animation.
	 */
	public static void showReflexEffect(Entity entity, String animationKey,
										boolean close, boolean lastAnim, float timeScale) {
		ActorView actorView = GameWorld.bulletPool.get(entity);
		if (actorView != null) {
			actorView.holdLastFrame = lastAnim;
			actorView.playAnimationScaled(1, animationKey, close, timeScale);
		}
	}

	/**
	 * Finds the highest non-foreign chapter below 99 that has results, along with its stars.
	 * waveCounter is (chapter - 1) * 4 + stars, or 1 when there are no results. The rate is 1 plus
	 * the VIP coin bonus plus 0.15 per prestige, with that part capped at 4. Chapter 3 with 2
	 * stars gives 10, and the sum is 600000 + 632456 + 500000 + 100000 + 200000 = 2,032,456 before
	 * the rate.
	 */
	public static long calcUpgradeBonus() {
		SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
		VipBonuses vipBonuses = ServiceLocator.get().getInstance(VipBonuses.class);
		float vipRate = (profile.userData.isVip() ? vipBonuses.COIN_BONUS : 0);
		int maxChapterId = 1;
		int waveCounter = 1;
		for (ChapterProgress progress : profile.userData.results.values()) {
			int chapterId = progress.chapterId;
			if (chapterId >= 99 || profile.chapters.get(chapterId).isForeign()
					|| profile.chapters.get(progress.chapterId) == null)
				continue;
			if (progress.chapterId >= maxChapterId) {
				waveCounter = progress.totalStars();
				maxChapterId = progress.chapterId;
			}
		}
		waveCounter = ((profile.chapters.get(maxChapterId).chapterId - 1) * 4 + waveCounter);
		vipRate = Math.min(4, profile.userData.prestigeCount * 0.15f) + 1 + vipRate;
		double base = waveCounter;
		return (long)((60000 * waveCounter
				+ Math.pow(base, 1.5) * 20000
				+ Math.pow(base, 3) * 500
				+ Math.pow(base, 4) * 10
				+ Math.pow(base, 5) * 2) * vipRate);
	}

	/**
	 * The level comes from the spawner's difficulty in chapter 102; elsewhere it is half the hero
	 * level plus the wave's boss level. Above 7000 the excess counts a third, so 10000 becomes
	 * 8000. The value grows with (level/20)^3.2 and is scaled by one plus the VIP coin bonus.
	 */
	public static long getPurchaseValue() {
		BattleHero heroRatio = ServiceLocator.get().getInstance(BattleHero.class);
		SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
		float vipRate = (profile.userData.isVip() ? ServiceLocator.get().getInstance(VipBonuses.class).COIN_BONUS : 0);
		ChapterTable.Chapter chapterInfo = heroRatio.chapter;
		int level;
		if (chapterInfo.chapterId == 102) {
			level = ServiceLocator.get().getInstance(WaveSpawner.class).getDifficulty();
		} else {
			level = heroRatio.level / 2 + chapterInfo.bossLevels[heroRatio.wave - 1];
		}
		if (level > 7000)
			level = 7000 + (level - 7000)/3;
		return (long)((Math.pow(level / 20f, 3.2)
				+ Math.pow(Math.round(level / 10f), 1.8f) * Math.round(level / 100f)
				+ level) * (1 + vipRate));
	}

	/**
	 * Blinks only entities whose ActorState has flag 32.
	 */
	public static void applyBlinkIfNeeded(World world, Entity entity) {
		ActorState actorState = GameWorld.hitPool.get(entity);
		if (actorState != null && actorState.hasFlag(32)) {
			setBlinkingEffect(world, entity);
		}
	}

	/**
	 * Uses the same progress scan as calcUpgradeBonus (chapters below 99 that are known and not
	 * foreign), but a gentler curve and no rate: a waveCounter of 10 gives 10000 + 31698 + 9487 +
	 * 7000 = 58185.
	 */
	public static long getFallbackValue() {
		SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
		int maxChapterId = 1;
		int waveCounter = 1;
		for (ChapterProgress progress : profile.userData.results.values()) {
			if (progress.chapterId >= 99)
				continue;
			ChapterTable.Chapter chapterInfo = profile.chapters.get(progress.chapterId);
			if (chapterInfo == null || chapterInfo.isForeign())
				continue;
			if (progress.chapterId >= maxChapterId) {
				waveCounter = progress.totalStars();
				maxChapterId = progress.chapterId;
			}
		}
		waveCounter = ((profile.chapters.get(maxChapterId).chapterId - 1) * 4 + waveCounter);
		double base = waveCounter;
		return (long)(waveCounter * 1000
				+ Math.pow(base, 1.2f) * 2000
				+ Math.pow(base, 1.5) * 300
				+ Math.pow(base, 3) * 7);
	}

	/**
	 * Types 1 and 3 both use the defender group, 2 the alien group, and 4 to 6 the lane groups;
	 * unknown types give null.
	 */
	public static SortableList<Entity> getTargetListByType(int targetType) {
		switch (targetType) {
			case 1:
			case 3:
				return GameWorld.defenderGroup;
			case 2:
				return GameWorld.alienGroup;
			case 4:
				return GameWorld.topGroup;
			case 5:
				return GameWorld.middleGroup;
			case 6:
				return GameWorld.bottomGroup;
		}
		return null;
	}

	/**
	 * playEffectScaled at normal speed.
	 */
	public static void playEffect(Entity entity, String animationKey,
								  int priority, boolean stopPrev) {
		playEffectScaled(entity, animationKey, priority, stopPrev, 1f);
	}

	/**
	 * Counts only advanced chapters 24 to 89 that exist, so waveCounter is (chapter - 23) * 4 +
	 * stars. Chapter 25 with 3 stars gives 11, and with no such results the counter is 1. The
	 * curve is calcUpgradeBonus's, scaled by 1.5 plus 0.2 per sword prestige, with that part
	 * capped at 5.
	 */
	public static long getSilverCoinValue() {
		SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
		int maxChapterId = 23;
		int waveCounter = 1;
		for (ChapterProgress progress : profile.userData.results.values()) {
			int chapterId = progress.chapterId;
			if (chapterId >= 90 || chapterId <= 23 || profile.chapters.get(chapterId) == null)
				continue;
			if (progress.chapterId >= maxChapterId) {
				waveCounter = progress.totalStars();
				maxChapterId = progress.chapterId;
			}
		}
		// advanced chapters are numbered from 24
		waveCounter = ((profile.chapters.get(maxChapterId).chapterId - 23) * 4 + waveCounter);
		float rate = Math.min(5f, profile.userData.swman.getPrestige() * 0.2f) + 1f + 0.5f;
		double base = waveCounter;
		return (long)((60000 * waveCounter
				+ Math.pow(base, 1.5) * 20000
				+ Math.pow(base, 3) * 500
				+ Math.pow(base, 4) * 10
				+ Math.pow(base, 5) * 2) * rate);
	}

	/**
	 * Lanes 1 to 3 map to group ids 4 to 6; others throw.
	 */
	public static int getGroupId(int line) {
		switch (line) {
			case 1:
				return 4;
			case 2:
				return 5;
			case 3:
				return 6;
		}
		throw new IllegalArgumentException("getGroupIdMonsterByFightline fightline=" + line + " is unknown");
	}

	/**
	 * Entities without an ActorView are ignored.
	 */
	public static void playEffectScaled(Entity entity, String animationKey,
								  int priority, boolean stopPrev, float timeScale) {
		ActorView actorView = GameWorld.bulletPool.get(entity);
		if (actorView != null) {
			actorView.playAnimationScaled(priority, animationKey, stopPrev, timeScale);
		}
	}

	/**
	 * Only initWidth is read. The width doubles and the height keeps a ratio of about 0.68, so 100
	 * gives about 200 by 135.9. If either value reaches 320, the fixed size 284 by 193 is used.
	 * The shared tmpVector is returned.
	 */
	public static Vector2 getScreenSize(float initWidth, float initHeight) {
		float finalWidth = initWidth * 2f;
		float finalHeight = 0.67957747f * finalWidth;
		if (finalWidth >= 320 || finalHeight >= 320) {
			finalWidth = 284;
			finalHeight = 193;
		}
		return tmpVector.set(finalWidth, finalHeight);
	}

	/**
	 * The name is read from the profile once; an empty saved name falls back to the localized
	 * default.
	 */
	public static String getHeroName() {
		if (heroName == null) {
			SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
			heroName = profile.userData.isHeroNameEmpty() ? getText("text_hero_name") :
					profile.userData.heroName;
		}
		return heroName;
	}

	public static void playSound(String sfx) {
		ServiceLocator.get().getInstance(SoundManager.class).playSound(sfx);
	}

	/**
	 * Highest level of the epic artifact in the table; 0 for an id the table does not hold.
	 */
	public static int getEpicArtifactMaxLevel(int id) {
		// Reads the info's maxLevel, where getUnitCount reads its current level.
		EpicArtifactTable.EpicArtifactInfo info = ServiceLocator.get().getInstance(SaveProfile.class).epicArtifacts.get(id);
		return info == null ? 0 : info.maxLevel;
	}

	/**
	 * The pet's current record while the pet is owned (level above 0); null for a pet not owned.
	 */
	public static PetTable3.PetRecord getOwnedPet(PetTable3.PetInfo pet) {
		return pet == null ? null : pet.getCurrentRecord();
	}

	/**
	 * Extra hits of the swordman's cut attack: one per sword prestige point.
	 */
	public static int getCutAttackHits(int swordPrestige) {
		// Negative prestige counts as 0.
		return Math.max(0, swordPrestige);
	}

	/**
	 * 2 where sign-in goes through the platform's login screen (iOS, as GameApp.create decides);
	 * 1 everywhere else.
	 */
	public static int getPlatformMode() {
		return Gdx.app.getType() == Application.ApplicationType.iOS ? 2 : 1;
	}
}
