/*
 * Static factory methods hand out reusable task objects: each one asks obtain for an instance of a
 * single task class, copies its arguments into that instance's public fields and returns it to the
 * caller. obtain draws from the shared libGDX pool for that class and tells the task which pool it
 * came from, so every type built here must extend BaseTask. The class keeps no state of its own,
 * because the pools live in libGDX Pools keyed by class, so two factories for the same class, such
 * as dropBomb and throwBomb, share one pool. Entity lists, Interpolations, callbacks and table
 * records are stored by reference, while Rectangle areas are copied into a Rectangle the task
 * already holds.
 */
package app.skill;

import app.collect.SortableList;
import app.battle2.MusicEffect;
import app.battle4.GreenBlockEffect;
import app.battle4.GreenDropEffect;
import app.data.BulletTable.Bullet;
import app.data.CardTable.Card;
import app.data.LevelTable.LevelInfo;
import app.data.PetTable2.PetInfo;
import app.data.PetTable3.PetRecord;
import app.data.UpgradeTable.UpgradeLevel;
import ecs.Entity;
import app.game2.ArrowAttack;
import app.game2.DropSpawner;
import app.game2.GameData;
import app.game2.LightningAction;
import app.game2.TimedBehavior;
import app.task.BaseTask;
import app.task.DelayTask;
import app.task.TimeoutTask;
import app.ui.FireRainAction;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;

/**
 * 任务对象池工厂
 */
public class PooledObjects
{
	/**
	 * Fills a pooled MissileBehavior with a launch point, an enemy list and a damage value. The
	 * task stores the caller's SortableList itself, not a copy, so it and the caller see the same
	 * list.
	 */
	public static MissileBehavior createXEffect(float launchX, float launchY, SortableList<Entity> enemies, long damage)
	{
		// obtain may return a recycled instance. The factory sets only the fields assigned below,
		// so any other field keeps whatever value the instance held when obtain returned it.
		MissileBehavior temp = obtain(MissileBehavior.class);
		temp.launchX = launchX;
		temp.launchY = launchY;
		temp.enemies = enemies;
		temp.damage = damage;
		return temp;
	}

	/**
	 * Only the timeout is set. Any other state the TimeoutTask keeps comes with the pooled
	 * instance.
	 */
	public static TimeoutTask waitFor(float timeout)
	{
		TimeoutTask temp = obtain(TimeoutTask.class);
		temp.timeout = timeout;
		return temp;
	}

	/**
	 * Sets up a FireTrail running from baseX towards endX at the given spacing and interval. The
	 * factory does not check that spacing is positive or how endX relates to baseX, so those
	 * ranges are the caller's responsibility.
	 */
	public static FireTrail obtainAreaBurst(float baseX, float endX, float spacing, long damage, float interval)
	{
		FireTrail temp = obtain(FireTrail.class);
		temp.damage = damage;
		temp.endX = endX;
		temp.spacing = spacing;
		temp.interval = interval;
		temp.baseX = baseX;
		return temp;
	}

	/**
	 * The emitter gets its own copy of the area's values, so the caller can reuse or change its
	 * Rectangle after this returns. The targets list, by contrast, stays shared with the caller.
	 */
	public static AreaDamageEmitter createAreaDamage(int shots, long damage, String effectName, String soundName, float interval, float radius,
		SortableList<Entity> targets, boolean hitTargetToo, Rectangle area)
	{
		AreaDamageEmitter temp = obtain(AreaDamageEmitter.class);
		temp.damage = damage;
		temp.hitTargetToo = hitTargetToo;
		temp.effectName = effectName;
		temp.soundName = soundName;
		temp.shots = shots;
		temp.interval = interval;
		temp.radius = radius;
		temp.targets = targets;
		// Rectangle.set copies x, y, width and height into the emitter's own Rectangle instead of
		// keeping the caller's object, which is why the field is set and not assigned.
		temp.area.set(area);
		return temp;
	}

	/**
	 * Only the item and a fixed duration are configured. The 0.8 is written on every call, so a
	 * recycled PickupBehavior never keeps a duration from its last use.
	 */
	public static PickupBehavior createZ1Effect(app.data.ItemTable.Item event)
	{
		PickupBehavior temp = obtain(PickupBehavior.class);
		temp.event = event;
		temp.duration = 0.8f;
		return temp;
	}

	/**
	 * Copies ten arguments into same-named fields. Note that lifetime is a long while speed,
	 * angle, alpha and scale are floats, and animation and skin are plain strings passed through
	 * unchanged.
	 */
	public static SkeletonActor createFallAttack(float x, float y, float speed, float angle, long lifetime, float alpha, float scale,
		String animation, String skin, SortableList<Entity> targets)
	{
		SkeletonActor temp = obtain(SkeletonActor.class);
		temp.x = x;
		temp.y = y;
		temp.speed = speed;
		temp.angle = angle;
		temp.alpha = alpha;
		temp.scale = scale;
		temp.lifetime = lifetime;
		temp.animation = animation;
		temp.skin = skin;
		temp.targets = targets;
		return temp;
	}

	/**
	 * Takes the same item type as createZ1Effect, written out by its full name. Only the item and
	 * the forward flag are configured.
	 */
	public static ItemSpawnBehavior dropBounce(app.data.ItemTable.Item item, boolean forward)
	{
		ItemSpawnBehavior temp = obtain(ItemSpawnBehavior.class);
		temp.forward = forward;
		temp.item = item;
		return temp;
	}

	/**
	 * startTime arrives as a long and is stored as given. The factory does no timing of its own,
	 * and the trailing flag and targets list are passed straight through.
	 */
	public static FireWallSkill obtainAreaDamage(float startX, float endX, float duration, long startTime, SortableList<Entity> targets, boolean trailing)
	{
		FireWallSkill temp = obtain(FireWallSkill.class);
		temp.startX = startX;
		temp.endX = endX;
		temp.duration = duration;
		temp.startTime = startTime;
		temp.targets = targets;
		temp.trailing = trailing;
		return temp;
	}

	/**
	 * Sets only speed, start time and owner id on a RushSkill. The owner is identified by an int
	 * id, not by an Entity reference.
	 */
	public static RushSkill floatAcross(float speed, long startTime, int ownerId)
	{
		RushSkill temp = obtain(RushSkill.class);
		temp.startTime = startTime;
		temp.speed = speed;
		temp.ownerId = ownerId;
		return temp;
	}

	/**
	 * Like createAreaDamage, the area's values are copied into the PulseArea's own Rectangle,
	 * while targets remains the caller's list.
	 */
	public static PulseArea burst(float duration, float interval, float radius, long startTime, Rectangle area, SortableList<Entity> targets)
	{
		PulseArea temp = obtain(PulseArea.class);
		temp.startTime = startTime;
		temp.duration = duration;
		temp.area.set(area);
		temp.interval = interval;
		temp.targets = targets;
		temp.radius = radius;
		return temp;
	}

	/**
	 * The Interpolation is stored by reference. libGDX's built-in Interpolation constants hold no
	 * per-use state, so one can be passed to many tasks at once.
	 */
	public static PulseDash createPulseDash(float moveDistance, float duration, float chargeTime, Interpolation interpolation)
	{
		PulseDash temp = obtain(PulseDash.class);
		temp.duration = duration;
		temp.moveDistance = moveDistance;
		temp.chargeTime = chargeTime;
		temp.interpolation = interpolation;
		return temp;
	}

	/**
	 * lengthScale is stored as given. This factory makes no check on its sign or size.
	 */
	public static ClawSwipe createClawSwipe(long damage, SortableList<Entity> targets, float lengthScale)
	{
		ClawSwipe temp = obtain(ClawSwipe.class);
		temp.damage = damage;
		temp.targets = targets;
		temp.lengthScale = lengthScale;
		return temp;
	}

	public static FlashTint createFlashTint(float duration)
	{
		FlashTint temp = obtain(FlashTint.class);
		temp.duration = duration;
		return temp;
	}

	/**
	 * The seed and shotCount are stored as given. No random value is drawn here, so equal
	 * arguments produce identically configured ArrowAttack instances.
	 */
	public static ArrowAttack createArrowAttack(float startX, float startY, float targetX, float targetY, long seed, int shotCount)
	{
		ArrowAttack temp = obtain(ArrowAttack.class);
		temp.startX = startX;
		temp.startY = startY;
		temp.targetX = targetX;
		temp.targetY = targetY;
		temp.seed = seed;
		temp.shotCount = shotCount;
		return temp;
	}

	/**
	 * radius is an int while interval, stunTime and duration are floats. A fractional radius must
	 * be rounded by the caller before this call.
	 */
	public static ParkSpellAction spellMarch(long damage, String attackAnim, float interval, float stunTime, int skillId, float duration, boolean chained, int radius)
	{
		ParkSpellAction temp = obtain(ParkSpellAction.class);
		temp.interval = interval;
		temp.damage = damage;
		temp.skillId = skillId;
		temp.stunTime = stunTime;
		temp.attackAnim = attackAnim;
		temp.duration = duration;
		temp.chained = chained;
		temp.radius = radius;
		return temp;
	}

	/**
	 * Position arrives as floats but width and height as ints. effectName is stored without lookup
	 * or validation.
	 */
	public static SlowField createBlackHole(String effectName, float duration, float tickAmount, float drainRate, float x, float y, int width, int height, SortableList<Entity> targets)
	{
		SlowField temp = obtain(SlowField.class);
		temp.drainRate = drainRate;
		temp.duration = duration;
		temp.tickAmount = tickAmount;
		temp.x = x;
		temp.y = y;
		temp.width = width;
		temp.height = height;
		temp.effectName = effectName;
		temp.targets = targets;
		return temp;
	}

	/**
	 * Only the delay is set on the TimedHitBehavior.
	 */
	public static TimedHitBehavior createTimedHitBehavior(float delay)
	{
		TimedHitBehavior temp = obtain(TimedHitBehavior.class);
		temp.delay = delay;
		return temp;
	}

	/**
	 * Sets stun delay, speed, damage and the shared target list on a PierceBeamAction.
	 */
	public static PierceBeamAction stormFlight(float stunDelay, float speed, long damage, SortableList<Entity> targets)
	{
		PierceBeamAction temp = obtain(PierceBeamAction.class);
		temp.speed = speed;
		temp.damage = damage;
		temp.stunDelay = stunDelay;
		temp.targets = targets;
		return temp;
	}

	/**
	 * Links a LevelInfo record and a target Entity to the task by reference. The isRecycle flag is
	 * stored unchanged.
	 */
	public static OrbReturnSkill createSeekerTask(float duration, LevelInfo orb, Entity target, boolean isRecycle)
	{
		OrbReturnSkill temp = obtain(OrbReturnSkill.class);
		temp.duration = duration;
		temp.orb = orb;
		temp.target = target;
		temp.isRecycle = isRecycle;
		return temp;
	}

	/**
	 * mapX and mapY are longs, unlike the float coordinates used elsewhere in this class. They are
	 * stored without conversion.
	 */
	public static SparkSpawnBehavior createBurstTask(float spawnRange, int spawnCount, long mapX, long mapY, float initialDelay)
	{
		SparkSpawnBehavior temp = obtain(SparkSpawnBehavior.class);
		temp.spawnRange = spawnRange;
		temp.spawnCount = spawnCount;
		temp.initialDelay = initialDelay;
		temp.mapX = mapX;
		temp.mapY = mapY;
		return temp;
	}

	/**
	 * attackInfo is a table record held by reference. variant, startOffset, delay and speed are
	 * plain values.
	 */
	public static SineShotSkill createSineShotSkill(LevelInfo attackInfo, int variant, float startOffset, float delay, float speed)
	{
		SineShotSkill temp = obtain(SineShotSkill.class);
		temp.attackInfo = attackInfo;
		temp.startOffset = startOffset;
		temp.delay = delay;
		temp.speed = speed;
		temp.variant = variant;
		return temp;
	}

	public static SummonEffectBehavior createSummonEffectBehavior(float spawnX, float spawnY)
	{
		SummonEffectBehavior temp = obtain(SummonEffectBehavior.class);
		temp.spawnX = spawnX;
		temp.spawnY = spawnY;
		return temp;
	}

	/**
	 * Sets the start point, duration and a LevelInfo reference on a RecycleOrbSkill.
	 */
	public static RecycleOrbSkill createRecycleOrbSkill(LevelInfo effectInfo, float startX, float startY, float duration)
	{
		RecycleOrbSkill temp = obtain(RecycleOrbSkill.class);
		temp.duration = duration;
		temp.effectInfo = effectInfo;
		temp.startX = startX;
		temp.startY = startY;
		return temp;
	}

	/**
	 * This is one of two overloads named obtainSpell. The five-argument form returns a
	 * LightningSkill and the eight-argument form further down returns an OrbMissile; Java chooses
	 * between them from the argument list at compile time.
	 */
	public static LightningSkill obtainSpell(float duration, float interval, float range, long damage, int groupId)
	{
		LightningSkill temp = obtain(LightningSkill.class);
		temp.damage = damage;
		temp.duration = duration;
		temp.groupId = groupId;
		temp.interval = interval;
		temp.range = range;
		return temp;
	}

	public static GlobalBuffSkill createGlobalBuffSkill(float buffAmount)
	{
		GlobalBuffSkill temp = obtain(GlobalBuffSkill.class);
		temp.buffAmount = buffAmount;
		return temp;
	}

	/**
	 * Configures a LeapSkill with a start point, a target point, an impact radius, a knockback
	 * amount and a group id. All nine arguments are copied unchanged.
	 */
	public static LeapSkill dropStrike(float duration, float startX, float startY, float targetX, float targetY, long damage, float radius, int groupId, float knockback)
	{
		LeapSkill temp = obtain(LeapSkill.class);
		temp.damage = damage;
		temp.duration = duration;
		temp.groupId = groupId;
		temp.radius = radius;
		temp.startX = startX;
		temp.startY = startY;
		temp.targetX = targetX;
		temp.targetY = targetY;
		temp.knockback = knockback;
		return temp;
	}

	public static SpeedAuraSkill createSpeedAuraSkill(float speedBonus)
	{
		SpeedAuraSkill temp = obtain(SpeedAuraSkill.class);
		temp.speedBonus = speedBonus;
		return temp;
	}

	/**
	 * Despite the name, this returns a SealShieldSkill. It copies lifetime, center, offset, tilt
	 * and scroll values and the group index.
	 */
	public static SealShieldSkill obtainPunch(float lifetime, float centerX, float centerY, float offsetStep, float scrollSpeed, float tiltStep, int groupIndex)
	{
		SealShieldSkill temp = obtain(SealShieldSkill.class);
		temp.lifetime = lifetime;
		temp.groupIndex = groupIndex;
		temp.centerX = centerX;
		temp.centerY = centerY;
		temp.offsetStep = offsetStep;
		temp.tiltStep = tiltStep;
		temp.scrollSpeed = scrollSpeed;
		return temp;
	}

	public static AddWeightBuff slowAura(float amount)
	{
		AddWeightBuff temp = obtain(AddWeightBuff.class);
		temp.amount = amount;
		return temp;
	}

	/**
	 * startTime is a long, while hitRange and knockback are floats. groupIndex is an int passed
	 * through.
	 */
	public static PunchShieldSkill createPunchShieldSkill(long startTime, float hitRange, float knockback, int groupIndex)
	{
		PunchShieldSkill temp = obtain(PunchShieldSkill.class);
		temp.startTime = startTime;
		temp.knockback = knockback;
		temp.groupIndex = groupIndex;
		temp.hitRange = hitRange;
		return temp;
	}

	/**
	 * Only the amount is set on the AccumulateRegen.
	 */
	public static AccumulateRegen createAccumulateRegen(float amount)
	{
		AccumulateRegen temp = obtain(AccumulateRegen.class);
		temp.amount = amount;
		return temp;
	}

	/**
	 * speed is a long here, unlike the float speeds most movement tasks in this class take.
	 */
	public static VestigeFireSkill createVestigeFireSkill(float lifetime, float spawnInterval, long speed)
	{
		VestigeFireSkill temp = obtain(VestigeFireSkill.class);
		temp.speed = speed;
		temp.lifetime = lifetime;
		temp.spawnInterval = spawnInterval;
		return temp;
	}

	public static ShiftAllAction createShiftAllAction(float amount)
	{
		ShiftAllAction temp = obtain(ShiftAllAction.class);
		temp.amount = amount;
		return temp;
	}

	/**
	 * The offsets are stored as given, relative to whatever origin MissileAttack uses. The target
	 * list is shared.
	 */
	public static MissileAttack createMissileAttack(float offsetX, float offsetY, long damage, SortableList<Entity> targets)
	{
		MissileAttack temp = obtain(MissileAttack.class);
		temp.offsetX = offsetX;
		temp.offsetY = offsetY;
		temp.damage = damage;
		temp.targets = targets;
		return temp;
	}

	public static SlideAction createSlideAction(float targetX, float duration)
	{
		SlideAction temp = obtain(SlideAction.class);
		temp.duration = duration;
		temp.targetX = targetX;
		return temp;
	}

	public static SealShield obtainWave(float x, float y, float width, float height, float bonus, float curse, SortableList<Entity> targets)
	{
		SealShield temp = obtain(SealShield.class);
		temp.x = x;
		temp.y = y;
		temp.duration = curse;
		temp.width = width;
		temp.height = height;
		temp.bonus = bonus;
		temp.targets = targets;
		return temp;
	}

	/**
	 * The seed is passed in so the puff layout can be reproduced from the same inputs. count is
	 * stored unchanged.
	 */
	public static SmokePuffAction createSmokePuffAction(float posX, float posY, float duration, long seed, int count)
	{
		SmokePuffAction temp = obtain(SmokePuffAction.class);
		temp.posX = posX;
		temp.posY = posY;
		temp.duration = duration;
		temp.seed = seed;
		temp.count = count;
		return temp;
	}

	/**
	 * Takes both a long damage and a float dropDamage and stores them in separate fields.
	 * hasGoddess and hitCount are passed straight through.
	 */
	public static RainAction createRainTask(float duration, long damage, float fallSpeed, float spread, float dropDamage, SortableList<Entity> targets, int dropCount, boolean hasGoddess,
		int hitCount)
	{
		RainAction temp = obtain(RainAction.class);
		temp.dropDamage = dropDamage;
		temp.damage = damage;
		temp.duration = duration;
		temp.spread = spread;
		temp.targets = targets;
		temp.dropCount = dropCount;
		temp.hasGoddess = hasGoddess;
		temp.hitCount = hitCount;
		temp.fallSpeed = fallSpeed;
		return temp;
	}

	/**
	 * maxCount is stored without a lower bound, so zero or a negative value reaches the
	 * AttackSkill as given.
	 */
	public static AttackSkill createAttackSkill(float interval, long damage, int maxCount)
	{
		AttackSkill temp = obtain(AttackSkill.class);
		temp.interval = interval;
		temp.damage = damage;
		temp.maxCount = maxCount;
		return temp;
	}

	public static CasterAction createCasterAction(float duration, float range, long damage)
	{
		CasterAction temp = obtain(CasterAction.class);
		temp.duration = duration;
		temp.damage = damage;
		temp.range = range;
		return temp;
	}

	/**
	 * Sets no fields at all. The returned ChargeSkill2 holds whatever state the pooled instance
	 * has.
	 */
	public static ChargeSkill2 createChargeSkill2()
	{
		return obtain(ChargeSkill2.class);
	}

	/**
	 * The reward Card is held by reference, not copied.
	 */
	public static MagicBoxAction dropChest(Card reward)
	{
		MagicBoxAction temp = obtain(MagicBoxAction.class);
		temp.reward = reward;
		return temp;
	}

	/**
	 * The Music handle is stored by reference. The factory neither plays nor stops it.
	 */
	public static MusicEffect createBackgroundEffect(float duration, Music music)
	{
		MusicEffect temp = obtain(MusicEffect.class);
		temp.duration = duration;
		temp.music = music;
		return temp;
	}

	/**
	 * range and knockback are ints, while speed is a float. returning is stored as given.
	 */
	public static BouncingTrapSkill flyingBlade(float speed, long damage, int range, int knockback, boolean returning)
	{
		BouncingTrapSkill temp = obtain(BouncingTrapSkill.class);
		temp.damage = damage;
		temp.speed = speed;
		temp.range = range;
		temp.knockback = knockback;
		temp.returning = returning;
		return temp;
	}

	/**
	 * Returns a CollisionPushAction whose only configured value is limit.
	 */
	public static CollisionPushAction walkTo(float limit)
	{
		CollisionPushAction temp = obtain(CollisionPushAction.class);
		temp.limit = limit;
		return temp;
	}

	/**
	 * duration is a long and damage an int here, the reverse of many other factories. A long
	 * damage value has to be narrowed by the caller before it can be passed.
	 */
	public static DelayedDamageSkill cloneAttack(float delay, float interval, long duration, int damage, int hitCount, boolean chained, SortableList<Entity> targets)
	{
		DelayedDamageSkill temp = obtain(DelayedDamageSkill.class);
		temp.damage = damage;
		temp.duration = duration;
		temp.delay = delay;
		temp.interval = interval;
		temp.hitCount = hitCount;
		temp.targets = targets;
		temp.chained = chained;
		return temp;
	}

	/**
	 * ease is an Interpolation held by reference.
	 */
	public static AngleTween createInterpEffect(float jumpDistance, float duration, Interpolation ease)
	{
		AngleTween temp = obtain(AngleTween.class);
		temp.jumpDistance = jumpDistance;
		temp.duration = duration;
		temp.ease = ease;
		return temp;
	}

	/**
	 * queue is a varargs list of animation names. Calling this with no names yields an action
	 * whose queue is empty.
	 */
	public static AnimationQueueAction createAnimationQueueAction(int slot, float delay, float maxDistance, String... queue)
	{
		AnimationQueueAction temp = obtain(AnimationQueueAction.class);
		temp.delay = delay;
		temp.maxDistance = maxDistance;
		temp.slot = slot;
		// Clearing comes first because a recycled action may still hold names from an earlier use;
		// without it, old entries would come before the new ones.
		temp.queue.clear();
		// Both a null array, possible when the caller passes an explicit null, and a zero-length
		// array skip addAll and leave the queue empty.
		if (queue != null && queue.length > 0)
		{
			temp.queue.addAll(queue);
		}
		return temp;
	}

	public static DigDown holdAt(float depth)
	{
		DigDown temp = obtain(DigDown.class);
		temp.depth = depth;
		return temp;
	}

	/**
	 * Only the flipped flag is set.
	 */
	public static BounceAction floatUp(boolean flipped)
	{
		BounceAction temp = obtain(BounceAction.class);
		temp.flipped = flipped;
		return temp;
	}
	
	/**
	 * kind is an int selector stored unchanged. target is an Entity reference.
	 */
	public static OrbRecycleBehavior obtainHitTask(Entity target, int kind, float startX, float startY, float duration)
	{
		OrbRecycleBehavior temp = obtain(OrbRecycleBehavior.class);
		temp.kind = kind;
		temp.startX = startX;
		temp.startY = startY;
		temp.target = target;
		temp.duration = duration;
		return temp;
	}

	/**
	 * Returns a pooled FadeOut with only its duration set.
	 */
	public static FadeOut criticalPop(float duration)
	{
		FadeOut temp = obtain(FadeOut.class);
		temp.duration = duration;
		return temp;
	}

	/**
	 * color is packed into a long and stored as given.
	 */
	public static PuffBehavior createPuffBehavior(float lifetime, long color, float scale)
	{
		PuffBehavior temp = obtain(PuffBehavior.class);
		temp.lifetime = lifetime;
		temp.color = color;
		temp.scale = scale;
		return temp;
	}

	/**
	 * The Bullet record is stored by reference. mirrored and ownerId are copied unchanged.
	 */
	public static TargetedSkill bulletFlight(Bullet data, long startTime, int ownerId, boolean mirrored)
	{
		TargetedSkill temp = obtain(TargetedSkill.class);
		temp.data = data;
		temp.startTime = startTime;
		temp.ownerId = ownerId;
		temp.mirrored = mirrored;
		return temp;
	}

	/**
	 * Parameters arrive with radiusY first and radiusX last. Each is assigned to its own field by
	 * name, so callers must keep that order.
	 */
	public static BladeSpin curveBlade(float radiusY, float centerX, float centerY, float targetX, float targetY, float radiusX, long hitSeed, int hitType)
	{
		BladeSpin temp = obtain(BladeSpin.class);
		temp.radiusY = radiusY;
		temp.centerX = centerX;
		temp.centerY = centerY;
		temp.targetX = targetX;
		temp.targetY = targetY;
		temp.hitSeed = hitSeed;
		temp.hitType = hitType;
		temp.radiusX = radiusX;
		return temp;
	}

	/**
	 * count and time are stored as given, with no minimum enforced.
	 */
	public static CountedSkill createCountedSkill(int count, long time)
	{
		CountedSkill temp = obtain(CountedSkill.class);
		temp.count = count;
		temp.time = time;
		return temp;
	}

	/**
	 * Sets no fields. The ScaleFade comes back exactly as the pool held it.
	 */
	public static ScaleFade fadeOut()
	{
		return obtain(ScaleFade.class);
	}

	/**
	 * hitFlags is an int stored unchanged. tag is a long copied through.
	 */
	public static ArcMoveBehavior obtainMissileMove(float duration, float arcX, float arcY, float angleOffset, int hitFlags, long tag, Interpolation interpolation)
	{
		ArcMoveBehavior temp = obtain(ArcMoveBehavior.class);
		temp.duration = duration;
		temp.arcX = arcX;
		temp.arcY = arcY;
		temp.tag = tag;
		temp.angleOffset = angleOffset;
		temp.interpolation = interpolation;
		temp.hitFlags = hitFlags;
		return temp;
	}

	/**
	 * The Runnable is stored, not run. blendTime and duration are kept in separate fields.
	 */
	public static AnimateAndRunAction createSkillEffect(float duration, String animation, float blendTime, Runnable callback)
	{
		AnimateAndRunAction temp = obtain(AnimateAndRunAction.class);
		temp.animation = animation;
		temp.duration = duration;
		temp.callback = callback;
		temp.blendTime = blendTime;
		return temp;
	}

	/**
	 * ownerType is an int and explodes a flag, both stored unchanged.
	 */
	public static BarlongBlast petRun(long damage, SortableList<Entity> targets, int ownerType, boolean explodes)
	{
		BarlongBlast temp = obtain(BarlongBlast.class);
		temp.damage = damage;
		temp.targets = targets;
		temp.ownerType = ownerType;
		temp.explodes = explodes;
		return temp;
	}

	/**
	 * rewardType is an int stored unchanged. target is an Entity reference.
	 */
	public static ArcFlyBehavior createAttackTask(float duration, int rewardType, Entity target)
	{
		ArcFlyBehavior temp = obtain(ArcFlyBehavior.class);
		temp.duration = duration;
		temp.target = target;
		temp.rewardType = rewardType;
		return temp;
	}

	/**
	 * Stores a start point, an end point, a duration, a long start time and a shared target list.
	 */
	public static MeteorStrike arcThrow(float startX, float startY, float endX, float endY, float duration, long startTime, SortableList<Entity> targets)
	{
		MeteorStrike temp = obtain(MeteorStrike.class);
		temp.startX = startX;
		temp.startY = startY;
		temp.endX = endX;
		temp.endY = endY;
		temp.duration = duration;
		temp.startTime = startTime;
		temp.targets = targets;
		return temp;
	}

	/**
	 * Returns a BezierMoveAction with no fields set.
	 */
	public static BezierMoveAction chestIdle()
	{
		return obtain(BezierMoveAction.class);
	}

	/**
	 * Despite its name, ItemTable is used here as a pooled task. value is an untyped Object
	 * reference stored as given.
	 */
	public static ItemTable delayedAction(float delay, int count, long time, Object value)
	{
		ItemTable temp = obtain(ItemTable.class);
		temp.delay = delay;
		temp.count = count;
		temp.value = value;
		temp.time = time;
		return temp;
	}

	/**
	 * Returns a DropSpawner from another package. It is still pooled here because obtain's type
	 * bound requires it to extend BaseTask.
	 */
	public static DropSpawner arcMove(float x, float y, float angle, float speed, float acceleration, float lifetime, long time)
	{
		DropSpawner temp = obtain(DropSpawner.class);
		temp.x = x;
		temp.y = y;
		temp.angle = angle;
		temp.speed = speed;
		temp.acceleration = acceleration;
		temp.lifetime = lifetime;
		temp.time = time;
		return temp;
	}

	/**
	 * effectId and power are ints. reverse is stored as given.
	 */
	public static WaveSkillAction sweepLine(float rangeX, int power, int effectId, boolean reverse)
	{
		WaveSkillAction temp = obtain(WaveSkillAction.class);
		temp.effectId = effectId;
		temp.rangeX = rangeX;
		temp.power = power;
		temp.reverse = reverse;
		return temp;
	}

	/**
	 * onFinish is stored but not called here.
	 */
	public static DelayTask delayed(float duration, Runnable onFinish)
	{
		DelayTask temp = obtain(DelayTask.class);
		temp.duration = duration;
		temp.onFinish = onFinish;
		return temp;
	}

	/**
	 * Sets damage, spawn point and interval on a SnakeBomb.
	 */
	public static SnakeBomb createSnakeBomb(long damage, float spawnX, float spawnY, float interval)
	{
		SnakeBomb temp = obtain(SnakeBomb.class);
		temp.damage = damage;
		temp.spawnX = spawnX;
		temp.spawnY = spawnY;
		temp.interval = interval;
		return temp;
	}

	/**
	 * Only minX is set.
	 */
	public static RushSkill2 chargeAt(float minX)
	{
		RushSkill2 temp = obtain(RushSkill2.class);
		temp.minX = minX;
		return temp;
	}

	/**
	 * soundName is stored as a plain string. rewardAmount is a float.
	 */
	public static DelayedEffect timedAction(float delay, String soundName, float rewardAmount)
	{
		DelayedEffect temp = obtain(DelayedEffect.class);
		temp.delay = delay;
		temp.rewardAmount = rewardAmount;
		temp.soundName = soundName;
		return temp;
	}

	/**
	 * TimedBehavior comes from another package and goes through the same per-class pool as the
	 * skill tasks.
	 */
	public static TimedBehavior createTimedBehavior(float timeLimit)
	{
		TimedBehavior temp = obtain(TimedBehavior.class);
		temp.timeLimit = timeLimit;
		return temp;
	}

	/**
	 * Takes a Bullet record, a base damage, a shared target list, a team int, an enhanced flag and
	 * a level int, all stored unchanged.
	 */
	public static TargetedSpellEffect heroBulletFlight(Bullet spellData, long baseDamage, SortableList<Entity> targets, int team, boolean enhanced, int level)
	{
		TargetedSpellEffect temp = obtain(TargetedSpellEffect.class);
		temp.baseDamage = baseDamage;
		temp.spellData = spellData;
		temp.targets = targets;
		temp.team = team;
		temp.enhanced = enhanced;
		temp.level = level;
		return temp;
	}

	/**
	 * Sets damage, speed, the strike box size and force.
	 */
	public static AreaStrike scatter(long damage, float speed, float width, float height, float force)
	{
		AreaStrike temp = obtain(AreaStrike.class);
		temp.damage = damage;
		temp.speed = speed;
		temp.width = width;
		temp.height = height;
		temp.force = force;
		return temp;
	}


	/**
	 * 任务对象池：从池中取出任务并记录其所属的池，以便用完后归还
	 */
	public static <T extends BaseTask> T obtain(Class<T> type)
	{
		// Pools.get keeps one pool per class and creates it on first request. The 10000 limit
		// applies only when that pool is created, and it caps how many freed objects are retained,
		// not how many can be handed out.
		Pool<T> pool = Pools.get(type, 10000);
		// obtain hands back a stored free instance if there is one; otherwise the reflection-based
		// pool builds a new one, which needs a no-argument constructor it can reach.
		T task = pool.obtain();
		// setPool runs on every obtain, including for recycled instances, so the task always
		// refers to the pool it just came from.
		task.setPool(pool);
		return task;
	}
	/**
	 * target and effectInfo are held by reference. duration is a float.
	 */
	public static TargetBuffSkill createTargetBuffSkill(Entity target, LevelInfo effectInfo, float duration)
	{
		TargetBuffSkill temp = obtain(TargetBuffSkill.class);
		temp.target = target;
		temp.effectInfo = effectInfo;
		temp.duration = duration;
		return temp;
	}
	public static GemDive createGemDive(long damage)
	{
		GemDive temp = obtain(GemDive.class);
		temp.damage = damage;
		return temp;
	}

	/**
	 * level and skillIndex are ints, while time is a long.
	 */
	public static CloneSkillAction obtainLaneShot(float duration, float delay, int level, int skillIndex, long time)
	{
		CloneSkillAction temp = obtain(CloneSkillAction.class);
		temp.duration = duration;
		temp.skillIndex = skillIndex;
		temp.delay = delay;
		temp.level = level;
		temp.time = time;
		return temp;
	}

	/**
	 * GreenDropEffect shares the items list with the caller.
	 */
	public static GreenDropEffect createMissTask(float duration, float scale, float resetInterval, SortableList<Entity> items)
	{
		GreenDropEffect temp = obtain(GreenDropEffect.class);
		temp.duration = duration;
		temp.items = items;
		temp.resetInterval = resetInterval;
		temp.scale = scale;
		return temp;
	}
	
	public static BulletStormAction createBulletStormAction(float speed)
	{
		BulletStormAction temp = obtain(BulletStormAction.class);
		temp.speed = speed;
		return temp;
	}
	
	/**
	 * Sets a delay and a target point on a DelayedMoveAction.
	 */
	public static DelayedMoveAction obtainMoveTo(float delay, float targetX, float targetY)
	{
		DelayedMoveAction temp = obtain(DelayedMoveAction.class);
		temp.delay = delay;
		temp.targetX = targetX;
		temp.targetY = targetY;
		return temp;
	}

	/**
	 * Despite its name, this returns a ChargeSkill. It copies the center, radius, force, stun
	 * time, damage and the shared targets.
	 */
	public static ChargeSkill bladeProjectile(float delay, float centerX, float centerY, float radius, float force, float stunTime, long damage, SortableList<Entity> targets)
	{
		ChargeSkill temp = obtain(ChargeSkill.class);
		temp.delay = delay;
		temp.centerX = centerX;
		temp.centerY = centerY;
		temp.radius = radius;
		temp.force = force;
		temp.stunTime = stunTime;
		temp.damage = damage;
		temp.targets = targets;
		return temp;
	}

	/**
	 * skillId is an int stored unchanged.
	 */
	public static DiveBombAction flyToLine(float targetX, float targetY, SortableList<Entity> targets, long damage, int skillId)
	{
		DiveBombAction temp = obtain(DiveBombAction.class);
		temp.damage = damage;
		temp.targetX = targetX;
		temp.targetY = targetY;
		temp.targets = targets;
		temp.skillId = skillId;
		return temp;
	}

	/**
	 * targetRange is an int, while duration is a float.
	 */
	public static JumpBehavior obtainLineJump(float duration, int targetRange)
	{
		JumpBehavior temp = obtain(JumpBehavior.class);
		temp.duration = duration;
		temp.targetRange = targetRange;
		return temp;
	}

	/**
	 * Both duration and startTime are longs. skillData is a PetRecord held by reference.
	 */
	public static SmokeEffect createSmokeEffect(PetRecord skillData, long duration, long startTime)
	{
		SmokeEffect temp = obtain(SmokeEffect.class);
		temp.skillData = skillData;
		temp.duration = duration;
		temp.startTime = startTime;
		return temp;
	}

	/**
	 * The parameters come in the order in, out, hold, but the fields are set by name. A caller
	 * that assumes in, hold, out would swap the hold and fade-out times.
	 */
	public static FadeBehavior popIn(float inDuration, float outDuration, float holdDuration, Interpolation interpolation)
	{
		FadeBehavior temp = obtain(FadeBehavior.class);
		temp.inDuration = inDuration;
		temp.holdDuration = holdDuration;
		temp.outDuration = outDuration;
		temp.interpolation = interpolation;
		return temp;
	}
	/**
	 * Returns an ApproachBehavior with no fields set.
	 */
	public static ApproachBehavior createApproachBehavior()
	{
		return obtain(ApproachBehavior.class);
	}

	/**
	 * Copies the lifetime, a position, the spawn interval, three drain or slow rates and the
	 * shared targets.
	 */
	public static DemonBuffSkill createDemonBuffSkill(float lifetime, float x, float y, float spawnInterval, float manaDrain, float slowRate, float hpDrainRate, SortableList<Entity> targets)
	{
		DemonBuffSkill temp = obtain(DemonBuffSkill.class);
		temp.lifetime = lifetime;
		temp.x = x;
		temp.y = y;
		temp.spawnInterval = spawnInterval;
		temp.manaDrain = manaDrain;
		temp.slowRate = slowRate;
		temp.hpDrainRate = hpDrainRate;
		temp.targets = targets;
		return temp;
	}


	/**
	 * Shorthand for createDelayedFadeEffect with removeOnFinish fixed to true.
	 */
	public static DelayedFadeBehavior fadeTween(float duration, float delay, Interpolation interpolation)
	{
		return createDelayedFadeEffect(true, duration, delay, interpolation);
	}

	public static MultiCutSkill obtainMultiCut(long damage, float speed, int count)
	{
		MultiCutSkill temp = obtain(MultiCutSkill.class);
		temp.damage = damage;
		temp.speed = speed;
		temp.count = count;
		return temp;
	}

	/**
	 * count is a float here and is stored without rounding.
	 */
	public static CannonShot createCannonShot(long damage, float interval, float count)
	{
		CannonShot temp = obtain(CannonShot.class);
		temp.damage = damage;
		temp.interval = interval;
		temp.count = count;
		return temp;
	}

	/**
	 * Both fadeTween and direct callers end up here.
	 */
	public static DelayedFadeBehavior createDelayedFadeEffect(boolean removeOnFinish, float duration, float delay, Interpolation interpolation)
	{
		DelayedFadeBehavior temp = obtain(DelayedFadeBehavior.class);
		temp.removeOnFinish = removeOnFinish;
		temp.duration = duration;
		temp.delay = delay;
		temp.interpolation = interpolation;
		return temp;
	}

	/**
	 * damageValue is a long. forward is stored as given.
	 */
	public static RushAttackSkill obtainSlash(float startX, long damageValue, boolean forward)
	{
		RushAttackSkill temp = obtain(RushAttackSkill.class);
		temp.startX = startX;
		temp.forward = forward;
		temp.damageValue = damageValue;
		return temp;
	}

	/**
	 * mode is an int stored unchanged. effectName and soundName are plain strings.
	 */
	public static SpellEffectAction createFallSpell(float startX, float startY, float targetX, float targetY, float radius, float duration, long damage, String effectName,
		String soundName, SortableList<Entity> targets, int mode)
	{
		SpellEffectAction temp = obtain(SpellEffectAction.class);
		temp.startX = startX;
		temp.startY = startY;
		temp.targetX = targetX;
		temp.targetY = targetY;
		temp.radius = radius;
		temp.duration = duration;
		temp.damage = damage;
		temp.effectName = effectName;
		temp.soundName = soundName;
		temp.targets = targets;
		temp.mode = mode;
		return temp;
	}

	public static BezierMoveSkill createBezierMoveSkill(float duration)
	{
		BezierMoveSkill temp = obtain(BezierMoveSkill.class);
		temp.duration = duration;
		return temp;
	}

	/**
	 * Sets damage, knockback and hit radius on a SomersaultSkill.
	 */
	public static SomersaultSkill somersault(long damageValue, float knockback, float hitRadius)
	{
		SomersaultSkill temp = obtain(SomersaultSkill.class);
		temp.damageValue = damageValue;
		temp.knockback = knockback;
		temp.hitRadius = hitRadius;
		return temp;
	}

	/**
	 * Takes an x, y position, the shared targets and a damage value.
	 */
	public static SwordStrikeAction createYEffect(float x, float y, SortableList<Entity> targets, long damage)
	{
		SwordStrikeAction temp = obtain(SwordStrikeAction.class);
		temp.x = x;
		temp.y = y;
		temp.targets = targets;
		temp.damage = damage;
		return temp;
	}

	/**
	 * The offsets are stored as given. target is an Entity reference.
	 */
	public static FollowTargetSkill followTarget(Entity target, float offsetX, float offsetY)
	{
		FollowTargetSkill temp = obtain(FollowTargetSkill.class);
		temp.offsetX = offsetX;
		temp.offsetY = offsetY;
		temp.target = target;
		return temp;
	}

	/**
	 * targetType is an int. attackInterval and lifetime are floats.
	 */
	public static CloneSkill swordCloneRun(float lifetime, long damage, float speed, float attackInterval, int targetType)
	{
		CloneSkill temp = obtain(CloneSkill.class);
		temp.attackInterval = attackInterval;
		temp.damage = damage;
		temp.lifetime = lifetime;
		temp.targetType = targetType;
		temp.speed = speed;
		return temp;
	}

	/**
	 * scale is not stored itself; it only sets the width of the area. reduceAmount and addAmount
	 * go into separate fields.
	 */
	public static SmokeCloudAction createPowerBolt(float duration, float reduceAmount, float addAmount, float centerX, float centerY, float scale, int count)
	{
		SmokeCloudAction temp = obtain(SmokeCloudAction.class);
		temp.duration = duration;
		temp.addAmount = addAmount;
		temp.reduceAmount = reduceAmount;
		temp.count = count;
		// 区域宽度随缩放增大，高度固定为 360，以中心点定位
		float width = (scale+1)*400;
		// For example, scale 0.5 gives width 600, so a center of (1000, 500) gives a box from x
		// 700 to 1300 and y 320 to 680. Scale -1 gives zero width, and anything lower gives a
		// negative width.
		temp.area.set(centerX-width/2, centerY-180, width, 360);
		return temp;
	}

	/**
	 * Despite its name, this returns a GearBounceSkill. speedGrowth, bounceCount and lastType are
	 * stored as given.
	 */
	public static GearBounceSkill createTimedMove(long damage, float speedGrowth, float speed, int bounceCount, int lastType)
	{
		GearBounceSkill temp = obtain(GearBounceSkill.class);
		temp.speed = speed;
		temp.damage = damage;
		temp.bounceCount = bounceCount;
		temp.lastType = lastType;
		temp.speedGrowth = speedGrowth;
		return temp;
	}

	/**
	 * targetCount is an int stored unchanged.
	 */
	public static TitansSkill titans(float radius, long damage, int targetCount)
	{
		TitansSkill temp = obtain(TitansSkill.class);
		temp.damage = damage;
		temp.targetCount = targetCount;
		temp.radius = radius;
		return temp;
	}

	public static FireballAction createFireballAction(float duration, float spawnInterval, long seed)
	{
		FireballAction temp = obtain(FireballAction.class);
		temp.seed = seed;
		temp.duration = duration;
		temp.spawnInterval = spawnInterval;
		return temp;
	}

	/**
	 * Copies ten arguments into a ProjectileSweep, including a group int and an Interpolation held
	 * by reference.
	 */
	public static ProjectileSweep obtainArcMove(float startX, float startY, float targetX, float targetY, float duration, float radius, float riseSpeed, int group, long damage, Interpolation interpolation)
	{
		ProjectileSweep temp = obtain(ProjectileSweep.class);
		temp.damage = damage;
		temp.duration = duration;
		temp.interpolation = interpolation;
		temp.radius = radius;
		temp.riseSpeed = riseSpeed;
		temp.startX = startX;
		temp.startY = startY;
		temp.targetX = targetX;
		temp.targetY = targetY;
		temp.group = group;
		return temp;
	}

	/**
	 * attackIndex and hitCount are ints stored unchanged.
	 */
	public static SwordmanCharge obtainDash(float targetX, float targetY, float duration, long damage, int attackIndex, int hitCount)
	{
		SwordmanCharge temp = obtain(SwordmanCharge.class);
		temp.damage = damage;
		temp.duration = duration;
		temp.targetX = targetX;
		temp.targetY = targetY;
		temp.hitCount = hitCount;
		temp.attackIndex = attackIndex;
		return temp;
	}

	public static GreenBlockEffect missEffect(float lifetime, float duration, SortableList<Entity> items)
	{
		GreenBlockEffect temp = obtain(GreenBlockEffect.class);
		temp.lifetime = lifetime;
		temp.duration = duration;
		temp.items = items;
		return temp;
	}

	public static MarchAndAttack rangedAttack(float attackInterval)
	{
		MarchAndAttack temp = obtain(MarchAndAttack.class);
		temp.attackInterval = attackInterval;
		return temp;
	}

	/**
	 * limit is not a parameter. It is read from GameData.panelWidthF when this runs.
	 */
	public static SwordmanBehavior towerBehavior(UpgradeLevel target)
	{
		SwordmanBehavior temp = obtain(SwordmanBehavior.class);
		temp.target = target;
		// The value is copied, so a later change to panelWidthF does not reach tasks that were
		// already created.
		temp.limit = GameData.panelWidthF;
		return temp;
	}

	/**
	 * count and direction are ints. minX, maxX, y, spacing and scale are floats.
	 */
	public static FireWallSkill2 fireTrail(float minX, float maxX, float y, float scale, long damage, float spacing, SortableList<Entity> targets, int count, int direction)
	{
		FireWallSkill2 temp = obtain(FireWallSkill2.class);
		temp.minX = minX;
		temp.maxX = maxX;
		temp.y = y;
		temp.damage = damage;
		temp.scale = scale;
		temp.targets = targets;
		temp.count = count;
		temp.spacing = spacing;
		temp.direction = direction;
		return temp;
	}

	public static GoddessMissileAction createGoddessMissileAction(float duration, float interval, float range, long damage, SortableList<Entity> targets)
	{
		GoddessMissileAction temp = obtain(GoddessMissileAction.class);
		temp.duration = duration;
		temp.interval = interval;
		temp.damage = damage;
		temp.range = range;
		temp.targets = targets;
		return temp;
	}

	public static WhirlwindAction whirlwind(float duration, float hitInterval, float range, long damage, int targetType, int maxHits)
	{
		WhirlwindAction temp = obtain(WhirlwindAction.class);
		temp.duration = duration;
		temp.hitInterval = hitInterval;
		temp.damage = damage;
		temp.range = range;
		temp.targetType = targetType;
		temp.maxHits = maxHits;
		// 命中次数达到 3 次及以上时才会频繁旋转
		temp.spinInterval = maxHits>=3 ? 0.3f : 100;
		return temp;
	}

	/**
	 * stepTime is a long. actors is the shared list.
	 */
	public static TimedEffectAction createAlienBlast(float duration, float speed, long stepTime, SortableList<Entity> actors, int maxHits, int count)
	{
		TimedEffectAction temp = obtain(TimedEffectAction.class);
		temp.duration = duration;
		temp.speed = speed;
		temp.stepTime = stepTime;
		temp.actors = actors;
		temp.maxHits = maxHits;
		temp.count = count;
		return temp;
	}

	public static BatSwarmAction createTimedDamage(int batCount, float spread, float spawnDuration, long seed)
	{
		BatSwarmAction temp = obtain(BatSwarmAction.class);
		temp.batCount = batCount;
		temp.seed = seed;
		temp.spawnDuration = spawnDuration;
		temp.spread = spread;
		return temp;
	}

	public static DelayedStopAction delayedStop(boolean hidden)
	{
		DelayedStopAction temp = obtain(DelayedStopAction.class);
		temp.hidden = hidden;
		return temp;
	}

	/**
	 * damage is a float here, unlike the long damage of most factories in this class.
	 */
	public static FireRainAction createFireRainAction(float centerX, float centerY, float duration, float tickInterval, float damage, SortableList<Entity> targets)
	{
		FireRainAction temp = obtain(FireRainAction.class);
		temp.centerX = centerX;
		temp.centerY = centerY;
		temp.damage = damage;
		temp.duration = duration;
		temp.tickInterval = tickInterval;
		temp.targets = targets;
		return temp;
	}

	public static WhirlwindSkill createWhirlwindSkill(float lifetime, float interval, float duration, long damage)
	{
		WhirlwindSkill temp = obtain(WhirlwindSkill.class);
		temp.damage = damage;
		temp.interval = interval;
		temp.lifetime = lifetime;
		temp.duration = duration;
		return temp;
	}

	/**
	 * Stores nine values, including a gravity, a trigger height and two strings for floating text
	 * and sound.
	 */
	public static CollisionAction snowballFlight(float speed, float angle, long damage, float gravity, float triggerY, SortableList<Entity> targets, boolean explodes, String floatText, String sound)
	{
		CollisionAction temp = obtain(CollisionAction.class);
		temp.speed = speed;
		temp.angle = angle;
		temp.damage = damage;
		temp.gravity = gravity;
		temp.triggerY = triggerY;
		temp.targets = targets;
		temp.explodes = explodes;
		temp.floatText = floatText;
		temp.sound = sound;
		return temp;
	}

	public static LightningAction createTargetedShot(float duration, float interval, float startOffset, long lastHitTime, SortableList<Entity> targets, int hitCount, int baseType)
	{
		LightningAction temp = obtain(LightningAction.class);
		temp.duration = duration;
		temp.interval = interval;
		temp.lastHitTime = lastHitTime;
		temp.startOffset = startOffset;
		temp.targets = targets;
		temp.hitCount = hitCount;
		// The baseType argument ends up in the variant field.
		temp.variant = baseType;
		return temp;
	}

	public static IceSpikeSkill dragonSoul(long damage, float reach, float duration, float startX, float endX, SortableList<Entity> targets)
	{
		IceSpikeSkill temp = obtain(IceSpikeSkill.class);
		temp.damage = damage;
		temp.reach = reach;
		temp.duration = duration;
		temp.startX = startX;
		temp.endX = endX;
		temp.targets = targets;
		return temp;
	}

	/**
	 * Sets damage, duration, arc height and target x on a LeapSkill2.
	 */
	public static LeapSkill2 createKnockback(long damage, float duration, float arcHeight, float targetX)
	{
		LeapSkill2 temp = obtain(LeapSkill2.class);
		temp.duration = duration;
		temp.damage = damage;
		temp.arcHeight = arcHeight;
		temp.targetX = targetX;
		return temp;
	}

	public static LightningStormAction createWEffect(float spawnX, float spawnY, float strength, float interval, float speed, SortableList<Entity> targets)
	{
		LightningStormAction temp = obtain(LightningStormAction.class);
		temp.strength = strength;
		temp.spawnX = spawnX;
		temp.spawnY = spawnY;
		temp.interval = interval;
		temp.speed = speed;
		temp.targets = targets;
		return temp;
	}

	public static PrepareAnimationAction obtainPrepare(float castDelay, int skillId)
	{
		PrepareAnimationAction temp = obtain(PrepareAnimationAction.class);
		temp.castDelay = castDelay;
		temp.skillId = skillId;
		return temp;
	}

	public static MoveToTargetAction obtainEasedAction(float duration, int eventId, long sourceTime, float radius, Interpolation interpolation)
	{
		MoveToTargetAction temp = obtain(MoveToTargetAction.class);
		temp.duration = duration;
		temp.interpolation = interpolation;
		temp.eventId = eventId;
		temp.sourceTime = sourceTime;
		temp.radius = radius;
		return temp;
	}

	/**
	 * This is the eight-argument obtainSpell overload, which returns an OrbMissile. elapsedTime is
	 * a long.
	 */
	public static OrbMissile obtainSpell(float duration, float targetX, float targetY, long elapsedTime, float damageScale, boolean fromPlayer, float spawnInterval, SortableList<Entity> targets)
	{
		OrbMissile temp = obtain(OrbMissile.class);
		temp.duration = duration;
		temp.targetX = targetX;
		temp.targetY = targetY;
		temp.spawnInterval = spawnInterval;
		temp.damageScale = damageScale;
		temp.elapsedTime = elapsedTime;
		temp.targets = targets;
		temp.fromPlayer = fromPlayer;
		return temp;
	}

	public static CloneAction mirrorHeroBehavior(PetInfo skinFrames)
	{
		CloneAction temp = obtain(CloneAction.class);
		temp.skinFrames = skinFrames;
		return temp;
	}

	public static ChaseTargetAction homingFlight(int eventId)
	{
		ChaseTargetAction temp = obtain(ChaseTargetAction.class);
		temp.eventId = eventId;
		return temp;
	}

	/**
	 * minDelay and maxDelay are ints set independently. Nothing here checks that minDelay is not
	 * greater than maxDelay.
	 */
	public static SpawnBurst createSpawnBurst(float spawnX, float spawnY, float spreadX, float spreadY, float interval, int count, long elapsedTime, int minDelay, String effectName, int maxDelay, String startSound, String endSound)
	{
		SpawnBurst temp = obtain(SpawnBurst.class);
		temp.count = count;
		temp.elapsedTime = elapsedTime;
		temp.interval = interval;
		temp.spreadY = spreadY;
		temp.minDelay = minDelay;
		temp.spreadX = spreadX;
		temp.spawnX = spawnX;
		temp.spawnY = spawnY;
		temp.maxDelay = maxDelay;
		temp.effectName = effectName;
		temp.startSound = startSound;
		temp.endSound = endSound;
		return temp;
	}

	public static JumpRise obtainLineSwitch(int level, float duration)
	{
		JumpRise temp = obtain(JumpRise.class);
		temp.level = level;
		temp.duration = duration;
		return temp;
	}

	public static ArcDash flyTo(float startX, float startY, float duration, long startTime,
		float angleOffset)
	{
		ArcDash temp = obtain(ArcDash.class);
		temp.startX = startX;
		temp.startY = startY;
		temp.duration = duration;
		temp.startTime = startTime;
		temp.angleOffset = angleOffset;
		return temp;
	}

	/**
	 * remaining, attackerId and targets are stored unchanged, along with the spawn point, ground
	 * y, speed and interval.
	 */
	public static StoneRainBehavior obtainStrike(float spawnX, float spawnY, float groundY, float speed, float interval, int remaining, long attackerId, SortableList<Entity> targets)
	{
		StoneRainBehavior temp = obtain(StoneRainBehavior.class);
		temp.remaining = remaining;
		temp.attackerId = attackerId;
		temp.interval = interval;
		temp.speed = speed;
		temp.targets = targets;
		temp.groundY = groundY;
		temp.spawnX = spawnX;
		temp.spawnY = spawnY;
		return temp;
	}

	public static JumpLaunch createTintState(int level, float duration)
	{
		JumpLaunch temp = obtain(JumpLaunch.class);
		temp.level = level;
		temp.duration = duration;
		return temp;
	}

	public static Seeker seekingFlight(int effectType)
	{
		Seeker temp = obtain(Seeker.class);
		temp.effectType = effectType;
		return temp;
	}

	public static BuffEffect createBuffEffect(long damage, SortableList<Entity> targets, float scale)
	{
		BuffEffect temp = obtain(BuffEffect.class);
		temp.damage = damage;
		temp.targets = targets;
		temp.scale = scale;
		return temp;
	}

	/**
	 * Copies twelve values, including a layer int, a sprite name, an effect name and a sound name.
	 */
	public static BurstInfo dropBurst(float x, float fromY, float toY, float spread, float interval, int count, long damage, int hitType,
		String sprite, int layer, String effect, String sound)
	{
		BurstInfo temp = obtain(BurstInfo.class);
		temp.x = x;
		temp.fromY = fromY;
		temp.toY = toY;
		temp.spread = spread;
		temp.interval = interval;
		temp.count = count;
		temp.damage = damage;
		temp.hitType = hitType;
		temp.sprite = sprite;
		temp.layer = layer;
		temp.effect = effect;
		temp.sound = sound;
		return temp;
	}

	public static KnockbackAction knockback(float speed, float duration, Interpolation interpolation)
	{
		KnockbackAction temp = obtain(KnockbackAction.class);
		temp.speed = speed;
		temp.duration = duration;
		temp.interpolation = interpolation;
		return temp;
	}

	/**
	 * linkedHp and bonus are longs. linkType is an int.
	 */
	public static LifeLinkSkill createLifeLink(int linkType, long linkedHp, long bonus)
	{
		LifeLinkSkill temp = obtain(LifeLinkSkill.class);
		temp.linkType = linkType;
		temp.linkedHp = linkedHp;
		temp.bonus = bonus;
		return temp;
	}

	public static ParkSummon createParkMissile(float x, float y, float interval, long damage, int maxCount)
	{
		ParkSummon temp = obtain(ParkSummon.class);
		temp.x = x;
		temp.y = y;
		temp.interval = interval;
		temp.damage = damage;
		temp.maxCount = maxCount;
		return temp;
	}

	public static DyingTask dying(float duration)
	{
		DyingTask temp = obtain(DyingTask.class);
		temp.duration = duration;
		return temp;
	}

	public static ChainLink createChainLink(float amplitude, float interval, float duration, Interpolation interpolation)
	{
		ChainLink temp = obtain(ChainLink.class);
		temp.amplitude = amplitude;
		temp.interval = interval;
		temp.duration = duration;
		temp.interpolation = interpolation;
		return temp;
	}

	/**
	 * duration and interval are ints here.
	 */
	public static BuffState createBuffState(long amount, int duration, int interval, int style)
	{
		BuffState temp = obtain(BuffState.class);
		temp.amount = amount;
		temp.duration = duration;
		// The interval is raised to at least 1: for example, 0 and -5 both become 1, while 4 stays
		// 4.
		temp.interval = Math.max(1, interval);
		temp.style = style;
		return temp;
	}

	public static SwordStorm swordStorm(float count, float x, float y, long damage, int strikes, boolean persistent, float lifespan, SortableList<Entity> targets)
	{
		SwordStorm temp = obtain(SwordStorm.class);
		// The cast truncates toward zero, so 2.9 becomes 2 and -1.5 becomes -1. NaN becomes 0, and
		// values beyond the int range saturate at the int limits.
		temp.count = (int) count;
		temp.x = x;
		temp.y = y;
		temp.damage = damage;
		temp.strikes = strikes;
		temp.persistent = persistent;
		temp.lifespan = lifespan;
		temp.targets = targets;
		return temp;
	}

	public static LineSkill lineSkill(int skillId, int level, int lane)
	{
		LineSkill temp = obtain(LineSkill.class);
		temp.skillId = skillId;
		temp.level = level;
		temp.lane = lane;
		return temp;
	}

	/**
	 * A single bomb with speed 0 and a caller-chosen fallFactor. It shares the BombTask pool with
	 * throwBomb.
	 */
	public static BombTask dropBomb(Bullet bullet, float x, float y, float fallFactor)
	{
		BombTask temp = obtain(BombTask.class);
		temp.bullet = bullet;
		temp.count = 1;
		temp.x = x;
		temp.y = y;
		temp.speed = 0;
		temp.fallFactor = fallFactor;
		return temp;
	}

	/**
	 * Unlike dropBomb, this takes a count and a speed and fixes fallFactor at 1. All six fields
	 * are written, so none carry over from a previous use.
	 */
	public static BombTask throwBomb(Bullet bullet, int count, float x, float y, float speed)
	{
		BombTask temp = obtain(BombTask.class);
		temp.bullet = bullet;
		temp.count = count;
		temp.x = x;
		temp.y = y;
		temp.speed = speed;
		temp.fallFactor = 1;
		return temp;
	}
}
