/*
 * Static builders that take a reused ActionNode subclass from a per-class libGDX pool, copy the
 * arguments into its public fields and hand it back. Every builder goes through obtainPooled, so
 * the returned object already has its pool recorded. Argument names often differ from the fields
 * they land in, so the assignments in each builder, not the parameter names, define what a value
 * means. Fields a builder does not write keep whatever the reused object already holds.
 */
package game.effect;

import app.data.LevelTable.LevelInfo;
import app.skill.DamageNumberListener;
import app.task.ActionNode;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;
import ecs.Entity;

public class EffectFactory {

    public static GuardEffect obtainPulse(float dur) {
        GuardEffect fx = obtainPooled(GuardEffect.class);
        fx.duration = dur;
        return fx;
    }

    /**
     * Duration is fixed at 0.6 seconds, and the caller passes nothing.
     */
    public static LevelUpEffect obtainSlowFade() {
        LevelUpEffect fx = obtainPooled(LevelUpEffect.class);
        fx.duration = 0.6f;
        return fx;
    }

    public static ColorResetEffect obtainShake(float dur) {
        ColorResetEffect fx = obtainPooled(ColorResetEffect.class);
        fx.duration = dur;
        return fx;
    }

    /**
     * r becomes linkDamagePerTick and dur becomes duration.
     */
    public static LinkDamageBuff obtainSlowBleed(float dur, float r, float period, float playerDmg) {
        LinkDamageBuff fx = obtainPooled(LinkDamageBuff.class);
        fx.duration = dur;
        fx.linkDamagePerTick = r;
        return fx;
    }

    /**
     * The stat arguments are stored crosswise: regenRate goes to attackRate, armor to critRate and
     * maxHp to luckPerTick.
     */
    public static LuckBuffScaled obtainFireRing(float dur, float maxHp, float regenRate, float armor) {
        LuckBuffScaled fx = obtainPooled(LuckBuffScaled.class);
        fx.duration = dur;
        fx.attackRate = regenRate;
        fx.critRate = armor;
        fx.luckPerTick = maxHp;
        return fx;
    }

    /**
     * This effect uses duration2 and never writes the plain duration field.
     */
    public static AddSpeedBuff obtainHealGlow(float dur, float speed) {
        AddSpeedBuff fx = obtainPooled(AddSpeedBuff.class);
        fx.speedPerTick = speed;
        fx.duration2 = dur;
        return fx;
    }

    /**
     * Like obtainHealGlow, this writes its own duration3 and not duration.
     */
    public static RageBuff obtainHealWave(float dur, float regenAmount) {
        RageBuff fx = obtainPooled(RageBuff.class);
        fx.regenPerSecond = regenAmount;
        fx.duration3 = dur;
        return fx;
    }

    public static MulAttackBuff obtainStun(float dur) {
        MulAttackBuff fx = obtainPooled(MulAttackBuff.class);
        fx.duration = dur;
        return fx;
    }

    /**
     * The LevelInfo is stored in the effect's sprite field, as it is in the five cloud builders
     * that follow.
     */
    public static PassiveTickEffect obtainPoisonCloud(LevelInfo info) {
        PassiveTickEffect fx = obtainPooled(PassiveTickEffect.class);
        fx.sprite = info;
        return fx;
    }

    public static RandomStatTickEffect obtainFreezeCloud(LevelInfo info) {
        RandomStatTickEffect fx = obtainPooled(RandomStatTickEffect.class);
        fx.sprite = info;
        return fx;
    }

    public static PercentHpTickEffect obtainSlowCloud(LevelInfo info) {
        PercentHpTickEffect fx = obtainPooled(PercentHpTickEffect.class);
        fx.sprite = info;
        return fx;
    }

    public static RandomRegenTickEffect obtainAcidCloud(LevelInfo info) {
        RandomRegenTickEffect fx = obtainPooled(RandomRegenTickEffect.class);
        fx.sprite = info;
        return fx;
    }

    public static RandomGoldTickEffect obtainMistCloud(LevelInfo info) {
        RandomGoldTickEffect fx = obtainPooled(RandomGoldTickEffect.class);
        fx.sprite = info;
        return fx;
    }

    public static OrbCureEffect obtainSmokeCloud(LevelInfo info) {
        OrbCureEffect fx = obtainPooled(OrbCureEffect.class);
        fx.sprite = info;
        return fx;
    }

    /**
     * text becomes effectName and scale becomes damageRatio.
     */
    public static DamageOverTimeEffect obtainTextPopup(float duration, String text, float offsetX, float offsetY, float scale) {
        DamageOverTimeEffect action = obtainPooled(DamageOverTimeEffect.class);
        action.duration = duration;
        action.effectName = text;
        action.damageRatio = scale;
        return action;
    }

    /**
     * dx and dy are stored as bonusS and bonusT.
     */
    public static RageEffect obtainMoveSprite(float dur, float dx, float dy) {
        RageEffect fx = obtainPooled(RageEffect.class);
        fx.duration = dur;
        fx.bonusS = dx;
        fx.bonusT = dy;
        return fx;
    }

    /**
     * Builds a FireBodyEffect. startS and endS land in offsetX and offsetY.
     */
    public static FireBodyEffect obtainScaleSprite(float dur, float startS, float endS) {
        FireBodyEffect fx = obtainPooled(FireBodyEffect.class);
        fx.duration = dur;
        fx.offsetX = startS;
        fx.offsetY = endS;
        return fx;
    }

    /**
     * Feeds CureEffect, where amount is the fraction of max HP healed per interval. A call with
     * dur 5, amount 0.02 and interval 1 heals 2% of max HP about once a second for five seconds.
     */
    public static CureEffect obtainCure(float dur, float amount, float interval) {
        CureEffect action = obtainPooled(CureEffect.class);
        action.duration = dur;
        action.healRatio = amount;
        action.interval = interval;
        return action;
    }

    /**
     * Feeds ReviveBuffEffect: speed becomes rangeBonus, frames becomes speedBonus and attack
     * becomes hpBonus. That effect adds these to the actor's stats on each check.
     */
    public static ReviveBuffEffect obtainSpinSprite(float dur, float speed, float frames, float attack) {
        ReviveBuffEffect fx = obtainPooled(ReviveBuffEffect.class);
        fx.duration = dur;
        fx.rangeBonus = speed;
        fx.speedBonus = frames;
        fx.hpBonus = attack;
        return fx;
    }

    /**
     * Storage reverses the argument order: damage goes to power and heal goes to range.
     */
    public static ReviveSkill obtainIntSprite(int damage, int heal) {
        ReviveSkill skill = obtainPooled(ReviveSkill.class);
        skill.range = heal;
        skill.power = damage;
        return skill;
    }

    /**
     * lifeSteal is stored as regenRate.
     */
    public static OxBuffSkill obtainSpeedSprite(float lifeSteal) {
        OxBuffSkill skill = obtainPooled(OxBuffSkill.class);
        skill.regenRate = lifeSteal;
        return skill;
    }

    public static SpawnEffectSkill obtainNamedSprite(float dur, String name, float dx, float dy) {
        SpawnEffectSkill skill = obtainPooled(SpawnEffectSkill.class);
        skill.duration = dur;
        skill.effectName = name;
        return skill;
    }

    /**
     * power is stored in bonus.
     */
    public static PadSkill obtainTimedSprite(float dur, long power) {
        PadSkill skill = obtainPooled(PadSkill.class);
        skill.duration = dur;
        skill.bonus = power;
        return skill;
    }

    /**
     * x becomes healAmount and y becomes threshold.
     */
    public static ShieldSkill obtainOffsetSprite(float x, float y) {
        ShieldSkill skill = obtainPooled(ShieldSkill.class);
        skill.healAmount = x;
        skill.threshold = y;
        return skill;
    }

    /**
     * scale becomes amount and name becomes text.
     */
    public static BuffLabelEffect obtainLabelSprite(float dur, float scale, String name) {
        BuffLabelEffect fx = obtainPooled(BuffLabelEffect.class);
        fx.duration = dur;
        fx.amount = scale;
        fx.text = name;
        return fx;
    }

    /**
     * s goes to fadeRate and t goes to petHealRatio.
     */
    public static ReviveEffect obtainPairSprite(float s, float t) {
        ReviveEffect fx = obtainPooled(ReviveEffect.class);
        fx.fadeRate = s;
        fx.petHealRatio = t;
        return fx;
    }

    public static FlashEffect obtainLabeledPulse(float scale, float dur, String name) {
        FlashEffect fx = obtainPooled(FlashEffect.class);
        fx.amount = scale;
        fx.duration = dur;
        fx.text = name;
        return fx;
    }

    public static CloneEffect obtainDelayed(float dur) {
        CloneEffect fx = obtainPooled(CloneEffect.class);
        fx.duration = dur;
        return fx;
    }

    public static GlowPulse obtainFlashBurst(float dur) {
        GlowPulse fx = obtainPooled(GlowPulse.class);
        fx.duration = dur;
        return fx;
    }

    /**
     * interval is stored as pulseTime.
     */
    public static PulseBuff obtainTimedPulse(float dur, long interval) {
        PulseBuff fx = obtainPooled(PulseBuff.class);
        fx.duration = dur;
        fx.pulseTime = interval;
        return fx;
    }

    /**
     * Pools.get returns the shared pool for this class and creates it on first use, with a cap of
     * 1000 free objects. obtain reuses a freed instance or builds a new one through the no-arg
     * constructor. setPool records the pool on the node.
     */
    public static <T extends ActionNode> T obtainPooled(Class<T> type) {
        Pool<T> pool = Pools.get(type, 1000); 
        T skill = pool.obtain();
        skill.setPool(pool);
        return skill;
    }

    /**
     * The arguments map by position: scale to offsetX, rate to offsetY, radius to speedX, angle to
     * speedY and spread to sealLevel.
     */
    public static SealSkill obtainAimedShot(float dur, float scale, float rate, float radius, float angle, int spread) {
        SealSkill fx = obtainPooled(SealSkill.class);
        fx.duration = dur;
        fx.offsetX = scale;
        fx.offsetY = rate;
        fx.speedX = radius;
        fx.speedY = angle;
        fx.sealLevel = spread;
        return fx;
    }

    /**
     * dps goes to bonusPercent and playerDps goes to rate.
     */
    public static AddDamageBuffEffect obtainRingBurst(float dps, float playerDps, float dur) {
        AddDamageBuffEffect fx = obtainPooled(AddDamageBuffEffect.class);
        fx.bonusPercent = dps;
        fx.rate = playerDps;
        fx.duration = dur;
        return fx;
    }

    /**
     * continuous sets charged, bonusHp sets regenScale and interval sets pulseScale.
     */
    public static FlowBuff obtainBurstAura(float dur, float bonusHp, float bonusSpeed, boolean continuous, float interval) {
        FlowBuff fx = obtainPooled(FlowBuff.class);
        fx.charged = continuous;
        fx.duration = dur;
        fx.bonusSpeed = bonusSpeed;
        fx.regenScale = bonusHp;
        fx.pulseScale = interval;
        return fx;
    }

    /**
     * speed is stored as luckPerTick.
     */
    public static LuckBuff obtainTrail(float speed, float dur) {
        LuckBuff fx = obtainPooled(LuckBuff.class);
        fx.luckPerTick = speed;
        fx.duration = dur;
        return fx;
    }

    public static NamedBuff obtainNamedPulse(float dur, String name) {
        NamedBuff fx = obtainPooled(NamedBuff.class);
        fx.duration = dur;
        fx.spriteName = name;
        return fx;
    }

    /**
     * Carries an entity that already exists, not numeric settings.
     */
    public static AttachedEffectSkill obtainTargeted(Entity effect) {
        AttachedEffectSkill fx = obtainPooled(AttachedEffectSkill.class);
        fx.attachedEffect = effect;
        return fx;
    }

    /**
     * This writes dur and scale into offsetX and offsetY and leaves the base duration field alone.
     */
    public static TaijiSwordSkill obtainWaveSprite(float dur, float scale) {
        TaijiSwordSkill fx = obtainPooled(TaijiSwordSkill.class);
        fx.offsetX = dur;
        fx.offsetY = scale;
        return fx;
    }

    /**
     * The offsets are zeroed here. life and range become bladeWidth and bladeHeight. The color's
     * components are copied into the effect's own Color, so later changes to the caller's object
     * do not reach it.
     */
    public static BladeStormSkill obtainColorFlash(int life, int range, Color color) {
        BladeStormSkill fx = obtainPooled(BladeStormSkill.class);
        fx.offsetX = 0;
        fx.offsetY = 0;
        fx.bladeWidth = life;
        fx.bladeHeight = range;
        fx.color.set(color);
        return fx;
    }

    /**
     * maxTick and interval land in offsetX and offsetY.
     */
    public static GrabEffect obtainTickSprite(float dur, float maxTick, float interval) {
        GrabEffect fx = obtainPooled(GrabEffect.class);
        fx.duration = dur;
        fx.offsetX = maxTick;
        fx.offsetY = interval;
        return fx;
    }

    /**
     * scale goes to bonusR, interval to bonusX and glow to bonusS.
     */
    public static RageAuraBuff obtainGlowSprite(float dur, float scale, float interval, float glow) {
        RageAuraBuff fx = obtainPooled(RageAuraBuff.class);
        fx.duration = dur;
        fx.bonusR = scale;
        fx.bonusX = interval;
        fx.bonusS = glow;
        return fx;
    }

    /**
     * No duration is set. speed, frameX, frameY and scale go to bonusS, bonusY, scaleX and bonusV.
     */
    public static OxBuff obtainRotateSprite(float speed, float frameX, float frameY, float scale) {
        OxBuff fx = obtainPooled(OxBuff.class);
        fx.bonusS = speed;
        fx.bonusY = frameX;
        fx.scaleX = frameY;
        fx.bonusV = scale;
        return fx;
    }

    /**
     * delta goes to bonusX and interval goes to bonusY.
     */
    public static AddDamageBuff obtainSwirl(float dur, float delta, float interval) {
        AddDamageBuff fx = obtainPooled(AddDamageBuff.class);
        fx.duration = dur;
        fx.bonusX = delta;
        fx.bonusY = interval;
        return fx;
    }

    /**
     * Feeds BleedEffect, which attaches spriteName and lowers extraDamage by a dps-based amount on
     * each check.
     */
    public static BleedEffect obtainNamedDrift(float dps, float dur, String spriteName) {
        BleedEffect fx = obtainPooled(BleedEffect.class);
        fx.damagePerSecond = dps;
        fx.duration = dur;
        fx.spriteName = spriteName;
        return fx;
    }

    public static BozangBuff obtainSpark(float dur) {
        BozangBuff fx = obtainPooled(BozangBuff.class);
        fx.duration = dur;
        return fx;
    }

    /**
     * Parameter names do not match their targets. dur is the sprite width, width is the sprite
     * height and height is the sprite frame. removeTime is the duration, removeOnDone is
     * followCaster and directionRange is the spread.
     */
    public static SpawnProjectileEffect obtainSpriteEffect(String effectType, int dur, int width, float offsetX,
            float offsetY, float removeTime, int height, boolean removeOnDone, float directionRange) {
        SpawnProjectileEffect fx = obtainPooled(SpawnProjectileEffect.class);
        fx.name = effectType;
        fx.offsetX = offsetX;
        fx.offsetY = offsetY;
        fx.duration = removeTime;
        fx.spread = directionRange;
        fx.spriteWidth = dur;
        fx.spriteHeight = width;
        fx.followCaster = removeOnDone;
        fx.spriteFrame = height;
        return fx;
    }

    /**
     * startTime becomes timeLeft and endTime becomes duration4.
     */
    public static TimedProjectileEffect obtainAnimatedSprite(String effectName, int maxx, int maxy, float offsetX,
            float offsetY, float startTime, float endTime) {
        TimedProjectileEffect action = obtainPooled(TimedProjectileEffect.class);
        action.effectName = effectName;
        action.spriteWidth = maxx;
        action.spriteHeight = maxy;
        action.offsetX = offsetX;
        action.offsetY = offsetY;
        action.timeLeft = startTime;
        action.duration4 = endTime;
        return action;
    }

    /**
     * maxx seeds remaining.
     */
    public static DamageNumberListener obtainPlainSprite(int maxx) {
        DamageNumberListener action = obtainPooled(DamageNumberListener.class);
        action.remaining = maxx;
        return action;
    }

    /**
     * Uses the same mapping as obtainAnimatedSprite, except that endTime goes to duration5 on a
     * TimedProjectileSpawner.
     */
    public static TimedProjectileSpawner obtainFramedSprite(String effectName, int maxx, int maxy, float offsetX,
            float offsetY, float startTime, float endTime) {
        TimedProjectileSpawner action = obtainPooled(TimedProjectileSpawner.class);
        action.effectName = effectName;
        action.spriteWidth = maxx;
        action.spriteHeight = maxy;
        action.offsetX = offsetX;
        action.offsetY = offsetY;
        action.timeLeft = startTime;
        action.duration5 = endTime;
        return action;
    }

    /**
     * speed, frames and attack become bonusS, bonusY and bonusX.
     */
    public static ReviveBuff obtainDimSprite(float dur, float speed, float frames, float attack) {
        ReviveBuff fx = obtainPooled(ReviveBuff.class);
        fx.duration = dur;
        fx.bonusS = speed;
        fx.bonusY = frames;
        fx.bonusX = attack;
        return fx;
    }

    public static TintBuff obtainRingSprite(float dur) {
        TintBuff fx = obtainPooled(TintBuff.class);
        fx.duration = dur;
        return fx;
    }

    /**
     * scale becomes slowRatio.
     */
    public static ChillEffect obtainSlowSprite(float dur, float scale) {
        ChillEffect fx = obtainPooled(ChillEffect.class);
        fx.duration = dur;
        fx.slowRatio = scale;
        return fx;
    }

    /**
     * Feeds FaintEffect, which places its sprite at the entity's position shifted by these
     * offsets.
     */
    public static FaintEffect obtainCoreSprite(float dur, float offsetX, float offsetY) {
        FaintEffect fx = obtainPooled(FaintEffect.class);
        fx.duration = dur;
        fx.offsetX = offsetX;
        fx.offsetY = offsetY;
        return fx;
    }

    /**
     * Feeds FireShotEffect. Every interval seconds while the entity is alive, power gems are added
     * and a MessageEvent carrying power is dispatched.
     */
    public static FireShotEffect obtainTimedCore(float dur, float interval, long power) {
        FireShotEffect fx = obtainPooled(FireShotEffect.class);
        fx.duration = dur;
        fx.interval = interval;
        fx.amount = power;
        return fx;
    }

    /**
     * Feeds FloatingEffect. maxTick and interval are the frame width and height, startX and startY
     * are the offsets from the entity, and endX is the followTarget flag.
     */
    public static FloatingEffect obtainPulseSprite(float dur, String name, int maxTick, int interval, float startX,
            float startY, boolean endX) {
        FloatingEffect fx = obtainPooled(FloatingEffect.class);
        fx.duration = dur;
        fx.spriteName = name;
        fx.frameWidth = maxTick;
        fx.frameHeight = interval;
        fx.offsetX = startX;
        fx.offsetY = startY;
        fx.followTarget = endX;
        return fx;
    }

    /**
     * Feeds FireBurstEffect with the same fields that obtainTimedCore sets.
     */
    public static FireBurstEffect obtainTimedSpin(float dur, float interval, long power) {
        FireBurstEffect fx = obtainPooled(FireBurstEffect.class);
        fx.duration = dur;
        fx.interval = interval;
        fx.amount = power;
        return fx;
    }

    /**
     * Duration is fixed at 1.5 seconds.
     */
    public static PulseOrbSkill obtainFastSprite(float speed) {
        PulseOrbSkill fx = obtainPooled(PulseOrbSkill.class);
        fx.duration = 1.5f;
        fx.speed = speed;
        return fx;
    }

    /**
     * endS is the duration. The offsets are zeroed and power is stored as bonus.
     */
    public static FreezeSkill obtainDecaySprite(float endS, long power) {
        FreezeSkill fx = obtainPooled(FreezeSkill.class);
        fx.duration = endS;
        fx.offsetX = 0;
        fx.offsetY = 0;
        fx.bonus = power;
        return fx;
    }

    /**
     * Duration is fixed at 2 seconds.
     */
    public static GemLevelUpSkill obtainDoubleSprite() {
        GemLevelUpSkill fx = obtainPooled(GemLevelUpSkill.class);
        fx.duration = 2.f;
        return fx;
    }

    /**
     * The int named duration is stored as level, not as a duration.
     */
    public static FollowBuffSkill obtainStepSprite(float speed, int duration) {
        FollowBuffSkill fx = obtainPooled(FollowBuffSkill.class);
        fx.rate = speed;
        fx.level = duration;
        return fx;
    }

    /**
     * interval is capped at 0.9. For example, a scale of 1.2 is stored as 0.9, while 0.5 stays
     * 0.5. There is no lower bound.
     */
    public static GoldenBubbleSkill obtainCappedSprite(float dur, float scale) {
        GoldenBubbleSkill fx = obtainPooled(GoldenBubbleSkill.class);
        fx.duration = dur;
        fx.offsetX = 0;
        fx.offsetY = 0;
        fx.interval = Math.min(0.9f, scale);
        return fx;
    }
}
