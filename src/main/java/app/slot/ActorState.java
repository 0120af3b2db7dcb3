/*
 * Holds the mutable combat state of one actor, which the apply methods fill as a pet hero, a
 * monster, a boss skill or the swordman. Each apply method reads table data and bonus services
 * from ServiceLocator, stores its own data reference and nulls other ones, so hasHitData,
 * hasMonsterData, hasSkill and hasSwordData tell which kind is loaded. stateId encodes the kind:
 * pet ids as they are, monsters at 1000 plus id, bosses at 2000 plus id, the swordman at 3000. The
 * damage methods read damageRoller, extraDamage, attackPower and baseRange, while reset returns
 * the object to defaults for reuse and refresh clears only temporary modifiers.
 */
package app.slot;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;
import com.badlogic.gdx.utils.IntArray;

import app.battle3.BattleStats;
import app.bounds.MathHelper;
import app.bounds.ProtectedLong;
import app.bounds.WeightedPool;
import app.data.BossTable;
import app.data.MonsterTable;
import app.data.MonsterTable3;
import app.data.PetTable3;
import app.data.UpgradeTable;
import app.dialog.PetSkillTable;
import app.game2.SaveProfile;
import app.game3.ArtifactStats;
import app.game3.EpicArtifactStateResolver;
import app.game3.GemPowers;
import app.game3.PetAbilityIndex;
import app.game3.PetStatCache;
import app.game3.StatBonuses;
import app.game3.SuperOrbResolver;

import app.core.ServiceLocator;

import ecs.Entity;
import ecs.Resettable;

public class ActorState implements Resettable {
    public float rangeBonus;
    public float speedBonus;
    public float cooldown;
    public String hitEffect;
    public String attackEffect;
    public String idleAnim;
    public String missAnim;
    /**
     * Used as a probability by rollFinalDamage and rollDamageScaled through MathHelper.chance; the
     * apply paths fill it from crit chance values.
     */
    public float attackPower;
    /**
     * With rangeDebuff it forms getAttackRange, which getMaxDamage uses as a multiplier of (range
     * + 1); it is filled from crit damage values, and monsters get a fixed 2.0.
     */
    public float baseRange;
    public float baseMoveSpeed;
    public float hitStun;
    public int hitCount;
    public int maxHitCount;
    public float buffPower;
    /**
     * Added to each damage roll before the floor at 0; refresh clears it.
     */
    public float extraDamage;
    public float buffRange;
    public float buffSpeed;
    public float speedDebuff;
    public float powerDebuff;
    public float rangeDebuff;
    public float statBonus;
    public float regenBonus;
    public float regenPercent;
    public float goldBonus;
    /** Shield points left; absorbByShield takes shieldRatio of each hit out of them. */
    public long shield;
    public float shieldRatio;
    /** Share of each hit that armour removes (applyArmorAbsorb). */
    public float armorRatio;
    /** While above 0, hits do not stun the actor (applyHitEffect). */
    public float hitImmunity;
    public float chargeTime;
    public float hitTimer;
    public float feverTimer;
    public int stateId;
    public float flashTimer;
    /**
     * Bit set handled by addFlag, removeFlag and hasFlag; applyMonster sets 64 for elites and
     * applySkill sets 1 for boss id 4.
     */
    public int flags;
    /**
     * Read only by applyMonster, where 0 picks actionType 3 and any other value 2; reset leaves it
     * unchanged.
     */
    public int tickCount;
    public int skillIndex;
    public PetTable3.PetRecord heroData;
    public MonsterTable.MonsterSpawn monsterData;
    public BossTable.BossInfo skillData;
    public UpgradeTable.UpgradeLevel swordData;
    public int facing;
    public Entity animator;
    public boolean paused;
    public boolean canBlock;
    /** True while a clone effect keeps the actor hidden. */
    public boolean hidden;
    public float moveDelay;
    public float shake;
    public float pulse;
    public float speed;
    public int animFrame;
    public int cachedSkill;
    public int pendingSkill;
    public int actionId;
    public int actionType;
    public long tick;
    /**
     * Parallel to ids: the HP threshold at each index pairs with the skill id at the same index in
     * ids.
     */
    public FloatArray weights = new FloatArray();
    public IntArray ids = new IntArray();
    /**
     * reset restores 40; applySkill raises it to 200 for boss id 158 and applySwordman sets 60.
     */
    public float maxDistance = 40f;
    /**
     * Base damage before the random spread and extraDamage that rollDamage adds.
     */
    public ProtectedLong damageRoller = new ProtectedLong();
    public Array<String> animations = new Array<String>();
    public String critAnim = "attack_cri";
    public String moveAnim = "move";
    /**
     * Weighted skill ids that nextSkillId rolls from when no skill is pending.
     */
    public WeightedPool buffs = new WeightedPool();

    /**
     * Requires swordData to be set already, otherwise it prints an error and changes nothing. It
     * replaces swordData with the table entry for the saved swordman level and recomputes stats
     * from BattleStats and the swordman gem state; pet stats stored under id 3000, the swordman's
     * stateId, add extra damage when present.
     */
    public void initSwordman() {
        if (swordData == null) {
            System.err.println("this player is not a swordman.");
            return;
        }
        SaveProfile save = (SaveProfile) ServiceLocator.get().getInstance(SaveProfile.class);
        UpgradeTable upTable = save.getSwordman();
        BattleStats battle = (BattleStats) ServiceLocator.get().getInstance(BattleStats.class);
        GemPowers.GemPowerState gempowerState = ((GemPowers) ServiceLocator.get().getInstance(GemPowers.class)).getSwordmanState();
        PetStatCache.PetStat stats = ((PetStatCache) ServiceLocator.get().getInstance(PetStatCache.class)).getStats(3000);
        EpicArtifactStateResolver resolver = ServiceLocator.get().getInstance(EpicArtifactStateResolver.class);
        UpgradeTable.UpgradeLevel item = upTable.getByLevel(save.userData.swman.getLevel());
        swordData = item;
        speed = item.cd;
        // Table attack value plus the battle cooldown bonus.
        animFrame = (item.spd + battle.cooldown);
        facing = item.level;
        // A flat 0.01 is added to the crit chance bonuses.
        attackPower = battle.speedBonus + 0.01f + gempowerState.criChance;
        // With no bonuses this is 2.0, so a crit through getMaxDamage deals three times a normal
        // roll.
        baseRange = 2.0f + battle.defenseBonus + gempowerState.criDmg;
        baseMoveSpeed = battle.critBonus;
        // The cast truncates toward zero: item damage 200 with attack bonus 0.3 and gem damage 0.2
        // gives 200 × 1.5 = 300.
        damageRoller.set((long) ((float) item.damage * (1.0f + battle.attackBonus + gempowerState.damage)));
        if (stats != null)
            damageRoller.add((long) ((float) stats.dmgBonus * (1.0f + gempowerState.damage * resolver.skillCooldownReduced)));
        // The skill pool is copied from the BattleStats pool.
        buffs.copyFrom(battle.getStatsA());
    }

    public void addFlag(int flag) {
        this.flags = flag | this.flags;
    }

    /**
     * Clears temporary modifiers and timers such as buff and debuff values, extraDamage and
     * cooldown; base stats, data references and the damage base stay as they are.
     */
    public void refresh() {
        this.extraDamage = 0.0f;
        this.buffRange = 0.0f;
        this.buffSpeed = 0.0f;
        this.speedDebuff = 0.0f;
        this.powerDebuff = 0.0f;
        this.rangeDebuff = 0.0f;
        this.hitTimer = 0.0f;
        this.feverTimer = 0.0f;
        this.chargeTime = 0.0f;
        this.cooldown = 0.0f;
        this.statBonus = 0.0f;
        this.regenBonus = 0.0f;
        this.regenPercent = 0.0f;
        this.goldBonus = 0.0f;
    }

    public void removeFlag(int flag) {
        this.flags = (~flag) & this.flags;
    }

    public float getAttackPower() {
        return this.attackPower;
    }

    public float getAttackRange() {
        // rangeDebuff is added as it is, so a negative value lowers the range.
        return this.baseRange + this.rangeDebuff;
    }

    /**
     * Rolls a fresh base damage and multiplies it by (range + 1): a roll of 100 with range 2.0
     * gives 300.
     */
    public float getMaxDamage() {
        return rollDamage() * (getAttackRange() + 1.0f);
    }

    /**
     * Scales the base by a random factor from 0.9 to 1.1, adds extraDamage and floors at 0: base
     * 100, factor 1.05 and extraDamage -10 give 95.
     */
    public float rollDamage() {
        return Math.max(0.0f, MathHelper.randomFloat(0.9f, 1.1f) * ((float) this.damageRoller.get()) + this.extraDamage);
    }

    /**
     * A successful chance on attackPower returns crit damage from getMaxDamage, otherwise a plain
     * roll.
     */
    public float rollFinalDamage() {
        if (MathHelper.chance(getAttackPower()))
            return getMaxDamage();
        return rollDamage();
    }

    /**
     * mult applies only on the crit path; a non-crit roll comes back unscaled.
     */
    public float rollDamageScaled(float mult) {
        if (MathHelper.chance(getAttackPower()))
            return getMaxDamage() * mult;
        return rollDamage();
    }

    public float getMoveSpeed() {
        return this.baseMoveSpeed + this.speedDebuff;
    }

    /**
     * Same as rollDamage without the random spread.
     */
    public float getDamageAverage() {
        return Math.max(0.0f, ((float) this.damageRoller.get()) + this.extraDamage);
    }

    public boolean hasFlag(int flag) {
        return (flag & this.flags) != 0;
    }

    public boolean hasSkill() {
        return this.skillData != null;
    }

    public boolean hasHitData() {
        return this.heroData != null;
    }

    public boolean isState(int state) {
        return this.stateId == state + 0;
    }

    public boolean hasMonsterData() {
        return this.monsterData != null;
    }

    public boolean hasSwordData() {
        return this.swordData != null;
    }

    /**
     * A queued pendingSkill wins once and is consumed, 0 meaning none queued; otherwise a skill id
     * is rolled from buffs. The result stays in cachedSkill until clearCachedSkill or reset.
     */
    public int nextSkillId() {
        if (this.pendingSkill != 0) {
            this.cachedSkill = this.pendingSkill;
            this.pendingSkill = 0;
        } else
            this.cachedSkill = this.buffs.roll();
        return this.cachedSkill;
    }

    @Override
    public void reset() {
        this.stateId = 0;
        this.pendingSkill = 0;
        this.weights.clear();
        this.ids.clear();
        this.flags = 0;
        this.skillIndex = 0;
        this.cachedSkill = 0;
        this.speedDebuff = 0.0f;
        this.hitStun = 0.0f;
        this.flashTimer = 0.0f;
        this.chargeTime = 0.0f;
        this.hitTimer = 0.0f;
        this.hitCount = 0;
        this.maxHitCount = 0;
        this.animator = null;
        this.paused = false;
        this.facing = 0;
        this.moveDelay = 0.0f;
        this.heroData = null;
        this.monsterData = null;
        this.skillData = null;
        this.swordData = null;
        this.attackEffect = null;
        this.hitEffect = null;
        this.idleAnim = null;
        this.missAnim = null;
        this.moveAnim = "move";
        this.baseRange = 0.0f;
        this.baseMoveSpeed = 0.0f;
        this.attackPower = 0.0f;
        this.tick = 0;
        this.rangeBonus = 0.0f;
        this.canBlock = false;
        this.hidden = false;
        this.cooldown = 0.0f;
        this.shake = 0.0f;
        this.pulse = 0.0f;
        this.damageRoller.set(0);
        this.shield = 0;
        this.shieldRatio = 0.0f;
        this.armorRatio = 0.0f;
        this.hitImmunity = 0.0f;
        this.maxDistance = 40.0f;
        this.buffs.clear();
        refresh();
    }

    public void clearCachedSkill() {
        this.cachedSkill = 0;
    }

    /**
     * Loads a boss record and its rage thresholds. When flag is true and the record names a rage
     * package, that package's count of extra thresholds, each a random HP between its bounds with
     * a rolled skill, are merged into weights and ids.
     */
    public void applySkill(BossTable.BossInfo info, boolean flag) {
        ArtifactStats art = (ArtifactStats) ServiceLocator.get().getInstance(ArtifactStats.class);
        stateId = 2000 + info.id;
        skillData = info;
        // The artifact decrease cuts boss damage: dmg 1000 with a decrease of 0.25 gives 750.
        damageRoller.set((long) ((float) info.dmg * (1.0f - art.monsterDmgDecrease)));
        speed = info.cd;
        animFrame = info.spd;
        facing = info.lv;
        actionType = 3;
        actionId = info.behavior;
        attackPower = info.criChance;
        baseRange = info.criDmg;
        animations.clear();
        animations.addAll(info.attack);
        maxHitCount = info.interval;
        hitCount = info.intervalSkillId;
        buffs.clear();
        buffs.addAll(info.skillIds, info.skillChances);
        // Per-boss tweaks: boss 158 gets a longer maxDistance, boss 4 an idle animation and flag
        // 1.
        switch (info.id) {
            case 158:
                this.maxDistance = 200.0f;
                break;
            case 4:
                this.idleAnim = "idle";
                addFlag(1);
                break;
        }
        // Appends to weights and ids rather than replacing them; reset is what empties both.
        this.weights.addAll(skillData.rageHp);
        this.ids.addAll(skillData.rageSk);
        if (info.ragePkg != 0 && flag) {
            int index;
            MonsterTable3.MonsterInfo rSkill = ((SaveProfile) ServiceLocator.get().getInstance(SaveProfile.class)).rageSkills.get(info.ragePkg);
            if (rSkill != null)
                for (int i = 0; i < rSkill.count; i++) {
                    // 1 marks that no insertion point has been found yet for this hp.
                    index = 1;
                    float hp = MathHelper.randomFloat(rSkill.minHp, rSkill.maxHp);
                    int j;
                    // insert before the first threshold not above hp, keeping thresholds highest first
                    for (j = 0; j < this.weights.size; j++) {
                        if (hp >= this.weights.get(j)) {
                            index = 0;
                            this.weights.insert(j, hp);
                            this.ids.insert(j, rSkill.skills.roll());
                            break;
                        }
                    }
                    // No threshold was at or below hp, so it goes at the end: with weights 0.8 and
                    // 0.5, hp 0.6 is inserted at index 1 while hp 0.3 is appended.
                    if (index != 0) {
                        this.weights.add(hp);
                        this.ids.add(rSkill.skills.roll());
                    }
                }
        }
        // Clears pet and monster data; swordData is not touched here.
        this.heroData = null;
        this.monsterData = null;
    }

    public void setMoveDelay(float value) {
        this.moveDelay = value;
    }

    /**
     * Loads a monster spawn, taking its per-kind record from the saved monster table. damageRoller
     * takes the spawn's hp value as it is, while updateHitTimer applies the artifact decrease to
     * it.
     */
    public void applyMonster(MonsterTable.MonsterSpawn info) {
        SaveProfile sf = (SaveProfile) ServiceLocator.get().getInstance(SaveProfile.class);
        MonsterTable.MonsterInfo slot = sf.monsters.getMonster(info.monsterId);
        stateId = 1000 + slot.id;
        monsterData = info;
        damageRoller.set(info.hp);
        speed = info.chance;
        animFrame = info.skillId;
        facing = info.level;
        maxHitCount = slot.interval;
        hitCount = slot.intervalSkillId;
        attackPower = info.crit;
        baseRange = 2.0f;
        attackEffect = slot.sfxDead;
        hitEffect = slot.sfxAttack;
        // tickCount has to be set before this call, since it picks the action type.
        actionType = tickCount == 0 ? 3 : 2;
        animations.clear();
        animations.addAll(slot.attack);
        buffs.clear();
        buffs.addAll(slot.skillIds, slot.skillChances);
        actionId = slot.behavior;
        heroData = null;
        skillData = null;
        swordData = null;
        // Elites get flag 64 on top of any flags already set.
        if (slot.elite)
            addFlag(64);
        switch (slot.id) {
            case 45:
                baseMoveSpeed = 0.8f;
                missAnim = "miss";
                return;
            case 61:
                // The interval shrinks as extraClick grows and never drops below 0.03: extraClick
                // 200000 gives 0.4 / 2 = 0.2, and the floor is reached near 2,466,667.
                speed = Math.max(0.4f / (1.0f + (float) sf.userData.extraClick / 200000.0f), 0.03f);
                return;
            default:
                return;
        }
    }

    /**
     * Loads a pet record; on every call it also adds this pet's badge entry to the saved user
     * data. Combat stats come later from applyHeroStats, which needs the heroData set here.
     */
    public void applyHero(PetTable3.PetRecord info) {
        SaveProfile sf = (SaveProfile) ServiceLocator.get().getInstance(SaveProfile.class);
        PetTable3.PetInfo slot = sf.pets.getPet(info.petId);
        PetSkillTable.PetSkillEntry bd = sf.badges.getEntry(slot.id);
        sf.userData.addBadge(bd.entryId);
        stateId = 0 + slot.id;
        heroData = info;
        speed = info.energyCoef;
        animFrame = info.starLevel;
        facing = info.level;
        canBlock = slot.postAttack;
        monsterData = null;
        skillData = null;
        swordData = null;
        attackEffect = slot.sfxDead;
        hitEffect = slot.sfxAttack;
        actionType = 1;
        buffs.clear();
        buffs.addAll(slot.skillIds, slot.skillChances);
        actionId = slot.behavior;
        animations.clear();
        animations.addAll(slot.attackSounds);
    }

    /**
     * swordData must be set before initSwordman, which otherwise returns early; initSwordman then
     * replaces it with the saved level's entry and overwrites speed, animFrame and facing, adding
     * the battle cooldown bonus to animFrame.
     */
    public void applySwordman(UpgradeTable.UpgradeLevel info) {
        stateId = 3000;
        swordData = info;
        speed = info.cd;
        animFrame = info.spd;
        facing = info.level;
        canBlock = true;
        monsterData = null;
        skillData = null;
        heroData = null;
        attackEffect = null;
        hitEffect = null;
        maxDistance = 60.0f;
        actionType = 4;
        actionId = 101;
        initSwordman();
        animations.clear();
        animations.add("attack1");
        animations.add("attack2");
    }

    /**
     * Requires monsterData; recomputes damageRoller from the spawn's hp reduced by the artifact
     * monster damage decrease, dropping any damage added since.
     */
    public void updateHitTimer() {
        ArtifactStats art = (ArtifactStats) ServiceLocator.get().getInstance(ArtifactStats.class);
        this.damageRoller.set((long) ((float) this.monsterData.hp * (1.0f - art.monsterDmgDecrease)));
    }

    /**
     * Requires heroData from applyHero. Damage is heroData.duration times one plus the sum of pet,
     * artifact, gem, orb and VIP bonuses: duration 100 with no other bonuses and VIP gives 100 ×
     * 2.5 = 250. attackPower and baseRange sum crit chance and crit damage from the same kinds of
     * sources.
     */
    public void applyHeroStats() {
        PetAbilityIndex pabHandle = (PetAbilityIndex) ServiceLocator.get().getInstance(PetAbilityIndex.class);
        ArtifactStats artHandle = (ArtifactStats) ServiceLocator.get().getInstance(ArtifactStats.class);
        PetAbilityIndex.PetAbilityPlus pet = pabHandle.getAbility(this.heroData.petId);
        GemPowers.GemPowerState gempowerState = ((GemPowers) ServiceLocator.get().getInstance(GemPowers.class)).getState(this.heroData.petId);
        PetStatCache.PetStat stats = ((PetStatCache) ServiceLocator.get().getInstance(PetStatCache.class)).getStats(this.heroData.petId);
        SuperOrbResolver orbHandler = ServiceLocator.get().getInstance(SuperOrbResolver.class);
        ServiceLocator.get().getInstance(StatBonuses.class);
        SaveProfile ud = ServiceLocator.get().getInstance(SaveProfile.class);
        EpicArtifactStateResolver resolver = ServiceLocator.get().getInstance(EpicArtifactStateResolver.class);
        float absoluteCritChance = 0.0f;
        float absoluteCritDamage = 0.0f;
        // privileged players get fixed damage and crit bonuses
        boolean priv = ud.userData.isVip();
        float petDmgFor27 = priv ? 1.5f : 0.0f;
        if (priv) {
            absoluteCritChance = 0.03f;
        }
        if (priv) {
            absoluteCritDamage = 3.0f;
        }
        this.damageRoller.set((long) ((float) this.heroData.duration * (1.0f + pet.dmg + artHandle.petDmgAdded + gempowerState.damage + orbHandler.dragonDmg + petDmgFor27)));
        this.attackPower = this.heroData.critRate + pet.criticalChance + artHandle.petCriChanceAdded + gempowerState.criChance + absoluteCritChance;
        this.baseRange = this.heroData.critRateDelta + pet.criticalDmg + artHandle.petCriDmgAdded + gempowerState.criDmg + orbHandler.dragonCriDmg + absoluteCritDamage;
        this.baseMoveSpeed = pet.extraStat;
        // Extra pet-stat damage is added after the base is set, scaled by gem damage times the
        // epic artifact factor.
        if (stats != null)
            this.damageRoller.add((long) ((float) stats.dmgBonus * (1.0f + gempowerState.damage * resolver.skillCooldownReduced)));
    }
}
