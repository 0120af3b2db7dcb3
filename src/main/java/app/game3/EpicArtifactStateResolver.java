/*
 * Recomputes a flat set of combat modifiers from the player's epic artifact levels and the save
 * profile's tables, and exposes them as public fields for other game code. resolve clears every
 * field, folds in the unlocked wand levels and pushes the resulting interval to BattleHero. It
 * then runs the talent, passive and revive passes, each gated by a price in foreign land, and
 * finally the per-artifact skill pass. In most passes a matching row assigns a field outright, so
 * the last unlocked row of a kind wins. The revive pass keeps maxima and the wand pass sums
 * damage. Fields change only when resolve is called again.
 */
package app.game3;

import app.core.ServiceLocator;
import app.data.ArtifactSkillTable;
import app.data.EpicArtifactTable;
import app.data.PetUpgradeTable;
import app.data.TalentTable;
import app.data.WeaponTable;
import app.game2.GameData;
import app.game2.SaveProfile;
import com.badlogic.gdx.utils.Array;

public class EpicArtifactStateResolver {
    /**
     * Holds the smallest 1/bps among unlocked wand levels, with bps halved first in foreign land.
     * It stays 0 when no wand level is unlocked.
     */
    public float wandBps;
    
    /**
     * Sum of dmgAdded over every unlocked wand level, not the value of a single row.
     */
    public float heroDmgPercent;
    
    public float billyDurationAdded;
    
    public float rockExplodeDmgAdded;
    
    public float linseyCureAdded;
    
    public int fenlyCriDmgAdded;
    
    public float iceResistAdded;
    
    public float iceShieldHpAdded;
    
    public float barlongExtractAdded;
    
    public float tigrexDmgAdded;
    
    public int goldenCoin1Added;
    
    public int goldenCoin2Added;
    
    public float skillSlowDurationAdded;
    
    public int skillCureAdded;
    
    public int skillShieldDurationAdded;
    
    public float skillShieldResistAdded;
    
    public float skillShieldHpAdded;
    
    public int skillReduceDmgDurationAdded;
    
    public float skillReduceDmgAdded;
    
    public float skillCloneChanceAdded;
    
    public float goldenBubbleDurationAdded;
    
    public float goldenBubbleResistAdded;
    
    public float damageDeepAdded;
    
    public float damageDeepDuration;
    
    public int chainLightingUnitAdded;
    
    public float chainLightningDmgAdded;
    
    public float fireworldDmgAdded;
    
    public float fireworldChanceAdded;
    
    public float fireworldSpreadAdded;
    
    public float fireworldSpreadChance;
    
    public float barlongDurationAdded;
    
    public float barlongChanceAdded;
    
    public float goldenBubbleChanceAdded;
    
    /**
     * Set to 1 by any unlocked type 1 soul talent. This field and the four after it are filled
     * only by applyReviveEffects.
     */
    public int heroReviveCount;
    
    public int dragonReviveCount;
    
    public float heroReviveDmgAddPercent;
    
    public float heroReviveBuffDuration;
    
    public float heroReviveSpeedAdded;
    
    public float skillDmgAdded;
    
    public float skillDmgDurationAdded;
    
    public float skillRecoverAdded;
    
    public int skillRecoverCount;
    
    public float skillCooldownReduced;
    
    public float billyBurningPercentAdded;
    
    public float watsonDurationAdded;
    
    public float watsonSpeedAdded;
    
    public float thunderDurationAdded;
    
    public int skillSlowSpeedAdded;
    
    public float skillCloneDmgAdded;
    
    public int extraSkillCount;
    
    /**
     * Walks every contract upgrade row. For each row whose level is at most talentLevel, it copies
     * the row's parameters into the fields chosen by petId. Rows assign rather than add, so with
     * several unlocked rows for one petId, the last one in array order decides the result. Unknown
     * petIds change nothing.
     */
    private void applyTalentEffects(final SaveProfile save, final int talentLevel) {
        final Array<PetUpgradeTable.PetUpgrade> items = (Array<PetUpgradeTable.PetUpgrade>)save.artifactContracts.getUpgrades();
        for (int i = 0; i < items.size; ++i) {
            final PetUpgradeTable.PetUpgrade item = items.get(i);
            if (item.level > talentLevel) {
                continue;
            }
            switch (item.petId) {
                case 1: {
                    this.billyDurationAdded = item.param1;
                    this.billyBurningPercentAdded = item.paramF1;
                    continue;
                }
                case 10: {
                    this.goldenCoin1Added = item.param1;
                    this.goldenCoin2Added = item.param2;
                    continue;
                }
                case 9: {
                    // Integer percentages become fractions here and in similar lines: param1 35
                    // gives 0.35. The float divisor keeps the fraction, where integer division
                    // would give 0.
                    this.barlongExtractAdded = item.param1 / 100.0f;
                    continue;
                }
                case 7: {
                    this.fenlyCriDmgAdded = item.param1;
                    continue;
                }
                case 3: {
                    this.watsonDurationAdded = item.param1;
                    this.watsonSpeedAdded = item.paramF1;
                    continue;
                }
                case 2: {
                    this.thunderDurationAdded = item.paramF1;
                    continue;
                }
                case 4: {
                    this.tigrexDmgAdded = item.paramF1;
                    continue;
                }
                case 6: {
                    this.rockExplodeDmgAdded = item.paramF1;
                    continue;
                }
                case 8: {
                    this.iceResistAdded = item.param1 / 100.0f;
                    this.iceShieldHpAdded = item.paramF1;
                    continue;
                }
                case 5: {
                    this.linseyCureAdded = item.paramF1;
                    continue;
                }
                case 11: {
                    this.extraSkillCount = item.param1;
                    continue;
                }
                default: {}
            }
        }
    }
    
    /**
     * Unlocks artifact hero skill rows up to level. Each row is routed by the type of the hero
     * skill it names, not by its own id, so two rows naming skills of the same type overwrite each
     * other. Every skillId must be present in heroSkills before its type is read.
     */
    private void applyPassiveEffects(final SaveProfile save, final int level) {
        final Array<ArtifactSkillTable.ArtifactSkill> skills = (Array<ArtifactSkillTable.ArtifactSkill>)save.artifactHeroSkills.getSkills();
        for (int i = 0; i < skills.size; ++i) {
            final ArtifactSkillTable.ArtifactSkill skill = skills.get(i);
            if (skill.level > level) {
                continue;
            }
            switch (save.heroSkills.get(skill.skillId).type) {
                case 5: {
                    this.skillCureAdded = skill.param1;
                    continue;
                }
                case 9: {
                    this.skillCloneChanceAdded = skill.param1 / 100.0f;
                    this.skillCloneDmgAdded = skill.paramF1;
                    continue;
                }
                case 6: {
                    this.skillSlowDurationAdded = skill.paramF1;
                    this.skillSlowSpeedAdded = skill.param1;
                    continue;
                }
                case 7: {
                    this.skillShieldDurationAdded = skill.param1;
                    this.skillShieldResistAdded = skill.paramF1;
                    // Unlike its neighbours, the shield hp bonus comes from param2, scaled to a
                    // fraction: param2 20 gives 0.2.
                    this.skillShieldHpAdded=skill.param2/100f;
                    continue;
                }
                case 8: {
                    this.skillReduceDmgDurationAdded = skill.param1;
                    this.skillReduceDmgAdded = skill.paramF1;
                    continue;
                }
                case 20: {
                    this.goldenBubbleChanceAdded = skill.param1 / 100.0f;
                    continue;
                }
                case 12: {
                    this.goldenBubbleDurationAdded = skill.param1;
                    this.goldenBubbleResistAdded = skill.param2 / 100.0f;
                    continue;
                }
                case 19: {
                    this.barlongChanceAdded = skill.param1 / 100.0f;
                    this.barlongDurationAdded = skill.paramF1;
                    continue;
                }
                case 13: {
                    this.chainLightingUnitAdded = skill.param1;
                    this.chainLightningDmgAdded = skill.param2 / 100.0f;
                    continue;
                }
                case 18: {
                    this.fireworldSpreadAdded = skill.paramF1;
                    this.fireworldSpreadChance = skill.param1 / 100.0f;
                    continue;
                }
                case 17: {
                    this.fireworldChanceAdded = skill.param1 / 100.0f;
                    continue;
                }
                case 15: {
                    this.fireworldDmgAdded = skill.param1 / 100.0f;
                    continue;
                }
                case 14: {
                    this.damageDeepAdded = skill.param1 / 100.0f;
                    this.damageDeepDuration = skill.paramF1;
                    continue;
                }
                default: {}
            }
        }
    }
    
    /**
     * Scans soul talents unlocked at talentLevel. Type 1 rows enable one hero revive and raise the
     * dragon revive count. Type 2 rows raise the revive damage, buff duration and speed. Each
     * value keeps the largest seen, so row order does not matter here. resetValues must run first,
     * or a previous resolve's maxima would survive.
     */
    private void applyReviveEffects(final SaveProfile save, final int talentLevel) {
        final Array<TalentTable.Talent> items = (Array<TalentTable.Talent>)save.artifactSouls.getTalents();
        for (int i = 0; i < items.size; ++i) {
            final TalentTable.Talent item = items.get(i);
            if (item.level <= talentLevel) {
                final int type = item.type;
                if (type == 1) {
                    this.heroReviveCount = 1;
                    this.dragonReviveCount = Math.max(this.dragonReviveCount, item.param1);
                }
                else {
                    if (type != 2) {
                        continue;
                    }
                    this.heroReviveDmgAddPercent = Math.max(this.heroReviveDmgAddPercent, item.param1 / 100.0f);
                    this.heroReviveBuffDuration = Math.max(this.heroReviveBuffDuration, item.paramF1);
                    this.heroReviveSpeedAdded = Math.max(this.heroReviveSpeedAdded, item.paramF2);
                }
            }
        }
    }
    
    /**
     * Reads the per-level arrays of one epic artifact at index level minus one, so level 1 reads
     * slot 0 and level 3 reads slot 2. A level past an array's length throws
     * ArrayIndexOutOfBoundsException. Only ids 7, 8 and 11 set anything; other ids pass through
     * untouched.
     */
    private void applySkillEffect(final EpicArtifactTable.EpicArtifactInfo item, final int level) {
        final int idx = level - 1;
        switch (item.id) {
            case 7: {
                this.skillRecoverCount = item.parami1[idx];
                this.skillRecoverAdded = item.paramf1[idx];
                break;
            }
            case 8: {
                this.skillDmgAdded = item.paramf1[idx];
                this.skillDmgDurationAdded = item.paramf2[idx];
                break;
            }
            case 11: {
                this.skillCooldownReduced = item.paramf1[idx];
                break;
            }
            default:
                break;
        }
    }
    
    /**
     * Applies every epic artifact whose level is positive. In foreign land an artifact also needs
     * the swman prestige to reach its price in GameData.priceMap, and a missing price counts as 0.
     * Ids without a case in applySkillEffect are visited but change nothing.
     */
    private void applySkillEffects(final SaveProfile save) {
        final EpicArtifactTable epics = save.epicArtifacts;
        final int gold = save.userData.swman.getPrestige();
        for (final EpicArtifactTable.EpicArtifactInfo item : epics.getAll().values()) {
            final int level = item.level.get();
            if (level <= 0) {
                continue;
            }
            if (save.userData.foreignLand && (level <= 0 || gold < GameData.priceMap.get(item.id, 0))) {
                continue;
            }
            this.applySkillEffect(item, level);
        }
    }
    
    /**
     * Zeroes every field so resolve starts from scratch. The passes assign only on matching rows,
     * and the revive pass compares against current values, so skipping this would carry stale
     * bonuses over.
     */
    private void resetValues() {
        this.wandBps = 0.0f;
        this.heroDmgPercent = 0.0f;
        this.billyDurationAdded = 0.0f;
        this.billyBurningPercentAdded=0.0f;
        this.watsonDurationAdded=0.0f;
        this.watsonSpeedAdded=0.0f;
        this.thunderDurationAdded=0.0f;
        this.rockExplodeDmgAdded = 0.0f;
        this.linseyCureAdded = 0.0f;
        this.fenlyCriDmgAdded = 0;
        this.iceResistAdded = 0.0f;
        this.iceShieldHpAdded = 0.0f;
        this.barlongExtractAdded = 0.0f;
        this.tigrexDmgAdded = 0.0f;
        this.goldenCoin1Added = 0;
        this.goldenCoin2Added = 0;
        this.extraSkillCount = 0;
        this.skillSlowSpeedAdded = 0;
        this.skillSlowDurationAdded = 0.0f;
        this.skillCureAdded = 0;
        this.skillShieldDurationAdded = 0;
        this.skillShieldResistAdded=0.0f;
        this.skillShieldHpAdded=0.0f;
        this.skillReduceDmgDurationAdded = 0;
        this.skillReduceDmgAdded = 0;
        this.skillCloneChanceAdded = 0.0f;
        this.skillCloneDmgAdded = 0.0f;
        this.goldenBubbleDurationAdded = 0.0f;
        this.goldenBubbleResistAdded = 0.0f;
        this.damageDeepAdded = 0.0f;
        this.damageDeepDuration = 0.0f;
        this.chainLightingUnitAdded = 0;
        this.chainLightningDmgAdded = 0.0f;
        this.fireworldDmgAdded = 0.0f;
        this.fireworldChanceAdded = 0.0f;
        this.fireworldSpreadAdded = 0.0f;
        this.fireworldSpreadChance = 0.0f;
        this.barlongDurationAdded = 0.0f;
        this.barlongChanceAdded = 0.0f;
        this.goldenBubbleChanceAdded = 0.0f;
        this.heroReviveCount = 0;
        this.dragonReviveCount = 0;
        this.heroReviveDmgAddPercent = 0.0f;
        this.heroReviveBuffDuration = 0.0f;
        this.heroReviveSpeedAdded = 0.0f;
        this.skillDmgAdded = 0.0f;
        this.skillDmgDurationAdded = 0.0f;
        this.skillRecoverAdded = 0.0f;
        this.skillRecoverCount = 0;
        this.skillCooldownReduced = 0.0f;
    }
    
    /**
     * Runs in a fixed order: reset, then the wand loop, whose interval reaches BattleHero before
     * the gated passes run. getEpicArtifactLevel supplies the unlock level for the wand (id 1) and
     * for ids 3, 4 and 5. applySkillEffects runs every time and filters each artifact on its own.
     */
    public void resolve() {
        this.resetValues();
        final SaveProfile save = ServiceLocator.get().getInstance(SaveProfile.class);
        final PlayerData2 player = save.userData;
        final boolean foreign = player.foreignLand;
        final int gold = player.swman.getPrestige();
        final int wandLevel = player.getEpicArtifactLevel(1);
        final Array<WeaponTable.WeaponLevel> items = (Array<WeaponTable.WeaponLevel>)save.artifactWands.getWeapons();
        for (int i = 0; i < items.size; ++i) {
            final WeaponTable.WeaponLevel item = items.get(i);
            // Rows above the player's wand level are skipped, so raising that level unlocks more
            // rows cumulatively.
            if (item.level > wandLevel) {
                continue;
            }
            // bps is halved in foreign land as a float, so odd values keep their fraction: 5
            // gives 2.5. A bps of 0 makes the reciprocal infinite.
            float bps = item.bps / (foreign ? 2.0f : 1.0f);
            bps = 1.0f / bps;
            // keep the smallest interval among unlocked levels
            if (this.wandBps == 0.0f || this.wandBps > bps) {
                this.wandBps = bps;
            }
            // Summed, not assigned: unlocked rows with dmgAdded 0.1 and 0.15 give 0.25.
            this.heroDmgPercent += item.dmgAdded;
        }
        // Written before the gated passes run. With no unlocked wand row, this pushes 0.
        ServiceLocator.get().getInstance(BattleHero.class).comboTime = this.wandBps;
        // Epic ids 3, 4 and 5 gate the talent, passive and revive passes. In foreign land each
        // pass needs the swman value to reach that id's price.
        if (!foreign || gold >= GameData.priceMap.get(3, 0)) {
            this.applyTalentEffects(save, player.getEpicArtifactLevel(3));
        }
        if (!foreign || gold >= GameData.priceMap.get(4, 0)) {
            this.applyPassiveEffects(save, player.getEpicArtifactLevel(4));
        }
        if (!foreign || gold >= GameData.priceMap.get(5, 0)) {
            this.applyReviveEffects(save, player.getEpicArtifactLevel(5));
        }
        this.applySkillEffects(save);
    }
    
    @Override
    public String toString() {
        return "EpicArtifactStateResolver [wandBps=" + this.wandBps + ", heroDmgPercent=" + this.heroDmgPercent + ", billyDurationAdded=" + this.billyDurationAdded + ", billyBurningPercentAdded=" + this.billyBurningPercentAdded + ", watsonDurationAdded=" + this.watsonDurationAdded + ", watsonSpeedAdded=" + this.watsonSpeedAdded + ", thunderDurationAdded=" + this.thunderDurationAdded+", rockExplodeDmgAdded=" + this.rockExplodeDmgAdded + ", linseyCureAdded=" + this.linseyCureAdded + ", fenlyCriDmgAdded=" + this.fenlyCriDmgAdded + ", iceResistAdded=" + this.iceResistAdded + ", iceShieldHpAdded=" + this.iceShieldHpAdded + ", barlongExtractAdded=" + this.barlongExtractAdded + ", tigrexDmgAdded=" + this.tigrexDmgAdded + ", goldenCoin1Added=" + this.goldenCoin1Added + ", goldenCoin2Added=" + this.goldenCoin2Added + ", skillSlowSpeedAdded=" + this.skillSlowSpeedAdded + ", skillSlowDurationAdded=" + this.skillSlowDurationAdded + ", skillCureAdded=" + this.skillCureAdded + ", skillShieldDurationAdded=" + this.skillShieldDurationAdded + ", skillShieldResistAdded="+skillShieldResistAdded+", skillShieldHpAdded="+skillShieldHpAdded+", skillReduceDmgDurationAdeed=" + this.skillReduceDmgDurationAdded + ", skillReduceDmgAdded=" + this.skillReduceDmgAdded + ", skillCloneChanceAdded=" + this.skillCloneChanceAdded + ", skillCloneDmgAdded=" + this.skillCloneDmgAdded + ", goldenBubbleDurationAdded=" + this.goldenBubbleDurationAdded + ", goldenBubbleResistAdded=" + this.goldenBubbleResistAdded + ", damageDeepAdded=" + this.damageDeepAdded + ", chainLightingUnitAdded=" + this.chainLightingUnitAdded + ", chainLightningDmgAdded=" + this.chainLightningDmgAdded + ", fireworldDmgAdded=" + this.fireworldDmgAdded + ", heroReviveCount=" + this.heroReviveCount + ", dragonReviveCount=" + this.dragonReviveCount + ", heroReviveDmgAddPercent=" + this.heroReviveDmgAddPercent + ", heroReviveBuffDuration=" + this.heroReviveBuffDuration + "]";
    }
}
