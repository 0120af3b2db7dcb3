/*
 * Builds display strings from game-data records. Each static method switches on a type or id field
 * of one record and passes a text key, plus arguments taken from that record's fields, to
 * GameUtils.formatText or GameUtils.getText. Several methods also fetch the shared SaveProfile
 * from ServiceLocator to look up related records such as bullets, pets, attack skills, chapters or
 * bosses, and the skill-damage methods also read BattleStats. Fractional fields are mostly shown
 * as percentages by multiplying by 100 and then either truncating with an int cast or rounding
 * with Math.round. Unmatched types usually give an empty string, but bossRageSkillDesc and orbDesc
 * can return null.
 */
package app.battle;

import com.badlogic.gdx.math.MathUtils;

import app.battle3.BattleStats;
import app.data.ArtifactSkillTable.ArtifactSkill;
import app.data.ArtifactTable.ArtifactInfo;
import app.data.AttackSkillTable.AttackSkillInfo;
import app.data.BulletTable.Bullet;
import app.data.CardTable.Card;
import app.data.CharacterTable.CharacterInfo;
import app.data.CharacterTable2.CharacterEntry;
import app.data.EffectTable.Effect;
import app.data.EpicArtifactTable.EpicArtifactInfo;
import app.data.HeroTable.Hero;
import app.data.LevelTable.LevelInfo;
import app.data.ParamTable.ParamEntry;
import app.data.PetTable3.PetInfo;
import app.data.PetUpgradeTable.PetUpgrade;
import app.data.SkillTable.Skill;
import app.data.SkillTable2.SkillEntry;
import app.data.TalentTable.Talent;
import app.data.TowerTable.TowerLevel;
import app.dialog.PetSkillTable.PetSkillEntry;
import app.game2.SaveProfile;
import app.core.ServiceLocator;

/**
 * The class declares no fields. Every method reads only its arguments and whatever ServiceLocator
 * returns, so the methods can be called in any order and nothing is cached between calls.
 */
public class DescText {

    /**
     * Chooses the contract text by the type of the bullet the pet lends to the hero. Every branch
     * passes the pet's bulletChance first, and some branches add fields of the bullet.
     */
    public static String petContractSkillDesc(PetInfo petInfo) {
        SaveProfile saveProfile = ServiceLocator.get().getInstance(SaveProfile.class);
        int bulletId = petInfo.heroBullet;
        // Positive ids are bullet table ids and must exist in saveProfile.bullets, because the
        // lookup result is used without a null check. Bullet types without a case (for example 1,
        // 11 to 13 and 15) fall out of the switch and return the empty string.
        if (bulletId > 0) {
            Bullet bullet = saveProfile.bullets.get(bulletId);
            switch (bullet.type) {
                case 2:
                    return GameUtils.formatText("pet_rock_contract_skill_desc", petInfo.bulletChance);
                case 3:
                    return GameUtils.formatText("pet_tigrex_contract_skill_desc", petInfo.bulletChance);
                case 4:
                    return GameUtils.formatText("pet_linsey_contract_skill_desc", petInfo.bulletChance);
                case 5:
                    // The 0.3f is a fixed second argument. It is not read from the bullet or the
                    // pet.
                    return GameUtils.formatText("pet_billy_contract_skill_desc", petInfo.bulletChance, 0.3f, bullet.param1);
                case 6:
                    return GameUtils.formatText("pet_watson_contract_skill_desc", petInfo.bulletChance, bullet.param1, 5);
                case 7:
                    return GameUtils.formatText("pet_fenly_contract_skill_desc", petInfo.bulletChance, bullet.param1);
                case 8:
                    return GameUtils.formatText("pet_ice_contract_skill_desc", petInfo.bulletChance);
                case 9:
                    return GameUtils.formatText("pet_thunder_contract_skill_desc", petInfo.bulletChance, bullet.param1);
                case 10:
                    // The bullet's param1 is passed twice, the second time plus 2. For example,
                    // param1 = 3 passes 3 and 5.
                    return GameUtils.formatText("pet_golden_contract_skill_desc", petInfo.bulletChance, bullet.param1, bullet.param1 + 2);
                case 14:
                    return GameUtils.formatText("pet_park_contract_skill_desc", petInfo.bulletChance);
                case 16:
                    return GameUtils.formatText("pet_silver_contract_skill_desc", petInfo.bulletChance);
                case 17:
                    return GameUtils.formatText("pet_bone_contract_skill_desc", petInfo.bulletChance);
            }
        } else if (bulletId == -1) {
            return GameUtils.formatText("pet_barlong_contract_skill_desc", petInfo.bulletChance);
        }
        return "";
    }

    /**
     * Maps a hero skill effect to its text by effect.type. Float fields are turned into whole
     * percentages by multiplying by 100 and truncating, so paramF1 = 0.125 becomes 12. Integer
     * fields are passed as they are.
     */
    public static String heroSkillDesc(Effect effect) {
        String desc;
        switch (effect.type) {
            case 2:
                desc = GameUtils.formatText("hero_skill_attack_row", (int) (effect.paramF1 * 100), effect.param1);
                break;
            case 3:
                // For type 3, param1 picks which bullet name goes into the shared change-bullet
                // text. Only the values 2, 5 and 6 have names here, and any other value gives the
                // empty string.
                if (effect.param1 == 2) {
                    desc = GameUtils.formatText("Hero_skill_change_bullet", (int) (effect.paramF1 * 100), GameUtils.getText("text_bullet_exposion"));
                } else if (effect.param1 == 5) {
                    desc = GameUtils.formatText("Hero_skill_change_bullet", (int) (effect.paramF1 * 100), GameUtils.getText("text_bullet_piece"));
                } else if (effect.param1 == 6) {
                    desc = GameUtils.formatText("Hero_skill_change_bullet", (int) (effect.paramF1 * 100), GameUtils.getText("text_bullet_cure"));
                } else {
                    desc = "";
                }
                break;
            case 17:
                // This case, and cases 18, 19 and 20, put the hero's name from
                // GameUtils.getHeroName() first.
                desc = GameUtils.formatText("hero_skill_magic_storm", GameUtils.getHeroName(), effect.param1);
                break;
            case 1:
                desc = GameUtils.formatText("hero_skill_dmg_add", effect.param1);
                break;
            case 12:
                desc = GameUtils.formatText("hero_skill_protect_bubble", (int) (effect.paramF1 * 100), effect.param1);
                break;
            case 7:
                desc = GameUtils.formatText("hero_skill_magic_shield", (int) (effect.paramF2 * 100), effect.param1);
                break;
            case 5:
                desc = GameUtils.formatText("hero_skill_magic_cure", effect.param1);
                break;
            case 8:
                desc = GameUtils.formatText("hero_skill_magic_reduce_dmg", (int) (effect.paramF1 * 100), effect.param1);
                break;
            case 6:
                // paramF1 is truncated to an int and is not scaled, while paramF2 is scaled to a
                // percentage. For example, paramF1 = 3.7 and paramF2 = 0.4 give 3 and 40.
                desc = GameUtils.formatText("hero_skill_magic_slowdown", (int) effect.paramF1, (int) (effect.paramF2 * 100), effect.param1);
                break;
            case 9:
                desc = GameUtils.getText("hero_skill_clone");
                break;
            case 10:
                desc = GameUtils.formatText("hero_skill_cri_dmg_add", effect.param1);
                break;
            case 11:
                desc = GameUtils.formatText("hero_skill_cri_chance_add", effect.param1);
                break;
            case 13:
                // The second argument is the fixed number 6. It is not taken from the effect.
                desc = GameUtils.formatText("hero_skill_lightning_chain", effect.param1, 6);
                break;
            case 15:
                desc = GameUtils.formatText("hero_skill_fire_world", effect.param1);
                break;
            case 14:
                desc = GameUtils.formatText("hero_skill_deep_damage", effect.param1, (int) effect.paramF1);
                break;
            case 16:
                desc = GameUtils.formatText("tip_skill_agile_add", effect.param1);
                break;
            case 18:
                // The fixed 50 comes before paramF2 and paramF1, which are both scaled to
                // percentages. param1 comes last.
                desc = GameUtils.formatText("hero_skill_dragon_buff", GameUtils.getHeroName(), 50,
                        (int) (effect.paramF2 * 100), (int) (effect.paramF1 * 100), effect.param1);
                break;
            case 19:
                desc = GameUtils.formatText("hero_skill_sword_soul", GameUtils.getHeroName(), (int) effect.paramF1, effect.param1);
                break;
            case 4:
                desc = GameUtils.formatText("hero_skill_hp_add", effect.param1);
                break;
            case 20:
                // paramF1 is passed as a raw float here, without scaling or casting.
                desc = GameUtils.formatText("hero_skill_lightning_storm", GameUtils.getHeroName(), effect.paramF1, effect.param1);
                break;
            default:
                desc = "";
                break;
        }
        return desc;
    }

    /**
     * characterInfo.extra is used as the index into both floatParams1 and intParams1. It must be
     * within the bounds of each array used by the matched case.
     */
    public static String runtimeBuffDesc(CharacterInfo characterInfo) {
        switch (characterInfo.id) {
            case 1:
                // Math.round is used here instead of an int cast, so a value of 0.125 shows as 13,
                // not 12.
                return GameUtils.formatText("battle_buff_shield_desc",
                        Math.round(characterInfo.floatParams1[characterInfo.extra] * 100), characterInfo.intParams1[characterInfo.extra]);
            case 2:
                return GameUtils.formatText("battle_buff_dmg_desc", Math.round(characterInfo.floatParams1[characterInfo.extra] * 100));
            case 3:
                return GameUtils.formatText("battle_buff_bomb_rate_desc", Math.round(characterInfo.floatParams1[characterInfo.extra] * 100));
            case 4:
                return GameUtils.formatText("battle_buff_two_punch_power_desc", Math.round(characterInfo.floatParams1[characterInfo.extra] * 100));
            case 5:
                return GameUtils.formatText("battle_buff_swordman_power_desc", Math.round(characterInfo.floatParams1[characterInfo.extra] * 100));
            case 6:
                // Id 6 needs no numbers, so it uses getText. Ids other than 1 to 6 return the
                // empty string.
                return GameUtils.getText("battle_buff_goddess_desc");
        }
        return "";
    }

    /**
     * The talent's own skillDesc field is the text key. Type 1 uses it as plain text. Type 2 fills
     * it with param1 and paramF1 as they are. Any other type gives the empty string.
     */
    public static String passiveSkillDesc(Talent talentInfo) {
        String desc;
        switch (talentInfo.type) {
            case 1:
                desc = GameUtils.getText(talentInfo.skillDesc);
                break;
            case 2:
                desc = GameUtils.formatText(talentInfo.skillDesc, talentInfo.param1, talentInfo.paramF1);
                break;
            default:
                desc = "";
                break;
        }
        return desc;
    }

    public static String simpleDesc(TowerLevel towerLevel) {
        // The damage is truncated toward zero, so 12.9 is shown as 12.
        return GameUtils.formatText(towerLevel.skillDesc, (int) towerLevel.damage);
    }

    /**
     * Builds the text for an ad-reward card by card.type. For type 3 it also computes a sample
     * coin amount.
     */
    public static String adRewardDesc(Card card) {
        String desc;
        // The userData.foreignLand flag decides which GameUtils function gives the base amount for
        // the money reward.
        boolean premium = ServiceLocator.get().getInstance(SaveProfile.class).userData.foreignLand;
        switch (card.type) {
            case 3:
                // The base amount is multiplied by a random integer from param1 to param2, with
                // both ends included, as libGDX MathUtils.random(int, int) does. For example, a
                // base of 1000 with params 2 and 5 shows 2000 to 5000. Because of the random
                // factor, two calls can return different text for the same card.
                long income = premium ? GameUtils.calculateCoinReward() : GameUtils.calculateIncome();
                desc = GameUtils.formatText("adreward_money_desc", card.param1, card.param2,
                        GameUtils.formatCompactNumber(income * MathUtils.random(card.param1, card.param2)));
                break;
            case 4:
                desc = GameUtils.formatText("adreward_diamond_desc", card.param1);
                break;
            case 5:
                // Both float fields are shown as truncated percentages. The int params are passed
                // in reverse order, param2 before param1.
                desc = GameUtils.formatText("adreward_buff_rage_desc", (int) (card.paramF1 * 100), (int) (card.paramF2 * 100), card.param2, card.param1);
                break;
            case 6:
                desc = GameUtils.formatText("adreward_buff_cure_desc", card.param1, card.param2);
                break;
            case 7:
                desc = GameUtils.formatText("adreward_buff_hero_dmg_desc", card.param1, card.param2);
                break;
            case 8:
                desc = GameUtils.formatText("adreward_buff_hero_hp_desc", card.param1, card.param2);
                break;
            case 9:
                desc = GameUtils.formatText("adreward_buff_energy_desc", card.param1);
                break;
            default:
                desc = "";
                break;
        }
        return desc;
    }

    /**
     * Maps a pet upgrade to its epic-contract text by petId. The numbers in the text keys do not
     * follow the pet ids (petId 3 uses desc2, 2 uses desc3 and 4 uses desc9), so adding a case
     * means matching the key, not the id.
     */
    public static String epicContractDesc(PetUpgrade petUpgrade) {
        String desc;
        switch (petUpgrade.petId) {
            case 1:
                desc = GameUtils.formatText("epic_contract_desc1", petUpgrade.param1, (int) (petUpgrade.paramF1 * 100));
                break;
            case 3:
                desc = GameUtils.formatText("epic_contract_desc2", (int) (petUpgrade.paramF1 * 100), petUpgrade.param1);
                break;
            case 2:
                // This is the only case that passes paramF1 as a raw float instead of a
                // percentage.
                desc = GameUtils.formatText("epic_contract_desc3", petUpgrade.paramF1);
                break;
            case 6:
                desc = GameUtils.formatText("epic_contract_desc4", (int) (petUpgrade.paramF1 * 100));
                break;
            case 5:
                desc = GameUtils.formatText("epic_contract_desc5", (int) (petUpgrade.paramF1 * 100));
                break;
            case 7:
                desc = GameUtils.formatText("epic_contract_desc6", petUpgrade.param1);
                break;
            case 8:
                desc = GameUtils.formatText("epic_contract_desc7", petUpgrade.param1, (int) (petUpgrade.paramF1 * 100));
                break;
            case 9:
                desc = GameUtils.formatText("epic_contract_desc8", petUpgrade.param1);
                break;
            case 4:
                desc = GameUtils.formatText("epic_contract_desc9", (int) (petUpgrade.paramF1 * 100));
                break;
            case 10:
                desc = GameUtils.formatText("epic_contract_desc10", petUpgrade.param1, petUpgrade.param2);
                break;
            case 11:
                // Pet 11 uses fixed text with no arguments. Unknown pet ids give the empty string.
                desc = GameUtils.getText("epic_contract_desc11");
                break;
            case 12:
                desc = GameUtils.formatText("epic_contract_desc12", (int) (petUpgrade.paramF1 * 100));
                break;
            default:
                desc = "";
                break;
        }
        return desc;
    }

    /**
     * Unlike most methods here, a null input and an unmatched type both return null instead of the
     * empty string, so callers must handle null.
     */
    public static String bossRageSkillDesc(AttackSkillInfo attackSkillInfo) {
        if (attackSkillInfo == null) {
            return null;
        }
        String desc;
        switch (attackSkillInfo.type) {
            case 701:
                // Types 701 and 42 share one key but fill it differently. Type 701 passes damage,
                // a paramf1 percentage and parami2. Type 42 passes a paramf1 percentage, parami1
                // and paramf2 as a raw float.
                desc = GameUtils.formatText("boss_rage_skill_buff_desc", attackSkillInfo.damage, (int) (attackSkillInfo.paramf1 * 100), attackSkillInfo.parami2);
                break;
            case 42:
                desc = GameUtils.formatText("boss_rage_skill_buff_desc", (int) (attackSkillInfo.paramf1 * 100), attackSkillInfo.parami1, attackSkillInfo.paramf2);
                break;
            case 43:
                desc = GameUtils.getText("boss_rage_skill_cure");
                break;
            case 702:
                // Types 702 and 41 also share the summon key. They take the count from parami2 and
                // parami1 respectively.
                desc = GameUtils.formatText("boss_rage_skill_summon", attackSkillInfo.parami2);
                break;
            case 41:
                desc = GameUtils.formatText("boss_rage_skill_summon", attackSkillInfo.parami1);
                break;
            case 40:
                desc = GameUtils.formatText("boss_rage_skill_shield", (int) (attackSkillInfo.paramf2 * 100), attackSkillInfo.parami1);
                break;
            case 809:
                desc = GameUtils.formatText("monster_rage_skill_addcd",(int)(attackSkillInfo.paramf1*100),attackSkillInfo.parami1);
                break;
            case 808:
                desc = GameUtils.formatText("monster_rage_skill_cure",(int)(attackSkillInfo.paramf1*100));
                break;
            case 810:
                // paramf1 is truncated to an int without the multiply by 100 that the neighbouring
                // cases use. For example, 2.5 shows as 2.
                desc = GameUtils.formatText("monster_rage_skill_add_speed",(int)(attackSkillInfo.paramf1),attackSkillInfo.parami1);
                break;
            case 807:
                desc = GameUtils.getText("boss_rage_skill_clear_shield");
                break;
            case 805:
                desc = GameUtils.getText("boss_rage_skill_clear_spell");
                break;
            case 806:
                desc = GameUtils.formatText("boss_rage_skill_become_giant", attackSkillInfo.parami1);
                break;
            default:
                desc = null;
                break;
        }
        return desc;
    }

    /**
     * Returns null when level is greater than the length of levelScore. The guard checks only the
     * upper bound, so callers pass a level from 1 up to levelScore.length. parami1 and parami2
     * must be at least as long as levelScore for the index to be valid.
     */
    public static String orbDesc(LevelInfo levelInfo, int level) {
        if (level > levelInfo.levelScore.length) {
            return null;
        }
        // levels are 1-based, the parameter arrays 0-based
        level = level - 1;
        String desc;
        switch (levelInfo.id) {
            case 1:
                desc = GameUtils.formatText("orb_wood_desc", levelInfo.parami2[level], levelInfo.parami1[level]);
                break;
            case 2:
                desc = GameUtils.formatText("orb_water_desc", levelInfo.parami1[level]);
                break;
            case 3:
                desc = GameUtils.formatText("orb_fire_desc", levelInfo.parami1[level]);
                break;
            case 4:
                desc = GameUtils.formatText("orb_earth_desc", levelInfo.parami1[level]);
                break;
            case 5:
                // parami1 is divided by 10f, which gives a float with one decimal place. For
                // example, 25 becomes 2.5, which is then passed with parami2.
                desc = GameUtils.formatText("orb_thunder_desc", levelInfo.parami1[level] / 10f, levelInfo.parami2[level]);
                break;
            case 6:
                desc = GameUtils.formatText("orb_golden_desc", levelInfo.parami1[level]);
                break;
            default:
                desc = "";
                break;
        }
        return desc;
    }

    /**
     * Maps a pet's starLevel from 1 to 5 to a category name. Any other value returns the empty
     * string without calling getText.
     */
    public static String categoryName(PetInfo pet) {
        String key;
        switch (pet.starLevel) {
            case 1:
                key = "text_category_normal";
                break;
            case 2:
                key = "text_category_good";
                break;
            case 3:
                key = "text_category_great";
                break;
            case 4:
                key = "text_category_epic";
                break;
            case 5:
                key = "text_category_legend";
                break;
            default:
                return "";
        }
        return GameUtils.getText(key);
    }

    /**
     * hero.skillIds[index] names an attack skill. index must be within the array, and a skill id
     * with no record gives the empty string.
     */
    public static String twoPunchSkillDesc(Hero hero, int index) {
        String desc;
        SaveProfile saveProfile = ServiceLocator.get().getInstance(SaveProfile.class);
        int skill = hero.skillIds[index];
        AttackSkillInfo attackSkill = saveProfile.attackSkills.get(skill);
        if (attackSkill == null) {
            return "";
        }
        // The damage shown is the BattleStats total multiplied by the skill's damage, then divided
        // by 100. For example, 5000 with damage 150 gives 7500. The multiplication happens first,
        // so with integer operands the division truncates only once, at the end.
        String damage = GameUtils.formatCompactNumber(ServiceLocator.get().getInstance(BattleStats.class).getTotalTime() * attackSkill.damage / 100);
        switch (hero.type) {
            case 3001:
                // paramf1 divided by paramf2 is truncated. For example, 6 / 1.5 gives 4.
                desc = GameUtils.formatText("two_punch_skill_lightning_desc", damage, (int) (attackSkill.paramf1 / attackSkill.paramf2));
                break;
            case 3003:
                desc = GameUtils.formatText("two_punch_skill_storm_desc", damage);
                break;
            case 3002:
                // This case ignores the computed damage string. The floats are multiplied by 100
                // but not cast, so they are passed as floats.
                desc = GameUtils.formatText("two_punch_skill_shield_desc", attackSkill.parami2, attackSkill.paramf1 * 100,
                        attackSkill.paramf2 * 100, attackSkill.parami1);
                break;
            case 3004:
                desc = GameUtils.formatText("two_punch_skill_multi_cut_desc", damage, attackSkill.parami1);
                break;

            default:
                desc = "";
                break;
        }
        return desc;
    }

    /**
     * Works like twoPunchSkillDesc, but it switches on CharacterEntry.type values 1 to 11 and uses
     * the swordman keys. The argument order differs from case to case to match each key.
     */
    public static String swordmanSkillDesc(CharacterEntry hero, int index) {
        String desc;
        SaveProfile saveProfile = ServiceLocator.get().getInstance(SaveProfile.class);
        int skillId = hero.skillIds[index];
        AttackSkillInfo attackSkill = saveProfile.attackSkills.get(skillId);
        if (attackSkill == null) {
            return "";
        }
        String damage = GameUtils.formatCompactNumber(ServiceLocator.get().getInstance(BattleStats.class).getTotalTime() * attackSkill.damage / 100);
        switch (hero.type) {
            case 1:
                desc = GameUtils.formatText("swordman_skill_jump_hit_desc", attackSkill.parami1, damage);
                break;
            case 2:
                desc = GameUtils.formatText("swordman_skill_spurt_attack_desc", damage);
                break;
            case 3:
                desc = GameUtils.formatText("swordman_skill_sweep_attack_desc",attackSkill.paramf2,damage,attackSkill.paramf1);
                break;
            case 4:
                desc = GameUtils.formatText("swordman_skill_strike_hit_desc",attackSkill.parami1, damage);
                break;
            case 5:
                desc = GameUtils.formatText("swordman_skill_summon_blade_desc", damage,attackSkill.parami1);
                break;
            case 6:
                // This case passes the raw damage field of the attack skill, not the scaled damage
                // string, and passes both floats unscaled.
                desc = GameUtils.formatText("swordman_skill_clone_desc",attackSkill.damage, attackSkill.paramf2, attackSkill.paramf1);
                break;
            case 7:
                desc = GameUtils.formatText("swordman_skill_dunt_attack_desc",attackSkill.parami1,damage,attackSkill.paramf1);
                break;
            case 8:
                // paramf1 and paramf2 are multiplied by 100 but not cast, so they stay floats. The
                // same is true in cases 9 and 10.
                desc = GameUtils.formatText("swordman_skill_summon_titans_desc",attackSkill.paramf1*100,attackSkill.paramf2*100,attackSkill.parami1);
                break;
            case 9:
                desc = GameUtils.formatText("swordman_skill_fireblade_attack_desc",damage,attackSkill.paramf1,attackSkill.paramf2*100);
                break;
            case 10:
                desc = GameUtils.formatText("swordman_skill_bless_desc",attackSkill.paramf1*100,attackSkill.parami2,attackSkill.parami1);
                break;
            case 11:
                desc = GameUtils.formatText("swordman_skill_break_armor_desc",damage);
                break;

            default:
                desc = "";
                break;
        }
        return desc;
    }

    /**
     * level is used directly as a 0-based index into the per-level parameter arrays, unlike
     * orbDesc, which subtracts 1 first. Cases 1, 3, 4, 5 and 12 use fixed text and never read the
     * arrays. Any id without a case, such as 2, gives the empty string.
     */
    public static String swordmanExtendDesc(SkillEntry skillEntry,int level) {
        String desc;
        switch (skillEntry.id) {
            case 1:
                desc = GameUtils.getText("swordman_extend_skill_switch_lane_desc");
                break;
            case 3:
                desc = GameUtils.getText("swordman_extend_skill_spurt_lane_desc");
                break;
            case 4:
                desc = GameUtils.getText("swordman_extend_skill_track_target_desc");
                break;
            case 5:
                desc = GameUtils.getText("swordman_extend_skill_elder_hate_desc");
                break;
            case 6:
                // Both floats are truncated to percentages. For example, 0.125 and 0.5 give 12 and
                // 50.
                desc = GameUtils.formatText("swordman_extend_skill_refract_dmg_desc",(int)(skillEntry.paramf1[level]*100),(int)(skillEntry.paramf2[level]*100));
                break;
            case 7:
                desc = GameUtils.formatText("swordman_extend_skill_shield_desc",Math.round(skillEntry.paramf1[level]*100));
                        break;
            case 8:
                desc = GameUtils.formatText("swordman_extend_skill_attack_stun_desc",(int)(skillEntry.paramf1[level]*100),skillEntry.paramf2[level]);
                        break;
            case 9:
                desc = GameUtils.formatText("swordman_extend_skill_rescue_desc",(int)(skillEntry.paramf1[level]*100),skillEntry.paramf2[level]);
                        break;
            case 10:
                desc = GameUtils.formatText("swordman_extend_skill_soul_attack_desc",skillEntry.parami1[level],(int)(skillEntry.paramf1[level]*100));
                        break;
            case 11:
                desc = GameUtils.formatText("swordman_extend_skill_move_fast_desc",skillEntry.parami1[level]);
                        break;
            case 12:
                desc = GameUtils.getText("swordman_extend_skill_attack_back_desc");
                break;
            case 13:
                // One is added to the float before formatting. For example, a stored 2.0 is shown
                // as 3.0.
                desc = GameUtils.formatText("swordman_extend_skill_same_lane_desc",skillEntry.paramf1[level]+1);
                break;
            case 14:
                desc = GameUtils.formatText("swordman_extend_skill_backstab_desc", Math.round(skillEntry.paramf1[level]*100));
                break;
            case 15:
                desc = GameUtils.formatText("swordman_extend_skill_coin_wealth_desc",Math.round(skillEntry.paramf1[level]*100));
                        break;
            default:
                desc = "";
                break;
        }
        return desc;
    }

    /**
     * Covers only the ids whose text takes numbers, using the "_next" keys. Ids 1, 3, 4, 5, 12 and
     * 13 fall to the default and give the empty string.
     */
    public static String swordmanExtendNextDesc(SkillEntry skillEntry,int level) {
        String desc;
        switch (skillEntry.id) {
            case 6:
                desc = GameUtils.formatText("swordman_extend_skill_refract_dmg_next",(int)(skillEntry.paramf1[level]*100),(int)(skillEntry.paramf2[level]*100));
                break;
            case 7:
                // Id 7 is filled with a rounded percentage, in the same way as the matching case
                // in swordmanExtendDesc.
                desc = GameUtils.formatText("swordman_extend_skill_agile_next",Math.round(skillEntry.paramf1[level]*100));
                break;
            case 8:
                desc = GameUtils.formatText("swordman_extend_skill_attack_stun_next",(int)(skillEntry.paramf1[level]*100),skillEntry.paramf2[level]);
                        break;
            case 9:
                desc = GameUtils.formatText("swordman_extend_skill_rescue_next",(int)(skillEntry.paramf1[level]*100),skillEntry.paramf2[level]);
                        break;
            case 10:
                desc = GameUtils.formatText("swordman_extend_skill_soul_attack_next",skillEntry.parami1[level],(int)(skillEntry.paramf1[level]*100));
                        break;
            case 11:
                desc = GameUtils.formatText("swordman_extend_skill_move_fast_next",skillEntry.parami1[level]);
                        break;
            case 14:
                desc = GameUtils.formatText("swordman_extend_skill_backstab_next", Math.round(skillEntry.paramf1[level]*100));
                break;
            case 15:
                desc = GameUtils.formatText("Swordman_extend_skill_coin_wealth_next",Math.round(skillEntry.paramf1[level]*100));
                        break;
            default:
                desc = "";
                break;
        }
        return desc;
    }

    /**
     * Builds a pet talent text. attackSkillInfo.type selects both the key and which pet's stats to
     * read through saveProfile.pets.getPet. When advance is true, "_advance" is appended to most
     * keys and petSkillEntry bonuses are added. petSkillEntry is read only inside advance-guarded
     * expressions, so it may be null when advance is false.
     */
    public static String talentDesc(AttackSkillInfo attackSkillInfo, PetSkillEntry petSkillEntry, boolean advance) {
        String desc;
        String name;
        SaveProfile saveProfile = ServiceLocator.get().getInstance(SaveProfile.class);
        switch (attackSkillInfo.type) {
            case 101:
                // damage and petDamage are declared in one case and assigned again in later cases.
                // Java scopes them to the whole switch block, and each case assigns them before
                // reading.
                long damage = saveProfile.pets.getPet(1).getDamage();
                name = "skill_talent_fire_desc";
                if (advance) {
                    name += "_advance";
                }
                // The fixed 0.5f comes first, then the pet's damage multiplied by paramf2 and
                // truncated to a long, then paramf1 truncated to an int.
                desc = GameUtils.formatText(name, 0.5f, GameUtils.formatCompactNumber((long) (damage * attackSkillInfo.paramf2)),
                        (int) attackSkillInfo.paramf1);
                break;
            case 102:
                damage = saveProfile.pets.getPet(3).getDamage() * attackSkillInfo.damage / 100;
                name = "skill_talent_water_desc";
                if (advance) {
                    name += "_advance";
                }
                desc = GameUtils.formatText(name, attackSkillInfo.paramf1, GameUtils.formatCompactNumber(damage),
                        attackSkillInfo.parami2, attackSkillInfo.parami1);
                break;
            case 103:
                damage = saveProfile.pets.getPet(2).getDamage() * attackSkillInfo.damage / 100;
                name = "skill_talent_thunder_desc";
                if (advance) {
                    name += "_advance";
                }
                desc = GameUtils.formatText(name, attackSkillInfo.paramf2, GameUtils.formatCompactNumber(damage),
                        (int) attackSkillInfo.paramf1);
                break;
            case 110:
                // golden is 0 unless advance is true, so the base text shows only parami1. The sum
                // is a float because golden is a float.
                float golden = advance ? petSkillEntry.paramFloat1 : 0;
                desc = GameUtils.formatText("skill_talent_golden_desc" + (advance ? "_advance" : ""),
                        attackSkillInfo.parami1 + golden);
                break;
            case 104:
                // With advance, the entry's paramFloat1 is added to the chance before it is
                // scaled, and its param1 is added to the strike rate. For example, 0.2 + 0.1 shows
                // as 30.
                float chance = attackSkillInfo.paramf1 + (advance ? petSkillEntry.paramFloat1 : 0);
                int strikeRate = attackSkillInfo.parami1 + (advance ? petSkillEntry.param1 : 0);
                desc = GameUtils.formatText("skill_talent_tigrex_desc" + (advance ? "_advance" : ""),
                        attackSkillInfo.parami2, (int) (chance * 100), (int) (attackSkillInfo.paramf2 * 100), strikeRate);
                break;
            case 105:
                long petAttack = saveProfile.pets.getPet(5).getAttack();
                int speed = advance ? petSkillEntry.param1 : 0;
                // damage / 100 is the base multiplier, and the advance speed bonus scales it
                // further. For example, damage 100 with speed 50 gives 1.0 × 1.5 = 1.5, so a pet
                // attack of 1000 shows as 1500.
                float attackSpeed = attackSkillInfo.damage / 100f * (1 + speed / 100f);
                desc = GameUtils.formatText("skill_talent_linsey_desc" + (advance ? "_advance" : ""),
                        GameUtils.formatCompactNumber((long) (petAttack * attackSpeed)));
                break;
            case 106:
                float damageRatio = advance ? petSkillEntry.param1 : 0;
                // The advance param1 is treated as a percent bonus on pet damage. For example,
                // 2000 with a bonus of 50 gives 3000, which is then scaled by the skill damage
                // divided by 100.
                long petDamage = (long) (saveProfile.pets.getPet(6).getDamage() * (1 + damageRatio / 100));
                desc = GameUtils.formatText("skill_talent_rock_desc" + (advance ? "_advance" : ""),
                        GameUtils.formatCompactNumber(petDamage * attackSkillInfo.damage / 100), attackSkillInfo.paramf1);
                break;
            case 107:
                float bonus = advance ? petSkillEntry.paramFloat1 : 0;
                int bulletCount = attackSkillInfo.parami1 + (advance ? petSkillEntry.param1 : 0);
                // The advance bonus is added to paramf2 before multiplying by 100 and truncating.
                // For example, 0.25 + 0.05 gives 30.
                int poisonRate = (int) ((attackSkillInfo.paramf2 + bonus) * 100);
                desc = GameUtils.formatText("skill_talent_fenly_desc" + (advance ? "_advance" : ""),
                        bulletCount, (int) (attackSkillInfo.paramf1 * 100), poisonRate);
                break;
            case 108:
                int iceSeconds = attackSkillInfo.parami1;
                petDamage = saveProfile.pets.getPet(8).getDamage();
                desc = GameUtils.formatText("skill_talent_ice_desc" + (advance ? "_advance" : ""), iceSeconds,
                        GameUtils.formatCompactNumber(attackSkillInfo.damage * petDamage / 100));
                break;
            case 111:
                petDamage = saveProfile.pets.getPet(11).getDamage();

                // The fixed 1 comes first. The advance param1 is added to the skill damage before
                // it is applied to the pet damage. The last argument is 100 normally and 200 with
                // advance.
                desc = GameUtils.formatText("skill_talent_park_desc" + (advance ? "_advance" : ""), 1,
                        GameUtils.formatCompactNumber(petDamage * (attackSkillInfo.damage + (advance ? petSkillEntry.param1 : 0)) / 100),
                        100 + (advance ? 100 : 0));
                break;
            case 112:
                // Types 112 and 113 never append "_advance" and ignore petSkillEntry. Unmatched
                // types give the empty string.
                desc = GameUtils.formatText("skill_talent_silver_desc", attackSkillInfo.paramf1);
                break;
            case 113:
                desc = GameUtils.getText("skill_talent_bone_desc");
                break;
            case 109:
                petDamage = saveProfile.pets.getPet(9).getDamage();
                desc = GameUtils.formatText("skill_talent_barlong_desc" + (advance ? "_advance" : ""), attackSkillInfo.parami1 + (advance ? petSkillEntry.param1 : 0),
                        GameUtils.formatCompactNumber(petDamage * attackSkillInfo.damage / 100));

                break;
            default:
                desc = "";
                break;
        }
        return desc;
    }

    /**
     * The argument layout depends on the type of the linked hero skill, so skill.skillId must
     * exist in saveProfile.heroSkills. The lookup result is dereferenced without a null check. The
     * artifact skill's own skillDesc is the text key in every case.
     */
    public static String skillDesc(ArtifactSkill skill) {
        String desc;
        SaveProfile saveProfile = ServiceLocator.get().getInstance(SaveProfile.class);
        // the argument layout depends on the type of the linked hero skill
        switch (saveProfile.heroSkills.get(skill.skillId).type) {
            case 5:
                desc = GameUtils.formatText(skill.skillDesc, skill.param1);
                break;
            case 6:
                desc = GameUtils.formatText(skill.skillDesc, skill.param1, skill.paramF1);
                break;
            case 7:
                desc = GameUtils.formatText(skill.skillDesc, skill.param1, (int) (skill.paramF1 * 100),
                        skill.param2);
                break;
            case 8:
                desc = GameUtils.formatText(skill.skillDesc, (int) (skill.paramF1 * 100),
                        skill.param1);
                break;
            case 9:
                desc = GameUtils.formatText(skill.skillDesc, (int) (skill.paramF1 * 100));
                break;
            case 12:
                // Types 12 and 13 share the same layout, two int params, but are written as
                // separate cases.
                desc = GameUtils.formatText(skill.skillDesc, skill.param1, skill.param2);
                break;
            case 13:
                desc = GameUtils.formatText(skill.skillDesc, skill.param1, skill.param2);
                break;
            case 14:
                desc = GameUtils.formatText(skill.skillDesc, skill.param1, skill.paramF1);
                break;
            case 15:
                desc = GameUtils.formatText(skill.skillDesc, skill.param1);
                break;
            case 17:
            case 20:
                desc = GameUtils.formatText(skill.skillDesc, skill.param1);
                break;
            case 18:
            case 19:
                desc = GameUtils.formatText(skill.skillDesc, skill.param1,
                        (int) (skill.paramF1 * 100));
                break;
            default:
                desc = "";
                break;
        }
        return desc;
    }

    /**
     * Maps an artifact's attrType to its dress text. The attribute value is rounded to a whole
     * percentage, so 0.125 shows as 13. Type 1 takes no value, and unknown types give the empty
     * string.
     */
    public static String dressAttrDesc(ArtifactInfo artifactInfo) {
        String desc;
        switch (artifactInfo.attrType) {
            case 2:
                desc = GameUtils.formatText("dress_attr_type_desc_tangseng",
                        Math.round(artifactInfo.attrValue * 100));
                break;
            case 4:
                desc = GameUtils.formatText("dress_attr_type_desc_king",
                        Math.round(artifactInfo.attrValue * 100));
                break;
            case 5:
                desc = GameUtils.formatText("dress_attr_type_desc_shoot",
                        Math.round(artifactInfo.attrValue * 100));
                break;
            case 3:
                desc = GameUtils.formatText("dress_attr_type_desc_magician",
                        Math.round(artifactInfo.attrValue * 100));
                break;
            case 6:
                desc = GameUtils.formatText("dress_attr_type_desc_santa",
                        Math.round(artifactInfo.attrValue * 100));
                break;
            case 1:
                desc = GameUtils.getText("dress_attr_type_desc_man");
                break;
            default:
                desc = "";
                break;
        }
        return desc;
    }

    /**
     * Ids 1 to 5 map to fixed name keys. Any other id is looked up in saveProfile.epicArtifacts
     * and its artName is used as the key. A missing record returns the empty string instead of
     * passing a null key to getText.
     */
    public static String artifactName(int artifactId) {
        String key;
        switch (artifactId) {
            case 1:
                key = "epic_artifact_wand_name";
                break;
            case 2:
                key = "epic_artifact_hat_name";
                break;
            case 3:
                key = "epic_artifact_contract_name";
                break;
            case 4:
                key = "epic_artifact_skill_name";
                break;
            case 5:
                key = "epic_artifact_soul_name";
                break;
            default:
                SaveProfile saveProfile = ServiceLocator.get().getInstance(SaveProfile.class);
                EpicArtifactInfo artifactInfo = saveProfile.epicArtifacts.get(artifactId);
                if (artifactInfo == null) {
                    return "";
                }
                key = artifactInfo.artName;
                break;
        }
        return GameUtils.getText(key);
    }

    /**
     * A null entry returns the empty string before SaveProfile is fetched. Every name inserted
     * into the text is itself passed through getText or getChapterTitle.
     */
    public static String triggerDesc(ParamEntry paramEntry) {
        if (paramEntry == null) {
            return "";
        }
        SaveProfile saveProfile = ServiceLocator.get().getInstance(SaveProfile.class);
        switch (paramEntry.type) {
            case 1:
                return GameUtils.formatText("trigger_type_kill_boss_desc",
                        GameUtils.getText(saveProfile.bosses.get(paramEntry.param1, 1).name));
            case 2:
                return GameUtils.formatText("trigger_type_pass_chapter",
                        GameUtils.getChapterTitle(saveProfile.chapters.get(paramEntry.param1)));
            case 3:
                return GameUtils.formatText("trigger_type_pass_endless_wave", paramEntry.param1);
            case 4:
                return GameUtils.formatText("trigger_type_hero_level", paramEntry.param1);
            case 5:
                return GameUtils.formatText("trigger_type_owns_dragon",
                        GameUtils.getText(saveProfile.pets.getPet(paramEntry.param1).name));
            default:
                return "";
        }
    }

    /**
     * Only grade 0 and grade 1 have their own keys. Every other value, including negatives, shows
     * the master text.
     */
    public static String gradeText(int grade) {
        String key;
        switch (grade) {
            case 0:
                key = "text_grade_base";
                break;
            case 1:
                key = "text_grade_advance";
                break;
            default:
                key = "text_grade_master";
                break;
        }
        return GameUtils.getText(key);
    }

    /**
     * Chooses the unlock text by unlockType. unlockParam is shown as a plain number, except for
     * type 3, where it is a chapter id.
     */
    public static String orbUnlockDesc(LevelInfo levelInfo) {
        String desc;
        switch (levelInfo.unlockType) {
            case 1:
                desc = GameUtils.formatText("orb_unlock_type_reincarnation", levelInfo.unlockParam);
                break;
            case 2:
                desc = GameUtils.formatText("orb_unlock_type_hero_level", levelInfo.unlockParam);
                break;
            case 4:
                desc = GameUtils.formatText("orb_unlock_type_pet_badge", levelInfo.unlockParam);
                break;
            case 3:
                SaveProfile saveProfile = ServiceLocator.get().getInstance(SaveProfile.class);
                // The chapter's name field is passed through getText here, while triggerDesc uses
                // GameUtils.getChapterTitle for chapters.
                String title = GameUtils.getText(saveProfile.chapters.get(levelInfo.unlockParam).name);
                desc = GameUtils.formatText("orb_unlock_type_elder_chapter", title);
                break;
            case 5:
                desc = GameUtils.formatText("orb_unlock_type_pet_count", levelInfo.unlockParam);
                break;
            default:
                desc = "";
                break;
        }
        return desc;
    }

    /**
     * Cast types 1 to 3 have keys. Anything else returns the empty string without calling getText.
     */
    public static String orbCastType(Skill skill) {
        String key;
        switch (skill.castType) {
            case 1:
                key = "orb_skill_cast_passive";
                break;
            case 2:
                key = "orb_skill_cast_aggressiveness";
                break;
            case 3:
                key = "orb_skill_cast_defensiveness";
                break;
            default:
                return "";
        }
        return GameUtils.getText(key);
    }

    /**
     * Uses the level info's attach getters instead of the per-level arrays that orbDesc indexes.
     * Floats are truncated to percentages, so 0.25 gives 25.
     */
    public static String orbAttachDesc(LevelInfo levelInfo) {
        String desc;
        switch (levelInfo.id) {
            case 1:
                desc = GameUtils.formatText("orb_wood_attach_desc", levelInfo.getAttachParami1(),
                        (int) (levelInfo.getAttachParamF1() * 100));
                break;
            case 3:
                // The fire text gets the fixed number 8 as its second argument.
                desc = GameUtils.formatText("orb_fire_attach_desc", (int) (levelInfo.getAttachParamF1() * 100),
                        8);
                break;
            case 2:
                desc = GameUtils.formatText("orb_water_attach_desc", (int) (levelInfo.getAttachParamF1() * 100),
                        levelInfo.getAttachParami1());
                break;
            case 4:
                desc = GameUtils.formatText("orb_earth_attach_desc", levelInfo.getAttachParami1(),
                        (int) (levelInfo.getAttachParamF1() * 100));
                break;
            case 5:
                desc = GameUtils.formatText("orb_thunder_attach_desc", (int) (levelInfo.getAttachParamF1() * 100),
                        levelInfo.getAttachParami1());
                break;
            case 6:
                desc = GameUtils.formatText("orb_golden_attach_desc", levelInfo.getAttachParami1(),
                        (int) (levelInfo.getAttachParamF1() * 100));
                break;
            default:
                desc = "";
                break;
        }
        return desc;
    }

    /**
     * The hero name is read once from the "text_hero_name" key and passed first in every case.
     * Other methods here use GameUtils.getHeroName() instead. Every skillId from 1 to 20 has a
     * case, and any other id gives the empty string.
     */
    public static String orbSkillDesc(Skill skill) {
        String desc;
        String heroName = GameUtils.getText("text_hero_name");

        switch (skill.skillId) {
            case 2:
                desc = GameUtils.formatText("orb_skill_addcridmg_desc", heroName,
                        (int) (skill.getFloatParam1() * 100),
                        (int) (skill.getFloatParam2() * 100));
                break;
            case 12:
                // The first float is passed raw, while the second is truncated to a percentage.
                // For example, 1.5 and 0.3 give 1.5 and 30.
                desc = GameUtils.formatText("orb_skill_magic_orb_desc", heroName, skill.getParam1(),
                        skill.getFloatParam1(), (int) (skill.getFloatParam2() * 100));
                break;
            case 5:
                desc = GameUtils.formatText("orb_skill_bingo_desc", heroName,
                        (int) (skill.getFloatParam1() * 100));
                break;
            case 4:
                desc = GameUtils.formatText("orb_skill_addhp_desc", heroName,
                        (int) (skill.getFloatParam1() * 100));
                break;
            case 19:
                desc = GameUtils.formatText("orb_skill_twine_desc", heroName, skill.getFloatParam1());
                break;
            case 14:
                desc = GameUtils.formatText("orb_skill_ningjing_desc", heroName,
                        (int) (skill.getFloatParam1() * 100), skill.getParam1());
                break;
            case 10:
                desc = GameUtils.formatText("orb_skill_linkdmg_desc", heroName,
                        skill.getParam1(), (int) (skill.getFloatParam1() * 100), skill.getParam2());
                break;
            case 7:
                desc = GameUtils.formatText("orb_skill_curve_blade_desc", heroName,
                        (int) (skill.getFloatParam1() * 100));
                break;
            case 17:
                desc = GameUtils.formatText("orb_skill_strikeback_desc", heroName,
                        (int) (skill.getFloatParam1() * 100));
                break;
            case 20:
                desc = GameUtils.formatText("orb_skill_wealth_desc", heroName,
                        (int) (skill.getFloatParam1() * 100));
                break;
            case 8:
                desc = GameUtils.formatText("orb_skill_goldenattack_desc", heroName,
                        (int) (skill.getFloatParam1() * 100));
                break;
            case 9:
                desc = GameUtils.formatText("orb_skill_immunedmg_desc", heroName,
                        skill.getParam1());
                break;
            case 11:
                desc = GameUtils.formatText("orb_skill_luckmiss_desc", heroName,
                        (int) (skill.getFloatParam1() * 100), skill.getParam1());
                break;
            case 15:
                // This skill's text takes only the hero name.
                desc = GameUtils.formatText("orb_skill_pull_desc", heroName);
                break;
            case 13:
                desc = GameUtils.formatText("orb_skill_multiattack_desc", heroName,
                        skill.getFloatParam1());
                break;
            case 18:
                desc = GameUtils.formatText("orb_skill_titans_desc", heroName,
                        (int) (skill.getFloatParam1() * 100), skill.getParam1());
                break;
            case 6:
                desc = GameUtils.formatText("orb_skill_bozang_desc", heroName,
                        skill.getParam1());
                break;
            case 1:
                desc = GameUtils.formatText("orb_skill_addcd_desc", heroName,
                        (int) (skill.getFloatParam1() * 100));
                break;
            case 3:
                desc = GameUtils.formatText("orb_skill_adddmg_desc", heroName,
                        (int) (skill.getFloatParam1() * 100));
                break;
            case 16:
                // Two int params surround the percentage here. The argument order must match the
                // key's placeholders.
                desc = GameUtils.formatText("orb_skill_shield_desc", heroName, skill.getParam1(),
                        (int) (skill.getFloatParam1() * 100), skill.getParam2());
                break;
            default:
                desc = "";
                break;
        }

        return desc;
    }
}
